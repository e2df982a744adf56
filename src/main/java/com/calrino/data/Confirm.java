/*
 * Parses a confirmation element into an integer code, a message and a last-update date, each from
 * the first matching tag.
 */
package com.calrino.data;

import com.calrino.utils.Utils;

import java.util.Date;

import org.w3c.dom.Element;

public class Confirm {
	/**
	 * -1 remains when no code tag exists, which tells it apart from a parsed code such as 0.
	 */
	private int code = -1;
	private String msg = "";
	/**
	 * Stays null without a lastUpdateTime tag; otherwise holds what Utils.parseDate returns for
	 * the tag text.
	 */
	private Date lastUpdateTime = null;

	public int getCode() {
		return code;
	}

	public void setCode(int code) {
		this.code = code;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public Date getLastUpdateTime() {
		return lastUpdateTime;
	}

	public void setLastUpdateTime(Date lastUpdateTime) {
		this.lastUpdateTime = lastUpdateTime;
	}

	public static Confirm create(Element element) {
		try {
			Confirm confirm = new Confirm();

			Element cElem = (Element) element.getElementsByTagName("code")
					.item(0);
			if (cElem != null) {
				// Text like "12" gives 12; surrounding whitespace or non-digits throw
				// NumberFormatException, so create returns null.
				confirm.setCode(Integer.parseInt(cElem.getTextContent()));
			}

			Element mElem = (Element) element.getElementsByTagName("msg").item(
					0);
			if (mElem != null) {
				confirm.setMsg(mElem.getTextContent());
			}

			Element lutElem = (Element) element.getElementsByTagName(
					"lastUpdateTime").item(0);
			if (lutElem != null) {
				confirm.setLastUpdateTime(Utils.parseDate(lutElem
						.getTextContent()));
			}

			return confirm;
		} catch (Exception e) {
			return null;
		}
	}
}
