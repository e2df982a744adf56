package com.calrino.network.api.impl;

import com.calrino.data.ApiResult;
import com.calrino.network.CheckSkey;
import com.calrino.network.HttpClient;
import com.calrino.network.HttpException;
import com.calrino.network.Response;
import com.calrino.network.ResponseException;
import com.calrino.network.api.IDelNote;

public class DelNote implements IDelNote{

	@Override
	public boolean deleteNote(String skey, String noteId) {
		Response response = null;
		try {
			response = del(skey,noteId);
		} catch (HttpException e1) {
			e1.printStackTrace();
		}
		try {
			// If del returned null there is nothing to read, so the note is reported as not
			// deleted.
			if (response == null) {
				return false;
			}
			String xml = response.asString();
			System.out.println(xml);
			// the reply is an aPIResult; code 1 means the note was deleted
			ApiResult result = CheckSkey.getApiResult(response);
			return result != null && result.getCode() == 1;
		} catch (ResponseException e) {
			e.printStackTrace();
		}
		return false;
	}
	/**
	 * Errors from the GET are printed and produce a null Response.
	 */
	public Response del(String skey,String noteId) throws HttpException{
		Response response = null;
			String url = "https://api.social-notes.example/service-api/rsync/note/"+noteId+"/delete.xml?skey="+skey;
			System.out.println(url);
			try {
				HttpClient http = new HttpClient();
				response = http.get(url);
			} catch (HttpException e) {
				e.printStackTrace();
			}
		return response;
	}
}
