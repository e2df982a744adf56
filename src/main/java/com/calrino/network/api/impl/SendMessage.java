/*
 * Sends a message through the notes API and returns the parsed result, retrying once when the
 * session key has lapsed. send_Message posts uid, skey, content and cid as form fields and returns
 * the raw response. sendMessage reads the first aPIResult element from that response. When the
 * result is code 0 with the login-required message, it calls CheckSkey.reSetSkey and repeats the
 * post. Response or HTTP errors end in a null result.
 */
package com.calrino.network.api.impl;

import com.calrino.data.ApiResult;
import com.calrino.network.CheckSkey;
import com.calrino.network.HttpClient;
import com.calrino.network.HttpException;
import com.calrino.network.Response;
import com.calrino.network.ResponseException;
import com.calrino.network.api.ISendMessage;
import com.calrino.utils.Setting;
import com.calrino.utils.Utils;

import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;
import org.w3c.dom.Element;

public class SendMessage implements ISendMessage {

	private Response send_Message(String uid, String skey, String content,
			String cid) throws HttpException {
		Response response = null;
		ArrayList<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("uid", uid));
		params.add(new BasicNameValuePair("skey", skey));
		params.add(new BasicNameValuePair("content", content));
		params.add(new BasicNameValuePair("cid", cid));
		try {
			HttpClient http = new HttpClient();
			response = http
					.post("https://www.notes-tribe.example/notes-api//message/send.xml", params);
		} catch (HttpException e) {
			e.printStackTrace();
			throw e;
		}
		// An HttpException from the post is logged here and passed on to the caller.
		return response;

	}

	@Override
	public ApiResult sendMessage(String uid, String skey, String content,
			String cid) {
		try {
			ApiResult apiResult = null;
			Element apiResultEle = (Element) send_Message(uid, skey, content,
					cid).asDocument().getElementsByTagName("aPIResult").item(0);
			apiResult = ApiResult.create(apiResultEle);
			if (0 == apiResult.getCode()
					&& apiResult.getMsg().equals("Please login first!!!")) {
				Utils.showMsg("Skey过期");
				CheckSkey.reSetSkey();
				Utils.showMsg("Skey有效");
				// The retry sends Setting.SKEY, read after reSetSkey has run, instead of the
				// caller's skey argument; the content and cid are passed through unchanged.
				Element apiResultEle_ = (Element) send_Message(uid,
						Setting.SKEY, content,
						cid).asDocument().getElementsByTagName("aPIResult")
						.item(0);
				apiResult = ApiResult.create(apiResultEle_);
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
