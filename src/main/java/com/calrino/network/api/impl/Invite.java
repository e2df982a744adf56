/*
 * Sends an invite request for the e_mail value and returns the server's ApiResult. invited builds
 * the GET request with skey and emails query values and returns null on HTTP failure. invite
 * parses the first aPIResult element. A code of 0 together with the exact message "Please login
 * first!!!" counts as an expired skey: CheckSkey resets it and the request is sent once more with
 * Setting.SKEY.
 */
package com.calrino.network.api.impl;

import com.calrino.data.ApiResult;
import com.calrino.network.CheckSkey;
import com.calrino.network.HttpClient;
import com.calrino.network.HttpException;
import com.calrino.network.Response;
import com.calrino.network.ResponseException;
import com.calrino.network.api.IInvite;
import com.calrino.utils.Setting;
import com.calrino.utils.Utils;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class Invite implements IInvite {

	public Response invited(String skey,String e_mail) throws HttpException {
		Response res = null;
		String url = "https://www.notes-club.example/club-api/"
				+ "/invite.xml?skey="+skey+"&emails="+e_mail;
		Utils.showMsg(url.replace("skey=" + skey, "skey=***"));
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
	public ApiResult invite(String skey, String e_mail) {
		Response response = null;
		try {
			response = invited(skey, e_mail);
			Document doc = response.asDocument();
			Element element = null;
			NodeList list = doc.getElementsByTagName("aPIResult");
			element = (Element) list.item(0);
			ApiResult apiResult = ApiResult.create(element);
			// Both tests must pass before the key is reset. Code 0 with any other message, and
			// every non-zero code, is returned to the caller as it is.
			if (apiResult.getCode() == 0) {
				if (apiResult.getMsg().equals("Please login first!!!")) {
					Utils.showMsg("Skey过期");
					CheckSkey.reSetSkey();
					Utils.showMsg("Skey有效");
					// The retry reads Setting.SKEY after reSetSkey. Its parsed ApiResult replaces
					// the first one, so the caller sees only the second reply.
					response = invited(Setting.SKEY, e_mail);
					doc = response.asDocument();
					element = null;
					list = doc.getElementsByTagName("aPIResult");
					element = (Element) list.item(0);
					apiResult = ApiResult.create(element);
				}
			}
			return apiResult;
		} catch (ResponseException e) {
			e.printStackTrace();
		} catch (HttpException e) {
			e.printStackTrace();
		}
		return null;
	}
}
