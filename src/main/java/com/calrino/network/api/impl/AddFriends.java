/*
 * Sends a friend request to uid by GET and reads the reply's first actionInfo element into an
 * ActionInfo. If that element is missing, addFriends asks CheckSkey whether the key is off. Only
 * in that case does it reset the key and repeat the request once with Setting.SKEY; otherwise it
 * returns null.
 */
package com.calrino.network.api.impl;

import com.calrino.data.ActionInfo;
import com.calrino.data.ApiResult;
import com.calrino.network.CheckSkey;
import com.calrino.network.HttpClient;
import com.calrino.network.HttpException;
import com.calrino.network.Response;
import com.calrino.network.ResponseException;
import com.calrino.network.api.IAddFriends;
import com.calrino.utils.Setting;
import com.calrino.utils.Utils;

import org.w3c.dom.Element;

public class AddFriends implements IAddFriends {
	/**
	 * HTTP failures are rethrown. The URL reaches Utils.showMsg only after the GET has returned.
	 */
	public Response add_Friends(String uid, String skey) throws HttpException {
		Response res = null;
		String url = "https://www.tribe-notes.example/iknowing-api//friend/add.xml?uid="
				+ uid + "&skey=" + skey;
		try {
			HttpClient ht = new HttpClient();
			res = ht.get(url);
			Utils.showMsg(url);
		} catch (HttpException e) {
			e.printStackTrace();
			throw e;
		}
		return res;

	}

	@Override
	public ActionInfo addFriends(String uid, String skey) {
		Response res = null;
		try {
			res = add_Friends(uid, skey);
		} catch (HttpException e) {
			e.printStackTrace();
			// Returning here keeps res from being used when the first request failed.
			return null;
		}
		try {
			ActionInfo result = ActionInfo.create((Element) res.asDocument()
					.getElementsByTagName("actionInfo").item(0));
			if (result == null) {
				ApiResult aresult = CheckSkey.getApiResult(res);
				if (CheckSkey.isSkeyOff(aresult)) {
					CheckSkey.reSetSkey();
					result = ActionInfo
							.create((Element) add_Friends(uid, Setting.SKEY)
									.asDocument()
									.getElementsByTagName("actionInfo").item(0));
				} else {
					result = null;
				}

			}
			// The retried result is returned as it is, even if it is null; there is no second
			// retry.
			return result;
		} catch (ResponseException e) {
			e.printStackTrace();
		} catch (HttpException e) {
			e.printStackTrace();
		}
		return null;

	}
}
