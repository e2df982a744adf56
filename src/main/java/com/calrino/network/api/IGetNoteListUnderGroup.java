/*
 * getNoteListUnderGroup takes six Strings, myUid through filter, and returns a SimpleNoteDTO.
 */
package com.calrino.network.api;

import com.calrino.data.SimpleNoteDTO;

public interface IGetNoteListUnderGroup {
	SimpleNoteDTO getNoteListUnderGroup(String myUid, String token, String groupId, String newer, String oldest, String filter);
}
