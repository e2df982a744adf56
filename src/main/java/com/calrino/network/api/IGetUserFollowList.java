/*
 * getUserFollowList takes userId and token, returning a UserListInfo, the same shape as
 * getUserFansList.
 */
package com.calrino.network.api;

import com.calrino.data.UserListInfo;

public interface IGetUserFollowList {
	UserListInfo getUserFollowList(String userId, String token);
}
