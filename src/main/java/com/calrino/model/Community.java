/*
 * Holds one community's profile as plain text: id, name, introduction, logo, member count and
 * administrator id and name. It also parses that profile from XML. create reads one entry element.
 * createCommunity builds a list from every community element under a document and repeats the same
 * tag reads inline instead of calling create, so a change to one parser has to be made in the
 * other as well.
 */
package com.calrino.model;

import java.io.Serializable;
import java.util.ArrayList;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/***
 * 部落实体类
 * 
 * 
 */
public class Community implements Serializable {

	private String communityId;

	private String name;

	private String introduction;

	/**
	 * The field name starts with a capital L, so setLogo assigns it without this. The XML tag read
	 * into it is the lowercase logo.
	 */
	private String Logo;

	/**
	 * Kept as the raw text of the memberCount tag; nothing here checks that it is numeric.
	 */
	private String memberCount;

	private String adminUserId;

	private String adminName;

	public String getCommunityId() {
		return communityId;
	}

	public void setCommunityId(String communityId) {
		this.communityId = communityId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getIntroduction() {
		return introduction;
	}

	public void setIntroduction(String introduction) {
		this.introduction = introduction;
	}

	public String getLogo() {
		return Logo;
	}

	public void setLogo(String logo) {
		Logo = logo;
	}

	public String getMemberCount() {
		return memberCount;
	}

	public void setMemberCount(String memberCount) {
		this.memberCount = memberCount;
	}

	public String getAdminUserId() {
		return adminUserId;
	}

	public void setAdminUserId(String adminUserId) {
		this.adminUserId = adminUserId;
	}

	public String getAdminName() {
		return adminName;
	}

	public void setAdminName(String adminName) {
		this.adminName = adminName;
	}

	/**
	 * community生成
	 * 
	 * @param entry
	 */
	public static Community create(Element entry) {
		// Each tag is optional and a missing one leaves its field null. The first matching
		// descendant at any depth is used.
		Community community = new Community();

		Element communityIdElement = (Element) entry
				.getElementsByTagName("communityId").item(0);
		if (communityIdElement != null) {
			community.setCommunityId(communityIdElement.getTextContent());
		}

		Element nameElement = (Element) entry.getElementsByTagName("name")
				.item(0);
		if (nameElement != null) {
			community.setName(nameElement.getTextContent());
		}

		Element introductionElemnet = (Element) entry.getElementsByTagName(
				"introduction").item(0);
		if (introductionElemnet != null) {
			community.setIntroduction(introductionElemnet.getTextContent());
		}

		Element logoElement = (Element) entry.getElementsByTagName("logo").item(
				0);
		if (logoElement != null) {
			community.setLogo(logoElement.getTextContent());
		}

		Element memberCountElemnet = (Element) entry.getElementsByTagName(
				"memberCount").item(0);
		if (memberCountElemnet != null) {
			community.setMemberCount(memberCountElemnet.getTextContent());
		}

		Element adminUserIdElemnet = (Element) entry.getElementsByTagName(
				"adminUserId").item(0);
		if (adminUserIdElemnet != null) {
			community.setAdminUserId(adminUserIdElemnet.getTextContent());
		}

		Element adminNameElemnet = (Element) entry.getElementsByTagName(
				"adminName").item(0);
		if (adminNameElemnet != null) {
			community.setAdminName(adminNameElemnet.getTextContent());
		}

		return community;
	}

	/**
	 * Unlike createCommonCategoryList and createCommonNoteList, this has no null check, so doc
	 * must be non-null. An empty list comes back when no community element exists.
	 */
	public static ArrayList<Community> createCommunity(Element doc) {
		ArrayList<Community> community = new ArrayList<Community>();
		NodeList list = doc.getElementsByTagName("community");
		if (list != null && list.getLength() > 0) {
			for (int i = 0; i < list.getLength(); i++) {
				// A fresh Community for each element keeps list entries independent of one
				// another.
				Community comm = new Community();

				Element e = (Element) list.item(i);
				Element communityIdElement = (Element) e.getElementsByTagName(
						"communityId").item(0);
				if (communityIdElement != null) {
					comm.setCommunityId(communityIdElement.getTextContent());
				}

				Element nameElement = (Element) e.getElementsByTagName("name")
						.item(0);
				if (nameElement != null) {
					comm.setName(nameElement.getTextContent());
				}

				Element introductionElemnet = (Element) e.getElementsByTagName(
						"introduction").item(0);
				if (introductionElemnet != null) {
					comm.setIntroduction(introductionElemnet.getTextContent());
				}

				// Lookups run on e, the current community element, so each entry reads its own
				// child tags.
				Element logoElement = (Element) e.getElementsByTagName("logo")
						.item(0);
				if (logoElement != null) {
					comm.setLogo(logoElement.getTextContent());
				}

				Element memberCountElemnet = (Element) e.getElementsByTagName(
						"memberCount").item(0);
				if (memberCountElemnet != null) {
					comm.setMemberCount(memberCountElemnet.getTextContent());
				}

				Element adminUserIdElemnet = (Element) e.getElementsByTagName(
						"adminUserId").item(0);
				if (adminUserIdElemnet != null) {
					comm.setAdminUserId(adminUserIdElemnet.getTextContent());
				}

				Element adminNameElemnet = (Element) e.getElementsByTagName(
						"adminName").item(0);
				if (adminNameElemnet != null) {
					comm.setAdminName(adminNameElemnet.getTextContent());
				}

				// Entries are appended in document order.
				community.add(comm);
			}
		}
		return community;
	}
}
