/*
 * Accepts friend requests for the users in uid through a GET call and reads the reply's first
 * actionInfo element into an ActionInfo. acceptFriends calls accept_Friends first. If no
 * ActionInfo comes back and CheckSkey reports the key as off, it resets the key and sends the same
 * request once more with Setting.SKEY.
 */
package com.calrino.network.api.impl;

import com.calrino.data.ActionInfo;
import com.calrino.data.ApiResult;
import com.calrino.network.CheckSkey;
import com.calrino.network.HttpClient;
import com.calrino.network.HttpException;
import com.calrino.network.Response;
import com.calrino.network.ResponseException;
import com.calrino.network.api.IAcceptFriends;
import com.calrino.utils.Setting;
import com.calrino.utils.Utils;

import org.w3c.dom.Element;

public class AcceptFriends implements IAcceptFriends {
	/**
	 * HTTP failures are printed and not rethrown, so a failed GET returns a null Response instead
	 * of an exception.
	 */
	public Response accept_Friends(String skey, String uid)
			throws HttpException {
		Response res = null;
		String url = "https://www.tribe-notes.example/iknowing-api//friend/accept.xml?uids="
				+ uid + "&skey=" + skey;
		Utils.showMsg(url);
		try {
			HttpClient ht = new HttpClient();
			res = ht.get(url);
		} catch (HttpException e) {
			e.printStackTrace();
		}
		return res;

	}

	@Override
	public ActionInfo acceptFriends(String skey, String uid) {
		Response res = null;
		try {
			res = accept_Friends(skey, uid);
		} catch (HttpException e) {
			e.printStackTrace();
		}
		try {
			// If accept_Friends returned null, this dereference throws, and the last, empty catch
			// turns that into a null return.
			ActionInfo result = ActionInfo.create((Element) res.asDocument()
					.getElementsByTagName("actionInfo").item(0));
			// A missing actionInfo is the only trigger for the key check. The retry runs at most
			// once, and its result is returned even when it is still null.
			if (result == null) {
				ApiResult aresult = CheckSkey.getApiResult(res);
				if (CheckSkey.isSkeyOff(aresult)) {
					CheckSkey.reSetSkey();
					result = ActionInfo
							.create((Element) accept_Friends(Setting.SKEY, uid)
									.asDocument()
									.getElementsByTagName("actionInfo")
									.item(0));
				} else {
					result = null;
				}

			}
			return result;
		} catch (ResponseException e) {
			e.printStackTrace();
		} catch (HttpException e) {
			e.printStackTrace();
		} catch (Exception e) {

		}
		return null;

	}
}
