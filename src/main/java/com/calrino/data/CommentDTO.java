/*
 * create reads an XML element into the four fields, taking the first element with each tag. A
 * field keeps its default when its tag is missing. Result, Comment and User do the nested parsing,
 * and callers then read the object through the getters.
 */
package com.calrino.data;

import com.calrino.model.Comment;
import com.calrino.model.User;

import java.util.ArrayList;

import org.w3c.dom.Element;

/**
 * A page of comments on a note or activity (root rsyncCommentDTO): version, result, the comment
 * elements under commentList and their authors under userList. The comment list stays null when
 * commentList is absent (callers take that as an error); the user list starts empty.
 */
public class CommentDTO {
	/**
	 * These defaults stay when the matching tag is absent: version "0" and a null result.
	 */
	private String version = "0";
	private Result result = null;
	private ArrayList<Comment> commentList = null;
	private ArrayList<User> userList = new ArrayList<User>();

	/**
	 * Any exception, including a null element, yields null.
	 */
	public static CommentDTO create(Element rsyncCommentDTO) {
		CommentDTO dto = null;
		try {
			dto = new CommentDTO();
			// getElementsByTagName searches all descendants, not just direct children, and item(0)
			// is the first match in document order.
			Element version = (Element) rsyncCommentDTO.getElementsByTagName(
					"version").item(0);
			if (version != null) {
				dto.setVersion(version.getTextContent());
			}
			Element resl = (Element) rsyncCommentDTO.getElementsByTagName(
					"result").item(0);
			if (resl != null) {
				dto.setResult(Result.create(resl));
			}
			Element commentList = (Element) rsyncCommentDTO
					.getElementsByTagName("commentList").item(0);
			if (commentList != null) {
				// The comment list is replaced only when its tag is found; otherwise it stays
				// null.
				dto.setCommentList(Comment.createCommentList(commentList));
			}
			Element userList = (Element) rsyncCommentDTO.getElementsByTagName(
					"userList").item(0);
			if (userList != null) {
				dto.setUserList(User.createUserList(userList));
			}
		} catch (Exception e) {
			// A failure part-way discards everything already parsed, not just the field being
			// read.
			dto = null;
		}
		return dto;
	}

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

	public ArrayList<Comment> getCommentList() {
		return commentList;
	}

	public void setCommentList(ArrayList<Comment> commentList) {
		this.commentList = commentList;
	}

	public ArrayList<User> getUserList() {
		return userList;
	}

	public void setUserList(ArrayList<User> userList) {
		this.userList = userList;
	}
}
