/*
 * Loads the details of one group, identified by gid, and builds a Group from the gzipped XML
 * reply. get_Group issues the GET. The private getGroup reads and ungzips the body, parses it with
 * external entities disabled, and takes the first aPIGroup element. The mayRetry flag starts true
 * and is passed as false on the single retry. A retry happens after an expired-skey reply or an
 * IOException, each time with the refreshed Setting.SKEY. The response field is overwritten by
 * every call.
 */
package com.calrino.network.api.impl;

import com.calrino.data.ApiResult;
import com.calrino.model.Group;
import com.calrino.network.CheckSkey;
import com.calrino.network.HttpClient;
import com.calrino.network.HttpException;
import com.calrino.network.Response;
import com.calrino.network.ResponseException;
import com.calrino.network.api.IGetGroup;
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
 * 获取群组信息实现类
 */
public class GetGroup implements IGetGroup {

	/**
	 * Last response read by getGroup; get_Group keeps its own local copy.
	 */
	Response response = null;

	public Response get_Group(String gid, String skey, String gzip)
			throws HttpException {
		Response response = null;
		// gid goes into the path, and skey goes unencoded into the query; for example, gid=42
		// requests /group/42/show.xml.
		String url = "https://www.sample-host.example/iknowing-api//group/" + gid + "/show.xml?skey=" + skey
				+ "&gzip=true";
		Utils.showMsg(url);
		// A failed GET is printed and yields null instead of throwing.
		try {
			HttpClient http = new HttpClient();
			response = http.get(url);
		} catch (HttpException e) {
			e.printStackTrace();
		}
		return response;

	}

	@Override
	public Group getGroup(String gid, String skey, String gzip) {
		// mayRetry true allows exactly one retry on this call chain.
		return getGroup(gid, skey, gzip, true);
	}

	private Group getGroup(String gid, String skey, String gzip, boolean mayRetry) {
		try {
			response = get_Group(gid, skey, gzip);
			InputStream is = response.asStream();
			ByteArrayOutputStream bytestream = new ByteArrayOutputStream();
			int ch;
			while ((ch = is.read()) != -1) {
				bytestream.write(ch);
			}

			// 解压返回的gzip内容
			byte gzipped[] = bytestream.toByteArray();
			// The body is expected to be gzip-compressed, since the URL requests gzip=true.
			String docStr = GzipUtil.ungzip(gzipped);

			StringReader sr = null;
			sr = new StringReader(docStr);
			InputSource inputSource = new InputSource(sr);
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			disableExternalEntities(dbf);
			DocumentBuilder builder = dbf.newDocumentBuilder();
			Document doc = builder.parse(inputSource);

			// Only the first aPIGroup element is read; a null Group is treated as an error reply.
			Group group = Group.create((Element) doc
					.getElementsByTagName("aPIGroup").item(0));
			if(group==null){
				ApiResult apiResult = CheckSkey.getApiResult(doc);
				
				// skey失效时重置后重试
				if (CheckSkey.isSkeyOff(apiResult) && mayRetry) {
					CheckSkey.reSetSkey();
					// Retried once, like a read failure; a second expired-skey reply returns null.
					return getGroup(gid,Setting.SKEY,gzip,false);
				}else{
					// Non-skey errors, and a second expired skey, return null.
					return null;
				}
			}else{
				return group;
			}
			
		} catch (ResponseException e) {
			// HTTP and response failures are printed and fall through to null without a retry.
			e.printStackTrace();
		} catch (HttpException e) {
			e.printStackTrace();
		}  catch (IOException e) {
			// Any read or decompression IOException also resets the skey and retries once.
			if (mayRetry) {
				CheckSkey.reSetSkey();
				return getGroup(gid,Setting.SKEY,gzip,false);
			}
			// On the retry, an IOException is printed and ends in null.
			e.printStackTrace();
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		}

		return null;
	}

	/**
	 * Disables external entities and external DTD loading; unsupported features are skipped so the
	 * others are still applied.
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
