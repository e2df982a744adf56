/*
 * Turns a feedDTO DOM element into a holder for the parts of a feed page, handing each list
 * element to the list builder of the matching model class. create finds each part with child, so
 * only elements directly under the root count, and a missing part leaves its field at the default.
 * Any exception during the walk throws away the whole object and returns null, so a caller gets
 * either a complete parse or nothing. After that the object is a plain bean whose setters replace
 * lists by reference.
 */
package com.calrino.data;

import com.calrino.model.Attachment;
import com.calrino.model.Comment;
import com.calrino.model.Feed;
import com.calrino.model.Note;
import com.calrino.model.User;

import java.util.ArrayList;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * A page of the community feed (root feedDTO): version, result and five lists, each a direct
 * child of the root: feedList (feed), noteList (note), userList (user), attachmentList
 * (attachment) and commentList (comment). Lists are looked up among the root's own children
 * because notes carry attachmentList elements of their own. The feed and user lists start empty
 * (callers use them without a null check); the other lists stay null when their element is
 * absent, and a null note list is taken as an error.
 */
public class FeedDTO {
	private String version = "0";
	private Result result = null;
	private ArrayList<Feed> feedList = new ArrayList<Feed>();
	private ArrayList<Note> noteList = null;
	private ArrayList<User> userList = new ArrayList<User>();
	private ArrayList<Attachment> attachmentList = null;
	private ArrayList<Comment> commentList = null;

	/**
	 * Any exception, including a null element, yields null.
	 */
	public static FeedDTO create(Element feedDTO) {
		FeedDTO dto = null;
		try {
			dto = new FeedDTO();
			// version keeps "0" when the element is absent. getTextContent joins all the text
			// under the element, so surrounding whitespace is kept as it is.
			Element version = child(feedDTO, "version");
			if (version != null) {
				dto.setVersion(version.getTextContent());
			}
			Element resl = child(feedDTO, "result");
			if (resl != null) {
				// Result.create can return null, so result may be null even when a result element
				// is present, and callers must check it in both cases.
				dto.setResult(Result.create(resl));
			}
			Element feedList = child(feedDTO, "feedList");
			if (feedList != null) {
				// createFeedList returns a new list for a non-null element, so feedList is
				// replaced rather than added to, and it stays non-null.
				dto.setFeedList(Feed.createFeedList(feedList));
			}
			Element noteList = child(feedDTO, "noteList");
			if (noteList != null) {
				// create sets noteList only here, so without a noteList child the field stays
				// null.
				dto.setNoteList(Note.createNoteList(noteList));
			}
			Element userList = child(feedDTO, "userList");
			if (userList != null) {
				dto.setUserList(User.createUserList(userList));
			}
			Element attachmentList = child(feedDTO, "attachmentList");
			if (attachmentList != null) {
				dto.setAttachmentList(Attachment
						.createAttachmentList(attachmentList));
			}
			Element commentList = child(feedDTO, "commentList");
			if (commentList != null) {
				dto.setCommentList(Comment.createCommentList(commentList));
			}
		} catch (Exception e) {
			// Partial state is dropped: even if version and result were already set, a failure in
			// a later list yields null rather than a half-filled object.
			dto = null;
		}
		return dto;
	}

	/**
	 * First child element of parent named tag, or null.
	 */
	private static Element child(Element parent, String tag) {
		// Walks the siblings in order and skips text, comment and other non-element nodes. With
		// two children of the same name the first one wins, and deeper descendants are never
		// visited.
		for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n.getNodeType() == Node.ELEMENT_NODE
					&& tag.equals(n.getNodeName())) {
				return (Element) n;
			}
		}
		return null;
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

	public ArrayList<Feed> getFeedList() {
		return feedList;
	}

	public void setFeedList(ArrayList<Feed> feedList) {
		this.feedList = feedList;
	}

	public ArrayList<Note> getNoteList() {
		return noteList;
	}

	public void setNoteList(ArrayList<Note> noteList) {
		this.noteList = noteList;
	}

	public ArrayList<User> getUserList() {
		return userList;
	}

	public void setUserList(ArrayList<User> userList) {
		this.userList = userList;
	}

	public ArrayList<Attachment> getAttachmentList() {
		return attachmentList;
	}

	public void setAttachmentList(ArrayList<Attachment> attachmentList) {
		this.attachmentList = attachmentList;
	}

	public ArrayList<Comment> getCommentList() {
		return commentList;
	}

	public void setCommentList(ArrayList<Comment> commentList) {
		this.commentList = commentList;
	}
}
