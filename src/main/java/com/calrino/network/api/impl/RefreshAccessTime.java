/*
 * Sends the access request for group gid and returns the aPIResult element of the reply as an
 * ApiResult. refreshAccessTime calls refresh_AccessTime, which rethrows HttpException so a failed
 * GET lands in the catch blocks and gives null.
 */
package com.calrino.network.api.impl;

import com.calrino.data.ApiResult;
import com.calrino.network.CheckSkey;
import com.calrino.network.HttpClient;
import com.calrino.network.HttpException;
import com.calrino.network.Response;
import com.calrino.network.ResponseException;
import com.calrino.network.api.IRefreshAccessTime;
import com.calrino.utils.Setting;
import com.calrino.utils.Utils;

import org.w3c.dom.Element;

public class RefreshAccessTime implements IRefreshAccessTime {

	public Response refresh_AccessTime(String skey, String gid) throws HttpException {
		Response response = null;
		String url = "https://www.notes-service.example/service-api/" + "/" + "group" + "/" + gid + "/"
				+ "access.xml" + "?" + "skey=" + skey;
		Utils.showMsg(url);
		try {
			HttpClient http = new HttpClient();
			response = http.get(url);
		} catch (HttpException e) {
			e.printStackTrace();
			throw e;
		}
		return response;
	}

	@Override
	public ApiResult refreshAccessTime(String skey, String gid) {
		try {
			ApiResult apiResult = ApiResult.create((Element) refresh_AccessTime(skey, gid).asDocument()
					.getElementsByTagName("aPIResult").item(0));
			// Code 0 with the exact message "Please login first!!!" is read as an expired skey: a
			// message is logged before and after CheckSkey.reSetSkey, and the request is sent once
			// more with Setting.SKEY, whose result is returned without another check.
			if (apiResult.getCode() == 0 && apiResult.getMsg().equals("Please login first!!!")) {
				Utils.showMsg("Skey过期");
				CheckSkey.reSetSkey();
				Utils.showMsg("Skey有效");
				apiResult = ApiResult.create((Element) refresh_AccessTime(Setting.SKEY, gid).asDocument()
						.getElementsByTagName("aPIResult").item(0));
				return apiResult;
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
