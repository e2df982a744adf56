/*
 * login takes username, password and token, returning a LoginInfo.
 */
package com.calrino.network.api;

import com.calrino.data.LoginInfo;

public interface ILogin {
	LoginInfo login(String username, String password, String token);
}
