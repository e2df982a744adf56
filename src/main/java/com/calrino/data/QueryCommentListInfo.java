/*
 * Converts a comment-query response element into version text, a Result and a Comment list, each
 * taken from the first descendant with its tag.
 */
package com.calrino.data;

import com.calrino.model.Comment;

import java.util.ArrayList;

import org.w3c.dom.Element;

/**
 * 获取评论列表
 * 
 */
public class QueryCommentListInfo {
	private String version = "";
	private Result result = null;
	/**
	 * Stays null, not empty, when the response has no comments element.
	 */
	private ArrayList<Comment> comments = null;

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

	public ArrayList<Comment> getComments() {
		return comments;
	}

	public void setComments(ArrayList<Comment> comments) {
		this.comments = comments;
	}

	public static QueryCommentListInfo create(Element queryCommentListInfo) {
		QueryCommentListInfo info = null;
		// Each lookup matches descendants at any depth, and a missing tag leaves its field at the
		// default.
		try {
			info = new QueryCommentListInfo();
			Element version = (Element) queryCommentListInfo
					.getElementsByTagName("version").item(0);
			if (version != null) {
				info.setVersion(version.getTextContent());
			}
			Element result = (Element) queryCommentListInfo
					.getElementsByTagName("result").item(0);
			if (result != null) {
				info.setResult(Result.create(result));
			}
			Element comments = (Element) queryCommentListInfo
					.getElementsByTagName("comments").item(0);
			if(comments!=null){
				info.setComments(Comment.createCommentList(comments));
			}
		} catch (Exception e) {
			// An exception anywhere, including inside Result.create or Comment.createCommentList,
			// makes create return null.
			info = null;
		}
		return info;
	}
}
