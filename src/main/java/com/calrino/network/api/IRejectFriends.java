/*
 * rejectFriends takes userId and target_uid, returning an ActionInfo, the same shape as
 * acceptFriends.
 */
package com.calrino.network.api;

import com.calrino.data.ActionInfo;

public interface IRejectFriends {
	ActionInfo rejectFriends(String userId, String target_uid);
}
