/*
 * Fetches the members of a group as a gzip-compressed XML reply and turns its first list element
 * into an ArrayList of User. The public queryGroupMember enters the private overload with retried
 * false. That overload calls queryGroupMember_List for the GET, reads and unzips the body, parses
 * it, and on a null list checks whether the skey is off. Only that skey check leads to a second
 * request, made once with Setting.SKEY instead of the caller's skey; every other failure is
 * printed and ends in null.
 */
package com.calrino.network.api.impl;

import com.calrino.data.ApiResult;
import com.calrino.model.User;
import com.calrino.network.CheckSkey;
import com.calrino.network.HttpClient;
import com.calrino.network.HttpException;
import com.calrino.network.Response;
import com.calrino.network.ResponseException;
import com.calrino.network.api.IQueryGroupMember;
import com.calrino.utils.GzipUtil;
import com.calrino.utils.Setting;
import com.calrino.utils.Utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class QueryGroupMember implements IQueryGroupMember {

	public Response queryGroupMember_List(String group_id, String scope, String ut, String gzip, String skey)
			throws HttpException {
		Response response = null;
		// group_id is sent twice, in the path and as the groupId parameter, and gzip=true is
		// always appended, which is why the body is always passed through GzipUtil.ungzip below.
		String url = "https://www.notes-service.example/service-api/" + "/" + "group" + "/" + group_id + "/"
				+ "member.xml" + "?skey=" + skey + "&groupId=" + group_id + "&scope=" + scope + "&ut=" + ut
				+ "&gzip=true";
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
	public ArrayList<User> queryGroupMember(String group_id, String scope, String ut, String gzip, String skey) {
		return queryGroupMember(group_id, scope, ut, gzip, skey, false);
	}

	private ArrayList<User> queryGroupMember(String group_id, String scope, String ut, String gzip, String skey,
			boolean retried) {
		try {
			// A null response from queryGroupMember_List yields a null result.
			Response response = queryGroupMember_List(group_id, scope, ut, gzip, skey);
			if (null == response) {
				return null;
			}
			InputStream is = response.asStream();
			ByteArrayOutputStream bytestream = new ByteArrayOutputStream();
			int ch;
			// Reads the body byte by byte into memory until read returns -1, before unzipping it
			// as a whole.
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
			// The first list element, or null when the reply has none, goes to
			// User.createUserList; a null list is taken as a possible error reply and checked as
			// an ApiResult.
			ArrayList<User> list = User.createUserList((Element) doc.getElementsByTagName("list").item(0));
			if (null == list) {
				ApiResult result = CheckSkey.getApiResult(doc);
				if (CheckSkey.isSkeyOff(result) && !retried) {
					CheckSkey.reSetSkey();
					// The retry uses the refreshed Setting.SKEY instead of the caller's skey;
					// it is made once, and a second expired reply gives null.
					return queryGroupMember(group_id, scope, ut, gzip, Setting.SKEY, true);
				}
				// A null list whose skey is not off, or is still off on the retry, is returned as
				// null.
				list = null;
			}
			return list;
		} catch (ResponseException e) {
			e.printStackTrace();
		} catch (HttpException e) {
			e.printStackTrace();
		} catch (IOException e) {
			// An IOException triggers a skey reset and a null result.
			CheckSkey.reSetSkey();
			e.printStackTrace();
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		}
		return null;
	}
}
