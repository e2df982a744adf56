/*
 * Pairs a list of contacts with a list of groups, both empty by default. create fills them from
 * the userList and groupList elements of one XML entry by handing each element to the Contact and
 * Group list parsers.
 */
package com.calrino.model;

import java.io.Serializable;
import java.util.ArrayList;

import org.w3c.dom.Element;

/***
 * 好友和群实体类
 * 
 * 
 */
public class ContactAndGroup implements Serializable {

	/**
	 * 好友list
	 */
	private ArrayList<Contact> contact = new ArrayList<Contact>();

	/**
	 * 群list
	 */
	private ArrayList<Group> group = new ArrayList<Group>();

	public ArrayList<Contact> getContact() {
		return contact;
	}

	public void setContact(ArrayList<Contact> contact) {
		this.contact = contact;
	}

	public ArrayList<Group> getGroup() {
		return group;
	}

	public void setGroup(ArrayList<Group> group) {
		this.group = group;
	}

	/**
	 * user和group生成
	 * 
	 * @param entry
	 */
	public static ContactAndGroup create(Element entry) {
		// When a userList or groupList tag is missing, the matching list stays the empty default
		// rather than null. When the tag is present, whatever the parser returns replaces that
		// default.
		ContactAndGroup contactAndGroup = new ContactAndGroup();

		Element contactElement = (Element) entry.getElementsByTagName(
				"userList").item(0);
		if (contactElement != null) {
			contactAndGroup.setContact(Contact
					.createContactList(contactElement));
		}

		Element groupElement = (Element) entry.getElementsByTagName(
				"groupList").item(0);
		if (groupElement != null) {
			contactAndGroup.setGroup(Group.creategroupList(groupElement));
		}

		return contactAndGroup;
	}

}
