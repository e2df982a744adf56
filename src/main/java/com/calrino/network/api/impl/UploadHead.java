package com.calrino.network.api.impl;

import com.calrino.network.api.IUploadHead;
import com.calrino.utils.Utils;

import java.io.File;
import java.io.IOException;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.methods.PostMethod;
import org.apache.commons.httpclient.methods.multipart.FilePart;
import org.apache.commons.httpclient.methods.multipart.MultipartRequestEntity;
import org.apache.commons.httpclient.methods.multipart.Part;
import org.apache.commons.httpclient.methods.multipart.StringPart;
import org.apache.commons.httpclient.protocol.Protocol;
import org.apache.commons.httpclient.protocol.SSLProtocolSocketFactory;

/**
 * Posts the avatar as multipart form data and returns the HTTP status, or -1 when an IOException
 * occurs before one is received.
 */
public class UploadHead implements IUploadHead {
	private HttpClient client = null;

	@Override
	public int uploadHead(String skey, String f) {
		int status = -1;
		String uploadUrl = "https://www.notes-tribe.example/notes-api/sync/avatar/upload.xml";
		client = new HttpClient();
		try {
			f = f.replace("file://", "");
			File file = new File(f);
			PostMethod post = new PostMethod(uploadUrl);
			// https with standard certificate verification
			Protocol.registerProtocol("https", new Protocol("https",
					new SSLProtocolSocketFactory(), 443));
			Part[] parts = {
					new StringPart("skey", skey),
					new FilePart("avatar", file)};
			post.setRequestEntity(new MultipartRequestEntity(parts, post.getParams()));
			status = client.executeMethod(post);
			Utils.showMsg("status->"+status+"\nf->"+file);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return status;
	}

}
