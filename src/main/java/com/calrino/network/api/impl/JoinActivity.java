/*
 * Joins an activity and returns the server's ApiResult. join_Activity sends the GET request with
 * the activity id and skey, and returns null if the HTTP call fails. joinActivity parses the first
 * aPIResult element of the reply. A code of 0 with the message "Please login first!!!" marks an
 * expired skey; the key is then reset through CheckSkey and the join is sent once more with
 * Setting.SKEY.
 */
package com.calrino.network.api.impl;

import com.calrino.data.ApiResult;
import com.calrino.network.CheckSkey;
import com.calrino.network.HttpClient;
import com.calrino.network.HttpException;
import com.calrino.network.Response;
import com.calrino.network.ResponseException;
import com.calrino.network.api.IJoinActivity;
import com.calrino.utils.Setting;
import com.calrino.utils.Utils;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * ***************加入一个活动接口实现********************
 * **************************************************
 */
public class JoinActivity implements IJoinActivity {

	public Response join_Activity(String skey, String aid) throws HttpException {
		Response res = null;
		// For example, aid "42" gives a path ending in activity/42/join.xml?skey=..., and the
		// logged copy shows skey=***.
		String url = "https://www.notes-club.example/club-api/"+"/activity/"+aid+"/join.xml?"+"skey="+skey;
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
	public ApiResult joinActivity(String skey,String acitivityId) {
		Response response = null;
		try {
			response = join_Activity(skey,acitivityId);
			// If the request fails, null is returned here instead of being parsed.
			if (response == null) {
				return null;
			}
			Document doc = response.asDocument();
			Element element = null;
			NodeList list = doc.getElementsByTagName("aPIResult");
			element = (Element) list.item(0);
			ApiResult apiResult = ApiResult.create(element);
			if (apiResult.getCode() == 0) {
				// The message is compared with equals, so it must match exactly, including case
				// and the three exclamation marks.
				if (apiResult.getMsg().equals("Please login first!!!")) {
					Utils.showMsg("Skey过期");
					CheckSkey.reSetSkey();
					Utils.showMsg("Skey有效");
					// The retry keeps the activity id and swaps only the key, taking Setting.SKEY
					// after reSetSkey. At most one retry is made.
					response = join_Activity(Setting.SKEY,acitivityId);
					if (response == null) {
						return null;
					}
					doc = response.asDocument();
					element = null;
					list = doc.getElementsByTagName("aPIResult");
					element = (Element) list.item(0);
					// The second ApiResult replaces the first and is what the caller receives,
					// whatever its code.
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
