/*
 * Holds one shared category entry, its id, name and note count, all as text, and parses it from
 * XML. create fills the three fields from the first matching descendant tags of one entry.
 * createCommonCategoryList runs create on every commonCategory element under a document.
 */
package com.calrino.model;

import java.io.Serializable;
import java.util.ArrayList;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/***
 * 公共目录实体类
 * 
 * 
 */
public class CommonCategory implements Serializable {

	private String commId;

	/**
	 * Kept as the raw text of the noteCount tag; no number parsing is done here.
	 */
	private String noteCount;

	private String commName;

	public String getCommId() {
		return commId;
	}

	public void setCommId(String commId) {
		this.commId = commId;
	}

	public String getCommName() {
		return commName;
	}

	public void setCommName(String commName) {
		this.commName = commName;
	}

	public String getNoteCount() {
		return noteCount;
	}

	public void setNoteCount(String noteCount) {
		this.noteCount = noteCount;
	}

	/**
	 * commonCategory生成
	 * 
	 * @param entry
	 */
	public static CommonCategory create(Element entry) {
		// Each tag is optional; a missing one leaves its field null and no default is filled in.
		CommonCategory commonCategory = new CommonCategory();

		Element commIdElement = (Element) entry.getElementsByTagName("commId")
				.item(0);
		if (commIdElement != null) {
			commonCategory.setCommId(commIdElement.getTextContent());
		}

		Element noteCountElement = (Element) entry.getElementsByTagName(
				"noteCount").item(0);
		if (noteCountElement != null) {
			commonCategory.setNoteCount(noteCountElement.getTextContent());
		}

		Element commNameElement = (Element) entry.getElementsByTagName(
				"commName").item(0);
		if (commNameElement != null) {
			commonCategory.setCommName(commNameElement.getTextContent());
		}

		return commonCategory;
	}

	/**
	 * 创建公共目录列表通过xml获得
	 * 
	 * @param doc
	 */
	public static ArrayList<CommonCategory> createCommonCategoryList(Element doc) {
		// A null document gives null, while a document without commonCategory elements gives an
		// empty list.
		if (doc == null) {
			return null;
		}
		ArrayList<CommonCategory> createCommonCategoryList = new ArrayList<CommonCategory>();
		NodeList createCommonCategoryElement = doc.getElementsByTagName("commonCategory");
		if (createCommonCategoryElement != null
				&& createCommonCategoryElement.getLength() > 0) {
			// Entries keep the document order of the commonCategory elements.
			for (int i = 0; i < createCommonCategoryElement.getLength(); i++) {
				Element entry = (Element) createCommonCategoryElement.item(i);
				CommonCategory data = create(entry);
				createCommonCategoryList.add(data);
			}
		}
		return createCommonCategoryList;
	}
}
