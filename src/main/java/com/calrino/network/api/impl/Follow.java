/*
 * Follows a user through the web service and returns the reply's actionInfo as an ActionInfo.
 * f_ollow sends the GET request for the uid and key and returns null on a transport failure.
 * follow parses the reply. When no ActionInfo results and CheckSkey.isSkeyOff reports the key
 * expired, it resets the key and repeats the request once with Setting.SKEY, returning that second
 * result as is.
 */
package com.calrino.network.api.impl;

import com.calrino.data.ActionInfo;
import com.calrino.data.ApiResult;
import com.calrino.network.CheckSkey;
import com.calrino.network.HttpClient;
import com.calrino.network.HttpException;
import com.calrino.network.Response;
import com.calrino.network.ResponseException;
import com.calrino.network.api.IFollow;
import com.calrino.utils.Setting;
import com.calrino.utils.Utils;

import org.w3c.dom.Element;

public class Follow implements IFollow{
	
	public Response f_ollow(String skey,String uid) throws HttpException{
		Response response = null;
		String url = "https://api.social-notes.example/service-api//user/"+uid+"/follow.xml?skey="+skey;
		Utils.showMsg(url);
		try {
			HttpClient http = new HttpClient();
			response = http.get(url);
		} catch (HttpException e) {
			e.printStackTrace();
		}
		return response;
	}

	@Override
	public ActionInfo follow(String skey, String uid) {
		Response response = null;
		try {
			response = f_ollow(skey,uid);
		} catch (HttpException e1) {
			e1.printStackTrace();
		}
		// A failed request leaves response null, and returning here keeps asDocument from being
		// called on it.
		if (response == null) {
			return null;
		}
		try {
			ActionInfo actionInfo  = ActionInfo.create((Element)response.asDocument().getElementsByTagName("actionInfo").item(0));
			if (actionInfo == null) {
				ApiResult apiResult = CheckSkey.getApiResult(response);
				if (CheckSkey.isSkeyOff(apiResult)) {
					CheckSkey.reSetSkey();
					return ActionInfo.create((Element)f_ollow(Setting.SKEY,uid).asDocument().getElementsByTagName("actionInfo").item(0));
				}else {
					actionInfo = null;
				}
			}
			
			return actionInfo;
		} catch (ResponseException e) {
			e.printStackTrace();
		} catch (HttpException e) {
			e.printStackTrace();
		}
		return null;
	}
}
