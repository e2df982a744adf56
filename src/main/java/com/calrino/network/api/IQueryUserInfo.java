/*
 * queryUserInfo takes userId and token and returns a FullUser.
 */
package com.calrino.network.api;

import com.calrino.data.FullUser;

public interface IQueryUserInfo {
	public FullUser queryUserInfo(String userId,String token);
}
