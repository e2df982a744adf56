/*
 * Fetches one page of feed entries from the remote API as gzipped XML and turns it into a FeedDTO.
 * getFeedRes builds the query URL and issues the GET. The private getFeed reads the whole body
 * into bytes, ungzips it, parses it with external entities switched off, and builds the DTO from
 * the first feedDTO element. If no DTO comes back and the reply reports an expired skey, or if
 * reading fails with an IOException, CheckSkey resets the skey and the call runs once more with
 * Setting.SKEY. The response field is instance state that every call overwrites, so concurrent
 * calls on one instance overwrite each other's value.
 */
package com.calrino.network.api.impl;

import com.calrino.data.ApiResult;
import com.calrino.data.FeedDTO;
import com.calrino.network.CheckSkey;
import com.calrino.network.HttpClient;
import com.calrino.network.HttpException;
import com.calrino.network.Response;
import com.calrino.network.ResponseException;
import com.calrino.network.api.IGetFeed;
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
 * 获取动态实现类
 */

public class GetFeed implements IGetFeed {
	/**
	 * Holds the last response fetched by getFeed; getFeedRes uses its own local variable instead.
	 */
	Response response = null;

	public Response getFeedRes(String fid, String ps, String skey, String cid,
			String gzip, String desc) throws HttpException {
		Response response = null;
		// Arguments are concatenated without encoding, so they must already be URL-safe; commps is
		// fixed at 10. For example, fid=5, ps=20 and cid=3 give ...&fid=5&ps=20&cid=3&gzip=...
		String url = "https://www.sample-host.example/iknowing-api/feed/list.xml?commps=10&skey=" + skey + "&fid=" + fid
		+ "&ps=" + ps + "&cid=" + cid + "&gzip=" + gzip+"&desc="+desc;
		Utils.showMsg(url);
		// An HttpException from the client is printed and swallowed here, so callers get a null
		// response rather than the exception despite the throws clause.
		try {
			HttpClient http = new HttpClient();

			response = http.get(url);
		} catch (HttpException e) {
			e.printStackTrace();
		}
		return response;

	}

	@Override
	public FeedDTO getFeed(String fid, String ps, String skey, String cid,
			String gzip, String desc) {
		// Starts with retried false, so at most one retry follows.
		return getFeed(fid, ps, skey, cid, gzip, desc, false);
	}

	/** retried is true on the single retry after an expired skey or a read failure. */
	private FeedDTO getFeed(String fid, String ps, String skey, String cid,
			String gzip, String desc, boolean retried) {
		try {
			Utils.showMsg("skey-->" + skey);
			response = getFeedRes(fid, ps, skey, cid, gzip, desc);
			// response的内容转为输入流
			InputStream is = response.asStream();
			// 输出流对象，内容是从输入流is读取的
			ByteArrayOutputStream bytestream = new ByteArrayOutputStream();
			// Copies the body into memory one byte at a time, because GzipUtil.ungzip needs the
			// whole byte array.
			int ch;
			while ((ch = is.read()) != -1) {
				bytestream.write(ch);
			}

			// byte数组解压为String
			byte gzipped[] = bytestream.toByteArray();
			String docStr = GzipUtil.ungzip(gzipped);

			StringReader sr = new StringReader(docStr);
			InputSource inputSource = new InputSource(sr);
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			// Must run before newDocumentBuilder so that the builder picks up the disabled
			// features.
			disableExternalEntities(dbf);
			DocumentBuilder builder = dbf.newDocumentBuilder();
			Document doc = builder.parse(inputSource);
			// Only the first feedDTO element is used; a null result is treated as an error reply,
			// and the same document is then checked for an API result.
			FeedDTO dto = FeedDTO.create((Element) doc.getElementsByTagName(
					"feedDTO").item(0));
			if (dto == null) {
				ApiResult apiResult = CheckSkey.getApiResult(doc);

				// skey失效时重置后重试
				if (CheckSkey.isSkeyOff(apiResult) && !retried) {
					CheckSkey.reSetSkey();
					// Retries once with the refreshed Setting.SKEY; a server that still reports
					// an expired skey then gets null.
					return getFeed(fid, ps, Setting.SKEY, cid, gzip, desc, true);
				} else {
					// Any other error reply, or a second expired skey, ends in null.
					return null;
				}
			} else {
				return dto;
			}

		} catch (IOException e) {
			// On the second attempt an IOException is final.
			if (retried) {
				e.printStackTrace();
				return null;
			}
			// 读取失败时重置skey并重试
			CheckSkey.reSetSkey();
			// Unlike the expired-skey retry, this retry also replaces cid with
			// Setting.COMMUNITY_ID.
			return getFeed(fid, ps, Setting.SKEY, Setting.COMMUNITY_ID,
					gzip, desc, true);
		} catch (ResponseException e) {
			// These failures are printed and fall through to null without a retry.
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

	/**
	 * Turns off external general entities, external parameter entities and external DTD loading. A
	 * parser that lacks a feature throws ParserConfigurationException, which is ignored so the
	 * remaining features are still tried.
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
