/*
 * Marks an activity as liked and returns the server's ApiResult. like_Activity sends the GET
 * request with the activity id and skey, and returns null if the HTTP call fails. likeActivity
 * parses the first aPIResult element. A code of 0 with the message "Please login first!!!" is
 * taken to mean an expired skey, so CheckSkey resets it and the like is sent once more with
 * Setting.SKEY.
 */
package com.calrino.network.api.impl;

import com.calrino.data.ApiResult;
import com.calrino.network.CheckSkey;
import com.calrino.network.HttpClient;
import com.calrino.network.HttpException;
import com.calrino.network.Response;
import com.calrino.network.ResponseException;
import com.calrino.network.api.IlikeActivity;
import com.calrino.utils.Setting;
import com.calrino.utils.Utils;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * ************************喜欢活动功能实现******************
 * ********************************************************
 */
public class LikeActivity implements IlikeActivity {

	public Response like_Activity(String skey, String acitivityId) throws HttpException {
		Response res = null;
		// For example, acitivityId "42" gives a path ending in activity/42/like.xml?skey=...,
		// logged with skey=***.
		String url = "https://www.notes-club.example/club-api/"+"/activity/"+acitivityId+"/like.xml?"+"skey="+skey;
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
	public ApiResult likeActivity(String skey, String acitivityId) {
		Response response = null;
		try {
			response = like_Activity(skey, acitivityId);
			// A failed request ends here with null.
			if (response == null) {
				return null;
			}
			Document doc = response.asDocument();
			Element element = null;
			NodeList list = doc.getElementsByTagName("aPIResult");
			element = (Element) list.item(0);
			ApiResult apiResult = ApiResult.create(element);
			// Code 0 alone is not enough. The message must also equal the login prompt exactly
			// before the key is reset.
			if (apiResult.getCode() == 0) {
				if (apiResult.getMsg().equals("Please login first!!!")) {
					Utils.showMsg("Skey过期");
					CheckSkey.reSetSkey();
					Utils.showMsg("Skey有效");
					// The id is kept and only the key changes, read from Setting.SKEY after
					// reSetSkey. No further retries follow.
					response = like_Activity(Setting.SKEY, acitivityId);
					if (response == null) {
						return null;
					}
					doc = response.asDocument();
					element = null;
					list = doc.getElementsByTagName("aPIResult");
					element = (Element) list.item(0);
					// The retry's ApiResult replaces the first one and is returned as it is.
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
