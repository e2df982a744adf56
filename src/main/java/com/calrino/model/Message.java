/*
 * Builds private message objects from a DOM tree. create copies the text of seven known tags from
 * one entry element into fields. createMessageList runs create over every message element under a
 * container. Absent tags leave fields null; createTime goes through Utils.parseDate, while every
 * other value, readed included, is kept as raw text. name and picture are not read from XML and
 * are filled only through their setters.
 */
package com.calrino.model;

import com.calrino.utils.Utils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class Message implements Serializable {

	private String messageId;
	private String user1Id;
	private String user2Id;
	private String content;
	private Date createTime;
	private String parentId;
	/**
	 * Raw text of the readed tag, with no boolean parsing.
	 */
	private String readed;
	/**
	 * name and picture are never set by create, only by their setters.
	 */
	private String name;
	private String picture;

	public String getMessageId() {
		return messageId;
	}

	public void setMessageId(String messageId) {
		this.messageId = messageId;
	}

	public String getUser1Id() {
		return user1Id;
	}

	public void setUser1Id(String user1Id) {
		this.user1Id = user1Id;
	}

	public String getUser2Id() {
		return user2Id;
	}

	public void setUser2Id(String user2Id) {
		this.user2Id = user2Id;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public Date getCreateTime() {
		return createTime;
	}

	public void setCreateTime(Date createTime) {
		this.createTime = createTime;
	}

	public String getParentId() {
		return parentId;
	}

	public void setParentId(String parentId) {
		this.parentId = parentId;
	}

	public String getReaded() {
		return readed;
	}

	public void setReaded(String readed) {
		this.readed = readed;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPicture() {
		return picture;
	}

	public void setPicture(String picture) {
		this.picture = picture;
	}

	/**
	 * Each lookup takes the first descendant with that tag name, at any depth, or null when none
	 * exists. There are no fallback values and no integer parsing, so missing or odd tags leave
	 * null rather than throwing. A null entry throws NullPointerException at the first lookup.
	 */
	public static Message create(Element entry) {
		Message message = new Message();
		Element messageId = (Element) entry.getElementsByTagName("messageId")
				.item(0);
		if (messageId != null)
			message.messageId = messageId.getTextContent();

		Element userId = (Element) entry.getElementsByTagName("user1Id").item(0);
		if (userId != null)
			message.user1Id = userId.getTextContent();

		Element user2Id = (Element) entry.getElementsByTagName("user2Id").item(
				0);
		if (user2Id != null)
			message.user2Id = user2Id.getTextContent();

		Element content = (Element) entry.getElementsByTagName("content")
				.item(0);
		if (content != null)
			message.content = content.getTextContent();

		Element createTime = (Element) entry.getElementsByTagName("createTime")
				.item(0);
		if (createTime != null)
			message.createTime = Utils.parseDate(createTime.getTextContent());

		Element parentId = (Element) entry.getElementsByTagName("parentId")
				.item(0);
		if (parentId != null)
			message.parentId = parentId.getTextContent();

		Element readed = (Element) entry.getElementsByTagName("readed")
				.item(0);
		if (readed != null)
			message.readed = readed.getTextContent();

		return message;

	}

	/**
	 * Returns null for a null element; otherwise it returns a list, possibly empty, with one
	 * Message for each message element found at any depth, in document order.
	 */
	public static ArrayList<Message> createMessageList(Element e) {
		if (e == null)
			return null;

		ArrayList<Message> messages = new ArrayList<Message>();

		NodeList messageList = e.getElementsByTagName("message");
		if (messageList != null && messageList.getLength() > 0) {
			for (int i = 0, len = messageList.getLength(); i < len; i++) {
				messages.add(Message.create((Element) messageList.item(i)));
			}
		}

		return messages;
	}
}
