/*
 * Builds a message-reminder sync result from a response element: version text, a Result, a
 * MessageRemind list from msgRemindList and a User list from userList. Each part comes from the
 * first descendant with its tag and is converted by the model's own factory.
 */
package com.calrino.data;

import com.calrino.model.MessageRemind;
import com.calrino.model.User;

import java.util.ArrayList;

import org.w3c.dom.Element;

public class RsyncMessageRemindDTO {
	/**
	 * "0" when the response has no version element.
	 */
	private String version = "0";
	private Result result = null;
	/**
	 * Both lists start empty and are replaced by whatever the factory returns only when their
	 * element exists.
	 */
	private ArrayList<MessageRemind> messageRemindList = new ArrayList<MessageRemind>();
	private ArrayList<User> userList = new ArrayList<User>();

	public static RsyncMessageRemindDTO create(Element e) {
		RsyncMessageRemindDTO dto = null;
		try {
			dto = new RsyncMessageRemindDTO();
			Element version = (Element) e.getElementsByTagName("version").item(0);
			if (version != null) {
				dto.setVersion(version.getTextContent());
			}
			Element resl = (Element) e.getElementsByTagName("result").item(0);
			if (resl != null) {
				dto.setResult(Result.create(resl));
			}
			Element msgList = (Element) e.getElementsByTagName("msgRemindList").item(0);
			if (msgList != null) {
				dto.messageRemindList=MessageRemind.createMessageRemindList(msgList);
			}
			Element userList = (Element) e.getElementsByTagName("userList").item(0);
			if (userList != null) {
				dto.userList=User.createUserList(userList);
			}
		} catch (Exception e1) {
			// An exception from any step, including the factories, returns null rather than a
			// partial object.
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

	public ArrayList<MessageRemind> getMessageRemindList() {
		return messageRemindList;
	}

	public void setMessageRemindList(ArrayList<MessageRemind> messageRemindList) {
		this.messageRemindList = messageRemindList;
	}

	public ArrayList<User> getUserList() {
		return userList;
	}

	public void setUserList(ArrayList<User> userList) {
		this.userList = userList;
	}
	
}
