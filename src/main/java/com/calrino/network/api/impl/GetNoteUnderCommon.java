/*
 * Fetches the detail of one note in a common category and parses the reply directly as an XML
 * document into a CommonNoteDetail. getCommonNoteDetail calls get_note and reads the first
 * noteInfo element. If that gives null and CheckSkey finds the skey off, it resets the key and
 * requests once more with Setting.SKEY. Whatever that second reply parses to, null included, is
 * returned.
 */
package com.calrino.network.api.impl;

import com.calrino.data.ApiResult;
import com.calrino.data.CommonNoteDetail;
import com.calrino.network.CheckSkey;
import com.calrino.network.HttpClient;
import com.calrino.network.HttpException;
import com.calrino.network.Response;
import com.calrino.network.ResponseException;
import com.calrino.network.api.IGetNoteUnderCommon;
import com.calrino.utils.Setting;
import com.calrino.utils.Utils;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class GetNoteUnderCommon implements IGetNoteUnderCommon {

	@Override
	public CommonNoteDetail getCommonNoteDetail(String nidString, String skey) {
		Response response = null;
		try {
			response = get_note(nidString, skey);
		} catch (HttpException e1) {
			e1.printStackTrace();
		}
		// A failed first request leaves response null, and no detail is returned.
		if (response == null) {
			return null;
		}
		try {
			Document doc = response.asDocument();
			Element noteInfoTemp = (Element) doc.getElementsByTagName(
					"noteInfo").item(0);
			CommonNoteDetail commonNoteDetail = CommonNoteDetail.create(noteInfoTemp);
			if (commonNoteDetail == null) {
				// The ApiResult is read from the Response itself; a null detail with any other
				// result falls through to the final return null.
				ApiResult acApiResult = CheckSkey.getApiResult(response);
				if (CheckSkey.isSkeyOff(acApiResult)) {
					CheckSkey.reSetSkey();
					Response reResponse = get_note(nidString,
							Setting.SKEY);
					if (reResponse == null) {
						return null;
					}
					Document docre = reResponse.asDocument();
					Element noteInfo = (Element) docre.getElementsByTagName(
							"noteInfo").item(0);
					return CommonNoteDetail.create(noteInfo);
				}
			} else {
				return commonNoteDetail;
			}
		} catch (ResponseException e) {
			e.printStackTrace();
		} catch (HttpException e) {
			e.printStackTrace();
		}
		return null;
	}

	public Response get_note(String nidString, String skey)
			throws HttpException {
		Response response = null;
		// For nidString 42 the path is /common/category/note/42/show.xml, and skey is the only
		// query value.
		String urlString = "https://www.notes-service.example/notes-api//common/category/note/"+nidString+"/show.xml?skey="+skey;
		Utils.showMsg(urlString);
		try {
			HttpClient http = new HttpClient();
			response = http.get(urlString);
		} catch (HttpException e) {
			e.printStackTrace();
		}
		return response;
	}
}
