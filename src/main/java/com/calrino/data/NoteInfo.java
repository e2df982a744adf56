/*
 * Parses one note response from a DOM tree into version text, a Result, a RichNote, a comment list
 * and a recommender ContactAndGroup. parseDataFromDoc hands the root element to parseDataFromEle,
 * which finds each part by tag name and passes it to the matching model factory.
 */
package com.calrino.data;

import com.calrino.model.Comment;
import com.calrino.model.ContactAndGroup;
import com.calrino.model.RichNote;

import java.util.ArrayList;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class NoteInfo {
	private String version="";
	private Result result=null;
	/**
	 * Starts empty, so a response without a comment list element gives an empty list rather than
	 * null.
	 */
	private ArrayList<Comment> commentList=new ArrayList<Comment>();
	private RichNote richNote =null;
	private ContactAndGroup contactAndGroup=null;//推荐人
	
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
	public RichNote getRichNote() {
		return richNote;
	}
	public void setRichNote(RichNote richNote) {
		this.richNote = richNote;
	}
	public ContactAndGroup getContactAndGroup() {
		return contactAndGroup;
	}
	public void setContactAndGroup(ContactAndGroup contactAndGroup) {
		this.contactAndGroup = contactAndGroup;
	}
	/**
	 * 解析数据
	 * document
	 * @param doc
	 * @return
	 */
	public static NoteInfo parseDataFromDoc(Document doc) {
		NoteInfo noteInfo = null;
		// A document with no root element returns null without any parsing.
		Element rootE = doc.getDocumentElement();
		if(rootE!=null) {
			noteInfo = parseDataFromEle(rootE);
		}
		return noteInfo;
	}
	/**
	 * 解析数据
	 * element
	 * @param e
	 * @return
	 */
	public static NoteInfo parseDataFromEle(Element e) {
		// getElementsByTagName searches all descendants, so item(0) is the first match at any
		// depth in document order. When no tag matches, item(0) is null and that field keeps its
		// default.
		NoteInfo info = null;
		try {
			info = new NoteInfo();
			Element version=(Element)e.getElementsByTagName("version").item(0);
			if(version!=null){
				info.setVersion(version.getTextContent());
			}
			Element res=(Element)e.getElementsByTagName("result").item(0);
			if(res!=null){
				info.setResult(Result.create(res));
			}
			Element richNote=(Element)e.getElementsByTagName("richNote").item(0);
			if(richNote!=null){
				info.setRichNote(RichNote.createRichNote(richNote));
			}
			// The tag is matched literally as "commnetList".
			Element commnets=(Element)e.getElementsByTagName("commnetList").item(0);
			if(commnets!=null){
				info.setCommentList(Comment.createCommentList(commnets));
			}
			// The recommender is read from the recommendObj element.
			Element contactAndGroup=(Element)e.getElementsByTagName("recommendObj").item(0);
			if(contactAndGroup!=null){
				info.setContactAndGroup(ContactAndGroup.create(contactAndGroup));
			}
		} catch (Exception ex) {
			// Any exception from a factory discards the partly filled object and returns null.
			info = null;
		}
		return info;
	}
	
}
