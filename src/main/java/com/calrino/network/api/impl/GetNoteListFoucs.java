/*
 * Fetches the focus note list for a nid, page size and order as gzipped XML and turns it into a
 * NoteListInfo. The public method starts a private recursive variant with retried set to false.
 * That variant sends the GET through get_NoteListfoucs, buffers and ungzips the body, parses it
 * with DOM and reads the first noteListInfo element. When the parse gives null and CheckSkey
 * reports the skey as off, the key is reset and the request is repeated once; every checked
 * failure is printed and ends in null.
 */
package com.calrino.network.api.impl;

import com.calrino.data.ApiResult;
import com.calrino.data.NoteListInfo;
import com.calrino.network.CheckSkey;
import com.calrino.network.HttpClient;
import com.calrino.network.HttpException;
import com.calrino.network.Response;
import com.calrino.network.ResponseException;
import com.calrino.network.api.IGetNoteListFoucs;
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

public class GetNoteListFoucs implements IGetNoteListFoucs {

	@Override
	public NoteListInfo getNoteListFoucs(String nid, String ps, String skey,
			String gzip, String desc) {
		return getNoteListFoucs(nid, ps, skey, gzip, desc, false);
	}

	/**
	 * The retried flag caps the recursion at one extra request: the nested call passes true, so a
	 * second skey-off reply skips the retry branch and returns null.
	 */
	private NoteListInfo getNoteListFoucs(String nid, String ps, String skey,
			String gzip, String desc, boolean retried) {
		try {
			Response response = get_NoteListfoucs(nid,ps,skey,gzip,desc);
			InputStream is = response.asStream();
			// The body is copied into memory one byte at a time until read returns -1, because
			// GzipUtil.ungzip takes the whole byte array at once.
			ByteArrayOutputStream bytestream = new ByteArrayOutputStream();
			int ch;
			while ((ch = is.read()) != -1) {
				bytestream.write(ch);
			}
			byte gzipped[] = bytestream.toByteArray();
			String docStr = GzipUtil.ungzip(gzipped);
			StringReader sr = new StringReader(docStr);
			InputSource inputSource = new InputSource(sr);
			final DocumentBuilder builder = DocumentBuilderFactory
					.newInstance().newDocumentBuilder();
			
			final Document doc = builder.parse(inputSource);
			NoteListInfo noteListInfo = NoteListInfo.parseDataFromEle((Element)doc.getElementsByTagName("noteListInfo").item(0));
			if (noteListInfo == null) {
				ApiResult acApiResult = CheckSkey.getApiResult(doc);
				// The key check runs only when the parse gave null, and the ApiResult is read from
				// the same parsed document.
				if (CheckSkey.isSkeyOff(acApiResult) && !retried) {
					CheckSkey.reSetSkey();
					
					// Retries once with the refreshed Setting.SKEY; a key that stays stale then
					// gets null.
					return getNoteListFoucs(nid, ps, Setting.SKEY, gzip,desc, true);
				}
			}
			return noteListInfo;
		} catch (IOException e) {
			// Any IOException, including one from reading or inflating the body, is logged and
			// null is returned.
			e.printStackTrace();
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
	
	public Response get_NoteListfoucs(String nid, String ps, String skey,
			String gzip, String desc) throws HttpException {
		Response response = null;
		// Values are appended as given, in the order skey, gzip, desc, nid, ps; for nid 12 and ps
		// 20 the query ends in &nid=12&ps=20.
		String urlString = "https://www.notes-service.example/notes-api//note/focus/list.xml?skey="+skey +"&gzip="+gzip+"&desc="+desc+"&nid="+nid+"&ps="+ps;
		Utils.showMsg(urlString);
		try {
			HttpClient http = new HttpClient();
			response = http.get(urlString);
		} catch (HttpException e) {
			e.printStackTrace();
			// Unlike the sibling fetchers, this method rethrows after logging, so the caller's
			// HttpException branch catches it and returns null.
			throw e;
		}
		return response;
	}

}
