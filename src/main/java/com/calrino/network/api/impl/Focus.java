/*
 * Turns focus on or off for a note within a cid through the web service and returns the parsed
 * aPIResult. focusNote and unFocusNote build the two GET requests, which differ only in the
 * endpoint, and return null if a request fails. focus and unFocus parse each reply. On the login
 * message they reset the key through CheckSkey and send the same request once more with
 * Setting.SKEY.
 */
package com.calrino.network.api.impl;

import com.calrino.data.ApiResult;
import com.calrino.network.CheckSkey;
import com.calrino.network.HttpClient;
import com.calrino.network.HttpException;
import com.calrino.network.Response;
import com.calrino.network.ResponseException;
import com.calrino.network.api.IFocus;
import com.calrino.utils.Setting;
import com.calrino.utils.Utils;

import org.w3c.dom.Element;

public class Focus implements IFocus{

	public Response focusNote(String notid,String skey,String cid) throws HttpException{
		Response response = null;
		String url = "https://api.social-notes.example/service-api//note/"+notid+"/focus.xml?skey="+skey+"&cid="+cid;
		try {
			HttpClient http = new HttpClient();
			response = http.get(url);
		} catch (HttpException e) {
			e.printStackTrace();
		}
		return response;
	}
	
	public Response unFocusNote(String notid,String skey,String cid) throws HttpException{
		Response response = null;
		String url = "https://api.social-notes.example/service-api//note/"+notid+"/unfocus.xml?skey="+skey+"&cid="+cid;
		try {
			HttpClient http = new HttpClient();
			response = http.get(url);
		} catch (HttpException e) {
			e.printStackTrace();
		}
		
		return response;
	}

	@Override
	public ApiResult focus(String notid, String skey,String cid) {
		try {
			Response response = focusNote(notid, skey,cid);
			if (response == null) {
				return null;
			}
			ApiResult apiResult = ApiResult.create((Element)response.asDocument().getElementsByTagName("aPIResult").item(0));
			// An expired key is recognised only by code 0 plus this exact message. The retry's
			// result is returned without a second check, so at most two requests go out.
			if (apiResult.getCode() == 0 && apiResult.getMsg().equals("Please login first!!!")) {
				Utils.showMsg("Skey过期");
				CheckSkey.reSetSkey();
				Utils.showMsg("Skey有效");
				apiResult = ApiResult.create((Element)focusNote(notid, Setting.SKEY,cid).asDocument().getElementsByTagName("aPIResult").item(0));
				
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
	public ApiResult unFocus(String notid, String skey,String cid) {
		try {
			Response response = unFocusNote(notid, skey,cid);
			if (response == null) {
				return null;
			}
			ApiResult apiResult = ApiResult.create((Element)response.asDocument().getElementsByTagName("aPIResult").item(0));
			// Same expiry test as in focus; after CheckSkey.reSetSkey the request is repeated with
			// Setting.SKEY in place of the caller's key, and cid and notid are kept.
			if (apiResult.getCode() == 0 && apiResult.getMsg().equals("Please login first!!!")) {
				Utils.showMsg("Skey过期");
				CheckSkey.reSetSkey();
				Utils.showMsg("Skey有效");
				apiResult = ApiResult.create((Element)unFocusNote(notid, Setting.SKEY,cid).asDocument().getElementsByTagName("aPIResult").item(0));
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
