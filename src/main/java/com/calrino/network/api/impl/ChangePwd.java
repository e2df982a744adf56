/*
 * Changes the password of the skey holder by posting the old password opwd and the new one pwd as
 * form fields, then reads the reply's aPIResult element into an ApiResult. sendRequset makes a
 * single attempt with no key renewal.
 */
package com.calrino.network.api.impl;

import com.calrino.data.ApiResult;
import com.calrino.network.HttpClient;
import com.calrino.network.HttpException;
import com.calrino.network.Response;
import com.calrino.network.ResponseException;
import com.calrino.network.api.IChangePwd;

import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;
import org.w3c.dom.Element;

public class ChangePwd implements IChangePwd {

	@Override
	public ApiResult sendRequset(String skey, String opwd, String pwd) {
		Response response = null;
		ApiResult result = null;
		try {
			// reset_Password already returns null for HTTP errors, so response may be null after
			// this block.
			response = reset_Password(skey, opwd, pwd); 
		} catch (HttpException e) {
			e.printStackTrace();
		}
		try {
			result = ApiResult.create((Element) response.asDocument()
					.getElementsByTagName("aPIResult").item(0));
		} catch (ResponseException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * The skey goes in the query string and the passwords only in the POST body.
	 */
	public Response reset_Password(String skey, String opwd, String pwd)
			throws HttpException {
		Response res = null;
		String url = "https://www.tribe-notes.example/iknowing-api//password/reset.xml?skey="
				+ skey;
		ArrayList<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("opwd", opwd));
		params.add(new BasicNameValuePair("pwd", pwd));
		// The request carries both passwords, so it is not logged
		HttpClient ht;
		try {
			ht = new HttpClient();
			res = ht.post(url, params);
		} catch (HttpException e) {
			e.printStackTrace();
		}
		return res;

	}

}
