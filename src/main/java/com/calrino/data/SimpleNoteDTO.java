/*
 * Parses a response element into version text, a Result and a Note list, which Note.createNoteList
 * builds from the first noteList element.
 */
package com.calrino.data;

import com.calrino.model.Note;

import java.util.ArrayList;

import org.w3c.dom.Element;

public class SimpleNoteDTO {
	private String version = "";
	private Result result = null;
	/**
	 * Null, not empty, when no noteList element exists.
	 */
	private ArrayList<Note> noteList = null;

	public static SimpleNoteDTO create(Element e) {
		SimpleNoteDTO dto = null;
		try {
			dto = new SimpleNoteDTO();
			// Lookups search all descendants in document order, and absent tags leave fields at
			// their defaults.
			Element version = (Element) e.getElementsByTagName("version").item(0);
			if (version != null) {
				dto.setVersion(version.getTextContent());
			}
			Element resl = (Element) e.getElementsByTagName("result").item(0);
			if (resl != null) {
				dto.setResult(Result.create(resl));
			}
			Element noteList = (Element) e.getElementsByTagName("noteList").item(0);
			if (noteList != null) {
				dto.noteList=Note.createNoteList(noteList);
			}
		} catch (Exception e1) {
			// Any exception, including one from Result.create or Note.createNoteList, makes create
			// return null.
			dto = null;
		}
		return dto;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public Result getResult() {
		return result;
	}

	public void setResult(Result result) {
		this.result = result;
	}

	public ArrayList<Note> getNoteList() {
		return noteList;
	}

	public void setNoteList(ArrayList<Note> noteList) {
		this.noteList = noteList;
	}

}
