/*
 * Builds message-reminder records from DOM XML. createMessageRemindList gathers every
 * messageRemind element under a collection element and passes each one to create. create copies
 * the text of the first matching descendant tag into each field. createTime goes through
 * Utils.parseDate, and every other field is kept as the raw string. picture is never read from
 * XML, so only setPicture fills it.
 */
package com.calrino.model;

import com.calrino.utils.Utils;

import java.util.ArrayList;
import java.util.Date;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Plain holder with no validation. Any field whose tag is absent from the XML stays null.
 */
public class MessageRemind {

	private String			messageId;
	
	private String			fromUserId;
	
	private String			fromNickName;
	
	private String			toUserId;
	
	private String			toNickName;
	
	private String			messageType;
	
	private String			noteId;
	
	private String			noteTitle;
	
	private String 			scopeId;
	
	private String 			scopeTitle;
	
	private String 			commentContent;
	
	private Date			createTime;
	
	/**
	 * readed and deleted keep the XML text as it is, not a boolean, so callers compare the strings
	 * themselves.
	 */
	private String			readed;
	
	private String			deleted;
	
	private String			communityId;
	
	/**
	 * create does not read this field, so it is null on every object built from XML until
	 * setPicture is called.
	 */
	private String			picture;
	
	
	/**
	 * 创建一个实体对象
	 */
	public static MessageRemind create(Element entry) {
		// One scratch variable is reused by every block below, and each block overwrites it before
		// reading it.
		String tmpVal = null;
		MessageRemind model = new MessageRemind();
		// getElementsByTagName searches all descendants, not just children, and item(0) returns
		// null when there is no match. A missing tag therefore skips the block and leaves the
		// field null, while a same-named tag nested deeper is still accepted.
		Element messageIdE = (Element) entry.getElementsByTagName("messageId").item(0);
		if (messageIdE != null) {
			tmpVal = messageIdE.getTextContent();
			if (tmpVal != null) {
				model.messageId = tmpVal;
			}
		}
		Element fromUserIdE = (Element) entry.getElementsByTagName("fromUserId").item(0);
		if (fromUserIdE != null) {
			tmpVal = fromUserIdE.getTextContent();
			if (tmpVal != null) {
				model.fromUserId = tmpVal;
			}
		}
		Element fromNickNameE = (Element) entry.getElementsByTagName("fromNickName").item(0);
		if (fromNickNameE != null) {
			tmpVal = fromNickNameE.getTextContent();
			if (tmpVal != null) {
				model.fromNickName = tmpVal;
			}
		}
		Element toUserIdE = (Element) entry.getElementsByTagName("toUserId").item(0);
		if (toUserIdE != null) {
			tmpVal = toUserIdE.getTextContent();
			if (tmpVal != null) {
				model.toUserId = tmpVal;
			}
		}
		Element toNickNameE = (Element) entry.getElementsByTagName("toNickName").item(0);
		if (toNickNameE != null) {
			tmpVal = toNickNameE.getTextContent();
			if (tmpVal != null) {
				model.toNickName = tmpVal;
			}
		}
		Element messageTypeE = (Element) entry.getElementsByTagName("messageType").item(0);
		if (messageTypeE != null) {
			tmpVal = messageTypeE.getTextContent();
			if (tmpVal != null) {
				model.messageType = tmpVal;
			}
		}
		Element noteIdE = (Element) entry.getElementsByTagName("noteId").item(0);
		if (noteIdE != null) {
			tmpVal = noteIdE.getTextContent();
			if (tmpVal != null) {
				model.noteId = tmpVal;
			}
		}
		Element noteTitleE = (Element) entry.getElementsByTagName("noteTitle").item(0);
		if (noteTitleE != null) {
			tmpVal = noteTitleE.getTextContent();
			if (tmpVal != null) {
				model.noteTitle = tmpVal;
			}
		}
		Element scopeIdE = (Element) entry.getElementsByTagName("scopeId").item(0);
		if (scopeIdE != null) {
			tmpVal = scopeIdE.getTextContent();
			if (tmpVal != null) {
				model.scopeId = tmpVal;
			}
		}
		Element scopeTitleE = (Element) entry.getElementsByTagName("scopeTitle").item(0);
		if (scopeTitleE != null) {
			tmpVal = scopeTitleE.getTextContent();
			if (tmpVal != null) {
				model.scopeTitle = tmpVal;
			}
		}
		Element communityIdE = (Element) entry.getElementsByTagName("communityId").item(0);
		if (communityIdE != null) {
			tmpVal = communityIdE.getTextContent();
			if (tmpVal != null) {
				model.communityId = tmpVal;
			}
		}
		Element deletedE = (Element) entry.getElementsByTagName("deleted").item(0);
		if (deletedE != null) {
			tmpVal = deletedE.getTextContent();
			if (tmpVal != null) {
				model.deleted = tmpVal;
			}
		}
		Element commentContentE = (Element) entry.getElementsByTagName("commentContent").item(0);
		if (commentContentE != null) {
			tmpVal = commentContentE.getTextContent();
			if (tmpVal != null) {
				model.commentContent = tmpVal;
			}
		}
		// createTime is the only field converted rather than copied. Its value is whatever
		// Utils.parseDate returns for the text.
		Element createTimeE = (Element) entry.getElementsByTagName("createTime").item(0);
		if (createTimeE != null) {
			tmpVal = createTimeE.getTextContent();
			if (tmpVal != null) {
				model.createTime = Utils.parseDate(tmpVal);
			}
		}
		Element readedE = (Element) entry.getElementsByTagName("readed").item(0);
		if (readedE != null) {
			tmpVal = readedE.getTextContent();
			if (tmpVal != null) {
				model.readed = tmpVal;
			}
		}
		// The returned object is new on each call and shares no state with earlier results.
		return model;
	}
	
