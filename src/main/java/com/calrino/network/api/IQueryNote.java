/*
 * queryNote takes noteId and token and returns a single NoteInfo.
 */
package com.calrino.network.api;

import com.calrino.data.NoteInfo;

public interface IQueryNote {
	NoteInfo queryNote(String noteId, String token);
}
