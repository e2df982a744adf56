/*
 * Fetches one page of comments for a note as a CommentDTO. get_CommetList builds the request from
 * the note id, maxCid, page size and skey. The private getCommentList reads the whole body,
 * gunzips it, parses the XML and builds the DTO from the first rsyncCommentDTO element. If no DTO
 * results and the API reports the key as off, the key is reset and the same page is requested once
 * more with Setting.SKEY. Every exception is logged and returns null.
 */
package com.calrino.network.api.impl;

import com.calrino.data.CommentDTO;
import com.calrino.network.CheckSkey;
import com.calrino.network.HttpClient;
import com.calrino.network.HttpException;
import com.calrino.network.Response;
import com.calrino.network.ResponseException;
import com.calrino.network.api.IGetCommentList;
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

public class GetCommetList implements IGetCommentList {

	Response response = null;

	/**
	 * maxCid and ps go straight into the query as strings; an HttpException is logged and
	 * rethrown.
	 */
	public Response get_CommetList(String nid, String maxCid, String ps, String skey, String gzip)
			throws HttpException {
		Response response = null;
		String url = "https://www.tribe-server.example/iknowing-api//note/" + nid
				+ "/comment.xml?skey=" + skey + "&maxCid="
				+ maxCid + "&ps=" + ps + "&gzip=true";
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
	public CommentDTO getCommentList(String nid, String maxCid, String ps, String skey, String gzip) {
		return getCommentList(nid, maxCid, ps, skey, gzip, false);
	}

	private CommentDTO getCommentList(String nid, String maxCid, String ps, String skey, String gzip,
			boolean retried) {
		try {
			response = get_CommetList(nid, maxCid, ps, skey, gzip);
			InputStream is = response.asStream();
			ByteArrayOutputStream bytestream = new ByteArrayOutputStream();
			int ch;
			// Copies the stream byte by byte until read returns -1, so ungzip gets the full
			// payload.
			while ((ch = is.read()) != -1) {
				bytestream.write(ch);
			}
			String docStr = GzipUtil.ungzip(bytestream.toByteArray());

			StringReader sr = new StringReader(docStr);
			InputSource inputSource = new InputSource(sr);
			DocumentBuilder builder = DocumentBuilderFactory.newInstance()
					.newDocumentBuilder();
			Document doc = builder.parse(inputSource);
			// The element looked up is rsyncCommentDTO; when it is absent, item(0) is null and a
			// null dto goes to the key check.
			CommentDTO dto = CommentDTO.create((Element) doc
					.getElementsByTagName("rsyncCommentDTO").item(0));
			if (dto == null) {
				// Both conditions must hold; a null dto with any other API result, or a second off
				// key on the retry, returns null.
				if (CheckSkey.isSkeyOff(CheckSkey.getApiResult(doc)) && !retried) {
					CheckSkey.reSetSkey();
					// nid, maxCid, ps and gzip carry over unchanged, only the skey is replaced by
					// the refreshed Setting.SKEY, and retried=true stops further recursion.
					return getCommentList(nid, maxCid, ps,
							Setting.SKEY, gzip, true);
				} else {
					return null;
				}
			} else {
				return dto;
			}
		}catch (IOException e) {
			// A read failure resets the key for later calls but does not retry this request.
			CheckSkey.reSetSkey();
			e.printStackTrace();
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
