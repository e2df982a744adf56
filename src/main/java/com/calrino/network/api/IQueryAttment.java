/*
 * queryAttment takes noteId and token and returns an AttachmentInfo.
 */
package com.calrino.network.api;

import com.calrino.data.AttachmentInfo;

public interface IQueryAttment {
	AttachmentInfo queryAttment(String noteId, String token);
}
