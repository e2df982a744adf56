/*
 * Sets the push open flag for a token on the server and reports whether the server accepted it.
 * bindPush calls getResponse and parses the body text itself with a DOM builder, then reads the
 * aPIResult element into a Result. Code 0 with "Please login first!!!" makes it reset the key and
 * repeat the request once with Setting.SKEY. Only a final code of 1 yields true.
 */
package com.calrino.network.api.impl;

import com.calrino.data.Result;
import com.calrino.network.CheckSkey;
import com.calrino.network.HttpClient;
import com.calrino.network.HttpException;
import com.calrino.network.Response;
import com.calrino.network.ResponseException;
import com.calrino.network.api.IBindPush;
import com.calrino.utils.Setting;
import com.calrino.utils.Utils;

import java.io.IOException;
import java.io.StringReader;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class BindPush implements IBindPush {

	@Override
	public boolean bindPush(String skey, String token, String open) {

		try {
			Response res = getResponse(skey, token, open);
			// getResponse hides HTTP errors behind a null return, so this check is what turns a
			// failed first call into false.
			if (res == null) {
				return false;
			}
			String str = res.asString();
			
			// The text is wrapped in a StringReader and an InputSource so the standard
			// DocumentBuilder can parse it from memory.
			StringReader sr = new StringReader(str);
			InputSource is = new InputSource(sr);
			Document doc = DocumentBuilderFactory.newInstance()
					.newDocumentBuilder().parse(is);
			Element root = (Element) doc.getElementsByTagName("aPIResult")
					.item(0);
			Result result = Result.create(root);

			if (result.getCode() == 0
					&& result.getMsg().equals("Please login first!!!")) {
				CheckSkey.reSetSkey();
				// The whole parse chain is built again for the retried reply, replacing res, doc
				// and result.
				res = getResponse(Setting.SKEY, token,open);
				str = res.asString();
				sr = new StringReader(str);
				is = new InputSource(sr);
				doc = DocumentBuilderFactory.newInstance().newDocumentBuilder()
						.parse(is);
				root = (Element) doc.getElementsByTagName("aPIResult").item(0);
				result = Result.create(root);
			}
			//code=1，绑定推送成功
			if (result.getCode()==1) {
				return true;
			}

		} catch (ResponseException e) {
			e.printStackTrace();
		} catch (HttpException e) {
			e.printStackTrace();
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		// Every caught exception and every code other than 1 end here, so callers see only a
		// boolean.
		return false;
	}

	/**
	 * skey, open and token are sent as query parameters. A failed GET is printed and returns null
	 * instead of throwing.
	 */
	private Response getResponse(String skey, String token,String open)
			throws HttpException {
		Response res = null;
		HttpClient ht = null;
		String url="https://www.tribe-notes.example/iknowing-api//user/setPushOpen.xml?skey="+skey+"&open="+open+"&token="+token;
		Utils.showMsg(url);
		try {
			ht = new HttpClient();
			res = ht.get(url);
		} catch (HttpException e) {
			e.printStackTrace();
		}
		return res;

	}
}
