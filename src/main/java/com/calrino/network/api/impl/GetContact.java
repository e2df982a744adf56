/*
 * Fetches a page of the user's contacts as a ContactDTO. get_contactList sends skey, cid, pid and
 * ps in a GET. The private getcontact buffers and gunzips the body, parses the XML with external
 * entities disabled where supported, and builds the DTO from the first contactDTO element. Both an
 * off key and a read failure reset the key and retry once with Setting.SKEY, and the retried flag
 * prevents a third attempt. Other errors are logged and yield null.
 */
package com.calrino.network.api.impl;

import com.calrino.data.ContactDTO;
import com.calrino.network.CheckSkey;
import com.calrino.network.HttpClient;
import com.calrino.network.HttpException;
import com.calrino.network.Response;
import com.calrino.network.ResponseException;
import com.calrino.network.api.IGetContact;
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

public class GetContact implements IGetContact {

	Response response = null;

	/**
	 * Builds the query from the arguments as given; an HttpException is logged and rethrown.
	 */
	public Response get_contactList(String skey, String cid, String pid, String ps)
			throws HttpException {
		Response response = null;
		String url = "https://www.tribe-server.example/iknowing-api//user/contact.xml?skey=" + skey +
				"&cid=" + cid + "&pid=" + pid + "&ps=" + ps + "&gzip=true";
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
	public ContactDTO getcontact(String skey, String cid, String pid, String ps) {
		return getcontact(skey, cid, pid, ps, false);
	}

	private ContactDTO getcontact(String skey, String cid, String pid, String ps, boolean retried) {

		try {
			response = get_contactList(skey, cid, pid, ps);
			InputStream is = response.asStream();
			ByteArrayOutputStream bytestream = new ByteArrayOutputStream();
			int ch;
			// Drains the body byte by byte to -1, so ungzip gets the complete payload.
			while ((ch = is.read()) != -1) {
				bytestream.write(ch);
			}
			String docStr = GzipUtil.ungzip(bytestream.toByteArray());
			StringReader sr = new StringReader(docStr);
			InputSource inputSource = new InputSource(sr);
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			// Keep external entities out of the parsed response where the parser supports it
			try {
				// A parser that rejects either feature throws ParserConfigurationException, which
				// is swallowed so parsing goes on with its defaults.
				factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
				factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			} catch (ParserConfigurationException ignored) {
			}
			DocumentBuilder builder = factory.newDocumentBuilder();
			Document doc = builder.parse(inputSource);
			// item(0) is null when no contactDTO element exists, and a null DTO leads to the key
			// check.
			ContactDTO dto = ContactDTO.create((Element) doc
					.getElementsByTagName("contactDTO").item(0));

			if (dto == null) {
				// Retried once, like a read failure.
				if (CheckSkey.isSkeyOff(CheckSkey.getApiResult(doc)) && !retried) {
					CheckSkey.reSetSkey();
					// Only the skey is replaced; cid, pid and ps carry over from this call.
					return getcontact(Setting.SKEY,
							cid, pid, ps, true);
				} else {
					return null;
				}
			} else {
				return dto;
			}
		}catch (IOException e) {
			// On the retry an IOException is final: it is logged and null is returned, which
			// bounds the method to two attempts.
			if (retried) {
				e.printStackTrace();
				return null;
			}
			CheckSkey.reSetSkey();
			// Unlike the other list calls, a first read failure resets the key and retries once
			// instead of returning null.
			return getcontact(Setting.SKEY,
					cid, pid, ps, true);
		}catch (ResponseException e) {
			e.printStackTrace();
		}catch (HttpException e) {
			e.printStackTrace();
		}catch (SAXException e) {
			e.printStackTrace();
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		}
		return null;
	}
}
