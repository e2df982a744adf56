/*
 * Holds one feed entry and builds it from a feed XML element, with a list builder for every feed
 * element under a node. create copies seven text fields unchanged, without entity decoding, and
 * parses createTime with Utils.parseDate; each field stays null when its tag is missing. A failure
 * anywhere in create drops that entry and createFeedList skips it, so the list holds only entries
 * that parsed.
 */
package com.calrino.model;

import com.calrino.utils.Utils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/***
 * 动态实体类
 * 
 * 
 */
public class Feed implements Serializable {

	/** 动态ID, a numeric string **/
	private String feedId;

	private String userId;

	private String type;

	private String scopeType;

	private String scopeId;

	private String objectType;

	/** 对象ID, the note id for note feeds **/
	private String objectId;

	private Date createTime;

	public String getFeedId() {
		return feedId;
	}

	public void setFeedId(String feedId) {
		this.feedId = feedId;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getScopeType() {
		return scopeType;
	}

	public void setScopeType(String scopeType) {
		this.scopeType = scopeType;
	}

	public String getScopeId() {
		return scopeId;
	}

	public void setScopeId(String scopeId) {
		this.scopeId = scopeId;
	}

	public String getObjectType() {
		return objectType;
	}

	public void setObjectType(String objectType) {
		this.objectType = objectType;
	}

	public String getObjectId() {
		return objectId;
	}

	public void setObjectId(String objectId) {
		this.objectId = objectId;
	}

	public Date getCreateTime() {
		return createTime;
	}

	public void setCreateTime(Date createTime) {
		this.createTime = createTime;
	}

	/**
	 * feed生成. Fields stay null when their tags are missing; null when the element cannot be
	 * read.
	 * 
	 * @param entry
	 */
	public static Feed create(Element entry) {
		// Because one try covers every field, an exception from Utils.parseDate on createTime
		// loses the whole feed, not just its date.
		try {
			Feed feed = new Feed();

			// item(0) is the first feedId element at any depth inside entry, in document order, or
			// null when there is none.
			Element feedIdElement = (Element) entry.getElementsByTagName(
					"feedId").item(0);
			if (feedIdElement != null) {
				feed.setFeedId(feedIdElement.getTextContent());
			}

			Element userIdElement = (Element) entry.getElementsByTagName(
					"userId").item(0);
			if (userIdElement != null) {
				feed.setUserId(userIdElement.getTextContent());
			}

			// type, scopeType, scopeId and objectType are kept as raw strings; nothing here checks
			// or maps their values.
			Element typeElement = (Element) entry.getElementsByTagName("type")
					.item(0);
			if (typeElement != null) {
				feed.setType(typeElement.getTextContent());
			}

			Element scopeTypeElement = (Element) entry.getElementsByTagName(
					"scopeType").item(0);
			if (scopeTypeElement != null) {
				feed.setScopeType(scopeTypeElement.getTextContent());
			}

			Element scopeIdElement = (Element) entry.getElementsByTagName(
					"scopeId").item(0);
			if (scopeIdElement != null) {
				feed.setScopeId(scopeIdElement.getTextContent());
			}

			Element objectTypeElement = (Element) entry.getElementsByTagName(
					"objectType").item(0);
			if (objectTypeElement != null) {
				feed.setObjectType(objectTypeElement.getTextContent());
			}

			Element objectIdElement = (Element) entry.getElementsByTagName(
					"objectId").item(0);
			if (objectIdElement != null) {
				feed.setObjectId(objectIdElement.getTextContent());
			}

			Element createTimeElement = (Element) entry.getElementsByTagName(
					"createTime").item(0);
			if (createTimeElement != null) {
				feed.setCreateTime(Utils.parseDate(createTimeElement
						.getTextContent()));
			}

			return feed;
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * 创建动态列表通过xml获得: every feed element under doc. Null for a null element, an empty
	 * list when there are no feed tags.
	 * 
	 * @param doc
	 */
	public static ArrayList<Feed> createFeedList(Element doc) {
		// Null input gives null rather than an empty list; FeedDTO calls this only with an element
		// that is present.
		if (doc == null) {
			return null;
		}
		ArrayList<Feed> feedList = new ArrayList<Feed>();
		// Finds feed elements at any depth under doc. Because failed entries are dropped, three
		// feed tags with one unreadable give a list of two, so list positions need not match tag
		// positions.
		NodeList list = doc.getElementsByTagName("feed");
		for (int i = 0; i < list.getLength(); i++) {
			Feed data = create((Element) list.item(i));
			if (data != null) {
				feedList.add(data);
			}
		}
		return feedList;
	}
}
