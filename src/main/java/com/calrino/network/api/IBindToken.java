/*
 * bindToken takes uid and token Strings and returns a plain boolean.
 */
package com.calrino.network.api;

public interface IBindToken {
	boolean bindToken(String uid, String token);
}
