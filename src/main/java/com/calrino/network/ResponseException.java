/*
 * Its statusCode is always -1, and catching HttpException catches it too.
 */
package com.calrino.network;

/**
 * The body of a Response could not be read as the text or XML the caller asked for.
 */
public class ResponseException extends HttpException {

	private static final long serialVersionUID = 1L;

	public ResponseException(String msg, Exception cause) {
		super(msg, cause);
	}
}
