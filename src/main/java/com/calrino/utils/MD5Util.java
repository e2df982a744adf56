/*
 * Produces MD5 hex digests of strings and files. Both paths share newDigest for the algorithm and
 * toHex for the text form; getExtensionName is a separate file-name helper.
 */
package com.calrino.utils;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5工具类. Hashes are written as 32 lower-case hex digits.
 */
public class MD5Util {

	/**
	 * MD5 of the UTF-8 bytes of str (password and login token hashing).
	 */
	public static String encrypt(String str) {
		MessageDigest md = newDigest();
		return toHex(md.digest(str.getBytes(Charset.forName("UTF-8"))));
	}

	/**
	 * MD5 of a file's content; null when the file cannot be read.
	 */
	public static String md5sum(String filePath) {
		MessageDigest md = newDigest();
		InputStream in = null;
		try {
			in = new FileInputStream(filePath);
			byte[] buffer = new byte[8192];
			int len;
			// Reads in 8 KB blocks, so a large file needs no more memory than the buffer.
			while ((len = in.read(buffer)) != -1) {
				md.update(buffer, 0, len);
			}
			return toHex(md.digest());
		} catch (IOException e) {
			Utils.showMsg("md5sum failed: " + filePath + " " + e);
			return null;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
				}
			}
		}
	}

	/**
	 * 获取文件扩展名: the text after the last dot, "" when there is none.
	 */
	public static String getExtensionName(String filename) {
		if (filename == null) {
			return "";
		}
		int dot = filename.lastIndexOf('.');
		if (dot < 0) {
			return "";
		}
		// "a.tar.gz" gives "gz" and "file." gives "". A dot in a folder name counts too, so
		// "dir.x/file" gives "x/file".
		return filename.substring(dot + 1);
	}

	private static MessageDigest newDigest() {
		try {
			return MessageDigest.getInstance("MD5");
		} catch (NoSuchAlgorithmException e) {
			// every Java and Android runtime ships MD5
			throw new IllegalStateException(e);
		}
	}

	private static String toHex(byte[] bytes) {
		StringBuilder sb = new StringBuilder(bytes.length * 2);
		for (byte b : bytes) {
			// Each byte gives two digits, high nibble first. Because >> keeps the sign, the & 0xf
			// is needed: 0xA5 (-91) gives 'a' then '5'.
			sb.append(Character.forDigit((b >> 4) & 0xf, 16));
			sb.append(Character.forDigit(b & 0xf, 16));
		}
		return sb.toString();
	}
}
