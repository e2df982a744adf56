/*
 * Fetches the community's public groups as a GroupDTO. get_AllList issues a GET with
 * publicTag=true for the given skey and cid. The private getAllPublicGroup buffers the body,
 * gunzips it, parses the XML and builds the DTO from the first groupDTO element. A null DTO with
 * an API result that reports the key as off triggers CheckSkey.reSetSkey and one retry with
 * Setting.SKEY and Setting.COMMUNITY_ID, and the retried flag caps it at one. Failures are logged
 * and yield null.
 */
package com.calrino.network.api.impl;

import com.calrino.data.ApiResult;
import com.calrino.data.GroupDTO;
import com.calrino.network.CheckSkey;
import com.calrino.network.HttpClient;
import com.calrino.network.HttpException;
import com.calrino.network.Response;
import com.calrino.network.ResponseException;
import com.calrino.network.api.IGetAllPublicGroup;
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

public class GetAllPublicGroup implements IGetAllPublicGroup {

	Response response = null;

	/**
	 * Makes one GET per call; an HttpException is logged and rethrown to the caller's catch.
	 */
	public Response get_AllList(String skey, String cid) throws HttpException {
		Response response = null;
		String url = "https://www.tribe-server.example/iknowing-api//group/all.xml?skey=" + skey +
				"&publicTag=true&gzip=true&cid=" + cid;
		Utils.showMsg(url);
		try {
			HttpClient http = new HttpClient();
			response = http.get(url);
		} catch (HttpException e) {
			e.printStackTrace();
			throw e;
		}
		return response;
	}

	@Override
	public GroupDTO getAllPublicGroup(String skey, String cid) {
		return getAllPublicGroup(skey, cid, false);
	}

	private GroupDTO getAllPublicGroup(String skey, String cid, boolean retried) {
		
		try {
			response = get_AllList(skey, cid);
			InputStream is = response.asStream();
			ByteArrayOutputStream bytestream = new ByteArrayOutputStream();
			int ch;
			// Drains the stream byte by byte until -1, so the whole compressed body is in memory
			// before ungzip.
			while ((ch = is.read()) != -1) {
				bytestream.write(ch);
			}
			String docStr = GzipUtil.ungzip(bytestream.toByteArray());

			StringReader sr = new StringReader(docStr);
			InputSource inputSource = new InputSource(sr);
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			DocumentBuilder builder = factory.newDocumentBuilder();
			Document doc = builder.parse(inputSource);
			// A missing groupDTO element gives item(0) of null, and a null DTO falls through to
			// the key check.
			GroupDTO dto = GroupDTO.create((Element) doc
					.getElementsByTagName("groupDTO").item(0));

			if (dto == null) {
				ApiResult apiResult = CheckSkey.getApiResult(doc);
				// When the key is off on the retry, or the null has another cause, control reaches
				// return dto and the caller gets null.
				if (CheckSkey.isSkeyOff(apiResult) && !retried) {
					CheckSkey.reSetSkey();
					// The single retry uses the refreshed Setting.SKEY and Setting.COMMUNITY_ID,
					// not the caller's cid.
					return getAllPublicGroup(Setting.SKEY, Setting.COMMUNITY_ID, true);
				}
			}
			return dto;
		}catch (ResponseException e) {
			e.printStackTrace();
		}catch (HttpException e) {
			e.printStackTrace();
		}catch (IOException e){
			e.printStackTrace();
			// A read failure resets the key for later calls without retrying this one, and the
			// method then returns null.
			CheckSkey.reSetSkey();
		}catch (SAXException e) {
			e.printStackTrace();
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		}
		return null;
	}
}
