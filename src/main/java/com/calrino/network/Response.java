/*
 * Every reader starts from the full stored array, so asString, asDocument and asStream can be
 * called any number of times and in any order.
 */
package com.calrino.network;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.xml.sax.SAXException;

/**
 * Body of one HTTP answer, kept as the bytes the server sent, so it can be read several times
 * (impls parse it, then CheckSkey parses it again for the aPIResult).
 */
public class Response {

	private final byte[] body;

	/**
	 * Package-private, so only code in com.calrino.network builds one.
	 */
	Response(byte[] body) {
		this.body = body;
	}

	/**
	 * The body decoded as UTF-8 text.
	 */
	public String asString() throws ResponseException {
		try {
			// Malformed UTF-8 sequences become replacement characters rather than an error.
			return new String(body, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new ResponseException("body is not UTF-8 text", e);
		}
	}

	/**
	 * The body parsed as XML into a namespace-unaware DOM. A DOCTYPE is refused; where the parser
	 * does not know that feature, entity references are left unexpanded instead.
	 */
	public Document asDocument() throws ResponseException {
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setNamespaceAware(false);
			try {
				// The parser throws ParserConfigurationException for a feature it does not know,
				// which selects the fallback.
				factory.setFeature(
						"http://apache.org/xml/features/disallow-doctype-decl", true);
			} catch (ParserConfigurationException e) {
				factory.setExpandEntityReferences(false);
			}
			DocumentBuilder builder = factory.newDocumentBuilder();
			// Parsed from bytes, so the encoding comes from the XML declaration, not from
			// asString.
			return builder.parse(new ByteArrayInputStream(body));
		} catch (ParserConfigurationException e) {
			throw new ResponseException("no XML parser", e);
		} catch (SAXException e) {
			throw new ResponseException("body is not XML", e);
		} catch (IOException e) {
			throw new ResponseException("body is not XML", e);
		}
	}

	/**
	 * The raw body bytes, undecoded (gzip bodies stay compressed).
	 */
	public InputStream asStream() {
		// A new stream on each call, positioned at the first byte.
		return new ByteArrayInputStream(body);
	}
}
