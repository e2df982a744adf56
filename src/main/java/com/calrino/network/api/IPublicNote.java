/*
 * publicNote takes noteId, action and uid, returning a Confirm.
 */
package com.calrino.network.api;

import com.calrino.data.Confirm;

public interface IPublicNote {
	Confirm publicNote(String noteId, String action, String uid);
}
