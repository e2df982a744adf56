/*
 * Fetches the current user's collected notes as a SimpleNoteListInfo, with the nid, desc and ps
 * query values chosen by the caller. get_collectList builds and sends the GET request and returns
 * null on HTTP failure. getCollectList parses the first simpleNoteListInfo element. If none can be
 * built and CheckSkey reports that the skey has expired, it resets the key and retries once with
 * Setting.SKEY.
 */
package com.calrino.network.api.impl;

import com.calrino.data.ApiResult;
import com.calrino.data.SimpleNoteListInfo;
import com.calrino.network.CheckSkey;
import com.calrino.network.HttpClient;
import com.calrino.network.HttpException;
import com.calrino.network.Response;
import com.calrino.network.ResponseException;
import com.calrino.network.api.IGetCollectList;
import com.calrino.utils.Setting;
import com.calrino.utils.Utils;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class GetcollectList implements IGetCollectList{

	public Response get_collectList(String skey, String nid, String desc,String ps) throws HttpException {
		Response res = null;
		// The values are appended in this order. For example, nid "0", desc "1" and ps "20" give
		// collectlist.xml?skey=...&nid=0&desc=1&ps=20.
		String url = "https://www.notes-club.example/club-api/"
				+ "/user/collectlist.xml?skey="+skey
				+"&nid="+ nid
				+"&desc="+desc
				+"&ps="+ps;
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
	public SimpleNoteListInfo getCollectList(String skey, String nid, String desc,String ps) {
		Response response = null;
		try {
			// A failed request leaves response null; a null result is then returned
			// below.
			response = get_collectList(skey,nid,desc,ps);
		} catch (HttpException e1) {
			e1.printStackTrace();
		}
		if (response == null) {
			return null;
		}
		try {
			Document doc = response.asDocument();
			Element element = null;
			NodeList list = doc.getElementsByTagName("simpleNoteListInfo");
			element = (Element) list.item(0);
			SimpleNoteListInfo simpleNoteListInfo = SimpleNoteListInfo.create(element);
			// A null parse result is the only case that leads to the skey check. A built list is
			// returned as it is.
			if (simpleNoteListInfo == null) {
				ApiResult apiResult = CheckSkey.getApiResult(response);
				if (CheckSkey.isSkeyOff(apiResult)) {
					CheckSkey.reSetSkey();
					// Only the skey changes on the retry. nid, desc and ps are passed through
					// unchanged, so the same query is repeated.
					Response retry = get_collectList(Setting.SKEY, nid, desc, ps);
					// If the retried request fails, null is returned before asDocument can be
					// called on it.
					if (retry == null) {
						return null;
					}
					doc = retry.asDocument();
					element = null;
					list = doc.getElementsByTagName("simpleNoteListInfo");
					element = (Element) list.item(0);
					return SimpleNoteListInfo.create(element);
				} else {
					// A null list with any other ApiResult returns null without retrying.
					return null;
				}
			}
			return simpleNoteListInfo;
		} catch (ResponseException e) {
			e.printStackTrace();
		} catch (HttpException e) {
			e.printStackTrace();
		}
		return null;
	}
}
