/*
 * Posts one local file to the given URL as a multipart form with a skey field through
 * commons-httpclient, and returns true only when the server answers 200. Unlike HttpUtil's upload
 * it takes the skey as an argument and registers no https protocol of its own.
 */
package com.calrino.network;

import java.io.File;
import java.io.IOException;

import org.apache.commons.httpclient.methods.PostMethod;
import org.apache.commons.httpclient.methods.multipart.FilePart;
import org.apache.commons.httpclient.methods.multipart.MultipartRequestEntity;
import org.apache.commons.httpclient.methods.multipart.Part;
import org.apache.commons.httpclient.methods.multipart.StringPart;

public class UploadFile {

	/**
	 * 功能类 File 上传
	 * 
	 * @param url
	 * @param file
	 * @param skey
	 * @return
	 * @throws HttpException
	 */
	public static boolean uploadFile(String url, String file, String skey)
			throws HttpException {

		// Stays true only for status 200; a non-200 status or an IOException (a missing file
		// included) makes it false, while other runtime exceptions propagate.
		boolean isSuccess = true;
		try {

			File f = new File(file);
			PostMethod filePost = new PostMethod(url);

			Part[] parts = { new StringPart("skey", skey),
					new FilePart("file", f) };

			filePost.setRequestEntity(new MultipartRequestEntity(parts,
					filePost.getParams()));

			org.apache.commons.httpclient.HttpClient client = new org.apache.commons.httpclient.HttpClient();

			// Blocks until the server responds; the multipart body is built from the skey part and
			// the file part in that order.
			int status = client.executeMethod(filePost);

			if (!(status == 200)) {
				isSuccess = false;
			}

		} catch (IOException e) {
			isSuccess = false;
		}

		return isSuccess;

	}
}
