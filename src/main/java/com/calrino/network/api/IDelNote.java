/*
 * deleteNote takes noteId and lastEdit as Strings and returns a boolean.
 */
package com.calrino.network.api;

public interface IDelNote {
	public boolean deleteNote(String noteId, String lastEdit);

}
