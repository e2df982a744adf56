/*
 * Fetches an attachment by id with a GET request and hands back the raw Response, or null if the
 * request fails; one HttpClient, created with the object, serves every call.
 */
package com.calrino.network.api.impl;

import com.calrino.network.HttpClient;
import com.calrino.network.HttpException;
import com.calrino.network.Response;
import com.calrino.network.api.IDownloadAttachment;

public class DownloadAttachment implements IDownloadAttachment {
	HttpClient http = new HttpClient();

	@Override
	public Response downloadAttachment(String attachmentID, String skey)
			throws HttpException {
		Response response = null;

		String url = "https://api.social-notes.example/service-api/"
				+ "/attachment/"+attachmentID+"/download.xml?skey=" + skey;
		try {
			response = http.get(url);
		} catch (HttpException e) {
			e.printStackTrace();
		}
		return response;
	}

}
