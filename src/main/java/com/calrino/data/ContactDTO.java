/*
 * Parses a contact response into version, result and a Contact list taken from the first
 * contactList tag, keeping defaults for tags that are absent.
 */
package com.calrino.data;

import com.calrino.model.Contact;

import java.util.ArrayList;

import org.w3c.dom.Element;

public class ContactDTO {
	// 返回数据的版本号
	private String version = "0";
	// 接口返回码和返回码说明的结构体
	private Result result = null;
	// 联系人列表对象
	private ArrayList<Contact> contactList = null;

	public static ContactDTO create(Element element) {
		try {
			ContactDTO contactDTO = new ContactDTO();

			// Without a version tag the default "0" survives.
			Element vElem = (Element) element.getElementsByTagName("version")
					.item(0);
			if (vElem != null) {
				contactDTO.setVersion(vElem.getTextContent());
			}

			Element rElem = (Element) element.getElementsByTagName("result")
					.item(0);
			if (rElem != null) {
				contactDTO.setResult(Result.create(rElem));
			}

			Element tlElem = (Element) element.getElementsByTagName(
					"contactList").item(0);
			// No contactList tag leaves contactList null rather than an empty list.
			if (tlElem != null) {
				contactDTO.setContactList(Contact.createContactList(tlElem));
			}
			return contactDTO;
		} catch (Exception e) {
			// A null element or any exception from the nested factories returns null for the whole
			// DTO.
			return null;
		}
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

	public ArrayList<Contact> getContactList() {
		return contactList;
	}

	public void setContactList(ArrayList<Contact> contactList) {
		this.contactList = contactList;
	}

}
