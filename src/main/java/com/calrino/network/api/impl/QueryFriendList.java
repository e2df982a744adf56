/*
 * Fetches one page of a user's friend list from the notes service's friend/list.xml endpoint and
 * turns the userListInfo element of the XML reply into a UserListInfo. queryFriendList calls
 * query_FriendList, which only forwards to queryFriend_List, the method that builds the URL and
 * performs the GET. When the reply holds no list and CheckSkey reports the skey as off, the skey
 * is reset and the request is repeated one time with Setting.SKEY, with no further retry.
 */
package com.calrino.network.api.impl;

import com.calrino.data.ApiResult;
import com.calrino.data.UserListInfo;
import com.calrino.network.CheckSkey;
import com.calrino.network.HttpClient;
import com.calrino.network.HttpException;
import com.calrino.network.Response;
import com.calrino.network.ResponseException;
import com.calrino.network.api.IQueryFriendList;
import com.calrino.utils.Setting;
import com.calrino.utils.Utils;

import org.w3c.dom.Element;

public class QueryFriendList implements IQueryFriendList {

	public Response query_FriendList(String user_id, String pid, String ps, String skey) throws HttpException {
		return queryFriend_List(user_id, pid, ps, skey);
	}

	public Response queryFriend_List(String user_id, String pageId, String pageSize, String skey) throws HttpException {
		Response response = null;
		String url = "https://www.notes-service.example/service-api/friend/list.xml?" + "userId=" + user_id + "&pid="
				+ pageId + "&ps=" + pageSize + "&skey=" + skey;
		// The logged URL drops everything from the last "&skey=" onward and appends a mask, so the
		// session key is not printed; this relies on skey always being the final parameter of the
		// URL built above.
		Utils.showMsg(url.substring(0, url.lastIndexOf("&skey=")) + "&skey=***");
		try {
			HttpClient http = new HttpClient();
			response = http.get(url);
		} catch (HttpException e) {
			e.printStackTrace();
		}
		return response;
	}

	@Override
	public UserListInfo queryFriendList(String user_id, String pid, String ps, String skey) {
		Response response = null;
		try {
			// If the request failed, response stays null and no list is returned.
			response = query_FriendList(user_id, pid, ps, skey);
		} catch (HttpException e1) {
			e1.printStackTrace();
		}
		if (null == response) {
			return null;
		}
		try {
			UserListInfo userListInfo = UserListInfo.create((Element) response.asDocument()
					.getElementsByTagName("userListInfo").item(0));
			if (null == userListInfo) {
				ApiResult result = CheckSkey.getApiResult(response);
				if (CheckSkey.isSkeyOff(result)) {
					CheckSkey.reSetSkey();
					response = query_FriendList(user_id, pid, ps, Setting.SKEY);
					userListInfo = UserListInfo.create((Element) response.asDocument().getElementsByTagName(
							"userListInfo").item(0));
					return userListInfo;
				}
				userListInfo = null;
			}
			return userListInfo;
		} catch (ResponseException e) {
			e.printStackTrace();
		} catch (HttpException e) {
			e.printStackTrace();
		}
		return null;
	}
}
