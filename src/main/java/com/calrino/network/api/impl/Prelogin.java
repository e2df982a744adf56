/*
 * Sends one GET carrying the uuid and returns the Response unread; no skey is involved, so there
 * is no retry.
 */
package com.calrino.network.api.impl;

import com.calrino.network.HttpClient;
import com.calrino.network.HttpException;
import com.calrino.network.Response;
import com.calrino.network.api.IPrelogin;
import com.calrino.utils.Utils;

/**
 * First step of login: asks for a one-time token for the client id index (a random UUID, posted
 * again to login.xml). The answer is plain text, the token, which the caller reads with asString.
 */
public class Prelogin implements IPrelogin {

	@Override
	public Response prelogin(String uuid) throws HttpException {
		// The uuid is appended as given; HttpClient percent-encodes characters that may not stand
		// in a URL.
		String url = "https://www.notes-club.example/club-api/prelogin.xml?index="
				+ uuid;
		Utils.showMsg(url);
		HttpClient http = new HttpClient();
		return http.get(url);
	}

}
