/*
 * Posts user data XML to the user sync endpoint, with skey, zip=false and the content as form
 * fields, and returns the raw Response.
 */
package com.calrino.network.api.impl;

import com.calrino.network.HttpClient;
import com.calrino.network.HttpException;
import com.calrino.network.Response;
import com.calrino.network.api.IUploadUser;

import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;

public class UploadUser implements IUploadUser {
	
	private HttpClient http = null;

	/**
	 * Each call replaces the http field with a new client. An HttpException is printed and null is
	 * returned, so callers must check the result before reading it.
	 */
	@Override
	public Response uploadUser(String skey, String content) {
		Response res= null;
		http = new HttpClient();
		String url = "https://www.notes-tribe.example/notes-api/sync/user/upload.xml?";
		ArrayList<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		BasicNameValuePair valuePair1 = new BasicNameValuePair("skey", skey);
		BasicNameValuePair valuePair2 = new BasicNameValuePair("zip", "false");
		BasicNameValuePair valuePair3 = new BasicNameValuePair("xml",
				content);
		params.add(valuePair1);
		params.add(valuePair2);
		params.add(valuePair3);
		try {
		res =http.post(url, params);
		} catch (HttpException e) {
			e.printStackTrace();
		}
		return res;
	}

}
