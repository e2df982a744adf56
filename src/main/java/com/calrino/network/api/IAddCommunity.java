package com.calrino.network.api;

import com.calrino.data.ApiResult;

/**
 * Takes only an email; no user id or token.
 */
public interface IAddCommunity {
	ApiResult addCommunity(String email);
}
