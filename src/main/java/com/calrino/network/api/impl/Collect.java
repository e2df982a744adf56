/*
 * Marks a note as collected through the web service and returns the parsed aPIResult. collect_
 * sends the GET request and turns a transport failure into a null Response. collect parses that
 * reply. When the service asks for login, collect calls CheckSkey.reSetSkey and sends the request
 * once more using Setting.SKEY.
 */
package com.calrino.network.api.impl;

import com.calrino.data.ApiResult;
import com.calrino.network.CheckSkey;
import com.calrino.network.HttpClient;
import com.calrino.network.HttpException;
import com.calrino.network.Response;
import com.calrino.network.ResponseException;
import com.calrino.network.api.ICollect;
import com.calrino.utils.Setting;
import com.calrino.utils.Utils;

import org.w3c.dom.Element;

public class Collect implements ICollect {
	/**
	 * Returns null rather than throwing when the HTTP call fails, so every caller must test for
	 * null before reading the reply.
	 */
	public Response collect_(String notid,String skey) throws HttpException{
		Response response = null;
		String url = "https://api.social-notes.example/service-api//note/"+notid+"/collect.xml?skey="+skey;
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
	public ApiResult collect(String notid, String skey) {
		try {
			Response response = collect_(notid, skey);
			if (response == null) {
				return null;
			}
			ApiResult apiResult = ApiResult.create((Element)response.asDocument().getElementsByTagName("aPIResult").item(0));
			
			// Only code 0 together with this exact message counts as an expired key; any other
			// result is returned as it came.
			if (apiResult.getCode() == 0 && apiResult.getMsg().equals("Please login first!!!")) {
				Utils.showMsg("Skey过期");
				CheckSkey.reSetSkey();
				Utils.showMsg("Skey有效");
				response = collect_(notid, Setting.SKEY);
				if (response == null) {
					return null;
				}
				apiResult = ApiResult.create((Element)response.asDocument().getElementsByTagName("aPIResult").item(0));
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
