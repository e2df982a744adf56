/*
 * getLikeList takes userId, page and token, returning a SimpleNoteListInfo.
 */
package com.calrino.network.api;

import com.calrino.data.SimpleNoteListInfo;

public interface IGetLikeList {
	SimpleNoteListInfo getLikeList(String userId, String page, String token);
}
