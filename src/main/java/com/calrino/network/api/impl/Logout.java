/*
 * Ends a session by sending the skey to the logout endpoint and parsing the first actionInfo
 * element of the reply into an ActionInfo. It returns null if the request or the parse fails. One
 * HttpClient is created with each Logout object and reused by every log_out call on it.
 */
package com.calrino.network.api.impl;

import com.calrino.data.ActionInfo;
import com.calrino.network.HttpClient;
import com.calrino.network.HttpException;
import com.calrino.network.Response;
import com.calrino.network.ResponseException;
import com.calrino.network.api.ILogout;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class Logout implements ILogout {

	/**
	 * This client is built when the Logout object is constructed. The other calls here create a
	 * new client for each request.
	 */
	HttpClient http = new HttpClient();

	private Response log_out(String skey) throws HttpException {
		Response response = null;
		String url = "https://www.notes-club.example/club-api/" + "logout.xml?" + "skey=" + skey;
		try {
			response = http.get(url);
		} catch (HttpException e) {
			e.printStackTrace();
		}
		return response;
	}

	@Override
	public ActionInfo logout(String skey) {
		Response response = null;
		try {
			response = log_out(skey);
			// A failed request leaves response null, so no result is returned.
			if (response == null) {
				return null;
			}
			Document doc = response.asDocument();
			Element element = null;
			NodeList list = doc.getElementsByTagName("actionInfo");
			// Only the first actionInfo element is read; with none, ActionInfo.create receives
			// null.
			element = (Element) list.item(0);
			ActionInfo actionInfo = ActionInfo.create(element);
			return actionInfo;
		} catch (ResponseException e) {
			e.printStackTrace();
		} catch (HttpException e) {
			e.printStackTrace();
		}
		return null;
	}
}
