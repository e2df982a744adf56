/*
 * getNoteListUnderCommonCategory takes cateId, orderBy, page and type, with no token, returning a
 * CommonNoteInfo.
 */
package com.calrino.network.api;

import com.calrino.data.CommonNoteInfo;

public interface IGetNoteListUnderCommonCategory {
	CommonNoteInfo getNoteListUnderCommonCategory(String cateId, String orderBy, String page, String type);
}
