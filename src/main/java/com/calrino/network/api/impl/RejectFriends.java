/*
 * Calls the friend/reject.xml endpoint with uid sent as the uids parameter, and returns the
 * actionInfo element of the reply as an ActionInfo, or null when the request or parsing fails.
 */
package com.calrino.network.api.impl;

import com.calrino.data.ActionInfo;
import com.calrino.network.HttpClient;
import com.calrino.network.HttpException;
import com.calrino.network.Response;
import com.calrino.network.ResponseException;
import com.calrino.network.api.IRejectFriends;
import com.calrino.utils.Utils;

import org.w3c.dom.Element;

public class RejectFriends implements IRejectFriends {

	public Response reject_Friends(String skey, String uid) throws HttpException {
		Response response = null;
		String url = "https://www.notes-service.example/service-api/" + "/" + "friend/reject.xml" + "?uids=" + uid
				+ "&skey=" + skey;
		Utils.showMsg(url);
		try {
			HttpClient http = new HttpClient();
			response = http.get(url);
		} catch (HttpException e) {
			e.printStackTrace();
		}
		return response;
	}

	@Override
	public ActionInfo rejectFriends(String skey, String uid) {
		try {
			// A failed request leaves the response null, and null is returned.
			Response response = reject_Friends(skey, uid);
			if (response == null) {
				return null;
			}
			// No skey check or retry happens here; the first actionInfo element, or null when
			// there is none, goes straight to ActionInfo.create.
			return ActionInfo.create(
					(Element) response.asDocument().getElementsByTagName("actionInfo").item(0));
		} catch (ResponseException e) {
			e.printStackTrace();
		} catch (HttpException e) {
			e.printStackTrace();
		}
		return null;
	}
}
