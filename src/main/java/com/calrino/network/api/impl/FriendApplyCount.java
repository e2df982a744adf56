/*
 * Asks the web service for the friend-application count for a key and returns the reply's
 * actionInfo as an ActionInfo. friend_ApplyCount sends the GET request and returns null on
 * failure. friendApplyCount parses the reply. If no ActionInfo results and CheckSkey.isSkeyOff
 * reports an expired key, it resets the key and asks once more with Setting.SKEY.
 */
package com.calrino.network.api.impl;

import com.calrino.data.ActionInfo;
import com.calrino.data.ApiResult;
import com.calrino.network.CheckSkey;
import com.calrino.network.HttpClient;
import com.calrino.network.HttpException;
import com.calrino.network.Response;
import com.calrino.network.ResponseException;
import com.calrino.network.api.IFriendApplyCount;
import com.calrino.utils.Setting;

import org.w3c.dom.Element;

public class FriendApplyCount implements IFriendApplyCount {
	public Response friend_ApplyCount(String skey) throws HttpException{
		Response response = null;
		String url = "https://api.social-notes.example/service-api//friend/applys/count.xml?skey="+skey;
		try {
			HttpClient http = new HttpClient();
			response = http.get(url);
		} catch (HttpException e) {
			e.printStackTrace();
		}
		return response;
	}

	@Override
	public ActionInfo friendApplyCount(String skey) {
		Response response = null;
		try {
			response = friend_ApplyCount(skey);
		} catch (HttpException e1) {
			e1.printStackTrace();
		}
		if (response == null) {
			return null;
		}
		try {
			// A null Response from friend_ApplyCount was returned as null above.
			ActionInfo actionInfo = ActionInfo.create((Element)response.asDocument().getElementsByTagName("actionInfo").item(0));
			// Any reply without a usable actionInfo that does not signal an expired key ends as
			// null.
			if (actionInfo == null) {
				ApiResult apiResult = CheckSkey.getApiResult(response);
				if (CheckSkey.isSkeyOff(apiResult)) {
					CheckSkey.reSetSkey();
					return ActionInfo.create((Element)friend_ApplyCount(Setting.SKEY).asDocument().getElementsByTagName("actionInfo").item(0));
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
		// Reached after a ResponseException or HttpException from parsing or from the retry.
		return null;
	}
}
