/*
 * getNoteListUnderCategory takes uid, token, categoryId, newer and oldest, returning a
 * SimpleNoteListInfo.
 */
package com.calrino.network.api;

import com.calrino.data.SimpleNoteListInfo;

public interface IGetNoteListUnderCategory {
	SimpleNoteListInfo getNoteListUnderCategory(String uid, String token, String categoryId, String newer,String oldest);
}
