/*
 * Turns the rows of a feed query into display objects: cursor2FeedShow walks the cursor once,
 * builds one FeedShow per row and copies each aliased column into its field, so the list order is
 * the cursor's row order. Only the note, author and feed columns are filled there; attachmentList
 * and commentList stay null until a caller sets them. createTime is the one value converted on the
 * way, from the stored text through Utils.parseDate; commentCount is read as an int and everything
 * else is kept as the raw string.
 */
package com.calrino.model;

import android.database.Cursor;

import com.calrino.utils.Utils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;

/***
 * 社区动态显示实体类: one row of DBHelper.queryFeedShow, a feed note joined with its author,
 * plus the note's attachments and comments.
 * 
 * 
 */
public class FeedShow implements Serializable {

	private String noteId;

	private String noteTitle;

	private String noteDescription;

	private String thumbnail;

	/**
	 * Kept as the raw fde string; this class gives it no meaning.
	 */
	private String deleted;

	private int commentCount;

	private Date createTime;

	/** 笔记作者ID **/
	private String userId;

	/** 本地登录用户ID, the owner of the feed rows **/
	private String mainUserId;

	private String feedId;

	/** 权限: "0" private, "1" public **/
	private String permissions;

	/** 作者昵称 **/
	private String userName;

	/** 作者头像 **/
	private String portrait;

	/**
	 * Null after cursor2FeedShow; filled only through setAttachmentList.
	 */
	private ArrayList<Attachment> attachmentList;

	/**
	 * Null after cursor2FeedShow; filled only through setCommentList.
	 */
	private ArrayList<Comment> commentList;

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

	public String getNoteDescription() {
		return noteDescription;
	}

	public void setNoteDescription(String noteDescription) {
		this.noteDescription = noteDescription;
	}

	public String getThumbnail() {
		return thumbnail;
	}

	public void setThumbnail(String thumbnail) {
		this.thumbnail = thumbnail;
	}

	public String getDeleted() {
		return deleted;
	}

	public void setDeleted(String deleted) {
		this.deleted = deleted;
	}

	public int getCommentCount() {
		return commentCount;
	}

	public void setCommentCount(int commentCount) {
		this.commentCount = commentCount;
	}

	public Date getCreateTime() {
		return createTime;
	}

	public void setCreateTime(Date createTime) {
		this.createTime = createTime;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getMainUserId() {
		return mainUserId;
	}

	public void setMainUserId(String mainUserId) {
		this.mainUserId = mainUserId;
	}

	public String getFeedId() {
		return feedId;
	}

	public void setFeedId(String feedId) {
		this.feedId = feedId;
	}

	public String getPermissions() {
		return permissions;
	}

	public void setPermissions(String permissions) {
		this.permissions = permissions;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getPortrait() {
		return portrait;
	}

	public void setPortrait(String portrait) {
		this.portrait = portrait;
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

	/**
	 * Reads every row of the queryFeedShow join (column aliases fn, ft, fd, fth, fde, fc, fct, fu,
	 * fmu, ff, fp, un, up) before returning, because the caller runs further queries that close
	 * the database. Returns null for a null or empty cursor; the caller closes the cursor.
	 */
	public static ArrayList<FeedShow> cursor2FeedShow(Cursor c) {
		// An empty result gives null, not an empty list, so callers need a null check for both a
		// null and an empty cursor.
		if (c == null || c.getCount() == 0) {
			return null;
		}
		ArrayList<FeedShow> feedShowList = new ArrayList<FeedShow>();
		// Rewinds to before the first row so the loop reads every row from the start, even if the
		// cursor was moved before this call.
		c.moveToPosition(-1);
		while (c.moveToNext()) {
			FeedShow feedShow = new FeedShow();
			// Columns are found by alias; getColumnIndex gives -1 for a name the query does not
			// select, so renaming an alias in the query needs the same change here.
			feedShow.setNoteId(c.getString(c.getColumnIndex("fn")));
			feedShow.setNoteTitle(c.getString(c.getColumnIndex("ft")));
			feedShow.setNoteDescription(c.getString(c.getColumnIndex("fd")));
			feedShow.setThumbnail(c.getString(c.getColumnIndex("fth")));
			feedShow.setDeleted(c.getString(c.getColumnIndex("fde")));
			feedShow.setCommentCount(c.getInt(c.getColumnIndex("fc")));
			// The fct column is text, turned into a Date by Utils.parseDate.
			feedShow.setCreateTime(Utils.parseDate(c.getString(c
					.getColumnIndex("fct"))));
			feedShow.setUserId(c.getString(c.getColumnIndex("fu")));
			feedShow.setMainUserId(c.getString(c.getColumnIndex("fmu")));
			feedShow.setFeedId(c.getString(c.getColumnIndex("ff")));
			feedShow.setPermissions(c.getString(c.getColumnIndex("fp")));
			// un and up are null when the author is missing from the user table (left join)
			feedShow.setUserName(c.getString(c.getColumnIndex("un")));
			feedShow.setPortrait(c.getString(c.getColumnIndex("up")));
			// Rows are appended in cursor order, so the query's sort decides the feed order.
			feedShowList.add(feedShow);
		}
		return feedShowList;
	}
}
