/*
 * noteLikeAndCollectCount takes sourceUid, type as a String, noteId, page and pageSize, and
 * returns a UserListInfo.
 */
package com.calrino.network.api;

import com.calrino.data.UserListInfo;

public interface INoteLikeAndCollectCount {
	UserListInfo noteLikeAndCollectCount(String sourceUid, String type,
			String noteId, String page, String pageSize);
}
