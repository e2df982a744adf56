/*
 * Loads a user's fans list as a UserListInfo. get_UserFansList sends a GET request for the user's
 * fanslist with the skey and returns the Response, or null if the HTTP call fails. getUserFansList
 * parses the first userListInfo element of the reply. If that gives null and CheckSkey reads the
 * reply's ApiResult as an expired skey, the key is reset and the request is sent once more with
 * Setting.SKEY.
 */
package com.calrino.network.api.impl;

import com.calrino.data.ApiResult;
import com.calrino.data.UserListInfo;
import com.calrino.network.CheckSkey;
import com.calrino.network.HttpClient;
import com.calrino.network.HttpException;
import com.calrino.network.Response;
import com.calrino.network.ResponseException;
import com.calrino.network.api.IGetUserFansList;
import com.calrino.utils.Setting;
import com.calrino.utils.Utils;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class GetUserFansList implements IGetUserFansList{

	public Response get_UserFansList(String uid, String skey) throws HttpException {
		Response res = null;
		String url = "https://www.notes-club.example/club-api/"
				+ "/user/"+uid+"/fanslist.xml?skey="+skey;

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
	public UserListInfo getUserFansList(String uid, String skey) {
		Response response = null;
		try {
			response = get_UserFansList(uid,skey);
		} catch (HttpException e1) {
			e1.printStackTrace();
		}
		try {
			Document doc = response.asDocument();
			Element element = null;
			NodeList list = doc.getElementsByTagName("userListInfo");
			element = (Element) list.item(0);
			UserListInfo userListInfo = UserListInfo.create(element);
			if (userListInfo == null) {
				ApiResult apiResult = CheckSkey.getApiResult(response);
				if (CheckSkey.isSkeyOff(apiResult)) {
					CheckSkey.reSetSkey();
					// The retry passes Setting.SKEY, read after reSetSkey, rather than the skey
					// argument. It keeps the same uid.
					doc = get_UserFansList(uid, Setting.SKEY).asDocument();
					element = null;
					list = doc.getElementsByTagName("userListInfo");
					element = (Element) list.item(0);
					return UserListInfo.create(element);
				} else {
					// A null list that is not due to an expired skey is returned as null, with no
					// second request.
					return null;
				}
			}
			return userListInfo;
		} catch (ResponseException e) {
			e.printStackTrace();
		} catch (HttpException e) {
			e.printStackTrace();
		} catch (Exception e) {
			
		}
		return null;
	}
}
