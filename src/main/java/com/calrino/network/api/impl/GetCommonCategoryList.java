/*
 * Fetches the shared category list as a CommonCategoryListInfo. get_CommonCategoryList sends the
 * skey in a GET. The private getCommonCategoryListInfo buffers and gunzips the body, parses the
 * XML and builds the result from the first commonCategoryInfo element. When that gives null and
 * the API result says the key is off, CheckSkey.reSetSkey runs and the request is repeated once
 * with Setting.SKEY. Any exception is logged and the method returns null.
 */
package com.calrino.network.api.impl;

import com.calrino.data.ApiResult;
import com.calrino.data.CommonCategoryListInfo;
import com.calrino.network.CheckSkey;
import com.calrino.network.HttpClient;
import com.calrino.network.HttpException;
import com.calrino.network.Response;
import com.calrino.network.ResponseException;
import com.calrino.network.api.IGetCommonCategoryList;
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

public class GetCommonCategoryList implements IGetCommonCategoryList {

	Response response = null;

	/**
	 * Issues one GET per call; an HttpException is logged and rethrown, so the caller's catch
	 * returns null.
	 */
	public Response get_CommonCategoryList(String skey) throws HttpException {
		Response response = null;
		String url = "https://www.tribe-server.example/iknowing-api//common/category/list.xml?skey=" + skey + "&gzip=true";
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
	public CommonCategoryListInfo getCommonCategoryListInfo(String skey) {
		return getCommonCategoryListInfo(skey, false);
	}

	private CommonCategoryListInfo getCommonCategoryListInfo(String skey, boolean retried) {
		try {
			response = get_CommonCategoryList(skey);
			InputStream is = response.asStream();
			ByteArrayOutputStream bytestream = new ByteArrayOutputStream();
			int ch;
			// The loop drains the stream to -1, holding the compressed body in memory before
			// ungzip.
			while ((ch = is.read()) != -1) {
				bytestream.write(ch);
			}
			String docStr = GzipUtil.ungzip(bytestream.toByteArray());

			StringReader sr = new StringReader(docStr);
			InputSource inputSource = new InputSource(sr);
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			DocumentBuilder builder = factory.newDocumentBuilder();
			Document doc = builder.parse(inputSource);
			// The element looked up is commonCategoryInfo, not the class name; with no such
			// element, item(0) is null and a null result goes to the key check.
			CommonCategoryListInfo info = CommonCategoryListInfo
					.create((Element) doc.getElementsByTagName("commonCategoryInfo").item(0));

			if (info == null) {
				ApiResult apiResult = CheckSkey.getApiResult(doc);
				// A second off key, seen with retried true, is not retried again; control reaches
				// return info with null.
				if (CheckSkey.isSkeyOff(apiResult) && !retried) {
					CheckSkey.reSetSkey();
					return getCommonCategoryListInfo(Setting.SKEY, true);
				}
			}
			return info;
		}catch (ResponseException e) {
			e.printStackTrace();
		}catch (HttpException e) {
			e.printStackTrace();
		}catch (IOException e){
			// Resets the key after a read failure without retrying, and the caller gets null.
			CheckSkey.reSetSkey();
			e.printStackTrace();
		}catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		}
		return null;
	}
}
