/*
 * Fetches a user list from the userlist shared endpoint for pid with page size ps, and reads the
 * reply's first userListInfo element into a UserListInfo. When that element is absent,
 * allShareTomeFriends asks CheckSkey whether the key is off. Only then does it reset the key and
 * request the page once more with Setting.SKEY.
 */
package com.calrino.network.api.impl;

import com.calrino.data.ApiResult;
import com.calrino.data.UserListInfo;
import com.calrino.network.CheckSkey;
import com.calrino.network.HttpClient;
import com.calrino.network.HttpException;
import com.calrino.network.Response;
import com.calrino.network.ResponseException;
import com.calrino.network.api.IAllShareTomeFriends;
import com.calrino.utils.Setting;

import org.w3c.dom.Element;

public class  AllShareTomeFriends implements IAllShareTomeFriends {

	@Override
	public UserListInfo allShareTomeFriends(String pid, String pagesize,
			String skey) {
		Response res = null;
		try {
			res = all_ShareTomeFriends(pid, pagesize, skey);
		} catch (HttpException e) {
			e.printStackTrace();
			// Leaving on the first HTTP failure keeps the code below from parsing a response that
			// was never set.
			return null;
		}
		try {
			UserListInfo result = UserListInfo.create((Element) res.asDocument()
					.getElementsByTagName("userListInfo").item(0));
			// Example: a reply that holds an aPIResult instead of a userListInfo gives null here.
			// If that result marks the key as off, the list from the second call is returned;
			// otherwise null is returned.
			if (result == null) {
				ApiResult aresult = CheckSkey.getApiResult(res);
				if (CheckSkey.isSkeyOff(aresult)) {
					CheckSkey.reSetSkey();
					result = UserListInfo
							.create((Element) all_ShareTomeFriends(pid,
									pagesize, Setting.SKEY).asDocument()
									.getElementsByTagName("userListInfo")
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
		}
		return null;

	}

	/**
	 * HTTP failures are printed and rethrown to allShareTomeFriends, which then returns null.
	 */
	public Response all_ShareTomeFriends(String pid, String pagesize,
			String skey) throws HttpException {
		Response res = null;
		String url = "https://www.tribe-notes.example/iknowing-api//userlist/shared.xml?pid="
				+ pid + "&ps=" + pagesize + "&skey=" + skey;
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
