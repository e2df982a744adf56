/*
 * Loads a page of activities from the web service and builds an ActivitiesDTO from the first
 * activityDTO element. get_activity assembles one of four GET URLs from the filters and returns
 * the raw Response, or null on failure. The private getActivity reads the body as gzip data,
 * unpacks it and parses it as XML. When the element is missing and the key has expired, or an
 * IOException occurs, it resets the key and calls itself once with retried set. The last Response
 * is kept in a field shared by calls on the same object.
 */
package com.calrino.network.api.impl;

import com.calrino.data.ActivitiesDTO;
import com.calrino.data.ApiResult;
import com.calrino.network.CheckSkey;
import com.calrino.network.HttpClient;
import com.calrino.network.HttpException;
import com.calrino.network.Response;
import com.calrino.network.ResponseException;
import com.calrino.network.api.IGetActivity;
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

public class GetActivity implements IGetActivity {
	/**
	 * Holds the Response of the most recent getActivity request on this object; get_activity
	 * declares a local of the same name and leaves this field alone.
	 */
	Response response = null;

	public Response get_activity(String skey, String cid, String pid,
			String ps, String gzip, String select, String order, String desc,
			String word) throws HttpException {
		Response response = null;
		String url;
		// select must not be null. The value "all" omits the select parameter, and a null or empty
		// word omits the word parameter. For example, select "all" with word "" sends neither,
		// while select "mine" with word "x" sends both.
		if (select.equals("all")) {
			if (word == null || word.equals("")) {
				url = "https://api.social-notes.example/service-api/"
						+ "/activity/list.xml?skey=" + skey + "&cid=" + cid
						+ "&pid=" + pid + "&ps=" + ps + "&gzip=" + gzip
						+ "&order=" + order + "&desc=" + desc+"&valid=true";
			}else {
				url = "https://api.social-notes.example/service-api/"
				+ "/activity/list.xml?skey=" + skey + "&cid=" + cid
				+ "&pid=" + pid + "&ps=" + ps + "&gzip=" + gzip
				+ "&order=" + order + "&desc=" + desc+"&word="+word+"&valid=true";
			}
		}else {
			if (word == null || word.equals("")) {
				url = "https://api.social-notes.example/service-api/"
						+ "/activity/list.xml?skey=" + skey + "&cid="
						+ cid + "&pid=" + pid + "&ps=" + ps + "&gzip=" + gzip
						+ "&select="+select+"&order=" + order + "&desc=" + desc+"&valid=true";
			}else {
				url = "https://api.social-notes.example/service-api/"
				+ "/activity/list.xml?skey=" + skey + "&cid="
				+ cid + "&pid=" + pid + "&ps=" + ps + "&gzip=" + gzip
				+ "&select="+select+"&order=" + order + "&desc=" + desc+"&word="+word+"&valid=true";
			}
		}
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
	public ActivitiesDTO getActivity(String skey, String cid, String pid,
			String ps, String gzip, String select, String order, String desc,
			String word) {
		// Public entry point; it starts with retried false, so at most one extra request is made.
		return getActivity(skey, cid, pid, ps, gzip, select, order, desc, word, false);
	}

	private ActivitiesDTO getActivity(String skey, String cid, String pid,
			String ps, String gzip, String select, String order, String desc,
			String word, boolean retried) {
		try {
			response = get_activity(skey, cid, pid, ps, gzip, select, order,
					desc, word);
			if (response == null) {
				return null;
			}
			// The whole body is copied one byte at a time into memory before GzipUtil.ungzip turns
			// it into the XML string.
			InputStream is = response.asStream();
			ByteArrayOutputStream bytestream = new ByteArrayOutputStream();
			int ch;
			while ((ch = is.read()) != -1) {
				bytestream.write(ch);
			}
			byte[] gzipped = bytestream.toByteArray();
			String read = GzipUtil.ungzip(gzipped);
			StringReader sr = new StringReader(read);
			InputSource inputSource = new InputSource(sr);
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			// Keep external entities out of the parsed response where the parser supports it
			try {
				dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
				dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			} catch (ParserConfigurationException ignored) {
			}
			DocumentBuilder builder = dbf.newDocumentBuilder();
			Document doc = builder.parse(inputSource);
			ActivitiesDTO dto = ActivitiesDTO.create((Element)doc.getElementsByTagName("activityDTO").item(0));
			if (dto == null) {
				ApiResult apiResult = CheckSkey.getApiResult(doc);
				if (CheckSkey.isSkeyOff(apiResult) && !retried) {
					// Retried once, like a read failure; a key still reported expired then gets null.
					CheckSkey.reSetSkey();
					return getActivity(Setting.SKEY, Setting.COMMUNITY_ID, pid, ps, gzip, select, order, desc, word, true);
				}else {
					dto = null;
				}
			}
			return dto;
		} catch (IOException e) {
			// An IOException while reading or parsing gets one key reset and one retry using
			// Setting.SKEY and Setting.COMMUNITY_ID in place of the caller's skey and cid. On the
			// retried call it is printed and null is returned.
			if (!retried) {
				CheckSkey.reSetSkey();
				return getActivity(Setting.SKEY, Setting.COMMUNITY_ID, pid, ps, gzip, select, order, desc, word, true);
			}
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
