/*
 * Jsoup helpers for note HTML: they move head content into the body, find the first image whose
 * src starts with a given prefix, and reduce markup to plain text for summaries and titles. Empty
 * input returns "" or null without parsing.
 */
package com.calrino.utils;

import org.apache.commons.lang.StringUtils;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.safety.Whitelist;
import org.jsoup.select.Elements;

public class JsoupUtil {
	
	private static final Whitelist whitelist = Whitelist.none();
	
	public static String moveHeadToBody(String content) {
		if (StringUtils.isEmpty(content)) {
			return "";
		}
		String ret = content;
		try {
			// Any parse or DOM failure returns the input unchanged.
			Document doc = Jsoup.parse(content);
			Element head = doc.head();
			String headText = head.html();
			head.remove();
			Element body = doc.body();
			// The head's inner HTML becomes the first content of body, so its styles and scripts
			// stay in the output.
			body.prepend(headText);
			ret = doc.toString();
		} catch (Exception e) {
			
		}
		return ret;
	}
	
	public static String filterJS(String content) {
		return content;
	}
	
	public static String parseFirstImageUrlFromNote(String prefixUrl, String noteContents) {
		if (StringUtils.isEmpty(prefixUrl) || StringUtils.isEmpty(noteContents)) return null;
		Document doc = Jsoup.parse(noteContents);
		Elements imgsFilterByPrefix = doc.select("img[src^=" + prefixUrl + "]");
		Element first = imgsFilterByPrefix.first();
		// null when no img src starts with the prefix.
		return first == null ? null : first.attr("src");
	}
	
	public static String parseSummary(String content, int length) {
		if (StringUtils.isEmpty(content)) {
			return "";
		}
		// Whitelist.none() strips all tags; a 200 limit on a 50-character result returns all 50.
		String tmp = Jsoup.clean(content, Whitelist.none());
		int totalLen = tmp.length();
		int tmpLen = length > totalLen ? totalLen : length;
		return tmp.substring(0, tmpLen);
	}
	
	public static String parseSummary(String content) {
		return parseSummary(content, 200);
	}
	
	public static String parseTitle(String content) {
		// The title is the raw text before the first 。, tags included; without one it is the first
		// 20 plain-text characters.
		if (content.contains("。")) { 
			return content.substring(0, content.indexOf("。"));
		} else {
			return parseSummary(content, 20);
		}
	}
	
	public static String clean(String str) {
		return StringUtils.isEmpty(str) ? "" : Jsoup.clean(str, whitelist);
	}
	
}
