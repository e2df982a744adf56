/*
 * Static helpers that convert between strings, numbers and UTF-8 bytes, shorten text for display
 * with an ellipsis, escape or strip HTML-like markup, and pick a web mail URL for an email
 * address. The methods do not call into each other in any chain and share no mutable state; the
 * only shared fields are two precompiled patterns. Several helpers swallow encoding or parse
 * failures and return an empty or default value instead of throwing.
 */
package com.calrino.utils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang.StringUtils;

/**
 * String操作工具类
 * 
 */
public class StringUtil {
	/**
	 * Used with matches(), so a whole token must be digits; there is no sign, so "-3" is rejected.
	 */
	private static final Pattern numPattern = Pattern.compile("\\d+");
	private static final Pattern emailPattern = Pattern
			.compile("\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*");

	/**
	 * url编码
	 */
	public static String encode(String sen) {
		// Stays empty if the charset is rejected; URLEncoder form-encodes, so a space becomes '+'
		// rather than "%20".
		String s = "";
		try {
			s = URLEncoder.encode(sen, "utf-8");
		} catch (UnsupportedEncodingException e) {
		}
		return s;
	}

	/**
	 * 检查邮箱是否合法
	 */
	public static boolean isValidEmail(String email) {
		if (StringUtils.isEmpty(email)) {
			return false;
		}
		// Trimming first lets an otherwise valid address with surrounding spaces pass.
		String s = email.trim();
		return emailPattern.matcher(s).matches();
	}

	public static int floatToInt(float num) {
		// The cast truncates toward zero (2.9f gives 2, -2.9f gives -2); NaN gives 0 and values
		// beyond int range clamp to Integer.MIN_VALUE or MAX_VALUE.
		return (int) num;
	}

	public static int doubleToInt(double num) {
		return (int) num;
	}

	public static List<Integer> splitToIntList(String str, String separator) {
		if (StringUtils.isEmpty(str)) {
			// The returned empty list is immutable, so callers cannot add to it.
			return Collections.emptyList();
		}
		// String.split takes a regex, so a separator such as "." or "|" must be escaped; e.g. "1,
		// 2,,x,-3" split on "," yields [1, 2].
		String[] ids = str.split(separator);
		List<Integer> list = new ArrayList<Integer>(ids.length);

		for (String id : ids) {
			id = id.trim();
			if (id.length() == 0) {
				continue;
			}
			if (numPattern.matcher(id).matches()) {
				list.add(Integer.parseInt(id));
			}
		}
		return list;
	}

	public static int length(String str) {
		if (StringUtils.isEmpty(str)) {
			return 0;
		}
		try {
			// Counts UTF-8 bytes rather than characters: "ab中" gives 2 + 3 = 5.
			return str.getBytes("UTF-8").length;
		} catch (UnsupportedEncodingException e) {
			return str.length();
		}
	}

	public static int parseInteger(String str) {
		return parseInteger(str, 0);
	}

	/**
	 * Trims, then parses; null, empty, non-numeric or out-of-range input returns defaultValue,
	 * e.g. " 42 " gives 42 and "4.2" gives the default.
	 */
	public static int parseInteger(String str, int defaultValue) {
		if (!StringUtils.isEmpty(str)) {
			String s = str.trim();
			try {
				defaultValue = Integer.parseInt(s);
			} catch (NumberFormatException e) {
			}
		}
		return defaultValue;
	}

	public static long parseLong(String str) {
		return parseLong(str, 0);
	}

	/**
	 * Same rules as parseInteger but over the long range.
	 */
	public static long parseLong(String str, long defaultValue) {
		if (!StringUtils.isEmpty(str)) {
			String s = str.trim();
			try {
				defaultValue = Long.parseLong(s);
			} catch (NumberFormatException e) {
			}
		}
		return defaultValue;
	}

