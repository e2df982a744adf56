/*
 * Removes a friend by uid through the web service and returns the reply's actionInfo element as an
 * ActionInfo. delet_Friends sends the GET request with the uid and key and returns null if it
 * fails. deletFriends parses the reply. When no ActionInfo results and CheckSkey reports the key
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
import com.calrino.network.api.IDeletFriends;
import com.calrino.utils.Setting;
import com.calrino.utils.Utils;

import org.w3c.dom.Element;

public class DeletFriends implements IDeletFriends {
	public Response delet_Friends(String skey,String uid) throws HttpException{
		Response response = null;
		String url = "https://api.social-notes.example/service-api//friend/delete.xml?uids="+uid+"&skey="+skey;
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
	public ActionInfo deletFriends(String skey, String uid) {
		Response response = null;
		try {
			response = delet_Friends(skey,uid);
		} catch (HttpException e1) {
			e1.printStackTrace();
		}
		if (response == null) {
			return null;
		}
		try {
			// A null response from delet_Friends is handled above by returning null.
			ActionInfo actionInfo  = ActionInfo.create((Element)response.asDocument().getElementsByTagName("actionInfo").item(0));
			// When no ActionInfo is built, the same reply is read as an aPIResult to tell an
			// expired key apart from other failures, which end as null.
			if (actionInfo == null) {
				ApiResult apiResult = CheckSkey.getApiResult(response);
				if (CheckSkey.isSkeyOff(apiResult)) {
					CheckSkey.reSetSkey();
					return ActionInfo.create((Element)delet_Friends(Setting.SKEY,uid).asDocument().getElementsByTagName("actionInfo").item(0));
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
