/*
 * Holds one comment on a note and parses it from XML. create reads only the first comment element
 * under a document. createCommentList builds one Comment for each comment element found anywhere
 * under the document, repeating the same field reads inline. Both parsers store
 * Setting.COMMUNITY_ID whenever a communityId tag is present, rather than the tag's text. Neither
 * parser sets userName.
 */
package com.calrino.model;

import com.calrino.utils.Setting;
import com.calrino.utils.Utils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/***
 * 评论实体类
 * 
 * 
 */
public class Comment implements Serializable {

	private String commentId;

	private String content;

	private Date createTime;

	private String noteId;

	private String communityId;

	private String userId;

	private String userName;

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

	public String getNoteId() {
		return noteId;
	}

	public void setNoteId(String noteId) {
		this.noteId = noteId;
	}

	public String getCommunityId() {
		return communityId;
	}

	public void setCommunityId(String communityId) {
		this.communityId = communityId;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getCommentId() {
		return commentId;
	}

	public void setCommentId(String commentId) {
		this.commentId = commentId;
	}

	/**
	 * comment生成
	 * 
	 * @param doc
	 */
	public static Comment create(Element doc) {
		Comment comment = new Comment();
		// Only the first comment element under doc is read; if there is none, an empty comment
		// is returned.
		Element e = (Element) doc.getElementsByTagName("comment")
				.item(0);
		if (e == null) {
			return comment;
		}
		// Field tags are looked up under the comment element e, not under doc, so same-named tags
		// elsewhere in the document are ignored unless they sit inside that comment.
		Element commentIdElement = (Element) e.getElementsByTagName(
				"commentId").item(0);
		if (commentIdElement != null) {
			comment.setCommentId(commentIdElement.getTextContent());
		}

		Element contentElement = (Element) e.getElementsByTagName(
				"content").item(0);
		if (contentElement != null) {
			// Content from a single comment has &lt;, &gt; and &quot; decoded, but
			// createCommentList keeps list content exactly as received.
			comment.setContent(contentElement.getTextContent().replace(
					"&lt;", "<").replace("&gt;", ">").replace("&quot;", "\""));
		}

		Element noteIdElement = (Element) e.getElementsByTagName(
				"noteId").item(0);
		if (noteIdElement != null) {
			comment.setNoteId(noteIdElement.getTextContent());
		}

		Element userIdElement = (Element) e.getElementsByTagName(
				"userId").item(0);
		if (userIdElement != null) {
			comment.setUserId(userIdElement.getTextContent());
		}

		Element communityIdElement = (Element) e.getElementsByTagName(
				"communityId").item(0);
		if (communityIdElement != null) {
			// The tag acts only as a switch: its text is ignored and the shared
			// Setting.COMMUNITY_ID value is stored instead.
			comment.setCommunityId(Setting.COMMUNITY_ID);
		}

		Element createTimeElement = (Element) e.getElementsByTagName(
				"createTime").item(0);
		if (createTimeElement != null) {
			// Date parsing goes through Utils.parseDate, as in createCommentList.
			comment.setCreateTime(Utils.parseDate(createTimeElement
					.getTextContent()));
		}

		return comment;
	}

	/**
	 * 创建评论list通过xml获得
	 * 
	 * @param doc
	 */
	public static ArrayList<Comment> createCommentList(Element doc) {
		// doc must be non-null, because getElementsByTagName is called on it without a check. An
		// empty list is returned when doc holds no comment elements.
		ArrayList<Comment> commentList = new ArrayList<Comment>();
		NodeList list = doc.getElementsByTagName("comment");
		if (list != null && list.getLength() > 0) {
			for (int i = 0; i < list.getLength(); i++) {
				// A new Comment is built for each element, so list entries share no state, and
				// fields whose tags are missing stay null.
				Comment comment = new Comment();

				Element e = (Element) list.item(i);
				Element commentIdElement = (Element) e.getElementsByTagName(
						"commentId").item(0);
				if (commentIdElement != null) {
					comment.setCommentId(commentIdElement.getTextContent());
				}

				Element reContentElement = (Element) e
						.getElementsByTagName("content").item(0);
				if (reContentElement != null) {
					comment.setContent(reContentElement.getTextContent());
				}

				Element noteIdElement = (Element) e.getElementsByTagName(
						"noteId").item(0);
				if (noteIdElement != null) {
					comment.setNoteId(noteIdElement.getTextContent());
				}

				Element userIdElement = (Element) e.getElementsByTagName(
						"userId").item(0);
				if (userIdElement != null) {
					comment.setUserId(userIdElement.getTextContent());
				}

				Element communityIdElement = (Element) e.getElementsByTagName(
						"communityId").item(0);
				if (communityIdElement != null) {
					// As in create, the tag's presence decides, and the stored value is
					// Setting.COMMUNITY_ID.
					comment.setCommunityId(Setting.COMMUNITY_ID);
				}

				Element createTimeElement = (Element) e.getElementsByTagName(
						"createTime").item(0);
				if (createTimeElement != null) {
					comment.setCreateTime(Utils.parseDate(createTimeElement
							.getTextContent()));
				}

				// Comments are appended in the document order of their elements.
				commentList.add(comment);
			}
		}
		return commentList;
	}
}
