/*
 * Holds one category and builds it from a category XML element, with a list builder for every
 * category element under a node. createForEdit reads each field from the first descendant with
 * that name and accepts categoryId in place of catId. It decodes leftover entity names in name and
 * description and parses the two dates with Utils.parseDate. select is never read from XML and
 * starts false for every parsed category.
 */
package com.calrino.model;

import com.calrino.utils.Utils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/***
 * 目录实体类
 * 
 * 
 */
public class Category implements Serializable {

	private String catId;

	private String name;

	private String description;

	private String userId;

	private String parentId;

	/**
	 * privacy and deleted keep the raw element text, unparsed; nothing here checks their values.
	 */
	private String privacy;

	private String deleted;

	/** 笔记数, kept as text **/
	private String noteCount;

	private Date createTime;

	private Date updateTime;

	/** 列表中是否选中, only set by the UI **/
	private boolean select = false;

	public String getCatId() {
		return catId;
	}

	public void setCatId(String catId) {
		this.catId = catId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getParentId() {
		return parentId;
	}

	public void setParentId(String parentId) {
		this.parentId = parentId;
	}

	public String getPrivacy() {
		return privacy;
	}

	public void setPrivacy(String privacy) {
		this.privacy = privacy;
	}

	public String getDeleted() {
		return deleted;
	}

	public void setDeleted(String deleted) {
		this.deleted = deleted;
	}

	public String getNoteCount() {
		return noteCount;
	}

	public void setNoteCount(String noteCount) {
		this.noteCount = noteCount;
	}

	public Date getCreateTime() {
		return createTime;
	}

	public void setCreateTime(Date createTime) {
		this.createTime = createTime;
	}

	public Date getUpdateTime() {
		return updateTime;
	}

	public void setUpdateTime(Date updateTime) {
		this.updateTime = updateTime;
	}

	public boolean isSelect() {
		return select;
	}

	public void setSelect(boolean select) {
		this.select = select;
	}

	/**
	 * category生成, from a category element (the one inside richNote, or a list entry). Fields
	 * stay null when their tags are missing; null when the element cannot be read.
	 * 
	 * @param entry
	 */
	public static Category createForEdit(Element entry) {
		// One try covers every field, so a single failure, such as an exception from
		// Utils.parseDate, loses the whole category instead of one field.
		try {
			Category category = new Category();

			Element catIdElement = (Element) entry.getElementsByTagName("catId")
					.item(0);
			// The fallback runs only when no catId element exists at all; an empty catId element
			// still wins and sets catId to an empty string.
			if (catIdElement == null) {
				// some answers name the id categoryId
				catIdElement = (Element) entry.getElementsByTagName(
						"categoryId").item(0);
			}
			if (catIdElement != null) {
				category.setCatId(catIdElement.getTextContent());
			}

			// item(0) is the first name element at any depth, in document order. The decoding
			// works on text that is still entity-escaped after the parser's own decoding, and
			// &amp; is left as it is.
			Element nameElement = (Element) entry.getElementsByTagName("name")
					.item(0);
			if (nameElement != null) {
				category.setName(nameElement.getTextContent().replace("&lt;",
						"<").replace("&gt;", ">").replace("&quot;", "\""));
			}

			Element descriptionElement = (Element) entry.getElementsByTagName(
					"description").item(0);
			if (descriptionElement != null) {
				category.setDescription(descriptionElement.getTextContent()
						.replace("&lt;", "<").replace("&gt;", ">")
						.replace("&quot;", "\""));
			}

			Element userIdElement = (Element) entry.getElementsByTagName(
					"userId").item(0);
			if (userIdElement != null) {
				category.setUserId(userIdElement.getTextContent());
			}

			Element parentIdElement = (Element) entry.getElementsByTagName(
					"parentId").item(0);
			if (parentIdElement != null) {
				category.setParentId(parentIdElement.getTextContent());
			}

			Element privacyElement = (Element) entry.getElementsByTagName(
					"privacy").item(0);
			if (privacyElement != null) {
				category.setPrivacy(privacyElement.getTextContent());
			}

			Element deletedElement = (Element) entry.getElementsByTagName(
					"deleted").item(0);
			if (deletedElement != null) {
				category.setDeleted(deletedElement.getTextContent());
			}

			Element noteCountElement = (Element) entry.getElementsByTagName(
					"noteCount").item(0);
			if (noteCountElement != null) {
				// noteCount is stored as text without parsing, so a non-numeric value passes
				// through unchanged.
				category.setNoteCount(noteCountElement.getTextContent());
			}

			Element createTimeElement = (Element) entry.getElementsByTagName(
					"createTime").item(0);
			if (createTimeElement != null) {
				// createTime and updateTime stay null when their tags are absent.
				category.setCreateTime(Utils.parseDate(createTimeElement
						.getTextContent()));
			}

			Element updateTimeElement = (Element) entry.getElementsByTagName(
					"updateTime").item(0);
			if (updateTimeElement != null) {
				category.setUpdateTime(Utils.parseDate(updateTimeElement
						.getTextContent()));
			}

			return category;
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * 创建目录列表通过xml获得: every category element under doc. Null for a null element, an
	 * empty list when there are no category tags.
	 * 
	 * @param doc
	 */
	public static ArrayList<Category> createCategoryList(Element doc) {
		// Null input gives null, not an empty list.
		if (doc == null) {
			return null;
		}
		ArrayList<Category> categoryList = new ArrayList<Category>();
		// Matches category elements at any depth under doc, in document order. Entries that
		// createForEdit returns as null are skipped, so the list can be shorter than the tag
		// count.
		NodeList list = doc.getElementsByTagName("category");
		for (int i = 0; i < list.getLength(); i++) {
			Category data = createForEdit((Element) list.item(i));
			if (data != null) {
				categoryList.add(data);
			}
		}
		return categoryList;
	}
}
