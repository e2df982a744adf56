/*
 * cancleShare takes userId, noteId and post, returning an ActionInfo.
 */
package com.calrino.network.api;

import com.calrino.data.ActionInfo;

public interface ICancleShare {
	ActionInfo cancleShare(String userId, String noteId, String post);
}
