package com.calrino.network.api;

import com.calrino.data.ApiResult;

public interface IFocus {
	/**
	 * focus and unFocus share one signature; keep the two aligned.
	 */
	ApiResult focus(String userId, String uid, String targetId);
	ApiResult unFocus(String userId, String uid, String targetId);
}
