/*
 * Fetches new notifications as gzipped XML and builds an RsyncMessageRemindDTO from the first
 * rsyncMessageRemindDTO element. The int type chooses the mtype filter that get_NotificationList
 * appends to the URL. The private getNotificationList reads, ungzips and parses the body. An
 * expired-skey reply or an IOException resets the skey through CheckSkey and retries once with
 * Setting.SKEY, with the retried flag stopping any further attempt. The response field is shared
 * instance state that every call overwrites.
 */
package com.calrino.network.api.impl;

import android.util.Log;

import com.calrino.data.ApiResult;
import com.calrino.data.RsyncMessageRemindDTO;
import com.calrino.network.CheckSkey;
import com.calrino.network.HttpClient;
import com.calrino.network.HttpException;
import com.calrino.network.Response;
import com.calrino.network.ResponseException;
import com.calrino.network.api.IGetNewNotificationList;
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
 * 获取最新的通知内容实现类
 */

public class GetNewNotificationList implements IGetNewNotificationList {
	/**
	 * Last response read by getNotificationList.
	 */
	Response response = null;

	public Response get_NotificationList(String pagesize, String skey,
			String zip, String mid,String desc,int type) throws HttpException {
		Response response =null;
		String url = null;
		// 按通知类型拼接mtype参数，100表示不限类型
		switch(type) {
		// Cases 2, 6 and 9 differ only in the mtype value appended; for example, type 6 ends the
		// query with &desc=...&mtype=6.
		case 2:
			url = "https://www.sample-host.example/iknowing-api//notification-new/list.xml?skey="
			+ skey + "&ps=" + pagesize + "&gzip=true&mid="+mid+"&desc="+desc+"&mtype=2";
			break;
		case 6:
		url = "https://www.sample-host.example/iknowing-api//notification-new/list.xml?skey="
		+ skey + "&ps=" + pagesize + "&gzip=true&mid="+mid+"&desc="+desc+"&mtype=6";			
		break;
		case 9:
		url = "https://www.sample-host.example/iknowing-api//notification-new/list.xml?skey="
		+ skey + "&ps=" + pagesize + "&gzip=true&mid="+mid+"&desc="+desc+"&mtype=9";				
		break;
		// This is the last case, so no break is needed and the URL carries no mtype parameter.
		case 100:
		url = "https://www.sample-host.example/iknowing-api//notification-new/list.xml?skey="
		+ skey + "&ps=" + pagesize + "&gzip=true&mid="+mid+"&desc="+desc;				
			
		}
		
		Utils.showMsg(url);
		// A failed GET is printed and gives a null response.
		try {
			HttpClient http = new HttpClient();
			response = http.get(url);
		} catch (HttpException e) {
			e.printStackTrace();
		}
		return response;
	}

	@Override
	public RsyncMessageRemindDTO getNotificationList(String pagesize,
			String skey, String zip, String mid,String desc,int type) {
		// retried starts false, so one retry is possible.
		return getNotificationList(pagesize, skey, zip, mid, desc, type, false);
	}

	private RsyncMessageRemindDTO getNotificationList(String pagesize,
			String skey, String zip, String mid,String desc,int type, boolean retried) {
		try {
			response = get_NotificationList(pagesize, skey, zip, mid,desc,type);
			// A null response returns null before any reading.
			if (response == null) {
				return null;
			}
			InputStream is = response.asStream();
			ByteArrayOutputStream bytestream = new ByteArrayOutputStream();
			int ch;
			while ((ch = is.read()) != -1) {
				bytestream.write(ch);
			}
			// Log markers "33" and "44" trace progress past the read loop and past decompression.
			Log.i("info", "33");
			// 解压返回的gzip内容
			byte gzipped[] = bytestream.toByteArray();
			String docStr = GzipUtil.ungzip(gzipped);
			Log.i("info", "44");
			StringReader sr = null;
			sr = new StringReader(docStr);
			InputSource inputSource = new InputSource(sr);
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			DocumentBuilder builder = dbf.newDocumentBuilder();
			Document doc = builder.parse(inputSource);

			// Only the first rsyncMessageRemindDTO element is used; null marks an error reply.
			RsyncMessageRemindDTO dto = RsyncMessageRemindDTO.create((Element) doc
					.getElementsByTagName("rsyncMessageRemindDTO").item(0));
			if (dto == null) {
				ApiResult apiResult = CheckSkey.getApiResult(doc);

				// skey失效时重置后重试
				if (CheckSkey.isSkeyOff(apiResult) && !retried) {
					CheckSkey.reSetSkey();
					// Keeps the same type and paging on retry; retried once, like a read failure,
					// so a skey that keeps expiring gets null.
					return getNotificationList(pagesize, Setting.SKEY, zip,
							mid,desc,type, true);
				}
				// Other error results, or an expired skey after the retry, give null.
				return null;
			} else {
				return dto;
			}

		} catch (IOException e) {
			// A second IOException is printed and ends in null.
			if (retried) {
				e.printStackTrace();
				return null;
			}
			CheckSkey.reSetSkey();
			// IOException from reading or ungzip resets the skey and retries once.
			return getNotificationList(pagesize, Setting.SKEY, zip, mid,desc,
					type, true);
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

}
