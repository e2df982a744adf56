/*
 * Fetches the list of notes a user liked and builds a SimpleNoteListInfo from the first
 * simpleNoteListInfo element of the XML reply. The reply is read directly through
 * response.asDocument, with no manual decompression. If the first reply has no list and reports an
 * expired skey, the skey is reset and the request is sent once more inline.
 */
package com.calrino.network.api.impl;

import com.calrino.data.ApiResult;
import com.calrino.data.SimpleNoteListInfo;
import com.calrino.network.CheckSkey;
import com.calrino.network.HttpClient;
import com.calrino.network.HttpException;
import com.calrino.network.Response;
import com.calrino.network.ResponseException;
import com.calrino.network.api.IGetLikeList;
import com.calrino.utils.Setting;
import com.calrino.utils.Utils;

import org.w3c.dom.Element;

/**
 * <p>Description: 获取喜爱列表实现类</p>
 */

public class GetLikeList implements IGetLikeList {

	
	public Response get_LikeList(String skey, String uid, String ps) throws HttpException { 
		Response response = null;
		// uid goes into the path; skey and ps go unencoded into the query, for example
		// /user/7/like/notelist.xml?skey=...&ps=20.
		String url = "https://www.sample-host.example/iknowing-api//user/" + uid + "/like/notelist.xml?skey=" + skey + "&ps=" + ps;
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
	public SimpleNoteListInfo getLikeList(String skey, String uid, String ps) {
		Response response = null;
		try {
			// On HttpException response stays null and null is returned below.
			response = get_LikeList(skey, uid, ps);
		} catch (HttpException e) {
			e.printStackTrace();
		}
		if (response == null) {
			return null;
		}
		try {
			// A null info means the reply carried an error result instead of a list.
			SimpleNoteListInfo info = SimpleNoteListInfo.create((Element)response.asDocument().getElementsByTagName("simpleNoteListInfo").item(0));
			if (info == null) {
				// The API result is read from the Response itself here, not from a parsed
				// Document.
				ApiResult apiResult=CheckSkey.getApiResult(response);
				// skey失效时重置后重新请求一次
				if (CheckSkey.isSkeyOff(apiResult)) {
					CheckSkey.reSetSkey();
					Response retry = get_LikeList(Setting.SKEY, uid, ps);
					if (retry == null) {
						return null;
					}
					// The second reply is returned as parsed, with no further skey check, so the
					// retry happens at most once.
					return SimpleNoteListInfo.create((Element)retry.asDocument().getElementsByTagName("simpleNoteListInfo").item(0));
				}
				return null;
			} else {
				return info;
			}
			
		} catch (ResponseException e) {
			// Failures are printed and end in null.
			e.printStackTrace();
		} catch (HttpException e) {
			e.printStackTrace();
		}
		return null;
	}

}
