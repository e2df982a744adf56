/*
 * deletFriends takes userId and target_uid and returns an ActionInfo.
 */
package com.calrino.network.api;

import com.calrino.data.ActionInfo;

public interface IDeletFriends {
	ActionInfo deletFriends(String userId, String target_uid);
}
