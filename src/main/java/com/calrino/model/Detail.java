/*
 * Holds a note's full content with its id and timestamps. create fills it from the first noteId,
 * createTime, updateTime and content tags found anywhere under one XML entry.
 */
package com.calrino.model;

import com.calrino.utils.Utils;

import java.io.Serializable;
import java.util.Date;

import org.w3c.dom.Element;

/***
 * 笔记详情实体类
 * 
 * 
 */
public class Detail implements Serializable {

	/** 笔记ID **/
	private String noteId;

	/** 创建时间 **/
	private Date createTime;

	/** 更新时间 **/
	private Date updateTime;

	/** 内容 **/
	private String content;

	public String getNoteId() {
		return noteId;
	}

	public void setNoteId(String noteId) {
		this.noteId = noteId;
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

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	/**
	 * note detail生成
	 * 
	 * @param entry
	 */
	public static Detail create(Element entry) {
		// Every tag is optional; a missing one leaves its field null.
		Detail contact = new Detail();

		Element noteIdElement = (Element) entry.getElementsByTagName("noteId")
				.item(0);
		if (noteIdElement != null) {
			contact.setNoteId(noteIdElement.getTextContent());
		}

		Element createTimeElement = (Element) entry.getElementsByTagName(
				"createTime").item(0);
		if (createTimeElement != null) {
			// Both dates are parsed through Utils.parseDate and the raw text is dropped.
			contact.setCreateTime(Utils.parseDate(createTimeElement
					.getTextContent()));
		}

		Element updateTimeElement = (Element) entry.getElementsByTagName(
				"updateTime").item(0);
		if (updateTimeElement != null) {
			contact.setUpdateTime(Utils.parseDate(updateTimeElement
					.getTextContent()));
		}

		Element contentElement = (Element) entry
				.getElementsByTagName("content").item(0);
		if (contentElement != null) {
			// Content is stored as received, without the &lt;, &gt; and &quot; replacement that
			// Comment.create applies.
			contact.setContent(contentElement.getTextContent());
		}

		return contact;
	}
}
