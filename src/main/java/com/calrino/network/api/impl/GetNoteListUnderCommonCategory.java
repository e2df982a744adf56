/*
 * A CommonNoteInfo is built from the first commonNoteInfo element of the ungzipped, DOM-parsed
 * body. The public method enters a private recursive variant with retried set to false. That
 * variant stores each Response in an instance field, buffers the stream, and on a null result asks
 * CheckSkey about the parsed document. On the repeat, with retried true, a second expired key
 * returns the null result and a second IOException is logged and returns null; parser and request
 * errors are logged and end in null.
 */
package com.calrino.network.api.impl;

import com.calrino.data.ApiResult;
import com.calrino.data.CommonNoteInfo;
import com.calrino.network.CheckSkey;
import com.calrino.network.HttpClient;
import com.calrino.network.HttpException;
import com.calrino.network.Response;
import com.calrino.network.ResponseException;
import com.calrino.network.api.IGetNoteListUnderCommonCategory;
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

/**
 * Fetches the note list of a common category as gzipped XML, retrying once on an expired skey
 * or an IOException.
 */
public class GetNoteListUnderCommonCategory implements IGetNoteListUnderCommonCategory {

	/**
	 * Overwritten by each request, the nested retry included, so it holds the latest Response
	 * fetched by this instance.
	 */
	Response response = null;
	@Override
	public CommonNoteInfo getNoteListUnderCommonCategory(String common_id,
			String skey, String cnid, String ps) {
		return getNoteListUnderCommonCategory(common_id, skey, cnid, ps, false);
	}

	private CommonNoteInfo getNoteListUnderCommonCategory(String common_id,
			String skey, String cnid, String ps, boolean retried) {
		try {
			response = get_NoteListUnderCommonCategory(common_id, skey, cnid, ps);
			InputStream is = response.asStream();
			ByteArrayOutputStream bytestream = new ByteArrayOutputStream();
			int ch;
			// The body is buffered byte by byte until -1, then handed to GzipUtil.ungzip as one
			// array.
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
			Element noteInfoTemp = (Element) doc.getElementsByTagName(
					"commonNoteInfo").item(0);
			CommonNoteInfo commonNoteInfo= CommonNoteInfo.create(noteInfoTemp);
			// The skey check runs only when parsing gave null; a non-null result is returned
			// without looking at any ApiResult.
			if (commonNoteInfo == null) {
				ApiResult acApiResult = CheckSkey.getApiResult(doc);
				if (CheckSkey.isSkeyOff(acApiResult) && !retried) {
					// Retried once, like a read failure.
					CheckSkey.reSetSkey();
					return getNoteListUnderCommonCategory(common_id, Setting.SKEY, cnid, ps, true);
				}
			}
			return commonNoteInfo;
		
		} catch (ResponseException e) {
			e.printStackTrace();
		} catch (HttpException e) {
			e.printStackTrace();
		} catch (IOException e) {
			// IOException is caught after ResponseException and HttpException, so those are
			// handled by their own branches first; this one retries once.
			if (retried) {
				e.printStackTrace();
				return null;
			}
			// reSetSkey comes before Setting.SKEY is read, so the repeat uses the key that the
			// reset leaves there.
			CheckSkey.reSetSkey();
			return getNoteListUnderCommonCategory(common_id, Setting.SKEY, cnid, ps, true);
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		}
		// Reached after a logged ResponseException, HttpException, ParserConfigurationException or
		// SAXException, or after a null result whose skey was not reported off.
		return null;
	}

	
	
	public Response get_NoteListUnderCommonCategory(String common_id,String skey,String cnid, String ps)throws HttpException {
				Response response = null;
				// The query is skey, gzip=true, cnid, ps; for common_id 9 and ps 20 the path is
				// /common/category/9/notelist.xml and the query ends in &ps=20.
				String urlString = "https://www.notes-service.example/notes-api//common/category/"+common_id+"/notelist.xml?skey="+skey+"&gzip=true&cnid="+cnid+"&ps="+ps;
				Utils.showMsg(urlString);
				try {
					HttpClient http = new HttpClient();
					response = http.get(urlString);
				} catch (HttpException e) {
					// A logged HttpException leaves null as the return value.
					e.printStackTrace();
				}
				return response;
			}

}
