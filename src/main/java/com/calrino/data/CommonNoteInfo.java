/*
 * Parses a response into version, result, a community id and a list of CommonNote entries; each
 * field is filled from the first matching tag and otherwise keeps its default.
 */
package com.calrino.data;

import com.calrino.model.CommonNote;

import java.util.ArrayList;

import org.w3c.dom.Element;

public class CommonNoteInfo {
	// 返回数据的版本号
	private String version = "";
	// 接口返回码和返回码说明的结构体
	private Result result = null;
	// 社区ID
	private String commId = "";
	// 公用笔记
	private ArrayList<CommonNote> commonNotes = null;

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

	public String getCommId() {
		return commId;
	}

	public void setCommId(String commId) {
		this.commId = commId;
	}

	public ArrayList<CommonNote> getCommonNotes() {
		return commonNotes;
	}

	public void setCommonNotes(ArrayList<CommonNote> commonNotes) {
		this.commonNotes = commonNotes;
	}

	public static CommonNoteInfo create(Element element) {
		try {
			CommonNoteInfo commonNoteInfo = new CommonNoteInfo();

			Element vElem = (Element) element.getElementsByTagName("version")
					.item(0);
			if (vElem != null) {
				commonNoteInfo.setVersion(vElem.getTextContent());
			}

			Element rElem = (Element) element.getElementsByTagName("result")
					.item(0);
			if (rElem != null) {
				commonNoteInfo.setResult(Result.create(rElem));
			}

			// commId is kept as raw text, empty when the tag is absent.
			Element cElem = (Element) element.getElementsByTagName("commId")
					.item(0);
			if (cElem != null) {
				commonNoteInfo.setCommId(cElem.getTextContent());
			}

			// Notes are read from the noteList tag; with none present commonNotes stays null, so
			// callers must tell null apart from an empty list.
			Element nlElem = (Element) element.getElementsByTagName("noteList")
					.item(0);
			if (nlElem != null) {
				commonNoteInfo.setCommonNotes(CommonNote
						.createCommonNoteList(nlElem));
			}

			return commonNoteInfo;
		} catch (Exception e) {
			// Any exception during parsing, such as one from createCommonNoteList, makes create
			// return null.
			return null;
		}
	}
}
