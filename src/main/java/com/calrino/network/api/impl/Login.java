/*
 * Logs in by POSTing the username, password and index as form fields, then turns the first
 * loginInfo element of the XML reply into a LoginInfo. getresponse returns null when the HTTP call
 * fails, and login turns that case, or a ResponseException, into null. No skey is sent, so there
 * is no expired-key retry here.
 */
package com.calrino.network.api.impl;

import com.calrino.data.LoginInfo;
import com.calrino.network.HttpClient;
import com.calrino.network.HttpException;
import com.calrino.network.Response;
import com.calrino.network.ResponseException;
import com.calrino.network.api.ILogin;

import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class Login implements ILogin{


	private Response getresponse(String username, String password,String index)throws HttpException
	{
		HttpClient http = null;
		Response response = null;
		// The form carries the fields usr, pwd and index, in that order. The password goes in the
		// POST body, not in the URL.
		ArrayList<BasicNameValuePair> list = new ArrayList<BasicNameValuePair>();
		list.add(new BasicNameValuePair("usr", username));
		list.add(new BasicNameValuePair("pwd", password));
		list.add(new BasicNameValuePair("index", index));
		String str = "https://www.notes-club.example/club-api/login.xml";
		try {
			http = new HttpClient();
			response = http.post(str, list);
		} catch (HttpException e) {
			e.printStackTrace();
		}
		return response;
	}
	
	@Override
	public LoginInfo login(String username, String password,String index) {
		Element element = null;
		Response response = null;
		try {
			response = getresponse(username, password,index);
			if (response == null) {
				return null;
			}
			Document doc = response.asDocument();
			NodeList list = doc.getElementsByTagName("loginInfo");
			// If the reply has no loginInfo element, item(0) is null, and that null is what
			// LoginInfo.create receives.
			element = (Element)list.item(0);
			return LoginInfo.create(element);
		}catch (ResponseException e) {
			e.printStackTrace();
		} catch (HttpException e) {
			e.printStackTrace();
		}
		return null;
	}	

}