	public static String bytes2String(byte[] b) {
		// Null or empty input yields "", and a rejected UTF-8 falls back to the platform default
		// charset.
		if (b == null || b.length == 0) {
			return "";
		}
		try {
			return new String(b, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return new String(b);
		}
	}

	public static byte[] String2bytes(String str) {
		if (StringUtils.isEmpty(str)) {
			// A fresh zero-length array is returned for null or empty input.
			return new byte[0];
		}
		try {
			return str.getBytes("UTF-8");
		} catch (UnsupportedEncodingException e) {
			return new byte[0];
		}
	}

	public static String parseString(byte[] bytes) {
		return parseString(bytes, "UTF-8");
	}

	public static String parseString(byte[] bytes, String charset) {
		String s = "";
		try {
			// Any exception, including an unknown charset name or null bytes, leaves the result as
			// "".
			s = new String(bytes, charset);
		} catch (Exception e) {

		}
		return s;
	}

	public static String subString(String str, int len) {
		if (StringUtils.isEmpty(str)) {
			return "";
		}
		int strLen = str.length();
		// Keeps the first len characters without trimming or adding a marker; when len is at least
		// the length, the whole string comes back.
		return str.substring(0, strLen > len ? len : strLen);
	}

	public static String cutStr(String str) {
		// Shortens to a default of 50 characters.
		return cutStr(str, 50);
	}

	public static String cutStr(String str, int len) {
		if (StringUtils.isEmpty(str)) {
			return "";
		}
		// Trimming happens before measuring, and the ellipsis is added after len characters, so
		// the result can be len + 1 long: "abcdef" with len 3 gives "abc…".
		String s = str.trim();
		int strLen = s.length();
		return strLen > len ? s.substring(0, len) + "…" : s.substring(0,
				strLen);
	}

	public static String cutDescription(String str) {
		if (StringUtils.isEmpty(str)) {
			return "";
		}
		// Same trim-and-ellipsis rule as cutStr, with a fixed limit of 100 characters.
		int len = 100;
		String s = str.trim();
		int strLen = s.length();
		return strLen > len ? s.substring(0, len) + "…" : s.substring(0,
				strLen);
	}

	public static String handleDescription(String str) {
		// The ellipsis is appended to any non-empty string, whatever its length.
		return str.length() > 0 ? str + "…" : str;
	}

	public static String cutName(String str) {
		if (StringUtils.isEmpty(str)) {
			return "";
		}
		// Same trim-and-ellipsis rule with a limit of 8, so a 10-character name becomes 8
		// characters plus "…".
		int len = 8;
		String s = str.trim();
		int strLen = s.length();
		return strLen > len ? s.substring(0, len) + "…" : s.substring(0,
				strLen);
	}

	public static String cutCategoryName(String name) {
		return cutStr(name, 10);
	}

	public static String formatString(String str) {

		// Each '\n' and '\r' is replaced on its own, so "\r\n" becomes "<br><br>"; the last step
		// then merges "</p><br><p>" into a single "<br>".
		return "" + str.replaceAll("'", "").replaceAll("\n", "<br>")
				.replaceAll("\r", "<br>").replaceAll("</p><br><p>", "<br>");

	}

	public static String replaceHighlightTag(String str) {
		// The reluctant ".*?" removes each tag up to its nearest '>', so "<em>a</em>b" becomes
		// "ab".
		return str == null ? "" : str.replaceAll("<.*?>", "");
	}

	/**
	 * 替换一些html预定义符号
	 */
	public static String transfer(String content) {
		return replaceHtml(content, true);
	}

	/**
	 * 过滤特殊字符
	 * 
	 * @param isNewLine
	 *            换行是否转换成&lt;br/&gt;
	 */
	private static String replaceHtml(String content, boolean isNewLine) {
		if (StringUtils.isEmpty(content)) {
			return "";
		}
		StringBuilder sb = new StringBuilder();
		// '&' is escaped along with the other characters, so text already holding "&lt;" comes out
		// as "&amp;lt;".
		for (int i = 0; i < content.length(); i++) {
			char ch = content.charAt(i);
			switch (ch) {
			case '"':
				sb.append("&quot;");
				break;
			case '&':
				sb.append("&amp;");
				break;
			case '\'':
				sb.append("&#39");
				break;
			case '<':
				sb.append("&lt;");
				break;
			case '>':
				sb.append("&gt;");
				break;
			case '\n':
				if (isNewLine) {
					sb.append("<br/>");
				} else {
					sb.append(ch);
				}
				break;
			case '\r':
				// When newlines are not converted, '\r' is copied unchanged, just like '\n'.
				if (!isNewLine) {
					sb.append(ch);
					break;
				}
				if (i < content.length() - 1) {
					// 如果\r是最后一个字符，则忽略掉
					if (content.charAt(i + 1) == '\n') {
						// 如果是\r\n换成&lt;br/&gt;
						i++;
						sb.append("<br/>");
					} else {
						// 如果是\r后面不是\n，那么保留\r
						sb.append(ch);
					}
				}
				Utils.showMsg("aaaa");
				break;
			default:
				sb.append(ch);
				break;
			}
		}
		return sb.toString();
	}

	public static String replaceTextIngore(String text, String word,
			String before, String after) {
		// A null or blank word returns text unchanged.
		if (word != null && !"".equals(word.trim())) {
			// Pattern.quote makes regex metacharacters in the word match literally, and "(?i)"
			// makes the search case-insensitive.
			Pattern p = Pattern.compile("(?i)" + Pattern.quote(word));// 不区分大小写
			Matcher m = p.matcher(text);
			if (m.find()) {

				String mv = m.group(0);
				// Only the casing found by the first match is wrapped, because replace is exact:
				// for text "Java java", word "JAVA" and before "<b>", after "</b>", the result is
				// "<b>Java</b> java".
				text = text.replace(mv, before + mv + after);
				Utils.showMsg(text);
			}
		}
		return text;
	}

	/**
	 * "&lt;" and "&gt;" are removed, not decoded; <br>, <BR/> and <br /> become newlines; each
	 * apostrophe is then doubled, so "it's" becomes "it''s"; only runs of spaces are collapsed,
	 * not newlines.
	 */
	public static String processResult(String sen) {
		// Order matters: &amp; is decoded after the other entities so "&amp;lt;" becomes "&lt;"
		// rather than being removed, and runs of quotes are collapsed to one before each quote is
		// doubled.
		return sen.replaceAll("&lt;", "").replaceAll("&gt;", "")
				.replaceAll("<[bB][Rr] ?/?>", "\n").replaceAll("&nbsp;", "")
				.replaceAll("&ldquo;", "\"").replaceAll("&rdquo;", "\"")
				.replaceAll("&quot;", "\"").replaceAll("&mdash;", "-")
				.replaceAll("&hellip;", "...").replaceAll("&#183;", "·")
				.replaceAll("&#039;", "'").replaceAll("&#8207;", "")
				.replaceAll("&hellip;", "...").replaceAll("‘", "'")
				.replaceAll("’", "'").replaceAll("&amp;", "&")
				.replaceAll("'+", "'").replaceAll("'", "''")
				.replaceAll("  +", " ").trim().trim();
	}

	/**
	 * 进入邮箱
	 */
	public static String toEmailbox(String email) {
		String url;
		// This part still includes the '@' and is used only in the log message; an address without
		// '@' makes indexOf return -1, and substring then throws.
		String newemail = email.substring(email.indexOf("@"), email.length());
		String newurl = "http://mail." + newemail;
		Utils.showMsg("email:" + email + "---->: " + newemail +  "----url-->" + newurl);
		// The checks test the whole address with contains, in this order, so the first branch that
		// matches wins, even when the text appears before the '@'.
		if (email.contains("gmail.com")) {
			url = "http://www.gmail.com";
		}

		else if (email.contains("hotmail.com")) {
			url = "http://www.hotmail.com";
		} else if (email.contains("outlook.com")) {
			url = "http://www.outlook.com";
		} else if (email.contains("msn.com")) {
			url = "http://www.msn.com";
		} else if (email.contains("sina.com")) {
			url = "http://mail.sina.com";
		} else if (email.contains("qq.com")) {
			url = "http://mail.qq.com";
		} else if (email.contains("163.com") || email.contains("126.com")
				|| email.contains("yeah.net")) {
			url = "http://email.163.com";
		} else if (email.contains("yahoo")) {
			url = "http://mail.cn.yahoo.com/";
		} else if (email.contains("sohu.com")) {
			url = "http://mail.sohu.com";
		} else if (email.contains("10086.cn")) {
			url = "http://mail.10086.cn/";
		} else if (email.contains("189.cn")) {
			url = "http://webmail17.189.cn/webmail/";
		} else if (email.contains("tom.com")) {
			url = "http://mail.tom.com/";
		} else if (email.contains("sogou.com")) {
			url = "http://mail.sogou.com/";
		} else if (email.contains("eyou.com")) {
			url = "http://www.eyou.com/";
		} else if (email.contains("21cn.com")) {
			url = "http://mail.21cn.com/";
		} else if (email.contains("188.com")) {
			url = "http://www.188.com/";
		} else if (email.contains("foxmail.com")) {
			url = "http://www.foxmail.com/";
		} else if (email.contains("263.net")) {
			url = "http://www.263.net/";
		} else if (email.contains("iknowing.com")) {
			url = "http://mail.company.example";
		} else {
			String newemailadd = email.substring(email.indexOf("@") + 1,
					email.length());
			url = "http://mail." + newemailadd;
		}
		return url;
	}
}
