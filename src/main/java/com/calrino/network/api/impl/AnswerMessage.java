/*
 * Posts a reply to message mid, with cid, gzip and content as form fields and the skey in the
 * query string, then reads the reply's aPIResult element. When the result is code 0 with the
 * message "Please login first!!!", answerMessage resets the key through CheckSkey and posts the
 * same reply once more with Setting.SKEY.
 */
package com.calrino.network.api.impl;

import com.calrino.data.ApiResult;
import com.calrino.network.CheckSkey;
import com.calrino.network.HttpClient;
import com.calrino.network.HttpException;
import com.calrino.network.Response;
import com.calrino.network.ResponseException;
import com.calrino.network.api.IAnswerMessage;
import com.calrino.utils.Setting;
import com.calrino.utils.Utils;

import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;
import org.w3c.dom.Element;

public class AnswerMessage implements IAnswerMessage {

	@Override
	public ApiResult answerMessage(String cid, String gzip, String mid,
			String content, String skey) {
		try {
			ApiResult result = ApiResult.create((Element) answer_Message(cid,
					gzip, mid, content, skey).asDocument()
					.getElementsByTagName("aPIResult").item(0));
			// Only this exact pair of code and message counts as an expired key; any other failure
			// comes back as the parsed result.
			if (result.getCode() == 0
					&& result.getMsg().equals("Please login first!!!")) {
				CheckSkey.reSetSkey();
				// The retry keeps the requested cid and only swaps in the renewed skey.
				result = ApiResult.create((Element) answer_Message(
						cid, gzip, mid, content, Setting.SKEY)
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
	 * mid appears only in the URL path and not among the form fields, while content travels in the
	 * POST body built from params.
	 */
	private Response answer_Message(String cid, String gzip, String mid,
			String content, String skey) throws HttpException {
		Response res = null;
		ArrayList<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("cid", cid));
		params.add(new BasicNameValuePair("gzip", gzip));
		params.add(new BasicNameValuePair("content", content));

		try {
			String url = "https://www.tribe-notes.example/iknowing-api//message/" + mid
					+ "/replay.xml?skey=" + skey;
			Utils.showMsg(url);
			HttpClient ht = new HttpClient();
			res = ht.post(url, params);
		} catch (HttpException e) {
			e.printStackTrace();
			// Rethrowing lets answerMessage catch the failure and return null.
			throw e;
		}
		return res;
	}
}
