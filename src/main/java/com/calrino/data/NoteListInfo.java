/*
 * Parses a note-list response from a DOM tree into version text, a Result and a list of RichNote
 * objects. parseDataFromDoc passes the root element to parseDataFromEle. That method reads the
 * first version and result elements and converts each richNote element through
 * RichNote.createRichNote.
 */
package com.calrino.data;

import com.calrino.model.RichNote;

import java.util.ArrayList;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class NoteListInfo {
	private String version = "";
	private Result result = null;
	private ArrayList<RichNote> richNotes = new ArrayList<RichNote>();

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

	public ArrayList<RichNote> getRichNotes() {
		return richNotes;
	}

	public void setRichNotes(ArrayList<RichNote> richNotes) {
		this.richNotes = richNotes;
	}

	/**
	 * 解析数据 document
	 * 
	 * @param doc
	 * @return
	 */
	public static NoteListInfo parseDataFromDoc(Document doc) {
		NoteListInfo noteListInfo = null;
		// A document without a root element yields null.
		Element rootE = doc.getDocumentElement();
		if (rootE != null) {
			noteListInfo = parseDataFromEle(rootE);
		}
		return noteListInfo;
	}

	/**
	 * 解析数据 element
	 * 
	 * @param rootE
	 * @return
	 */
	public static NoteListInfo parseDataFromEle(Element rootE) {
		NoteListInfo info = null;
		try {
			info = new NoteListInfo();
			Element versionE = (Element) rootE.getElementsByTagName("version")
					.item(0);
			if (versionE != null) {
				info.setVersion(versionE.getTextContent());
			}
			Element resultE = (Element) rootE.getElementsByTagName("result")
					.item(0);
			if (resultE != null) {
				info.setResult(Result.create(resultE));
			}
			// Every richNote descendant counts, at any depth, in document order. For example,
			// three richNote elements give up to three entries.
			NodeList richNodelist = rootE.getElementsByTagName("richNote");
			if (richNodelist != null && richNodelist.getLength() > 0) {
				for(int i=0;i<richNodelist.getLength();i++){
					RichNote richNote = RichNote
							.createRichNote((Element) rootE
									.getElementsByTagName("richNote").item(i));
					// Null results from the factory are skipped, so the list can be shorter than
					// the element count.
					if (richNote != null) {
						info.getRichNotes().add(richNote);
					}
				}
			}

		} catch (Exception e) {
			// Any exception drops all parsed notes and returns null instead of a partial list.
			info = null;
		}
		return info;
	}



}
