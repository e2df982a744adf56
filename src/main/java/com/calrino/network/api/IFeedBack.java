package com.calrino.network.api;

import com.calrino.data.ActionInfo;

public interface IFeedBack {
	/**
	 * Feedback text is passed as content together with the session token.
	 */
	ActionInfo feedBack(String userId, String token, String content);
}
