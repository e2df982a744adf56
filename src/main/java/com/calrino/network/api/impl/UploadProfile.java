/*
 * Posts profile XML to the profile update endpoint and returns the parsed aPIResult. When the
 * server answers code 0 with the login-required message, it resends once after
 * CheckSkey.reSetSkey. Errors from the post or from reading the response give null.
 */
package com.calrino.network.api.impl;

import com.calrino.data.ApiResult;
import com.calrino.network.CheckSkey;
import com.calrino.network.HttpClient;
import com.calrino.network.HttpException;
import com.calrino.network.Response;
import com.calrino.network.ResponseException;
import com.calrino.network.api.IUploadProfile;
import com.calrino.utils.Setting;
import com.calrino.utils.Utils;

import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;
import org.w3c.dom.Element;

public class UploadProfile implements IUploadProfile {

	public Response upload(String xml, String skey) throws HttpException {
		Response response = null;
		ArrayList<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("xml", xml));
		// The form carries Setting.SKEY, not the skey argument, so both the first request and the
		// retry send whatever key that field holds at that moment.
		params.add(new BasicNameValuePair("skey", Setting.SKEY));
		String uploadProfileUrl = "https://www.notes-tribe.example/notes-api//profile/update.xml";
		Utils.showMsg(uploadProfileUrl);
		try {
			HttpClient http = new HttpClient();
			response = http.post(uploadProfileUrl,
					params);
		} catch (HttpException e) {
			e.printStackTrace();
			// Rethrowing after logging lets uploadProfile's HttpException catch turn the failure
			// into a null result.
			throw e;
		}
		return response;

	}

	@Override
	public ApiResult uploadProfile(String xml, String skey) {
		try {
			ApiResult apiResult = null;
			Element apiResultEle = (Element) upload(xml, skey).asDocument().getElementsByTagName("aPIResult").item(0);
			apiResult = ApiResult.create(apiResultEle);
			if (0 == apiResult.getCode()
					&& apiResult.getMsg().equals("Please login first!!!")) {
				Utils.showMsg("Skey过期");
				CheckSkey.reSetSkey();
				Utils.showMsg("Skey有效");
				Element apiResultEle_ = (Element) upload(xml,
						Setting.SKEY)
						.asDocument().getElementsByTagName("aPIResult").item(0);
				apiResult = ApiResult.create(apiResultEle_);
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
