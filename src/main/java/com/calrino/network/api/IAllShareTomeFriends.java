/*
 * allShareTomeFriends takes userId, token and noteId, returning a UserListInfo.
 */
package com.calrino.network.api;

import com.calrino.data.UserListInfo;

public interface IAllShareTomeFriends {
	UserListInfo allShareTomeFriends(String userId, String token, String noteId);
}
