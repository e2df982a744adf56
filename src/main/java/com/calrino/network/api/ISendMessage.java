package com.calrino.network.api;

import com.calrino.data.ApiResult;

public interface ISendMessage {
	/**
	 * uid, skey, content and cid are posted as the form fields of the same names.
	 */
	ApiResult sendMessage(String uid, String skey, String content, String cid);
}
