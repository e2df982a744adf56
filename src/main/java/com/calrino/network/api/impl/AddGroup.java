/*
 * Joins group gid for the holder of skey through a GET call and parses the aPIResult element of
 * the reply. addGroup treats code 0 plus the exact message "Please login first!!!" as an expired
 * key. It resets the key through CheckSkey and repeats the join once with Setting.SKEY.
 */
package com.calrino.network.api.impl;

import com.calrino.data.ApiResult;
import com.calrino.network.CheckSkey;
import com.calrino.network.HttpClient;
import com.calrino.network.HttpException;
import com.calrino.network.Response;
import com.calrino.network.ResponseException;
import com.calrino.network.api.IAddGroup;
import com.calrino.utils.Setting;
import com.calrino.utils.Utils;

import org.w3c.dom.Element;

public class AddGroup implements IAddGroup {

	@Override
	public ApiResult addGroup(String skey, String gid) {
		try {
			ApiResult result = ApiResult.create((Element) add_group(skey, gid)
					.asDocument().getElementsByTagName("aPIResult").item(0));
			// Any other code or message, including a refused join, is returned to the caller
			// unchanged.
			if (result.getCode() == 0
					&& result.getMsg().equals("Please login first!!!")) {
				Utils.showMsg("Skey过期");

				CheckSkey.reSetSkey();
				Utils.showMsg("Skey有效");
				result = ApiResult.create((Element) add_group(Setting.SKEY, gid)
						.asDocument().getElementsByTagName("aPIResult").item(0));
			}
			return result;
		} catch (ResponseException e) {
			e.printStackTrace();
		} catch (HttpException e) {
			e.printStackTrace();
		}
		return null;

	}

	/**
	 * HTTP errors are rethrown, so addGroup returns null for them instead of parsing a reply that
	 * never arrived.
	 */
	public Response add_group(String skey, String gid) throws HttpException {
		Response res = null;
		String url = "https://www.tribe-notes.example/iknowing-api//group/" + gid
				+ "/join.xml?skey=" + skey;
		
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

}
