package com.calrino.network.api;

import com.calrino.data.ApiResult;

public interface ICollect {
	/**
	 * Argument order is noteId first, then skey.
	 */
	ApiResult collect(String noteId, String skey);
}
