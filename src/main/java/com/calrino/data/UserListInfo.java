/*
 * Turns a user-list DOM element into its version, result and users, with the user elements built
 * by User.createUserList. Any exception returns null rather than a partly filled object.
 */
package com.calrino.data;

import com.calrino.model.User;

import java.util.ArrayList;

import org.w3c.dom.Element;

/**
 * A list of users (fans, follows, friends, likers): version, result and the user elements under
 * userList. The user list starts empty and is replaced when userList is present.
 */
public class UserListInfo {
	private String version = "0";
	private Result result = null;
	private ArrayList<User> users = new ArrayList<User>();

	/**
	 * Any exception, including a null element, yields null.
	 */
	public static UserListInfo create(Element userListInfo) {
		UserListInfo info = null;
		try {
			info = new UserListInfo();
			Element version = (Element) userListInfo.getElementsByTagName(
					"version").item(0);
			if (version != null) {
				info.setVersion(version.getTextContent());
			}
			// The lookups search all descendants, so item(0) is the first result element at any
			// depth. Result.create may still return null for an element that is present.
			Element result = (Element) userListInfo.getElementsByTagName(
					"result").item(0);
			if (result != null) {
				info.setResult(Result.create(result));
			}
			Element userList = (Element) userListInfo.getElementsByTagName(
					"userList").item(0);
			// Without a userList element, users keeps its empty list, so getUsers returns non-null
			// unless setUsers stored null.
			if (userList != null) {
				info.setUsers(User.createUserList(userList));
			}
		} catch (Exception e) {
			info = null;
		}
		return info;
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

	public ArrayList<User> getUsers() {
		return users;
	}

	public void setUsers(ArrayList<User> users) {
		this.users = users;
	}
}
