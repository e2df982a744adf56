/*
 * Parses a response element into a float version and a result structure, reading only the first
 * matching tag of each and keeping the defaults 0.0 and null when a tag is absent.
 */
package com.calrino.data;

import org.w3c.dom.Element;

public class ActionInfo {
	// 返回数据的版本号
	private float version = 0.0f;
	// 接口返回码和返回码说明的结构体
	private Result result = null;

	public float getVersion() {
		return version;
	}

	public void setVersion(float version) {
		this.version = version;
	}

	public Result getResult() {
		return result;
	}

	public void setResult(Result result) {
		this.result = result;
	}

	public static ActionInfo create(Element element) {
		try {
			ActionInfo actionInfo = new ActionInfo();

			Element vElem = (Element) element.getElementsByTagName("version")
					.item(0);
			if (vElem != null) {
				actionInfo.setVersion(Float.parseFloat(vElem.getTextContent()));
			}

			Element rElem = (Element) element.getElementsByTagName("result")
					.item(0);
			if (rElem != null) {
				actionInfo.setResult(Result.create(rElem));
			}

			return actionInfo;
		} catch (Exception e) {
			// Non-numeric version text or a null element ends here, giving null instead of a
			// partly filled object.
			return null;
		}
	}
}
