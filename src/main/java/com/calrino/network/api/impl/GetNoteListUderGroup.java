/*
 * Fetches one page of notes in a group as gzipped XML and builds a SimpleNoteDTO from its first
 * simpleNoteDTO element. The public method delegates to a private recursive variant with retried
 * set to false. That variant requests through get_NoteListUnderGroup, buffers and ungzips the body
 * and parses it with DOM. An expired skey and an IOException both lead to CheckSkey.reSetSkey and
 * one repeat with Setting.SKEY; other failures are printed and return null.
 */
package com.calrino.network.api.impl;

import com.calrino.data.ApiResult;
import com.calrino.data.SimpleNoteDTO;
import com.calrino.network.CheckSkey;
import com.calrino.network.HttpClient;
import com.calrino.network.HttpException;
import com.calrino.network.Response;
import com.calrino.network.ResponseException;
import com.calrino.network.api.IGetNoteListUnderGroup;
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

public class GetNoteListUderGroup implements IGetNoteListUnderGroup {

	/**
	 * Shared by every call on this instance: each request, the recursive retry included,
	 * overwrites it with the latest Response.
	 */
	Response response = null;

	@Override
	public SimpleNoteDTO getNoteListUnderGroup(String skey, String cid,
			String pid, String ps, String gid, String gzip) {
		return getNoteListUnderGroup(skey, cid, pid, ps, gid, gzip, false);
	}

	private SimpleNoteDTO getNoteListUnderGroup(String skey, String cid,
			String pid, String ps, String gid, String gzip, boolean retried) {
		try {
			response = get_NoteListUnderGroup(skey, cid, pid, ps, gid, gzip);
			InputStream is = response.asStream();
			ByteArrayOutputStream bytestream = new ByteArrayOutputStream();
			int ch;
			// The whole body is buffered byte by byte before GzipUtil.ungzip, which takes a
			// complete byte array.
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
			Element simpleNoteDTOTemp = (Element) doc.getElementsByTagName(
					"simpleNoteDTO").item(0);
			SimpleNoteDTO simpleNoteDTO = SimpleNoteDTO.create(simpleNoteDTOTemp);
			if (simpleNoteDTO == null) {
				ApiResult acApiResult = CheckSkey.getApiResult(doc);
				if (CheckSkey.isSkeyOff(acApiResult) && !retried) {
					// reSetSkey runs before Setting.SKEY is read, so the repeat uses the key it
					// leaves there.
					CheckSkey.reSetSkey();
					// Retried once, like a read failure.
					return getNoteListUnderGroup(Setting.SKEY, cid, pid, ps,
							gid, gzip, true);
				}
			}
			return simpleNoteDTO;
		} catch (IOException e) {
			// With retried true, a second IOException is only logged, and execution falls through
			// to the final return null.
			if (retried) {
				e.printStackTrace();
			} else {
				CheckSkey.reSetSkey();
				// On IOException the request is retried once with the caller's cid, like
				// the skey-off retry.
				return getNoteListUnderGroup(Setting.SKEY, cid,
						pid, ps, gid, gzip, true);
			}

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

	public Response get_NoteListUnderGroup(String skey, String cid, String pid,
			String ps, String gid, String gzip) throws HttpException {
		Response response = null;
		// The gzip argument is not put in the query; gzip=true is always sent, matching the ungzip
		// step in the caller. For gid 7 the path is /group/7/notelist.xml.
		String urlString = "https://www.notes-service.example/notes-api//group/" + gid
				+ "/notelist.xml?skey=" + skey + "&cid=" + cid + "&pid=" + pid
				+ "&ps=" + ps + "&gzip=true";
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
