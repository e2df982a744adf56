package com.calrino.network.api;

import com.calrino.data.ActionInfo;

public interface IFeedBack {
	/**
	 * Feedback text is passed as content together with the contact details email and tel; no
	 * session token is sent.
	 */
	ActionInfo feedBack(String content, String email, String tel);
}
