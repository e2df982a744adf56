/*
 * queryFriendNotList takes myUid, token, OtherUid, page and pageSize, returning a NoteListInfo.
 */
package com.calrino.network.api;

import com.calrino.data.NoteListInfo;

public interface IQueryFriendNoteList {
	NoteListInfo queryFriendNotList(String myUid, String token, String OtherUid, String page, String pageSize);
}
