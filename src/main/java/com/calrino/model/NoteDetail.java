/*
 * Holds a note body in two forms, raw bytes and Base64 text, and outXml turns it into a noteDetail
 * element for upload. The Base64 form wins when both are set, so a caller that changes content
 * must also clear or update contentBase64.
 */
package com.calrino.model;

import android.util.Base64;

import com.calrino.utils.Utils;

import java.io.Serializable;
import java.util.Date;

/***
 * 笔记内容实体类: the body of a note, stored as a BLOB in note_detail and uploaded as Base64
 * inside RichNote.outXml.
 * 
 * 
 */
public class NoteDetail implements Serializable {

	/** 笔记ID **/
	private long noteId;

	/** 内容 **/
	private byte[] content;

	/** 内容的Base64形式, the form sent to the server **/
	private String contentBase64;

	/** 版本, 1 like the column default of note_detail **/
	private int revision = 1;

	/** 创建时间 **/
	private Date createTime;

	/** 更新时间 **/
	private Date updateTime;

	public long getNoteId() {
		return noteId;
	}

	public void setNoteId(long noteId) {
		this.noteId = noteId;
	}

	public byte[] getContent() {
		return content;
	}

	public void setContent(byte[] content) {
		this.content = content;
	}

	public String getContentBase64() {
		return contentBase64;
	}

	public void setContentBase64(String contentBase64) {
		this.contentBase64 = contentBase64;
	}

	public int getRevision() {
		return revision;
	}

	public void setRevision(int revision) {
		this.revision = revision;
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

	/**
	 * 实体类转Xml对象: noteId, the Base64 content and the two times, the fields Detail.create
	 * reads. The content is contentBase64, or the Base64 of content when only the bytes are set.
	 * A null detail gives "", like the other outXml methods; null times are left out.
	 */
	public static String outXml(NoteDetail detail) {
		if (detail == null) {
			return "";
		}
		String base64 = detail.getContentBase64();
		if (base64 == null && detail.getContent() != null) {
			// Base64.DEFAULT wraps lines and ends with a newline, so for example 3 content bytes
			// give 4 Base64 characters plus a line break.
			base64 = Base64.encodeToString(detail.getContent(), Base64.DEFAULT);
		}
		StringBuffer sb = new StringBuffer();
		sb.append("<noteDetail>");
		// Written even when never set, as 0.
		sb.append("<noteId>" + detail.getNoteId() + "</noteId>");
		if (detail.getCreateTime() != null) {
			sb.append("<createTime>" + Utils.formatter(detail.getCreateTime()) + "</createTime>");
		}
		if (detail.getUpdateTime() != null) {
			sb.append("<updateTime>" + Utils.formatter(detail.getUpdateTime()) + "</updateTime>");
		}
		// The content element is always present, empty when neither form is set; Base64 characters
		// need no XML escaping.
		sb.append("<content>" + (base64 == null ? "" : base64) + "</content>");
		sb.append("</noteDetail>");
		return sb.toString();
	}
}
