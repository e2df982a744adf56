/*
 * addFriends takes userId and target_uid and returns an ActionInfo result.
 */
package com.calrino.network.api;

import com.calrino.data.ActionInfo;

public interface IAddFriends {
	ActionInfo addFriends(String userId, String target_uid);
}
