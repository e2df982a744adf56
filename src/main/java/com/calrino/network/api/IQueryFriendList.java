/*
 * queryFriendList takes userId, token, pageNum and pageSize, returning a UserListInfo.
 */
package com.calrino.network.api;

import com.calrino.data.UserListInfo;

public interface IQueryFriendList {
	UserListInfo queryFriendList(String userId,String token,String pageNum,String pageSize);
}
