/*
 * Turns a possibly gzip-compressed server response into a string, reading all of it into memory.
 */
package com.calrino.utils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.GZIPInputStream;

/**
 * gzip解压
 */
public class GzipUtil {

	/**
	 * Gunzips a response body and decodes it as UTF-8. A body that does not start with the gzip
	 * magic bytes 1f 8b is decoded as plain UTF-8 text instead.
	 */
	public static String ungzip(byte[] data) throws IOException {
		// Java bytes are signed, so 0x8b arrives as -117 and masking with 0xff makes the compare
		// work. A body shorter than two bytes, including an empty one, takes the plain branch.
		if (data.length < 2 || (data[0] & 0xff) != 0x1f || (data[1] & 0xff) != 0x8b) {
			return new String(data, "UTF-8");
		}
		GZIPInputStream in = new GZIPInputStream(new ByteArrayInputStream(data));
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			byte[] buffer = new byte[8192];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
		} finally {
			in.close();
		}
		return out.toString("UTF-8");
	}
}
