/*
 * Fetches notice data for a revision as a plain XML document and turns its first noteInfo element
 * into a NoteInfo. getNotice sends the request through get_Notice. On a null result with an
 * expired skey, it resets the key and makes one more request with Setting.SKEY, and that parse
 * result is returned as it is. Request and response errors are logged and give null.
 */
package com.calrino.network.api.impl;

import com.calrino.data.ApiResult;
import com.calrino.data.NoteInfo;
import com.calrino.network.CheckSkey;
import com.calrino.network.HttpClient;
import com.calrino.network.HttpException;
import com.calrino.network.Response;
import com.calrino.network.ResponseException;
import com.calrino.network.api.IGetNotice;
import com.calrino.utils.Setting;
import com.calrino.utils.Utils;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class GetNotice implements IGetNotice {

	@Override
	public NoteInfo getNotice(String revision, String skey, String zip) {
		Response response = null;
		try {
			response = get_Notice(revision,skey,zip);
		} catch (HttpException e1) {
			e1.printStackTrace();
		}
		// get_Notice catches HttpException and returns null, so this check is what ends a failed
		// request.
		if (response == null) {
			return null;
		}
		try {
			Document doc = response.asDocument();
			Element noteInfoTemp = (Element) doc.getElementsByTagName(
					"noteInfo").item(0);
			NoteInfo noteInfo = NoteInfo.parseDataFromEle(noteInfoTemp);
			if (noteInfo == null) {
				// The skey check reads the ApiResult from the same Response whose parse gave null.
				ApiResult acApiResult = CheckSkey.getApiResult(response);
				if (CheckSkey.isSkeyOff(acApiResult)) {
					CheckSkey.reSetSkey();
					Response reResponse = get_Notice(revision,
							Setting.SKEY, zip);
					if (reResponse == null) {
						return null;
					}
					Document docre = reResponse.asDocument();
					Element noteInfo1 = (Element) docre.getElementsByTagName(
							"noteInfo").item(0);
					return NoteInfo.parseDataFromEle(noteInfo1);
				}
			} else {
				return noteInfo;
			}
		} catch (ResponseException e) {
			e.printStackTrace();
		} catch (HttpException e) {
			e.printStackTrace();
		}
		return null;
	}

	public Response get_Notice(String revision, String skey, String zip)throws HttpException {
		Response response = null;
		// zip=false is always sent, whatever the zip argument, and the reply is parsed as a
		// document without ungzip.
		String urlString = "https://www.notes-service.example/notes-api//notice.xml?skey=" + skey + "&revision="
				+ revision + "&zip=false";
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
