/*
 * Reads tag names from XML, accepting both a tag with a name child and a tag whose own text is the
 * name.
 */
package com.calrino.model;

import java.io.Serializable;
import java.util.ArrayList;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/***
 * 标签实体类
 * 
 * 
 */
public class Tag implements Serializable {

	/** 标签名 **/
	private String name;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/**
	 * tag生成: the name child, or the tag's own text when it has no name child. Null when the
	 * element cannot be read.
	 * 
	 * @param entry
	 */
	public static Tag create(Element entry) {
		try {
			Tag tag = new Tag();
			Element nameElement = (Element) entry.getElementsByTagName("name")
					.item(0);
			if (nameElement != null) {
				tag.setName(nameElement.getTextContent());
			} else {
				// Fallback example: <tag>java</tag> and <tag><name>java</name></tag> both give the
				// name java.
				tag.setName(entry.getTextContent());
			}
			return tag;
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * 创建标签列表通过xml获得: every tag element under doc. Null for a null element, an empty
	 * list when there are no tag elements.
	 * 
	 * @param doc
	 */
	public static ArrayList<Tag> createTagList(Element doc) {
		if (doc == null) {
			return null;
		}
		ArrayList<Tag> tagList = new ArrayList<Tag>();
		// Finds tag elements at any depth below doc, but not doc itself.
		NodeList list = doc.getElementsByTagName("tag");
		for (int i = 0; i < list.getLength(); i++) {
			Tag data = create((Element) list.item(i));
			// An element that throws while being read is skipped rather than ending the list.
			if (data != null) {
				tagList.add(data);
			}
		}
		return tagList;
	}
}
