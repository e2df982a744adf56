/*
 * bindPush takes skey, token and open as Strings, returning a boolean.
 */
package com.calrino.network.api;

public interface IBindPush {
	boolean bindPush(String skey, String token, String open);
}
