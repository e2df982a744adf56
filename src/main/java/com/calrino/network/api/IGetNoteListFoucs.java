/*
 * getNoteListFoucs takes uid, token, page, pageSize and tagStr, returning a NoteListInfo.
 */
package com.calrino.network.api;

import com.calrino.data.NoteListInfo;

public interface IGetNoteListFoucs {
	NoteListInfo getNoteListFoucs(String uid, String token, String page,String pageSize, String tagStr);
}
