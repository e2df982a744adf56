/*
 * Fetches the user list the server gives for a note, selected by type and paged with pid and
 * pagesize, as a UserListInfo. noteLikeAnd_CollectCount sends the GET request and returns null if
 * the HTTP call fails. noteLikeAndCollectCount parses the first userListInfo element. When no list
 * can be built and CheckSkey reports an expired skey, it resets the key and retries once with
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
import com.calrino.network.api.INoteLikeAndCollectCount;
import com.calrino.utils.Setting;
import com.calrino.utils.Utils;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class LikeAndCollectCount implements INoteLikeAndCollectCount {

	public Response noteLikeAnd_CollectCount(String notid,String type, String pid, String pagesize,String skey) throws HttpException {
		Response res = null;
		// For example, notid "5", type "1", pid "0" and pagesize "20" give
		// note/5/userlist.xml?type=1&pid=0&ps=20&skey=... Note that pagesize is sent under the
		// name ps.
		String url = "https://www.notes-club.example/club-api/"
				+"note/"+ notid+"/userlist.xml?type="+type+"&pid="+pid + "&ps="+pagesize+"&skey="+skey;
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
	public UserListInfo noteLikeAndCollectCount(String notid, String type,String pid, String pagesize, String skey) {
		Response response = null;
		try {
			// A failed request leaves response null, which is returned as no result.
			response = noteLikeAnd_CollectCount(notid,type,pid,pagesize,skey);
		} catch (HttpException e1) {
			e1.printStackTrace();
		}
		if (response == null) {
			return null;
		}
		try {
			Document doc = response.asDocument();
			Element element = null;
			NodeList list = doc.getElementsByTagName("userListInfo");
			element = (Element) list.item(0);
			UserListInfo userListInfo = UserListInfo.create(element);
			// Only a null list leads to the skey check; a built list is returned as it is.
			if (userListInfo == null) {
				ApiResult apiResult = CheckSkey.getApiResult(response);
				if (CheckSkey.isSkeyOff(apiResult)) {
					CheckSkey.reSetSkey();
					// The retry keeps notid, type, pid and pagesize, and takes Setting.SKEY after
					// reSetSkey. Its parse result is returned directly, null included.
					doc = noteLikeAnd_CollectCount(notid, type, pid, pagesize, Setting.SKEY).asDocument();
					element = null;
					list = doc.getElementsByTagName("userListInfo");
					element = (Element) list.item(0);
					return UserListInfo.create(element);
				} else {
					// A null list with any other ApiResult returns null, with no second request.
					return null;
				}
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
