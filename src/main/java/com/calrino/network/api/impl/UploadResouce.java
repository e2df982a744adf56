/*
 * Builds the resource upload URL from the id and passes the file path and skey to
 * UploadFile.uploadFile. An HttpException is only printed, so callers get no sign that the upload
 * failed.
 */
package com.calrino.network.api.impl;

import com.calrino.network.HttpException;
import com.calrino.network.UploadFile;
import com.calrino.network.api.IUploadResouce;
import com.calrino.utils.Utils;

public class UploadResouce implements IUploadResouce {

	@Override
	public void uploadReaouce(String skey, String id, String f) {
		String uploadURL = "https://www.notes-tribe.example/notes-api//sync/resource/"
				+ id + "/upload.xml";
		Utils.showMsg(uploadURL);
		try {
			UploadFile.uploadFile(uploadURL,f, skey);
		} catch (HttpException e) {
			e.printStackTrace();
		}
	}
}
