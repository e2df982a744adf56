/*
 * Builds a user profile from one XML element: create looks up each field's tag by name, takes the
 * first match and copies its text, and leaves a field untouched when the tag is absent. Any
 * exception during the lookups discards the partial profile and gives null.
 */
package com.calrino.model;

import java.io.Serializable;

import org.w3c.dom.Element;

/***
 * 用户资料实体类
 * 
 * 
 */
public class Profile implements Serializable {

	/** 性别: "0" 男, "1" 女, anything else 保密 **/
	private String sex = "";

	/** 地区 **/
	private String address;

	/** 生日 **/
	private String birthday;

	/** 签名 **/
	private String introduction;

	/** QQ等即时通讯号 **/
	private String im;

	/** 邮箱 **/
	private String email;

	/** 手机 **/
	private String mobileNumber;

	/** 学校 **/
	private String schoolName1;

	/** 院系 **/
	private String schoolDept1;

	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getBirthday() {
		return birthday;
	}

	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}

	public String getIntroduction() {
		return introduction;
	}

	public void setIntroduction(String introduction) {
		this.introduction = introduction;
	}

	public String getIm() {
		return im;
	}

	public void setIm(String im) {
		this.im = im;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getMobileNumber() {
		return mobileNumber;
	}

	public void setMobileNumber(String mobileNumber) {
		this.mobileNumber = mobileNumber;
	}

	public String getSchoolName1() {
		return schoolName1;
	}

	public void setSchoolName1(String schoolName1) {
		this.schoolName1 = schoolName1;
	}

	public String getSchoolDept1() {
		return schoolDept1;
	}

	public void setSchoolDept1(String schoolDept1) {
		this.schoolDept1 = schoolDept1;
	}

	/**
	 * profile生成. Fields stay null (sex "") when their tags are missing; null when the element
	 * cannot be read.
	 * 
	 * @param entry
	 */
	public static Profile create(Element entry) {
		// A null entry throws NullPointerException on the first lookup and so ends in the catch,
		// returning null.
		try {
			Profile profile = new Profile();

			// getElementsByTagName searches all descendants, not only direct children, so the
			// first sex element anywhere under entry in document order is used; item(0) gives null
			// when there is none.
			Element sexElement = (Element) entry.getElementsByTagName(
					"sex").item(0);
			if (sexElement != null) {
				// getTextContent joins the text of all descendants and keeps surrounding
				// whitespace as it is.
				profile.setSex(sexElement.getTextContent());
			}

			Element addressElement = (Element) entry.getElementsByTagName(
					"address").item(0);
			if (addressElement != null) {
				profile.setAddress(addressElement.getTextContent());
			}

			Element birthdayElement = (Element) entry.getElementsByTagName(
					"birthday").item(0);
			if (birthdayElement != null) {
				profile.setBirthday(birthdayElement.getTextContent());
			}

			Element introductionElement = (Element) entry.getElementsByTagName(
					"introduction").item(0);
			if (introductionElement != null) {
				profile.setIntroduction(introductionElement.getTextContent());
			}

			Element imElement = (Element) entry.getElementsByTagName(
					"im").item(0);
			if (imElement != null) {
				profile.setIm(imElement.getTextContent());
			}

			Element emailElement = (Element) entry.getElementsByTagName(
					"email").item(0);
			if (emailElement != null) {
				profile.setEmail(emailElement.getTextContent());
			}

			Element mobileNumberElement = (Element) entry.getElementsByTagName(
					"mobileNumber").item(0);
			if (mobileNumberElement != null) {
				profile.setMobileNumber(mobileNumberElement.getTextContent());
			}

			// Only the first school pair is read, from tags named schoolName1 and schoolDept1.
			Element schoolName1Element = (Element) entry.getElementsByTagName(
					"schoolName1").item(0);
			if (schoolName1Element != null) {
				profile.setSchoolName1(schoolName1Element.getTextContent());
			}

			Element schoolDept1Element = (Element) entry.getElementsByTagName(
					"schoolDept1").item(0);
			if (schoolDept1Element != null) {
				profile.setSchoolDept1(schoolDept1Element.getTextContent());
			}

			// Returned even when no tag matched, with every field at its default.
			return profile;
		} catch (Exception e) {
			return null;
		}
	}
}
