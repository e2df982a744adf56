/*
 * Fetches a user's profile from user/<uid>/profile.xml as a gzip-compressed XML reply and builds a
 * FullUser from its fullUser element. The public queryUserInfo calls the private overload with
 * retried false; that overload calls Query_UserInfo for the GET, reads and unzips the body, parses
 * it, and on a missing fullUser consults CheckSkey. Every method here takes the skey before the
 * uid. Only a skey reported off on the first pass leads to a second request, made once with
 * Setting.SKEY.
 */
package com.calrino.network.api.impl;

import com.calrino.data.ApiResult;
import com.calrino.data.FullUser;
import com.calrino.network.CheckSkey;
import com.calrino.network.HttpClient;
import com.calrino.network.HttpException;
import com.calrino.network.Response;
import com.calrino.network.ResponseException;
import com.calrino.network.api.IQueryUserInfo;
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

public class QueryUserInfo implements IQueryUserInfo {

	public Response Query_UserInfo(String skey, String uid) throws HttpException {
		Response response = null;
		String url = "https://www.notes-service.example/service-api/" + "/" + "user" + "/" + uid + "/"
				+ "profile.xml" + "?" + "skey=" + skey + "&gzip=true";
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
	public FullUser queryUserInfo(String skey, String uid) {
		return queryUserInfo(skey, uid, false);
	}

	private FullUser queryUserInfo(String skey, String uid, boolean retried) {

		try {
			// A null response means the request failed; no user is returned.
			Response response = Query_UserInfo(skey, uid);
			if (null == response) {
				return null;
			}
			InputStream is = response.asStream();
			ByteArrayOutputStream bytestream = new ByteArrayOutputStream();
			int ch;
			// Reads the compressed body into memory one byte at a time until read returns -1.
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
				// A parser that rejects a feature only gets the error printed; parsing still runs,
				// and a failure on the first setFeature skips the second.
				e.printStackTrace();
			}
			DocumentBuilder builder = factory.newDocumentBuilder();
			Document doc = builder.parse(inputSource);

			// item(0) is null when the reply has no fullUser element; a null FullUser is then
			// treated as a possible error reply and checked as an ApiResult.
			FullUser fullUser = FullUser.create((Element) doc.getElementsByTagName("fullUser").item(0));
			if (null == fullUser) {
				ApiResult result = CheckSkey.getApiResult(doc);
				if (CheckSkey.isSkeyOff(result) && !retried) {
					CheckSkey.reSetSkey();
					// Retries once with Setting.SKEY; a second expired reply gives null.
					return queryUserInfo(Setting.SKEY, uid, true);
				}
				// A missing fullUser whose skey is not off, or is still off on the retry, ends as
				// null.
				fullUser = null;
			}
			return fullUser;
		} catch (IOException e) {
			// An IOException is logged and no user is returned.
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
}
