/*
 * Parses a single-activity response into version text, a result structure and one Activities
 * object taken from the first activity tag, each left at its default when missing.
 */
package com.calrino.data;

import com.calrino.model.Activities;

import org.w3c.dom.Element;

public class ActivityInfo {
	// 返回数据的版本号
	private String version = "";
	// 接口返回码和返回码说明的结构体
	private Result result = null;
	// 活动对象
	private Activities activities = null;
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

	public Activities getActivities() {
		return activities;
	}

	public void setActivities(Activities activities) {
		this.activities = activities;
	}

	public static ActivityInfo create(Element element) {
		try {
			ActivityInfo activityInfo = new ActivityInfo();

			Element vElem = (Element) element.getElementsByTagName("version")
					.item(0);
			if (vElem != null) {
				activityInfo.setVersion(vElem.getTextContent());
			}

			Element rElem = (Element) element.getElementsByTagName("result")
					.item(0);
			if (rElem != null) {
				activityInfo.setResult(Result.create(rElem));
			}

			// Matches only the exact tag name activity, anywhere below the element in document
			// order; an absent tag leaves activities null.
			Element vlElem = (Element) element.getElementsByTagName("activity")
					.item(0);
			if (vlElem != null) {
				activityInfo.setActivities(Activities
						.create(vlElem));
			}
			return activityInfo;
		} catch (Exception e) {
			// A null element or an exception from a nested factory makes create return null.
			return null;
		}
	}
}
