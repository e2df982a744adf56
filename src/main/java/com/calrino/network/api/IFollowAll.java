/*
 * followAll takes userId and uid and returns an ActionInfo, the same shape as follow.
 */
package com.calrino.network.api;

import com.calrino.data.ActionInfo;

public interface IFollowAll {
	ActionInfo followAll(String userId, String uid);
}
