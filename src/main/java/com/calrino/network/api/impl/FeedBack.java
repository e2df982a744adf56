/*
 * Sends user feedback (content, email and phone) as form parameters in a POST and returns the
 * reply's actionInfo as an ActionInfo. feed_Back builds the request and turns a transport failure
 * into a null Response. feedBack parses the reply; unlike the other calls here, it uses no key and
 * makes no retry.
 */
package com.calrino.network.api.impl;

import com.calrino.data.ActionInfo;
import com.calrino.network.HttpClient;
import com.calrino.network.HttpException;
import com.calrino.network.Response;
import com.calrino.network.ResponseException;
import com.calrino.network.api.IFeedBack;

import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;
import org.w3c.dom.Element;

public class FeedBack implements IFeedBack {

	public Response feed_Back(String content,String email,String tel) throws HttpException{
		Response response = null;
		// The three form fields are added in a fixed order and passed to HttpClient.post as given.
		ArrayList<BasicNameValuePair> parameters = new ArrayList<BasicNameValuePair>();
		parameters.add(new BasicNameValuePair("content", content));
		parameters.add(new BasicNameValuePair("email", email));
		parameters.add(new BasicNameValuePair("tel", tel));
		String url = "https://api.social-notes.example/service-api/"+"/feedback.xml";
		try {
			HttpClient http = new HttpClient();
			response = http.post(url, parameters);
		} catch (HttpException e) {
			e.printStackTrace();
		}
		return response;
	}

	@Override
	public ActionInfo feedBack(String content, String email, String tel) {
		try {
			// A null Response from feed_Back yields null here; a missing actionInfo element
			// yields whatever ActionInfo.create returns for
			// null.
			Response response = feed_Back(content, email, tel);
			if (response == null) {
				return null;
			}
			return ActionInfo.create((Element)response.asDocument().getElementsByTagName("actionInfo").item(0));
		} catch (ResponseException e) {
			e.printStackTrace();
		} catch (HttpException e) {
			e.printStackTrace();
		}
		// Reached only after a ResponseException or HttpException has been printed.
		return null;
	}
}
