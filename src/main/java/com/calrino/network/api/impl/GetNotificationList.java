/*
 * Fetches a page of notifications as gzipped XML and builds a RsyncMessageDTO from the first
 * rsyncMessageDTO element. The public method enters a private recursive variant with retried set
 * to false. That variant requests through get_NotificationList, keeps each Response in an instance
 * field, buffers and ungzips the body and parses it with DOM. An expired skey on a null result and
 * an IOException each trigger CheckSkey.reSetSkey and one repeat with Setting.SKEY; other failures
 * are logged and return null.
 */
package com.calrino.network.api.impl;

import android.util.Log;

import com.calrino.data.ApiResult;
import com.calrino.data.RsyncMessageDTO;
import com.calrino.network.CheckSkey;
import com.calrino.network.HttpClient;
import com.calrino.network.HttpException;
import com.calrino.network.Response;
import com.calrino.network.ResponseException;
import com.calrino.network.api.IGetNotificationList;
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

public class GetNotificationList implements IGetNotificationList {

	/**
	 * Shared across calls on this instance; each request, the nested retry included, replaces it.
	 */
	Response response = null;
	@Override
	public RsyncMessageDTO getNotificationList(String pagesize, String skey, String zip, String mid, String desc) {
		return getNotificationList(pagesize, skey, zip, mid, desc, false);
	}

	private RsyncMessageDTO getNotificationList(String pagesize, String skey, String zip, String mid, String desc,
			boolean retried) {
		try {
			response = get_NotificationList(pagesize, skey,zip,mid,desc);
			// get_NotificationList returns null after a logged HttpException, so the call ends
			// here with no retry.
			if (response == null) {
				return null;
			}
			InputStream is = response.asStream();
			ByteArrayOutputStream bytestream = new ByteArrayOutputStream();
			int ch;
			while ((ch = is.read()) != -1) {
				bytestream.write(ch);
			}
			// The Log.i calls tagged info mark progress, one after the body is read and one after
			// it is ungzipped.
			Log.i("info", "33");
			byte gzipped[] = bytestream.toByteArray();
			String docStr = GzipUtil.ungzip(gzipped);
			Log.i("info", "44");
			StringReader sr = new StringReader(docStr);
			InputSource inputSource = new InputSource(sr);
			final DocumentBuilder builder = DocumentBuilderFactory
					.newInstance().newDocumentBuilder();
			final Document doc = builder.parse(inputSource);
			Element rsyncMessageDTOTemp = (Element) doc.getElementsByTagName(
					"rsyncMessageDTO").item(0);
			RsyncMessageDTO rsyncMessageDTO = RsyncMessageDTO.create(rsyncMessageDTOTemp);
			if (rsyncMessageDTO == null) {
				ApiResult acApiResult = CheckSkey.getApiResult(doc);
				// Only the first pass may retry; the nested call passes true, so a second expired
				// key returns the null DTO.
				if (CheckSkey.isSkeyOff(acApiResult) && !retried) {
					CheckSkey.reSetSkey();
					// Retried once, like a read failure.
					return getNotificationList(pagesize, Setting.SKEY,
							zip,  mid,  desc, true);
				}
			}
			return rsyncMessageDTO;
		
		} catch (IOException e) {
			// An IOException is treated as a key problem and retried once; a second failure
			// during that retry returns null.
			if (retried) {
				e.printStackTrace();
				return null;
			}
			// reSetSkey runs first so that Setting.SKEY, read on the next line, carries the
			// refreshed key.
			CheckSkey.reSetSkey();
			return getNotificationList(pagesize, Setting.SKEY,
					zip, mid,  desc, true);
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

	
	
	public Response get_NotificationList(String pagesize, String skey, String zip,String mid, String desc)throws HttpException {
				Response response = null;
				// The query is skey, ps taken from pagesize, gzip=true, mid, desc; the zip
				// argument is not used, and a pagesize of 20 gives &ps=20.
				String urlString = "https://www.notes-service.example/notes-api//notification/list.xml?skey="+skey+"&ps="+pagesize+"&gzip=true"+"&mid="+mid+"&desc="+desc;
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
