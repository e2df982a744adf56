/*
 * Fetches a user by id from user/<id>/show.xml as a gzip-compressed XML reply and parses the
 * userInfo element into a UserInfo. The public queryUser starts the private overload with retried
 * false. That overload calls query_User for the GET, reads, unzips and parses the body, and if no
 * userInfo is present asks CheckSkey whether the skey is off. An off skey on the first pass causes
 * one reset and one recursive retry with Setting.SKEY; everything else ends in null.
 */
package com.calrino.network.api.impl;

import com.calrino.data.ApiResult;
import com.calrino.data.UserInfo;
import com.calrino.network.CheckSkey;
import com.calrino.network.HttpClient;
import com.calrino.network.HttpException;
import com.calrino.network.Response;
import com.calrino.network.ResponseException;
import com.calrino.network.api.IQueryUser;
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

public class QueryUser implements IQueryUser {

	public Response query_User(String user_id, String skey) throws HttpException {
		Response response = null;
		String url = "https://www.notes-service.example/service-api" + "/" + "user" + "/" + user_id + "/"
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
	public UserInfo queryUser(String user_id, String skey) {
		return queryUser(user_id, skey, false);
	}

	private UserInfo queryUser(String user_id, String skey, boolean retried) {
		try {
			// query_User catches HttpException itself and returns null, so a failed GET arrives
			// here as a null response.
			Response response = query_User(user_id, skey);
			if (null == response) {
				return null;
			}
			InputStream is = response.asStream();
			ByteArrayOutputStream bytestream = new ByteArrayOutputStream();
			int ch;
			// Buffers the whole body byte by byte until -1 before unzipping, since GzipUtil.ungzip
			// is given a byte array.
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
			// item(0) is null when the reply holds no userInfo element, for example an error
			// reply, and the ApiResult check below reads the same document.
			UserInfo userInfo = UserInfo.parseDataFromEle((Element) doc.getElementsByTagName("userInfo").item(0));
			if (null == userInfo) {
				ApiResult result = CheckSkey.getApiResult(doc);
				if (CheckSkey.isSkeyOff(result) && !retried) {
					CheckSkey.reSetSkey();
					// Retries once with the refreshed Setting.SKEY; a second expired reply gives
					// null.
					return queryUser(user_id, Setting.SKEY, true);
				}
				// Stays null when the skey is not off, or when this call was already the retry.
				userInfo = null;
			}
			return userInfo;
		} catch (IOException e) {
			// Read or unzip failures reset the skey and give null, so the next call uses the new
			// skey.
			e.printStackTrace();
			CheckSkey.reSetSkey();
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
