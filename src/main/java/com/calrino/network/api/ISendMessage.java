package com.calrino.network.api;

import com.calrino.data.ApiResult;

public interface ISendMessage {
	/**
	 * uids is a single string that may name several recipients.
	 */
	ApiResult sendMessage(String myUid, String uids, String token, String msg);
}
