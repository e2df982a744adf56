/*
 * Parsing is inherited from Result: create builds an instance and keeps it only when read reports
 * success.
 */
package com.calrino.data;

import org.w3c.dom.Element;

/**
 * The aPIResult answer of the simple api calls: code (1 = success) and msg, which some calls use
 * for data (a share URL, a count). Same shape as Result.
 */
public class ApiResult extends Result {

	private static final long serialVersionUID = 1L;

	/**
	 * Returns null for a null element or a non-numeric code, which ShareNote takes as a failed
	 * parse.
	 */
	public static ApiResult create(Element element) {
		ApiResult result = new ApiResult();
		return result.read(element) ? result : null;
	}
}
