/*
 * Parses a simple note list response element into version text, a Result, a category id and a Note
 * list. Each part comes from the first descendant with its tag.
 */
package com.calrino.data;

import com.calrino.model.Note;

import java.util.ArrayList;

import org.w3c.dom.Element;

/**
 * 简易笔记列表
 * 
 */
public class SimpleNoteListInfo {
	private String version = "";
	private Result result = null;
	/**
	 * Empty string when the response has no categoryId element. Otherwise it holds the element's
	 * text content as read, untrimmed.
	 */
	private String categoryId = "";
	/**
	 * Stays null when there is no noteList element.
	 */
	private ArrayList<Note> noteList = null;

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

	public String getCategoryId() {
		return categoryId;
	}

	public void setCategoryId(String categoryId) {
		this.categoryId = categoryId;
	}

	public ArrayList<Note> getNoteList() {
		return noteList;
	}

	public void setNoteList(ArrayList<Note> noteList) {
		this.noteList = noteList;
	}

	public static SimpleNoteListInfo create(Element e) {
		SimpleNoteListInfo info = null;
		try {
			info = new SimpleNoteListInfo();
			Element version = (Element) e.getElementsByTagName("version").item(
					0);
			if (version != null) {
				info.setVersion(version.getTextContent());
			}
			Element resl = (Element) e.getElementsByTagName("result").item(0);
			if (resl != null) {
				info.setResult(Result.create(resl));
			}
			// Tags are matched at any depth, so the first categoryId in document order is used
			// wherever it sits.
			Element categoryId = (Element) e.getElementsByTagName("categoryId")
					.item(0);
			if (categoryId != null) {
				info.setCategoryId(categoryId.getTextContent());
			}
			Element noteList = (Element) e.getElementsByTagName("noteList")
					.item(0);
			if (noteList != null) {
				info.setNoteList(Note.createNoteList(noteList));
			}
		} catch (Exception e1) {
			// Any exception discards everything parsed so far and returns null.
			info = null;
		}
		return info;
	}

}
