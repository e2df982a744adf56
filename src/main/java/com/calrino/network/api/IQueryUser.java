package com.calrino.network.api;

import com.calrino.data.UserInfo;

public interface IQueryUser {
	/**
	 * Takes userId together with a second id argument.
	 */
	UserInfo queryUser(String userId, String zhihuid);
}
