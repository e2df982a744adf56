/*
 * Holds one contact and builds it from a contact or user XML element, with a list builder that
 * chooses which tag to read. create reads each field from the first descendant with that name,
 * with fallbacks for userId, nickName and picture, and stores all text without entity decoding.
 * pinyin, corg and the phone numbers are copied only when their tags exist, and ischeck is never
 * read from XML.
 */
package com.calrino.model;

import java.io.Serializable;
import java.util.ArrayList;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/***
 * 联系人实体类
 * 
 * 
 */
public class Contact implements Serializable {

	private String userId;

	private String nickName;

	/** 社区id **/
	private String cid;

	private String userSex;

	/** 头像路径, "default" when none was sent **/
	private String picture;

	private String mobileNumber;

	private String phoneNumber;

	/** 昵称拼音, the sort key in the contact table **/
	private String pinyin;

	/** "c" for a contact row, "g" for a group row in the contact table **/
	private String corg;

	/** 列表中是否勾选 **/
	private boolean ischeck = false;

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public String getCid() {
		return cid;
	}

	public void setCid(String cid) {
		this.cid = cid;
	}

	public String getUserSex() {
		return userSex;
	}

	public void setUserSex(String userSex) {
		this.userSex = userSex;
	}

	public String getPicture() {
		return picture;
	}

	public void setPicture(String picture) {
		this.picture = picture;
	}

	public String getMobileNumber() {
		return mobileNumber;
	}

	public void setMobileNumber(String mobileNumber) {
		this.mobileNumber = mobileNumber;
	}

	public String getPhoneNumber() {
		return phoneNumber;
	}

	public void setPhoneNumber(String phoneNumber) {
		this.phoneNumber = phoneNumber;
	}

	public String getPinyin() {
		return pinyin;
	}

	public void setPinyin(String pinyin) {
		this.pinyin = pinyin;
	}

	public String getCorg() {
		return corg;
	}

	public void setCorg(String corg) {
		this.corg = corg;
	}

	public boolean isIscheck() {
		return ischeck;
	}

	public void setIscheck(boolean ischeck) {
		this.ischeck = ischeck;
	}

	/**
	 * contact生成. Like User.create, userId falls back to uid, nickName to name and picture to
	 * avatar and then "default". Null when the element cannot be read.
	 * 
	 * @param entry
	 */
	public static Contact create(Element entry) {
		// One try covers all fields, so any exception loses the whole contact rather than one
		// field.
		try {
			Contact contact = new Contact();

			Element userIdElement = (Element) entry.getElementsByTagName(
					"userId").item(0);
			// uid is looked up only when no userId element exists at all; an empty userId element
			// still wins and gives an empty id.
			if (userIdElement == null) {
				userIdElement = (Element) entry.getElementsByTagName("uid")
						.item(0);
			}
			if (userIdElement != null) {
				contact.setUserId(userIdElement.getTextContent());
			}

			Element nickNameElement = (Element) entry.getElementsByTagName(
					"nickName").item(0);
			// The same rule applies to name: it is read only when no nickName element exists, and
			// it is the first name element at any depth.
			if (nickNameElement == null) {
				nickNameElement = (Element) entry.getElementsByTagName("name")
						.item(0);
			}
			if (nickNameElement != null) {
				contact.setNickName(nickNameElement.getTextContent());
			}

			// cid has no fallback and stays null when absent.
			Element cidElement = (Element) entry.getElementsByTagName("cid")
					.item(0);
			if (cidElement != null) {
				contact.setCid(cidElement.getTextContent());
			}

			Element userSexElement = (Element) entry.getElementsByTagName(
					"userSex").item(0);
			if (userSexElement != null) {
				contact.setUserSex(userSexElement.getTextContent());
			}

			Element pictureElement = (Element) entry.getElementsByTagName(
					"picture").item(0);
			if (pictureElement == null) {
				pictureElement = (Element) entry.getElementsByTagName("avatar")
						.item(0);
			}
			// An empty picture or avatar element stores "", not "default"; "default" is set only
			// when neither tag exists. picture is checked before avatar, so when both are present
			// picture wins.
			if (pictureElement != null) {
				contact.setPicture(pictureElement.getTextContent());
			} else {
				contact.setPicture("default");
			}

			Element mobileNumberElement = (Element) entry.getElementsByTagName(
					"mobileNumber").item(0);
			if (mobileNumberElement != null) {
				contact.setMobileNumber(mobileNumberElement.getTextContent());
			}

			Element phoneNumberElement = (Element) entry.getElementsByTagName(
					"phoneNumber").item(0);
			if (phoneNumberElement != null) {
				contact.setPhoneNumber(phoneNumberElement.getTextContent());
			}

			Element pinyinElement = (Element) entry.getElementsByTagName(
					"pinyin").item(0);
			if (pinyinElement != null) {
				contact.setPinyin(pinyinElement.getTextContent());
			}

			Element corgElement = (Element) entry.getElementsByTagName("corg")
					.item(0);
			if (corgElement != null) {
				contact.setCorg(corgElement.getTextContent());
			}

			return contact;
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * 创建联系人列表通过xml获得: every contact element under doc, or every user element when
	 * there is no contact element. Null for a null element, otherwise never null.
	 * 
	 * @param doc
	 */
	public static ArrayList<Contact> createContactList(Element doc) {
		if (doc == null) {
			return null;
		}
		ArrayList<Contact> contactList = new ArrayList<Contact>();
		// Matches at any depth under doc, in document order.
		NodeList list = doc.getElementsByTagName("contact");
		// The switch to user tags happens only when there is not a single contact tag. A document
		// with both yields only the contacts, and one with neither gives an empty list.
		if (list.getLength() == 0) {
			list = doc.getElementsByTagName("user");
		}
		for (int i = 0; i < list.getLength(); i++) {
			Contact data = create((Element) list.item(i));
			// Entries that create returns as null are skipped, so the list can be shorter than the
			// tag count.
			if (data != null) {
				contactList.add(data);
			}
		}
		return contactList;
	}
}
