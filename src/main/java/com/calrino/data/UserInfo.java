/*
 * Parses a user response from a DOM tree into version text, a Result, a User and that user's
 * shared notes. parseDataFromDoc passes the root element to parseDataFromEle. That method reads
 * each part from the first descendant with its tag and builds shared notes from the note elements
 * under shareList.
 */
package com.calrino.data;

import com.calrino.model.Note;
import com.calrino.model.User;

import java.util.ArrayList;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class UserInfo {
	/**
	 * Starts empty, so a response without shareList gives an empty list, not null.
	 */
	private ArrayList<Note> shareNotes=new ArrayList<Note>();
	private User user=null;
	private String version="";
	private Result result=null;
	public ArrayList<Note> getShareNotes() {
		return shareNotes;
	}
	public void setShareNotes(ArrayList<Note> shareNotes) {
		this.shareNotes = shareNotes;
	}
	public User getUser() {
		return user;
	}
	public void setUser(User user) {
		this.user = user;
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
	
	/**解析数据
	 * document
	 * @param doc
	 * @return
	 */
	public static UserInfo parseDataFromDoc(Document doc) {
		UserInfo userInfo = null;
		// Null is returned when the document has no root element.
		Element rootE = doc.getDocumentElement();
		if (rootE != null) {
			userInfo = parseDataFromEle(rootE);
		}
		return userInfo;
	}
	/**
	 * 解析数据
	 * element
	 * @param rootE
	 * @return
	 */
	public static UserInfo parseDataFromEle(Element rootE) {
		UserInfo info=null;
		try {
			info =new UserInfo();
			Element version=(Element)rootE.getElementsByTagName("version").item(0);
			if(version!=null){
				info.setVersion(version.getTextContent());
			}
			Element res=(Element)rootE.getElementsByTagName("result").item(0);
			if(res!=null){
				info.setResult(Result.create(res));
			}
			Element userE=(Element) rootE.getElementsByTagName("user").item(0);
			if(userE!=null){
				info.setUser(User.create(userE));
			}
			Element shareList=(Element) rootE.getElementsByTagName("shareList").item(0);
			if(shareList!=null){
				// Note elements are matched at any depth below shareList. Each one goes to
				// Note.create, and its result is appended in document order, so two note elements
				// give two entries.
				NodeList nl=shareList.getElementsByTagName("note");
				if(nl!=null&&nl.getLength()>0){
					for(int i=0;i<nl.getLength();i++){
						Note myNote=Note.create((Element)shareList.getElementsByTagName("note").item(i));
						info.getShareNotes().add(myNote);
					}
				}
			}

		} catch (Exception e) {
			// Any exception, including one from User.create or Note.create, yields null.
			info=null;
		}
		return info;
	}
	

}
