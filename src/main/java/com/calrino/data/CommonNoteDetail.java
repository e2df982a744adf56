/*
 * Parses a note-detail response into version, result and one RichNote built by
 * RichNote.createRichNote from the first richNote tag.
 */
package com.calrino.data;

import com.calrino.model.RichNote;

import org.w3c.dom.Element;

public class CommonNoteDetail {
	// 返回数据的版本号
	private String version = "";
	// 接口返回码和返回码说明的结构体
	private Result result = null;
	// 笔记对象
	private RichNote richNote = null;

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

	public RichNote getRichNote() {
		return richNote;
	}

	public void setRichNote(RichNote richNote) {
		this.richNote = richNote;
	}

	public static CommonNoteDetail create(Element element) {
		try {
			CommonNoteDetail commonNoteDetail = new CommonNoteDetail();

			Element vElem = (Element) element.getElementsByTagName("version")
					.item(0);
			if (vElem != null) {
				commonNoteDetail.setVersion(vElem.getTextContent());
			}

			Element rElem = (Element) element.getElementsByTagName("result")
					.item(0);
			if (rElem != null) {
				commonNoteDetail.setResult(Result.create(rElem));
			}

			// The search spans all descendants; if no richNote tag exists the field stays null
			// while version and result may still be filled.
			Element rnElem = (Element) element.getElementsByTagName("richNote")
					.item(0);
			if (rnElem != null) {
				commonNoteDetail.setRichNote(RichNote.createRichNote(rnElem));
			}
			return commonNoteDetail;
		} catch (Exception e) {
			// A null element or an exception escaping the nested factories gives null instead of a
			// partial detail.
			return null;
		}
	}
}
