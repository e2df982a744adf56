/*
 * Sends the follow-all request for a uid and key and returns the reply's actionInfo as an
 * ActionInfo. follow_All builds the GET request and returns null on failure. followAll parses the
 * reply and, if the key proves expired, resets it and sends the request once more with
 * Setting.SKEY. followAll reads the Response without a null test of its own.
 */
package com.calrino.network.api.impl;

import com.calrino.data.ActionInfo;
import com.calrino.data.ApiResult;
import com.calrino.network.CheckSkey;
import com.calrino.network.HttpClient;
import com.calrino.network.HttpException;
import com.calrino.network.Response;
import com.calrino.network.ResponseException;
import com.calrino.network.api.IFollowAll;
import com.calrino.utils.Setting;
import com.calrino.utils.Utils;

import org.w3c.dom.Element;

public class FollowAll implements IFollowAll {
	
	public Response follow_All(String skey,String uid) throws HttpException{
		Response response = null;
		String url = "https://api.social-notes.example/service-api//user/"+uid+"/followBatchUsers.xml?skey="+skey;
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
	public ActionInfo followAll(String skey, String uid) {
		Response response = null;
		try {
			response = follow_All(skey,uid);
		} catch (HttpException e1) {
			e1.printStackTrace();
		}
		try {
			ActionInfo actionInfo  = ActionInfo.create((Element)response.asDocument().getElementsByTagName("actionInfo").item(0));
			// An absent ActionInfo leads to the key check; only an expired key causes the single
			// retry.
			if (actionInfo == null) {
				ApiResult apiResult = CheckSkey.getApiResult(response);
				if (CheckSkey.isSkeyOff(apiResult)) {
					CheckSkey.reSetSkey();
					return ActionInfo.create((Element)follow_All(Setting.SKEY,uid).asDocument().getElementsByTagName("actionInfo").item(0));
				}else {
					actionInfo = null;
				}
			}
			
			return actionInfo;
		} catch (ResponseException e) {
			e.printStackTrace();
		} catch (HttpException e) {
			e.printStackTrace();
		}catch(Exception e){
			return null;
		}
		return null;
	}

}
