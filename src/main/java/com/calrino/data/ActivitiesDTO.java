/*
 * Parses an activity-list response into version, result and a list of Activities, handing each
 * part to the matching factory; tags that are missing leave the field at its default.
 */
package com.calrino.data;

import com.calrino.model.Activities;

import java.util.ArrayList;

import org.w3c.dom.Element;

public class ActivitiesDTO {
	// 返回数据的版本号
	private String version = "0";
	// 接口返回码和返回码说明的结构体
	private Result result = null;
	// 活动列表对象
	private ArrayList<Activities> activitiesList = null;

	public static ActivitiesDTO create(Element element) {
		try {
			ActivitiesDTO activitiesDTO = new ActivitiesDTO();

			// When no version tag exists the default "0" is kept.
			Element vElem = (Element) element.getElementsByTagName("version")
					.item(0);
			if (vElem != null) {
				activitiesDTO.setVersion(vElem.getTextContent());
			}

			Element rElem = (Element) element.getElementsByTagName("result")
					.item(0);
			if (rElem != null) {
				activitiesDTO.setResult(Result.create(rElem));
			}

			// getElementsByTagName searches all descendants, so the first activityList anywhere
			// under the element is used; without one the list stays null rather than empty.
			Element vlElem = (Element) element.getElementsByTagName(
					"activityList").item(0);
			if (vlElem != null) {
				activitiesDTO.setActivitiesList(Activities
						.createActivitiesList(vlElem));
			}
			return activitiesDTO;
		} catch (Exception e) {
			// Any exception from the nested factories, or a null element, discards the whole
			// result and returns null.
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

	public ArrayList<Activities> getActivitiesList() {
		return activitiesList;
	}

	public void setActivitiesList(ArrayList<Activities> activitiesList) {
		this.activitiesList = activitiesList;
	}
}
