/*
 * Asks the version endpoint about version v and turns the first versionDTO element of the reply
 * into a VersionDTO, or null on failure.
 */
package com.calrino.network.api.impl;

import com.calrino.data.VersionDTO;
import com.calrino.network.HttpClient;
import com.calrino.network.HttpException;
import com.calrino.network.Response;
import com.calrino.network.ResponseException;
import com.calrino.network.api.IVersioncheck;
import com.calrino.utils.Utils;

import org.w3c.dom.Element;

public class Versioncheck implements IVersioncheck {

	/**
	 * HTTP errors are caught and printed here, so a failed request reaches versioncheck as a null
	 * response rather than as an exception.
	 */
	public Response cersion_check(String v) throws HttpException {
		Response response = null;
		String versionUrl = "https://www.notes-tribe.example/notes-api//version/check.xml?v=" + v;
		try {
			HttpClient http = new HttpClient();
			response = http.get(versionUrl);
			Utils.showMsg(versionUrl);
		} catch (HttpException e) {
			e.printStackTrace();
		}
		return response;
	}

	@Override
	public VersionDTO versioncheck(String v){
		Response response = null;
		VersionDTO versionDTO = null;
		try {
			response = cersion_check(v);
			// This check covers that swallowed failure and returns null instead of calling
			// asDocument on a null response.
			if (response == null) {
				return null;
			}
			Element versionDTOEle;
			versionDTOEle = (Element) response.asDocument()
					.getElementsByTagName("versionDTO").item(0);
			versionDTO = VersionDTO.create(versionDTOEle);
			return versionDTO;
		} catch (ResponseException e) {
			e.printStackTrace();
		} catch (HttpException e) {
			e.printStackTrace();
		}
		return null;
	}
}
