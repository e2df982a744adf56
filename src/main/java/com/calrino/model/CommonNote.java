/*
 * Holds one note filed under a shared category and parses it from XML. create reads each field
 * from the first matching descendant tag of an entry element. It converts createTime and
 * updateTime through Utils.parseDate and keeps every other field, including deleted and revision,
 * as raw text. createCommonNoteList applies create to each commonNote element under a document, in
 * document order.
 */
package com.calrino.model;

import com.calrino.utils.Utils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/***
 * 笔记实体类
 * 
 * 
 */
public class CommonNote implements Serializable {

	/** 笔记ID **/
	private String cnoteId;

	/** 笔记标题 **/
	private String ctitle;

	/** 用户ID **/
	private String userId;

	/** 推荐人 **/
	private String recommendUid;

	/** 是否删除 **/
	private String deleted;

	/** 创建时间 **/
	private Date createTime;

	/** 更新时间 **/
	private Date updateTime;

	/** 共用目录ID **/
	private String commId;

	/**
	 * Kept as the text of the revision tag, with no numeric check.
	 */
	private String revision;

	public String getCnoteId() {
		return cnoteId;
	}

	public void setCnoteId(String cnoteId) {
		this.cnoteId = cnoteId;
	}

	public String getCtitle() {
		return ctitle;
	}

	public void setCtitle(String ctitle) {
		this.ctitle = ctitle;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getRecommendUid() {
		return recommendUid;
	}

	public void setRecommendUid(String recommendUid) {
		this.recommendUid = recommendUid;
	}

	public String getDeleted() {
		return deleted;
	}

	public void setDeleted(String deleted) {
		this.deleted = deleted;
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

	public String getCommId() {
		return commId;
	}

	public void setCommId(String commId) {
		this.commId = commId;
	}

	public String getRevision() {
		return revision;
	}

	public void setRevision(String revision) {
		this.revision = revision;
	}

	/**
	 * Note生成
	 * 
	 * @param entry
	 */
	public static CommonNote create(Element entry) {
		// Every tag is optional; a missing one leaves its field null and no default is filled in.
		CommonNote commonCategory = new CommonNote();

		Element cnoteIdElement = (Element) entry
				.getElementsByTagName("cnoteId").item(0);
		if (cnoteIdElement != null) {
			commonCategory.setCnoteId(cnoteIdElement.getTextContent());
		}

		Element textElement = (Element) entry.getElementsByTagName(
				"ctitle").item(0);
		if (textElement != null) {
			commonCategory.setCtitle(textElement.getTextContent());
		}

		Element userIdElement = (Element) entry.getElementsByTagName(
				"userId").item(0);
		if (userIdElement != null) {
			commonCategory.setUserId(userIdElement.getTextContent());
		}

		Element recommendUidElement = (Element) entry.getElementsByTagName(
				"recommendUid").item(0);
		if (recommendUidElement != null) {
			commonCategory.setRecommendUid(recommendUidElement.getTextContent());
		}

		Element deletedElement = (Element) entry
				.getElementsByTagName("deleted").item(0);
		if (deletedElement != null) {
			// deleted stays text here, unlike in Attachment, which parses its deleted tag as an
			// int.
			commonCategory.setDeleted(deletedElement.getTextContent());
		}

		Element createTimeElement = (Element) entry.getElementsByTagName(
				"createTime").item(0);
		if (createTimeElement != null) {
			// Both timestamps go through Utils.parseDate and the raw text is not kept, so what
			// that method returns is all that remains.
			commonCategory.setCreateTime(Utils.parseDate(createTimeElement
					.getTextContent()));
		}

		Element updateTimeElement = (Element) entry.getElementsByTagName(
				"updateTime").item(0);
		if (updateTimeElement != null) {
			commonCategory.setUpdateTime(Utils.parseDate(updateTimeElement
					.getTextContent()));
		}

		Element commIdElement = (Element) entry.getElementsByTagName("commId")
				.item(0);
		if (commIdElement != null) {
			commonCategory.setCommId(commIdElement.getTextContent());
		}

		// getElementsByTagName searches all descendants, so a revision tag nested deeper inside
		// the entry is taken if it comes first in document order.
		Element revisionElement = (Element) entry.getElementsByTagName(
				"revision").item(0);
		if (revisionElement != null) {
			commonCategory.setRevision(revisionElement.getTextContent());
		}
		return commonCategory;
	}

	/**
	 * 创建note列表通过xml获得
	 * 
	 * @param doc
	 */
	public static ArrayList<CommonNote> createCommonNoteList(Element doc) {
		// A null document yields null, while a document with no commonNote elements yields an
		// empty list.
		if (doc == null) {
			return null;
		}
		ArrayList<CommonNote> createCommonNoteList = new ArrayList<CommonNote>();
		NodeList createCommonNoteElement = doc
				.getElementsByTagName("commonNote");
		if (createCommonNoteElement != null
				&& createCommonNoteElement.getLength() > 0) {
			for (int i = 0; i < createCommonNoteElement.getLength(); i++) {
				Element entry = (Element) createCommonNoteElement.item(i);
				CommonNote data = create(entry);
				createCommonNoteList.add(data);
			}
		}
		return createCommonNoteList;
	}
}
