/*
 * Loads one page of a user's public note list as a gzip-compressed XML reply, unzips and parses
 * it, and returns the noteListInfo element as a NoteListInfo. The public queryFriendNotList enters
 * the private overload with retried set to false. That overload calls query_FriendNotList for the
 * GET, stores the reply in the response field, and recurses once with retried set to true after a
 * skey reset. The skey is not a parameter here: the URL always reads Setting.SKEY, so the retry
 * uses whatever Setting.SKEY holds after CheckSkey.reSetSkey.
 */
package com.calrino.network.api.impl;

import com.calrino.data.ApiResult;
import com.calrino.data.NoteListInfo;
import com.calrino.network.CheckSkey;
import com.calrino.network.HttpClient;
import com.calrino.network.HttpException;
import com.calrino.network.Response;
import com.calrino.network.ResponseException;
import com.calrino.network.api.IQueryFriendNoteList;
import com.calrino.utils.GzipUtil;
import com.calrino.utils.Setting;
import com.calrino.utils.Utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class QueryFriendNoteList implements IQueryFriendNoteList {

	/**
	 * Holds the reply of the most recent request made by this instance; each call overwrites it.
	 */
	Response response = null;

	public Response query_FriendNotList(String uid, String pid, String pagesize, String cid, String include_content)
			throws HttpException {
		Response response = null;
		String url = "https://www.notes-service.example/service-api/" + "/" + "notelist" + "/" + "public" + "/" + uid
				+ ".xml" + "?" + "pid=" + pid + "&ps=" + pagesize + "&include_content=" + include_content + "&skey="
				+ Setting.SKEY + "&gzip=true";
		// The exact "&skey=" plus current key text is replaced with a mask, so the logged line
		// hides the key.
		Utils.showMsg(url.replace("&skey=" + Setting.SKEY, "&skey=***"));
		try {
			HttpClient http = new HttpClient();
			response = http.get(url);
		} catch (HttpException e) {
			e.printStackTrace();
		}
		return response;
	}

	@Override
	public NoteListInfo queryFriendNotList(String uid, String pid, String pagesize, String cid, String include_content) {
		return queryFriendNotList(uid, pid, pagesize, cid, include_content, false);
	}

	private NoteListInfo queryFriendNotList(String uid, String pid, String pagesize, String cid,
			String include_content, boolean retried) {
		try {
			response = query_FriendNotList(uid, pid, pagesize, cid, include_content);
			if (null == response) {
				return null;
			}
			InputStream is = response.asStream();
			ByteArrayOutputStream bytestream = new ByteArrayOutputStream();
			int ch;
			// Copies the body one byte at a time until read returns -1, so the whole compressed
			// reply is in memory before it is unzipped.
			while ((ch = is.read()) != -1) {
				bytestream.write(ch);
			}
			String docStr = GzipUtil.ungzip(bytestream.toByteArray());
			StringReader sr = new StringReader(docStr);
			InputSource inputSource = new InputSource(sr);

			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			try {
				// keep external entities of the response out of the parse
				factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
				factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			} catch (ParserConfigurationException e) {
				// If the parser does not support a feature, the error is only printed and parsing
				// goes on; a failure on the first feature also skips the second.
				e.printStackTrace();
			}
			DocumentBuilder builder = factory.newDocumentBuilder();
			Document doc = builder.parse(inputSource);
			// item(0) is the first noteListInfo element, or null when the reply has none, such as
			// an error reply; the ApiResult check below then inspects the same document.
			NoteListInfo noteListInfo = NoteListInfo.parseDataFromEle((Element) doc.getElementsByTagName(
					"noteListInfo").item(0));
			if (null == noteListInfo) {
				ApiResult result = CheckSkey.getApiResult(doc);
				if (CheckSkey.isSkeyOff(result) && !retried) {
					CheckSkey.reSetSkey();
					// Retries once after a skey reset; a server that keeps reporting the skey as
					// off then gets null.
					return queryFriendNotList(uid, pid, pagesize, cid, include_content, true);
				}
				noteListInfo = null;
			}
			return noteListInfo;
		} catch (IOException e) {
			// Any read or unzip failure is also treated as an expired skey and retried once the
			// same way.
			if (retried) {
				return null;
			}
			CheckSkey.reSetSkey();
			return queryFriendNotList(uid, pid, pagesize, cid, include_content, true);
		} catch (ResponseException e) {
			e.printStackTrace();
		} catch (HttpException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		}
		return null;
	}
}
