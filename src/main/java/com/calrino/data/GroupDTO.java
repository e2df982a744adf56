/*
 * Parses a group response into version, result, a total unread count and a Group list, each from
 * the first matching tag, keeping defaults for tags that are absent.
 */
package com.calrino.data;

import com.calrino.model.Group;

import java.util.ArrayList;

import org.w3c.dom.Element;

public class GroupDTO {
	// 返回数据的版本号
	private String version = "0";
	// 接口返回码和返回码说明的结构体
	private Result result = null;
	//主题未读数
	private String totalUnread = "0";
	// 群组列表对象
	private ArrayList<Group> groupList = null;

	public static GroupDTO create(Element element) {
		try {
			GroupDTO groupGroupDTO = new GroupDTO();

			Element vElem = (Element) element.getElementsByTagName("version")
					.item(0);
			if (vElem != null) {
				groupGroupDTO.setVersion(vElem.getTextContent());
			}

			Element rElem = (Element) element.getElementsByTagName("result")
					.item(0);
			if (rElem != null) {
				groupGroupDTO.setResult(Result.create(rElem));
			}

			// The unread count stays as raw text, for example "5", with no numeric parsing, so it
			// defaults to "0" and any text is accepted.
			Element ciElem = (Element) element.getElementsByTagName(
					"totalUnread").item(0);
			if(ciElem != null){
				groupGroupDTO.setTotalUnread(ciElem.getTextContent());
			}
			Element tlElem = (Element) element.getElementsByTagName(
					"groupList").item(0);
			// The list comes from Group.creategroupList on the first groupList tag; without that
			// tag groupList stays null.
			if (tlElem != null) {
				groupGroupDTO.setGroupList(Group.creategroupList(tlElem));
			}
			return groupGroupDTO;
		} catch (Exception e) {
			// A null element or an exception from a nested factory makes create return null.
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

	public ArrayList<Group> getGroupList() {
		return groupList;
	}

	public void setGroupList(ArrayList<Group> groupList) {
		this.groupList = groupList;
	}

	public String getTotalUnread() {
		return totalUnread;
	}

	public void setTotalUnread(String totalUnread) {
		this.totalUnread = totalUnread;
	}
}
