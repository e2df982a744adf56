/*
 * getCollectList takes uid, page, pageSize and token, returning a SimpleNoteListInfo.
 */
package com.calrino.network.api;

import com.calrino.data.SimpleNoteListInfo;

public interface IGetCollectList {
	SimpleNoteListInfo getCollectList(String uid, String page,String pageSize, String token);
}
