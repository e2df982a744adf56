/*
 * Turns a message-sync DOM element into its version, result, message list and user list, passing
 * each list element to the Message or User list builder. Parsing is all or nothing: any exception
 * returns null instead of a partly filled object.
 */
package com.calrino.data;

import com.calrino.model.Message;
import com.calrino.model.User;

import java.util.ArrayList;

import org.w3c.dom.Element;

/**
 * A page of private messages: version, result, the message elements under msgList and the users
 * they involve under userList. The message list stays null when msgList is absent; the user list
 * starts empty, since callers loop over it without a null check.
 */
public class RsyncMessageDTO {
	private String version = "0";
	private Result result = null;
	private ArrayList<Message> msgList = null;
	private ArrayList<User> userList = new ArrayList<User>();

	/**
	 * Any exception, including a null element, yields null.
	 */
	public static RsyncMessageDTO create(Element rsyncMessageDTO) {
		RsyncMessageDTO dto = null;
		try {
			dto = new RsyncMessageDTO();
			// getElementsByTagName searches all descendants in document order, so item(0) is the
			// first version element at any depth, not necessarily a direct child of the root.
			// item(0) is null when there is none.
			Element version = (Element) rsyncMessageDTO.getElementsByTagName(
					"version").item(0);
			if (version != null) {
				dto.setVersion(version.getTextContent());
			}
			Element resl = (Element) rsyncMessageDTO.getElementsByTagName(
					"result").item(0);
			if (resl != null) {
				// Result.create may return null, which leaves result null even though the element
				// exists.
				dto.setResult(Result.create(resl));
			}
			Element msgList = (Element) rsyncMessageDTO.getElementsByTagName(
					"msgList").item(0);
			if (msgList != null) {
				dto.setMsgList(Message.createMessageList(msgList));
			}
			Element userList = (Element) rsyncMessageDTO.getElementsByTagName(
					"userList").item(0);
			if (userList != null) {
				// Replaces the starting empty list with the list that User.createUserList returns.
				dto.setUserList(User.createUserList(userList));
			}
		} catch (Exception e) {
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

	public ArrayList<Message> getMsgList() {
		return msgList;
	}

	public void setMsgList(ArrayList<Message> msgList) {
		this.msgList = msgList;
	}

	public ArrayList<User> getUserList() {
		return userList;
	}

	public void setUserList(ArrayList<User> userList) {
		this.userList = userList;
	}
}
