/*
 * Sends an email address to the community add endpoint by GET and reads the reply's aPIResult
 * element into an ApiResult, with no key check or retry.
 */
package com.calrino.network.api.impl;

import com.calrino.data.ApiResult;
import com.calrino.network.HttpClient;
import com.calrino.network.HttpException;
import com.calrino.network.Response;
import com.calrino.network.api.IAddCommunity;
import com.calrino.utils.Utils;

import org.w3c.dom.Element;

public class AddCommunity implements IAddCommunity {
	/**
	 * A failed GET is printed and yields a null Response rather than an exception.
	 */
	public Response add(String email) throws HttpException {
		Response res = null;
		String url = "https://www.tribe-notes.example/iknowing-api/community/add.xml?email="
				+ email;
		
		Utils.showMsg(url);
		try {
			HttpClient ht = new HttpClient();
			res = ht.get(url);
		} catch (HttpException e) {
			e.printStackTrace();
		}
		return res;
	}

	@Override
	public ApiResult addCommunity(String email) {
		Response res = null;
		try {
			res = add(email);
		} catch (HttpException e) {
			e.printStackTrace();
		}
		ApiResult result = null;
		// The empty catch covers every failure, including a null response from add, so each of
		// them ends as a null result.
		try {
			result = ApiResult.create((Element) res.asDocument()
					.getElementsByTagName("aPIResult").item(0));
		} catch (Exception e) {
		}
		return result;

	}

}
