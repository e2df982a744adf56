/*
 * Serves as the SAX handler for the version files. startElement marks a candidate element and
 * clears the buffer, characters collects text only while that candidate is open, and endElement
 * stores the text if no child element came in between.
 */
package com.calrino.utils;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import java.util.HashMap;
import java.util.Map;

/**
 * 解析版本配置XML: every element that holds only text is put into a map as name -> trimmed text,
 * e.g. &lt;version&gt;1.2&lt;/version&gt; gives "version" -> "1.2". Elements with child elements
 * are not put in; a name that occurs twice keeps its last text.
 */
public class ParsingXMLElements extends DefaultHandler {

	private Map<String, String> elements = new HashMap<String, String>();
	private StringBuilder text = new StringBuilder();
	/** 最近开始且还没有子元素的元素名 */
	private String current = null;

	public Map<String, String> getElement() {
		return elements;
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes)
			throws SAXException {
		current = name(localName, qName);
		text.setLength(0);
	}

	@Override
	public void characters(char[] ch, int start, int length) throws SAXException {
		if (current != null) {
			text.append(ch, start, length);
		}
	}

	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException {
		String name = name(localName, qName);
		// For <info><version>1.2</version></info>, the end of version matches and is stored.
		// current is then null, so the end of info matches nothing and is dropped.
		if (name.equals(current)) {
			elements.put(name, text.toString().trim());
		}
		current = null;
		text.setLength(0);
	}

	private static String name(String localName, String qName) {
		return (localName == null || localName.length() == 0) ? qName : localName;
	}
}
