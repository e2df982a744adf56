/*
 * follow takes userId and uid, returning an ActionInfo for the call.
 */
package com.calrino.network.api;

import com.calrino.data.ActionInfo;

public interface IFollow {
	ActionInfo follow(String userId, String uid);
}
