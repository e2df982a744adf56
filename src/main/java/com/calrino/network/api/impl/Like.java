/*
 * Likes or unlikes a note and returns the server's ApiResult. likenote and unLikenote build GET
 * requests on the note's like or unlike path, with skey and cid as query values, and return null
 * if the HTTP call fails. like and unLike parse the first aPIResult element of the reply. When the
 * code is 0 and the message is "Please login first!!!", they reset the skey through CheckSkey and
 * repeat the same request once with Setting.SKEY. The two pairs of methods differ only in the last
 * path segment.
 */
package com.calrino.network.api.impl;

import com.calrino.data.ApiResult;
import com.calrino.network.CheckSkey;
import com.calrino.network.HttpClient;
import com.calrino.network.HttpException;
import com.calrino.network.Response;
import com.calrino.network.ResponseException;
import com.calrino.network.api.Ilike;
import com.calrino.utils.Setting;
import com.calrino.utils.Utils;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class Like implements Ilike {

	public Response likenote(String notid,String skey,String cid) throws HttpException {
		Response res = null;
		String url = "https://www.notes-club.example/club-api/"
				+"/note/"+ notid+"/like.xml?skey="+skey + "&cid="+cid;
		HttpClient http;
		try {
			http = new HttpClient();
			res = http.get(url);
		} catch (HttpException e) {
			e.printStackTrace();
		}
		return res;
	}

	public Response unLikenote(String notid,String skey,String cid) throws HttpException {
		Response res = null;
		String url = "https://www.notes-club.example/club-api/"
				+"/note/"+ notid+"/unlike.xml?skey="+skey + "&cid="+cid;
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
	public ApiResult like(String notid,String skey,String cid) {
		Response response = null;
		try {
			response = likenote(notid,skey,cid);
			// A failed like request gives null here, before any parsing.
			if (response == null) {
				return null;
			}
			Document doc = response.asDocument();
			Element element = null;
			NodeList list = doc.getElementsByTagName("aPIResult");
			element = (Element) list.item(0);
			ApiResult apiResult = ApiResult.create(element);
			// The skey counts as expired only when the code is 0 and the message matches exactly.
			// Any other ApiResult is returned unchanged.
			if (apiResult.getCode() == 0) {
				if (apiResult.getMsg().equals("Please login first!!!")) {
					Utils.showMsg("Skey过期");
					CheckSkey.reSetSkey();
					Utils.showMsg("Skey有效");
					// notid and cid are kept, and the key becomes Setting.SKEY as set by
					// reSetSkey. The retry's result replaces the first one.
					response = likenote(notid,Setting.SKEY,cid);
					if (response == null) {
						return null;
					}
					doc = response.asDocument();
					element = null;
					list = doc.getElementsByTagName("aPIResult");
					element = (Element) list.item(0);
					apiResult = ApiResult.create(element);
				}
			}
			return apiResult;
		} catch (ResponseException e) {
			e.printStackTrace();
		} catch (HttpException e) {
			e.printStackTrace();
		}
		return null;
	}

	@Override
	public ApiResult unLike(String notid,String skey,String cid) {
		Response response = null;
		try {
			response = unLikenote(notid,skey,cid);
			// If the unlike request fails, null is returned here.
			if (response == null) {
				return null;
			}
			Document doc = response.asDocument();
			Element element = null;
			NodeList list = doc.getElementsByTagName("aPIResult");
			element = (Element) list.item(0);
			ApiResult apiResult = ApiResult.create(element);
			// The expiry test is the same as in like: code 0 plus the exact login message.
			if (apiResult.getCode() == 0) {
				if (apiResult.getMsg().equals("Please login first!!!")) {
					Utils.showMsg("Skey过期");
					CheckSkey.reSetSkey();
					Utils.showMsg("Skey有效");
					// The unlike is retried once with the refreshed Setting.SKEY, and the same
					// notid and cid.
					response = unLikenote(notid,Setting.SKEY,cid);
					if (response == null) {
						return null;
					}
					doc = response.asDocument();
					element = null;
					list = doc.getElementsByTagName("aPIResult");
					element = (Element) list.item(0);
					apiResult = ApiResult.create(element);
				}
			}
			return apiResult;
		} catch (ResponseException e) {
			e.printStackTrace();
		} catch (HttpException e) {
			e.printStackTrace();
		}
		return null;
	}

}
