package com.calrino.network.api;

import com.calrino.data.ApiResult;

/**
 * Takes only a community id; no user id or token.
 */
public interface IAddCommunity {
	ApiResult addCommunity(String communityId);
}
