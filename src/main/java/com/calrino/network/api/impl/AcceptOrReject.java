/*
 * Approves or rejects a user's request to join group gid through a GET call whose query carries
 * the requesting uid and the accept flag, then parses the reply's aPIResult element. When the
 * result has code 0 with the exact message "Please login first!!!", acceptOrReject resets the key
 * through CheckSkey and sends the same request once more with Setting.SKEY.
 */
package com.calrino.network.api.impl;

import com.calrino.data.ApiResult;
import com.calrino.network.CheckSkey;
import com.calrino.network.HttpClient;
import com.calrino.network.HttpException;
import com.calrino.network.Response;
import com.calrino.network.ResponseException;
import com.calrino.network.api.IAcceptOrReject;
import com.calrino.utils.Setting;
import com.calrino.utils.Utils;

import org.w3c.dom.Element;

public class AcceptOrReject implements IAcceptOrReject {
	/**
	 * HTTP failures are printed and rethrown, so acceptOrReject catches them in its HttpException
	 * handler and returns null.
	 */
	public Response acceptOrReject_(String gid, String uid, String accept,
			String skey) throws HttpException {
		Response res = null;
		String url = "https://www.tribe-notes.example/iknowing-api//group/" + gid
				+ "/approve.xml?skey=" + skey + "&groupId=" + gid
				+ "&requestUserId=" + uid + "&accept=" + accept;
		Utils.showMsg(url);
		try {
			HttpClient ht = new HttpClient();
			res = ht.get(url);
		} catch (HttpException e) {
			e.printStackTrace();
			throw e;
		}
		return res;

	}

	@Override
	public ApiResult acceptOrReject(String gid, String uid, String accept,
			String skey) {
		try {
			ApiResult result = ApiResult
					.create((Element) acceptOrReject_(gid, uid, accept, skey)
							.asDocument().getElementsByTagName("aPIResult")
							.item(0));
			// The message must match exactly, including all three exclamation marks; code 0 with
			// any other message is returned unchanged.
			if (result.getCode() == 0
					&& result.getMsg().equals("Please login first!!!")) {
				Utils.showMsg("Skey过期");
				CheckSkey.reSetSkey();
				Utils.showMsg("Skey有效");
				// The retry keeps gid, uid and accept and takes the key from Setting.SKEY as it
				// stands after the reset.
				result = ApiResult
						.create((Element) acceptOrReject_(gid, uid, accept,
								Setting.SKEY).asDocument()
								.getElementsByTagName("aPIResult").item(0));
			}
			return result;
		} catch (ResponseException e) {
			e.printStackTrace();
		} catch (HttpException e) {
			e.printStackTrace();
		}
		return null;

	}
}
