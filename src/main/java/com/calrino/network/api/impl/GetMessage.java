/*
 * Fetches a page of messages, positioned by mid, desc and top, and builds an RsyncMessageDTO from
 * the gzipped XML reply. get_Message issues the GET. The private getMessage reads and ungzips the
 * body, parses it with external entities disabled, and takes the first rsyncMessageDTO element. An
 * expired-skey reply or an IOException triggers one retry with the refreshed Setting.SKEY; the
 * retried flag prevents more. The response field is instance state replaced by each call.
 */
package com.calrino.network.api.impl;

import com.calrino.data.ApiResult;
import com.calrino.data.RsyncMessageDTO;
import com.calrino.network.CheckSkey;
import com.calrino.network.HttpClient;
import com.calrino.network.HttpException;
import com.calrino.network.Response;
import com.calrino.network.ResponseException;
import com.calrino.network.api.IGetMessage;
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
 * 获取消息实现类
 */
public class GetMessage implements IGetMessage {
	/**
	 * Last response read by getMessage.
	 */
	Response response = null;

	public Response get_Message(String pagesize, String skey, String zip,
			String mid, String desc, String top) throws HttpException {
		Response response = null;
		// pagesize is sent as ps, and gzip=true is fixed in the URL; all values are concatenated
		// unencoded.
		String url = "https://www.sample-host.example/iknowing-api//message/list.xml?skey="
				+ skey + "&ps=" + pagesize + "&gzip=true"+"&mid="+mid+"&desc="+desc+"&top="+top;
		Utils.showMsg(url);
		try {
			//获取一个http响应
			HttpClient http = new HttpClient();
			response = http.get(url);
		} catch (HttpException e) {
			e.printStackTrace();
		}
		return response;
	}

	@Override
	public RsyncMessageDTO getMessage(String pagesize, String skey, String zip,
			String mid,String desc,String top) {
		// Starts with retried false, allowing one retry.
		return getMessage(pagesize, skey, zip, mid, desc, top, false);
	}

	private RsyncMessageDTO getMessage(String pagesize, String skey, String zip,
			String mid,String desc,String top, boolean retried) {
		try {
			response = get_Message(pagesize, skey, zip,mid,desc,top);
			// A failed GET yields a null response, which returns null before any reading.
			if (response == null) {
				return null;
			}
			// response获得内容流,转成字节
			InputStream is = response.asStream();
			// 获得的输出流,从输入流InputStream中获得 
			ByteArrayOutputStream bytestream = new ByteArrayOutputStream();
			int ch;
			while ((ch = is.read()) != -1) {
				bytestream.write(ch);
			}
			// 字节数组解压为String字符串
			byte gzipped[] = bytestream.toByteArray();
			// Decompression needs the full byte array, hence the copy loop above.
			String docStr = GzipUtil.ungzip(gzipped);
			StringReader sr = null;
			sr = new StringReader(docStr);
			InputSource inputSource = new InputSource(sr);
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			disableExternalEntities(dbf);
			DocumentBuilder builder = dbf.newDocumentBuilder();
			Document doc = builder.parse(inputSource);

			// Only the first rsyncMessageDTO element is read; null marks an error reply.
			RsyncMessageDTO dto = RsyncMessageDTO.create((Element) doc
					.getElementsByTagName("rsyncMessageDTO").item(0));
			if (dto == null) {
				ApiResult apiResult = CheckSkey.getApiResult(doc);

				// skey失效时重置后重试
				if (CheckSkey.isSkeyOff(apiResult) && !retried) {
					CheckSkey.reSetSkey();
					// Retried once with the refreshed skey, like a read failure.
					return getMessage(pagesize, Setting.SKEY, zip,
							mid,desc, top, true);
				}
				// Non-skey errors, or an expired skey after the retry, end in null.
				return null;
			} else {
				return dto;
			}

		}catch (IOException e) {
			// On the retry, an IOException is printed and ends in null.
			if (retried) {
				e.printStackTrace();
				return null;
			}
			CheckSkey.reSetSkey();
			// Every argument except skey is kept unchanged on this retry.
			return getMessage(pagesize, Setting.SKEY, zip, mid,
					desc, top, true);
		}catch (ResponseException e) {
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
	 * Disables external entities and external DTD loading, ignoring any feature the parser does
	 * not support.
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
