/*
 * Declares acceptFriends, taking userId and target_uid and returning an ActionInfo.
 */
package com.calrino.network.api;

import com.calrino.data.ActionInfo;

public interface IAcceptFriends {
	ActionInfo acceptFriends(String userId, String target_uid);
}
