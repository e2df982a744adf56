/*
 * getUserFansList takes userId and token and returns a UserListInfo.
 */
package com.calrino.network.api;

import com.calrino.data.UserListInfo;

public interface IGetUserFansList {
	UserListInfo getUserFansList(String userId, String token);
}
