/*
 * Sends the join-all request for a group id and key and returns the reply's aPIResult.
 * join_AllGroup builds the GET request and returns null if it fails. followAll parses the reply.
 * When code 0 comes with the login message, it calls CheckSkey.reSetSkey and sends the request
 * once more with Setting.SKEY.
 */
package com.calrino.network.api.impl;

import com.calrino.data.ApiResult;
import com.calrino.network.CheckSkey;
import com.calrino.network.HttpClient;
import com.calrino.network.HttpException;
import com.calrino.network.Response;
import com.calrino.network.ResponseException;
import com.calrino.network.api.IFollowAllGroup;
import com.calrino.utils.Setting;
import com.calrino.utils.Utils;

import org.w3c.dom.Element;

public class FollowAllGroup implements IFollowAllGroup {

	public Response join_AllGroup(String skey, String gid) throws HttpException {
		Response response = null;
		String url = "https://api.social-notes.example/service-api/" + "/group/" + gid
				+ "/joinBatchGroups.xml?skey=" + skey;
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
	public ApiResult followAll(String skey, String gid) {
		try {
			ApiResult apiResult = ApiResult.create((Element)join_AllGroup(
					skey, gid).asDocument()
					.getElementsByTagName("aPIResult").item(0));
			if (apiResult.getCode() == 0
					&& apiResult.getMsg().equals("Please login first!!!")) {
				CheckSkey.reSetSkey();
				apiResult = ApiResult.create((Element)join_AllGroup(
						Setting.SKEY, gid).asDocument()
						.getElementsByTagName("aPIResult").item(0));
			}
			return apiResult;
		} catch (ResponseException e) {
			e.printStackTrace();
		} catch (HttpException e) {
			e.printStackTrace();
		} catch (Exception e) {
			return null;
		}
		return null;
	}

}
