/*
 * Fetches the notes shared to a user, one page at a time, and parses the reply directly as an XML
 * document into a NoteListInfo. getNoteListShareToMe sends the request through
 * get_NoteListShareToMe and reads the first noteListInfo element. When that gives null and
 * CheckSkey finds the skey off, it resets the key and makes one more request with Setting.SKEY.
 * Failures are logged and give null.
 */
package com.calrino.network.api.impl;

import com.calrino.data.ApiResult;
import com.calrino.data.NoteListInfo;
import com.calrino.network.CheckSkey;
import com.calrino.network.HttpClient;
import com.calrino.network.HttpException;
import com.calrino.network.Response;
import com.calrino.network.ResponseException;
import com.calrino.network.api.IGetNoteListShareToMe;
import com.calrino.utils.Setting;
import com.calrino.utils.Utils;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class GetNoteListShareToMe implements IGetNoteListShareToMe {

	@Override
	public NoteListInfo getNoteListShareToMe(String pid, String ps,
			String skey, String uid, String include_content) {

		Response response = null;
		try {
			response = get_NoteListShareToMe(pid, ps, skey, uid,
					include_content);
		} catch (HttpException e1) {
			e1.printStackTrace();
		}
		// If the request failed, response is still null here and there is nothing to parse.
		if (response == null) {
			return null;
		}
		try {
			Document doc = response.asDocument();
			Element noteListInfoTemp = (Element) doc.getElementsByTagName(
					"noteListInfo").item(0);
			NoteListInfo noteListInfo = NoteListInfo
					.parseDataFromEle(noteListInfoTemp);
			if (noteListInfo == null) {
				// Here the ApiResult is taken from the Response, not from a parsed document as in
				// the gzip-based fetchers.
				ApiResult acApiResult = CheckSkey.getApiResult(response);
				if (CheckSkey.isSkeyOff(acApiResult)) {
					CheckSkey.reSetSkey();
					// There is no retried flag; the second reply is parsed but not checked for an
					// expired key again, so a call makes at most two requests.
					Response reResponse = get_NoteListShareToMe(pid, ps,
							Setting.SKEY, uid, include_content);
					if (reResponse == null) {
						return null;
					}
					Document docre = reResponse.asDocument();
					Element noteListTemp = (Element) docre.getElementsByTagName(
							"noteListInfo").item(0);
					NoteListInfo noteList = NoteListInfo
							.parseDataFromEle(noteListTemp);
					return noteList;
				}
			} else {
				return noteListInfo;
			}
		} catch (ResponseException e) {
			e.printStackTrace();
		} catch (HttpException e) {
			e.printStackTrace();
		}
		// Reached when a ResponseException or HttpException is caught, or when the first parse is
		// null but the skey is not reported off.
		return null;
	}

	public Response get_NoteListShareToMe(String pid, String ps, String skey,
			String uid, String include_content) throws HttpException {
		Response response = null;
		String urlString = "https://www.notes-service.example/notes-api//note/share/list.xml?uid="
				+ uid
				+ "&pid="
				+ pid
				+ "&ps="
				+ ps
				+ "&skey="
				+ skey
				+ "&include_content=" + include_content;
		Utils.showMsg(urlString);
		try {
			HttpClient http = new HttpClient();
			response = http.get(urlString);

		} catch (HttpException e) {
			e.printStackTrace();
		}
		// An HttpException from the client is logged and a null response is returned, which is why
		// the caller tests for null.
		return response;
	}

}
