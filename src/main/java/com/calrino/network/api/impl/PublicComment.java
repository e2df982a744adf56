/*
 * Sends the comment as a form POST, reads its aPIResult through CheckSkey, and when that result
 * reports an expired skey renews the key with CheckSkey.reSetSkey and posts once more.
 */
package com.calrino.network.api.impl;

import com.calrino.data.ApiResult;
import com.calrino.network.CheckSkey;
import com.calrino.network.HttpClient;
import com.calrino.network.HttpException;
import com.calrino.network.Response;
import com.calrino.network.api.IPublicComment;
import com.calrino.utils.Setting;
import com.calrino.utils.Utils;

import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;

/**
 * Posts a comment on a note or an activity (type "note" or "activity") and returns the
 * aPIResult, renewing an expired skey once. Never returns null: the caller reads the code
 * without a check, so a failed request gives a result with code -1.
 */
public class PublicComment implements IPublicComment {

	@Override
	public ApiResult publicComment(String id, String content, String cid,
			String skey, String type) {
		// Stays null if the first request throws, which the check below turns into a default
		// result.
		ApiResult result = null;
		try {
			result = CheckSkey.getApiResult(public_comment(id, content, cid, skey,
					type));
			if (CheckSkey.isSkeyOff(result)) {
				Utils.showMsg("Skey过期");
				CheckSkey.reSetSkey();
				Utils.showMsg("Skey有效");
				// The retry reads the renewed key from Setting.SKEY, not the skey argument; a
				// second expiry is not retried.
				result = CheckSkey.getApiResult(public_comment(id, content, cid,
						Setting.SKEY, type));
			}
		} catch (HttpException e) {
			// An HttpException from either request is printed and dropped.
			e.printStackTrace();
		}
		if (result == null) {
			result = new ApiResult();
		}
		return result;
	}

	private Response public_comment(String id, String content, String cid,
			String skey, String type) throws HttpException {
		String url = "https://www.tribe-server.example/iknowing-api/comment/" + id
				+ "/add.xml?skey=" + skey;
		// Logs the URL without its skey query.
		Utils.showMsg(url.substring(0, url.indexOf("?skey=")));
		ArrayList<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("content", content));
		params.add(new BasicNameValuePair("cid", cid));
		params.add(new BasicNameValuePair("type", type));
		HttpClient http = new HttpClient();
		return http.post(url, params);
	}

}
