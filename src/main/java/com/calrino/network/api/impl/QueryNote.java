/*
 * Fetches a single note as a gzip-compressed XML reply and parses its noteInfo element into a
 * NoteInfo. The public queryNote passes retried false to the private overload, which calls
 * query_Note, keeps the reply in the response field, unzips and parses the body, and recurses once
 * with Setting.SKEY and retried true after a skey reset. Both an off skey and an IOException lead
 * to that single retry; on the retry an IOException is printed and null is returned.
 */
package com.calrino.network.api.impl;

import com.calrino.data.ApiResult;
import com.calrino.data.NoteInfo;
import com.calrino.network.CheckSkey;
import com.calrino.network.HttpClient;
import com.calrino.network.HttpException;
import com.calrino.network.Response;
import com.calrino.network.ResponseException;
import com.calrino.network.api.IQueryNote;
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

public class QueryNote implements IQueryNote {

	/**
	 * Last reply fetched by this instance; each queryNote call replaces it.
	 */
	Response response = null;

	public Response query_Note(String note_id, String skey) throws HttpException {
		Response response = null;
		String url = "https://www.notes-service.example/service-api/" + "/" + "note" + "/" + note_id + "/"
				+ "show.xml" + "?" + "skey=" + skey + "&gzip=true";
		Utils.showMsg(url);
		try {
			HttpClient http = new HttpClient();
			response = http.get(url);

		} catch (HttpException e) {
			e.printStackTrace();
		}
		return response;
	}

	@Override
	public NoteInfo queryNote(String note_id, String skey) {
		return queryNote(note_id, skey, false);
	}

	private NoteInfo queryNote(String note_id, String skey, boolean retried) {
		try {
			// When query_Note gives null, calling asStream on it throws, and the catch-all block
			// below turns that into a null result without printing anything.
			response = query_Note(note_id, skey);

			InputStream is = response.asStream();
			ByteArrayOutputStream bytestream = new ByteArrayOutputStream();
			int ch;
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
				e.printStackTrace();
			}
			DocumentBuilder builder = factory.newDocumentBuilder();
			Document doc = builder.parse(inputSource);
			// A reply without a noteInfo element makes item(0) null; if the skey is not off, or
			// this is already the retry, that null result is returned directly.
			NoteInfo noteInfo = NoteInfo.parseDataFromEle((Element) doc.getElementsByTagName("noteInfo").item(0));
			if (null == noteInfo) {
				ApiResult result = CheckSkey.getApiResult(doc);
				if (CheckSkey.isSkeyOff(result) && !retried) {
					CheckSkey.reSetSkey();
					// Retried once with Setting.SKEY, like a read failure; a skey still reported
					// off then gives null.
					return queryNote(note_id, Setting.SKEY, true);
				}
			}
			return noteInfo;
		} catch (IOException e) {
			if (retried) {
				e.printStackTrace();
				return null;
			}
			CheckSkey.reSetSkey();
			// Any IOException, including a network drop, is treated as an expired skey and retried
			// once.
			return queryNote(note_id, Setting.SKEY, true);
		} catch (ResponseException e) {
			e.printStackTrace();
		} catch (HttpException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (Exception e) {
		}
		// Reached from every catch except IOException, including the catch-all, which swallows any
		// other exception without printing it.
		return null;
	}
}
