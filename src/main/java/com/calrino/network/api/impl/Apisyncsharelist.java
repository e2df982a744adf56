/*
 * Fetches the share sync list for skey since last_sync_time and hands back the raw Response,
 * leaving parsing to the caller.
 */
package com.calrino.network.api.impl;

import com.calrino.network.HttpClient;
import com.calrino.network.HttpException;
import com.calrino.network.Response;
import com.calrino.network.api.IApisyncsharelist;

public class Apisyncsharelist implements IApisyncsharelist{
	/**
	 * A single HttpClient is created with the object and reused for every call.
	 */
	HttpClient ht = new HttpClient();
	
	@Override
	public Response apisyncsharelist(String skey,String last_sync_time) throws HttpException {
		Response res = null;
		String url = "https://www.tribe-notes.example/iknowing-api//sync/share/list.xml?skey="+skey+"&last_sync_time="+last_sync_time;
		try {
			// A failed GET is printed and null is returned, even though the method declares
			// HttpException.
			res = ht.get(url);
		} catch (HttpException e) {
			e.printStackTrace();
		}
		return res;
	}
}
