/*
 * Fetches the communities the current session has joined as an RsyncCommunityDTO. Unlike the other
 * list calls it does no gunzip step: the query sends no gzip flag, and the response is parsed
 * through Response.asDocument. A null DTO with an off key leads to one inline retry with
 * Setting.SKEY.
 */
package com.calrino.network.api.impl;

import com.calrino.data.ApiResult;
import com.calrino.data.RsyncCommunityDTO;
import com.calrino.network.CheckSkey;
import com.calrino.network.HttpClient;
import com.calrino.network.HttpException;
import com.calrino.network.Response;
import com.calrino.network.ResponseException;
import com.calrino.network.api.IGetCommunityJoined;
import com.calrino.utils.Setting;
import com.calrino.utils.Utils;

import org.w3c.dom.Element;

public class GetCommunityJoined implements IGetCommunityJoined {

	public Response get_CommunityJoined(String skey) throws HttpException {
		Response response = null;
		String url = "https://www.tribe-server.example/iknowing-api/community/joined/list.xml?skey=" + skey;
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
	public RsyncCommunityDTO getCommunityJoined(String skey) {
		Response response = null;
		try {
			response = get_CommunityJoined(skey);
		} catch (HttpException e1) {
			e1.printStackTrace();
			return null;
		}
		try {
			RsyncCommunityDTO dto = RsyncCommunityDTO.create((Element) response.asDocument()
					.getElementsByTagName("rsyncCommunityDTO").item(0));
			if (dto == null){
				// The API result is read from the Response itself here, not from a separately
				// parsed Document.
				ApiResult apiResult = CheckSkey.getApiResult(response);
				if (CheckSkey.isSkeyOff(apiResult)) {
					CheckSkey.reSetSkey();
					// The retry is inline rather than recursive, so it happens at most once. Its
					// result is returned even when still null, and an HttpException from it is
					// caught below.
					return RsyncCommunityDTO.create((Element) get_CommunityJoined(Setting.SKEY).asDocument()
							.getElementsByTagName("rsyncCommunityDTO").item(0));
				}
			}
			return dto;
		} catch (ResponseException e) {
			e.printStackTrace();
		}catch (HttpException e) {
			e.printStackTrace();
		}
		return null;
	}

}
