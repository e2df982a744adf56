/*
 * queryApplyList takes userId, token and noteId, returning a UserListInfo.
 */
package com.calrino.network.api;

import com.calrino.data.UserListInfo;

public interface IQueryApplyList {
	UserListInfo queryApplyList(String userId, String token, String noteId);
}
