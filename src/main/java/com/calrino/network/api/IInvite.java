package com.calrino.network.api;

import com.calrino.data.ApiResult;

public interface IInvite {
	/**
	 * Argument order is myUid first, then userId.
	 */
	ApiResult invite(String myUid, String userId);
}
