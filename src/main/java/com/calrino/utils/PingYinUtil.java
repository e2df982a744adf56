/*
 * Builds one output format per call and looks up each char separately with pinyin4j. Readings are
 * joined with no separator, so word boundaries are lost.
 */
package com.calrino.utils;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

/**
 * 汉字转拼音
 */
public class PingYinUtil {

	/**
	 * Full pinyin without tones in lower case ("李四" gives "lisi"; ü is written v). Characters
	 * that have no pinyin are kept, in lower case. Null gives null.
	 */
	public static String getPingYin(String src) {
		if (src == null) {
			return null;
		}
		HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
		format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
		format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
		format.setVCharType(HanyuPinyinVCharType.WITH_V);
		StringBuilder sb = new StringBuilder();
		for (char c : src.toCharArray()) {
			String[] pinyins = null;
			try {
				// A non-Chinese char gives null. The format exception cannot occur for this
				// lower-case, toneless, v combination, but it is caught, and the char is then
				// copied through.
				pinyins = PinyinHelper.toHanyuPinyinStringArray(c, format);
			} catch (BadHanyuPinyinOutputFormatCombination e) {
				e.printStackTrace();
			}
			// polyphonic characters take their first reading
			if (pinyins != null && pinyins.length > 0) {
				sb.append(pinyins[0]);
			} else {
				// E.g. "A1" gives "a1".
				sb.append(Character.toLowerCase(c));
			}
		}
		return sb.toString();
	}
}
