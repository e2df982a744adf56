/*
 * downloadAttachment takes attamentId then uid, returns a raw Response, and may throw
 * HttpException.
 */
package com.calrino.network.api;

import com.calrino.network.HttpException;
import com.calrino.network.Response;

public interface IDownloadAttachment {
	Response downloadAttachment(String attamentId, String uid) throws HttpException;

}
