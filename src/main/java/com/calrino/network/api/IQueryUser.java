package com.calrino.network.api;

import com.calrino.data.UserInfo;

public interface IQueryUser {
	/**
	 * Takes userId together with the skey.
	 */
	UserInfo queryUser(String userId, String skey);
}
