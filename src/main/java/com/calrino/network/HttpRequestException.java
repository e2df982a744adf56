/*
 * HttpException subtype for failed requests, each constructor passing its message, cause and/or
 * HTTP status code unchanged to the matching HttpException constructor.
 */
package com.calrino.network;

public class HttpRequestException extends HttpException {
    public HttpRequestException(Exception cause) {
        super(cause);
    }

    public HttpRequestException(String msg, Exception cause, int statusCode) {
        super(msg, cause, statusCode);
    }

    public HttpRequestException(String msg, Exception cause) {
        super(msg, cause);
    }

    public HttpRequestException(String msg, int statusCode) {
        super(msg, statusCode);
    }

    public HttpRequestException(String msg) {
        super(msg);
    }
}
