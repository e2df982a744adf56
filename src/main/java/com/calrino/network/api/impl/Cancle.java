/*
 * Withdraws a note's share from the users in uids through a GET call and reads the reply's first
 * actionInfo element into an ActionInfo. cancleShare stops early on a null Response. When the
 * element is missing and CheckSkey finds the key off, it resets the key and repeats the unshare
 * once with Setting.SKEY.
 */
package com.calrino.network.api.impl;

import com.calrino.data.ActionInfo;
import com.calrino.data.ApiResult;
import com.calrino.network.CheckSkey;
import com.calrino.network.HttpClient;
import com.calrino.network.HttpException;
import com.calrino.network.Response;
import com.calrino.network.ResponseException;
import com.calrino.network.api.ICancleShare;
import com.calrino.utils.Setting;
import com.calrino.utils.Utils;

import org.w3c.dom.Element;

public class Cancle implements ICancleShare {
	/**
	 * Failures are printed and a null Response is returned instead of an exception.
	 */
	public Response cancle_Share(String notid, String skey, String uid)
			throws HttpException {
		Response res =null;
		String url = "https://www.tribe-notes.example/iknowing-api//note/" + notid
				+ "/unshare.xml?skey=" + skey + "&uids=" + uid;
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
	public ActionInfo cancleShare(String notid, String skey,
			String uid) {
		Response res = null;
		try {
			res = cancle_Share(notid, skey , uid);
		} catch (HttpException e) {
			e.printStackTrace();
		}
		// This check is needed because cancle_Share hides HTTP errors; without it,
		// res.asDocument() would be called on null.
		if (res == null) {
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
							.create((Element) cancle_Share(notid, Setting.SKEY, uid)
									.asDocument()
									.getElementsByTagName("actionInfo")
									.item(0));
				}else {
					// A missing actionInfo while the key is still valid yields null.
					result=null;
				}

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
