/*
 * Asks the server to start a password reset for an email address and returns the reply as an
 * ActionInfo. forget_Password builds the GET request with the email as a query value and returns
 * the raw Response, or null if the HTTP call fails. getPassword parses the XML of that Response.
 * No skey is involved, so this call has no expired-key retry.
 */
package com.calrino.network.api.impl;

import com.calrino.data.ActionInfo;
import com.calrino.network.HttpClient;
import com.calrino.network.HttpException;
import com.calrino.network.Response;
import com.calrino.network.ResponseException;
import com.calrino.network.api.IGetPassword;
import com.calrino.utils.Utils;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class GetPassword implements IGetPassword {

	public Response forget_Password(String email) throws HttpException {
		Response res = null;
		String url = "https://www.notes-club.example/club-api/"
				+ "password/forget.xml?email=" + email;
		Utils.showMsg(url);
		HttpClient http;
		try {
			http = new HttpClient();
			res = http.get(url);
		} catch (HttpException e) {
			e.printStackTrace();
		}
		return res;
	}

	@Override
	public ActionInfo getPassword(String email) {
		Response response = null;
		try {
			// If the request failed, forget_Password returns null and the next line throws, which
			// lands in the empty catch and yields null.
			response = forget_Password(email);
			Document doc = response.asDocument();
			Element element = null;
			NodeList list = doc.getElementsByTagName("actionInfo");
			// Only the first actionInfo element is used. If the reply has none, item(0) yields
			// null, and that null is what ActionInfo.create receives.
			element = (Element) list.item(0);
			return ActionInfo.create(element);
		} catch (ResponseException e) {
			e.printStackTrace();
		} catch (HttpException e) {
			e.printStackTrace();
		} catch (Exception e) {
			
		}
		return null;
	}
}
