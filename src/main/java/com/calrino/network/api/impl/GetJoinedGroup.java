/*
 * Fetches a page of the groups the user has joined, filtered by cid and pid, and builds a GroupDTO
 * from the gzipped XML reply. get_JoinedList issues the GET. The private getJoinedGroup reads,
 * ungzips and parses the body, then takes the first groupDTO element. An expired skey or an
 * IOException leads to one retry after CheckSkey resets the skey; the retried flag stops a second.
 * The response field is shared instance state that every call replaces.
 */
package com.calrino.network.api.impl;

import com.calrino.data.ApiResult;
import com.calrino.data.GroupDTO;
import com.calrino.network.CheckSkey;
import com.calrino.network.HttpClient;
import com.calrino.network.HttpException;
import com.calrino.network.Response;
import com.calrino.network.ResponseException;
import com.calrino.network.api.IGetJoinedGroup;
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
 * 获取已加入群组实现类
 */
public class GetJoinedGroup implements IGetJoinedGroup {
	/**
	 * Last response read by getJoinedGroup.
	 */
	Response response = null;

	public Response get_JoinedList(String skey, String cid, String pid,
			String ps, String gzip) throws HttpException {
		Response response = null;
		// Values go into the query unencoded; gzip=true is fixed in the URL.
		String url = "https://www.sample-host.example/iknowing-api//group/joined.xml?skey=" + skey
				+ "&cid=" + cid + "&pid=" + pid + "&ps=" + ps + "&gzip=true";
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
	public GroupDTO getJoinedGroup(String skey, String cid, String pid,
			String ps, String gzip) {
		// retried starts false, so one retry is possible.
		return getJoinedGroup(skey, cid, pid, ps, gzip, false);
	}

	private GroupDTO getJoinedGroup(String skey, String cid, String pid,
			String ps, String gzip, boolean retried) {
		try {
			// A null response from a failed GET yields a null result.
			response = get_JoinedList(skey, cid, pid, ps, gzip);
			if (response == null) {
				return null;
			}
			// The body is copied fully into memory before it is decompressed.
			InputStream is = response.asStream();
			ByteArrayOutputStream bytestream = new ByteArrayOutputStream();
			int ch;
			while ((ch = is.read()) != -1) {
				bytestream.write(ch);
			}

			// 解压返回的gzip内容
			byte gzipped[] = bytestream.toByteArray();
			String docStr = GzipUtil.ungzip(gzipped);

			StringReader sr = null;
			sr = new StringReader(docStr);
			InputSource inputSource = new InputSource(sr);
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			// Disabled before the builder is created so that the builder honours the settings.
			disableExternalEntities(dbf);
			DocumentBuilder builder = dbf.newDocumentBuilder();
			Document doc = builder.parse(inputSource);

			// Only the first groupDTO element is used; null means the reply carried an error
			// result instead.
			GroupDTO dto = GroupDTO.create((Element) doc
					.getElementsByTagName("groupDTO").item(0));
			if (dto == null) {
				ApiResult apiResult = CheckSkey.getApiResult(doc);

				// skey失效时重置后重试
				if (CheckSkey.isSkeyOff(apiResult) && !retried) {
					CheckSkey.reSetSkey();
					// Keeps the caller's cid on an expired skey, while the IOException path
					// switches to COMMUNITY_ID. Retried once, like a read failure.
					return getJoinedGroup(Setting.SKEY, cid, pid, ps, gzip, true);
				}
				// Other error results, or an expired skey on the retry, give null.
				return null;
			} else {
				return dto;
			}

		} catch (ResponseException e) {
			e.printStackTrace();
		} catch (HttpException e) {
			e.printStackTrace();
		} catch (IOException e) {
			// A second IOException is printed and ends in null.
			if (retried) {
				e.printStackTrace();
				return null;
			}
			CheckSkey.reSetSkey();
			// Retrying on IOException resets the skey and community id and is attempted once.
			return getJoinedGroup(Setting.SKEY, Setting.COMMUNITY_ID, pid, ps,
					gzip, true);
		} catch (ParserConfigurationException e) {
			// Parser failures are printed and fall through to null without a retry.
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Turns off external entities and external DTD loading; a feature the parser rejects is
	 * skipped.
	 */
	private static void disableExternalEntities(DocumentBuilderFactory dbf) {
		String[] features = {
				"http://xml.org/sax/features/external-general-entities",
				"http://xml.org/sax/features/external-parameter-entities",
				"http://apache.org/xml/features/nonvalidating/load-external-dtd" };
		for (String feature : features) {
			try {
				dbf.setFeature(feature, false);
			} catch (ParserConfigurationException e) {
				// 解析器不支持该特性
			}
		}
	}
}
