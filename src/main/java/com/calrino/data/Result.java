/*
 * Wraps the code and message that Confirm parses, so a result element reads the same way as a
 * confirmation; create returns the object only when read succeeds.
 */
package com.calrino.data;

import java.io.Serializable;

import org.w3c.dom.Element;

/**
 * Return code and message of an answer, read from a result or aPIResult element
 * (code 1 = success). The code/msg parsing is Confirm's; code stays -1 and msg "" when absent.
 */
public class Result implements Serializable {

	private static final long serialVersionUID = 1L;

	private int code = -1;
	private String msg = "";

	/**
	 * Returns null for a null element or a non-numeric code.
	 */
	public static Result create(Element element) {
		Result result = new Result();
		return result.read(element) ? result : null;
	}

	/**
	 * Takes code and msg from Confirm.create; false when that parse fails.
	 */
	protected boolean read(Element element) {
		Confirm confirm = Confirm.create(element);
		if (confirm == null) {
			return false;
		}
		// The fields are written only after Confirm.create succeeded, so a failed read leaves the
		// defaults -1 and "" untouched.
		code = confirm.getCode();
		msg = confirm.getMsg();
		return true;
	}

	public int getCode() {
		return code;
	}

	public String getMsg() {
		return msg;
	}
}