	/**
	 * 创建一个实体列表
	 */
	public static ArrayList<MessageRemind> createMessageRemindList(Element collectionE) {
		// The result is null only when collectionE is null. A collection with no messageRemind
		// elements yields an empty list, so callers can tell "no collection" from "no entries".
		ArrayList<MessageRemind> list = null;
		if (collectionE != null) {
			list = new ArrayList<MessageRemind>();
			// The search is recursive and in document order, so a messageRemind nested inside
			// another would also become its own list entry.
			NodeList arrayE = collectionE.getElementsByTagName("messageRemind");
			if (arrayE != null && arrayE.getLength() > 0) {
				MessageRemind model = null;
				Element entry = null;
				for (int i = 0; i < arrayE.getLength(); i++) {
					entry = (Element) arrayE.item(i);
					// Each entry is parsed independently. An exception thrown while parsing one
					// entry leaves the method without returning a partial list.
					model = create(entry);
					list.add(model);
				}
			}
		}
		return list;
	}
	
	public String getMessageId() {
		return messageId;
	}

	public void setMessageId(String messageId) {
		this.messageId = messageId;
	}

	public String getFromUserId() {
		return fromUserId;
	}

	public void setFromUserId(String fromUserId) {
		this.fromUserId = fromUserId;
	}

	public String getFromNickName() {
		return fromNickName;
	}

	public void setFromNickName(String fromNickName) {
		this.fromNickName = fromNickName;
	}

	public String getToUserId() {
		return toUserId;
	}

	public void setToUserId(String toUserId) {
		this.toUserId = toUserId;
	}

	public String getToNickName() {
		return toNickName;
	}

	public void setToNickName(String toNickName) {
		this.toNickName = toNickName;
	}

	public String getMessageType() {
		return messageType;
	}

	public void setMessageType(String messageType) {
		this.messageType = messageType;
	}

	public String getNoteId() {
		return noteId;
	}

	public void setNoteId(String noteId) {
		this.noteId = noteId;
	}

	public String getNoteTitle() {
		return noteTitle;
	}

	public void setNoteTitle(String noteTitle) {
		this.noteTitle = noteTitle;
	}

	public String getScopeId() {
		return scopeId;
	}

	public void setScopeId(String scopeId) {
		this.scopeId = scopeId;
	}

	public String getScopeTitle() {
		return scopeTitle;
	}

	public void setScopeTitle(String scopeTitle) {
		this.scopeTitle = scopeTitle;
	}

	public String getCommentContent() {
		return commentContent;
	}

	public void setCommentContent(String commentContent) {
		this.commentContent = commentContent;
	}

	public Date getCreateTime() {
		return createTime;
	}

	public void setCreateTime(Date createTime) {
		this.createTime = createTime;
	}

	public String getReaded() {
		return readed;
	}

	public void setReaded(String readed) {
		this.readed = readed;
	}

	public String getDeleted() {
		return deleted;
	}

	public void setDeleted(String deleted) {
		this.deleted = deleted;
	}

	public String getCommunityId() {
		return communityId;
	}

	public void setCommunityId(String communityId) {
		this.communityId = communityId;
	}

	public String getPicture() {
		return picture;
	}

	public void setPicture(String picture) {
		this.picture = picture;
	}
}
