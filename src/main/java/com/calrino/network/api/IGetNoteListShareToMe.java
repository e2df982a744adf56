/*
 * getNoteListShareToMe takes uid and otherUid before token, page and pageSize, returning a
 * NoteListInfo.
 */
package com.calrino.network.api;

import com.calrino.data.NoteListInfo;

public interface IGetNoteListShareToMe {
	NoteListInfo getNoteListShareToMe(String uid, String otherUid, String token, String page,String pageSize);
}
