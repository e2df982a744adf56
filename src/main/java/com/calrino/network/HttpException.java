/*
 * Exception type for HttpClient failures whose status code is set only by the two constructors
 * that take one.
 */
package com.calrino.network;

/**
 * Failure of an HTTP request: the transport failed or the server answered with a status other
 * than 200 (statusCode, -1 when there was no answer). Unchecked: ListActivitiesAct catches it
 * around a block that declares no HttpException.
 */
public class HttpException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	/**
	 * Default kept by the three constructors without a statusCode argument.
	 */
	private int statusCode = -1;

	public HttpException(Exception cause) {
		super(cause);
	}

	public HttpException(String msg, Exception cause, int statusCode) {
		super(msg, cause);
		this.statusCode = statusCode;
	}

	public HttpException(String msg, Exception cause) {
		super(msg, cause);
	}

	public HttpException(String msg, int statusCode) {
		super(msg);
		this.statusCode = statusCode;
	}

	public HttpException(String msg) {
		super(msg);
	}

	public int getStatusCode() {
		return statusCode;
	}
}
