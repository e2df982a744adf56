/*
 * Registers a token for the holder of skey with type android and reports success as a boolean.
 * bindToken gets the raw reply from getResponse, parses its text with a new DocumentBuilder and
 * reads the aPIResult element into a Result. If that is code 0 with "Please login first!!!", it
 * resets the key through CheckSkey and makes the request once more with Setting.SKEY. Only a final
 * code of 1 gives true.
 */
package com.calrino.network.api.impl;

import com.calrino.data.Result;
import com.calrino.network.CheckSkey;
import com.calrino.network.HttpClient;
import com.calrino.network.HttpException;
import com.calrino.network.Response;
import com.calrino.network.ResponseException;
import com.calrino.network.api.IBindToken;
import com.calrino.utils.Setting;
import com.calrino.utils.Utils;

import java.io.IOException;
import java.io.StringReader;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class BindToken implements IBindToken {
	@Override
	public boolean bindToken(String skey, String token) {
		try {
			Response res = getResponse(skey, token);
			// getResponse swallows HTTP errors and returns null, so a failed first request becomes
			// false here.
			if (res == null) {
				return false;
			}
			String str = res.asString();
			
			StringReader sr = new StringReader(str);
			InputSource is = new InputSource(sr);
			// A new factory and builder are made for each parse.
			DocumentBuilderFactory factory = DocumentBuilderFactory
					.newInstance();
			DocumentBuilder builder = factory.newDocumentBuilder();
			Document doc = builder.parse(is);
			Element root = (Element) doc.getElementsByTagName("aPIResult")
					.item(0);
			Result result = Result.create(root);

			if (result.getCode() == 0
					&& result.getMsg().equals("Please login first!!!")) {
				CheckSkey.reSetSkey();
				res = getResponse(Setting.SKEY, token);
				str = res.asString();
				sr = new StringReader(str);
				is = new InputSource(sr);
				// The second reply gets its own factory, builder and document, and these replace
				// those of the first reply.
				factory = DocumentBuilderFactory.newInstance();
				builder = factory.newDocumentBuilder();
				doc = builder.parse(is);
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

		// Any parse, HTTP or I/O failure caught above, and any code other than 1, ends here as
		// false.
		return false;
	}

	private Response getResponse(String skey, String token)
			throws HttpException {
		Response res = null;
		HttpClient ht = null;
		// type is fixed to android for every call; only skey and token vary.
		String url="https://www.tribe-notes.example/iknowing-api//user/bindtoken.xml?skey="+skey+"&token="+token+"&type=android";
		Utils.showMsg(url);
		try {
			ht = new HttpClient();
			res = ht.get(url);		
		} catch (HttpException e) {
			// The error is printed and not rethrown, so bindToken learns of it only through the
			// null Response.
			e.printStackTrace();
		}
		return res;
	}
}
