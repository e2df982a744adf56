/*
 * Sends one GET per attempt with the same renew-once skey retry as PublicComment, but an
 * HttpException makes it return null instead of a default result.
 */
package com.calrino.network.api.impl;

import com.calrino.data.ApiResult;
import com.calrino.network.CheckSkey;
import com.calrino.network.HttpClient;
import com.calrino.network.HttpException;
import com.calrino.network.Response;
import com.calrino.network.api.IPublicShare;
import com.calrino.utils.Setting;
import com.calrino.utils.Utils;

/**
 * Makes a note public; on code 1 the msg of the aPIResult is the public URL of the note. An
 * expired skey is renewed once and the request retried.
 */
public class PublicShare implements IPublicShare {

	@Override
	public ApiResult publicSshare(String noteId, String skey) {
		try {
			ApiResult result = CheckSkey.getApiResult(public_share(noteId, skey));
			if (CheckSkey.isSkeyOff(result)) {
				Utils.showMsg("Skey过期");
				CheckSkey.reSetSkey();
				Utils.showMsg("Skey有效");
				// The retry uses the renewed key from Setting.SKEY.
				result = CheckSkey.getApiResult(public_share(noteId, Setting.SKEY));
			}
			return result;
		} catch (HttpException e) {
			e.printStackTrace();
		}
		// Reached only after an HttpException, so callers must check for null.
		return null;
	}

	private Response public_share(String noteId, String skey)
			throws HttpException {
		String url = "https://www.notes-tribe.example/notes-api/note/" + noteId
				+ "/publicshare.xml?skey=" + skey;
		// Logs the URL without its skey query.
		Utils.showMsg(url.substring(0, url.indexOf("?skey=")));
		HttpClient http = new HttpClient();
		return http.get(url);
	}

}
