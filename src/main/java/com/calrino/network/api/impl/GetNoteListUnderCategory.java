/*
 * Fetches one page of notes under a category as gzipped XML and returns a SimpleNoteListInfo built
 * from the first simpleNoteListInfo element. The public method starts a private variant with
 * retried set to false. That variant requests through get_NoteListUnderCategory, buffers and
 * ungzips the body and parses it with DOM. When the result is null and CheckSkey reports the skey
 * off, it resets the key and repeats once with Setting.SKEY; other failures are logged and yield
 * null.
 */
package com.calrino.network.api.impl;

import com.calrino.data.ApiResult;
import com.calrino.data.SimpleNoteListInfo;
import com.calrino.network.CheckSkey;
import com.calrino.network.HttpClient;
import com.calrino.network.HttpException;
import com.calrino.network.Response;
import com.calrino.network.ResponseException;
import com.calrino.network.api.IGetNoteListUnderCategory;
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
 * 
 * 按分类查询
 *
 * 
 */
public class GetNoteListUnderCategory implements IGetNoteListUnderCategory {

	@Override
	public SimpleNoteListInfo getNoteListUnderCategory(String categoryId, String nid, String desc, 
			String ps,String skey) {
		return getNoteListUnderCategory(categoryId, nid, desc, ps, skey, false);
	}

	/**
	 * retried is false on the first pass and true on the nested pass, which limits the skey-off
	 * repeat to one extra request.
	 */
	private SimpleNoteListInfo getNoteListUnderCategory(String categoryId, String nid, String desc,
			String ps, String skey, boolean retried) {
		try {
			Response response = get_NoteListUnderCategory(categoryId, nid, desc, ps,skey);
			InputStream is = response.asStream();
			ByteArrayOutputStream bytestream = new ByteArrayOutputStream();
			int ch;
			// The body is read one byte at a time into memory, because GzipUtil.ungzip needs the
			// full byte array.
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
			Element simpleNoteListInfoTemp = (Element) doc.getElementsByTagName(
					"simpleNoteListInfo").item(0);
			SimpleNoteListInfo simpleNoteListInfo= SimpleNoteListInfo.create(simpleNoteListInfoTemp);
			if (simpleNoteListInfo == null) {
				// The ApiResult comes from the already parsed document, so no second request is
				// needed just to check the key.
				ApiResult acApiResult = CheckSkey.getApiResult(doc);
				if (CheckSkey.isSkeyOff(acApiResult) && !retried) {
					CheckSkey.reSetSkey();
					// The nested call gets retried true, so if its reply also reports the skey off
					// it returns null instead of recursing again.
					return getNoteListUnderCategory(categoryId, nid, desc, ps, Setting.SKEY, true);
				}
			}
			return simpleNoteListInfo;
		} catch (IOException e) {
			// An IOException resets the skey and the call returns null, so a later call uses
			// the new skey.
			CheckSkey.reSetSkey();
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
	
	   public Response get_NoteListUnderCategory(String categoryId, String nid,
			    String desc, String ps,String skey) throws HttpException {
			Response response = null;
			// Values go into the query as given, desc first; categoryId 3, nid 0 and ps 20 give
			// /category/3/notelist.xml?desc=...&nid=0&ps=20, followed by skey and gzip=true.
			String urlString = "https://www.notes-service.example/notes-api//category/" + categoryId
					+ "/notelist.xml?desc=" + desc + "&nid=" + nid + "&ps=" + ps
					+ "&skey="+skey +"&gzip=true";
			Utils.showMsg(urlString);
			System.out.println(urlString);
			try {
				HttpClient http = new HttpClient();
				response = http.get(urlString);
			} catch (HttpException e) {
				// A logged HttpException leaves response null, and that null is returned to the
				// caller.
				e.printStackTrace();
			}
			return response;
		}

}
