/*
 * refreshAccessTime takes userId and token and returns an ApiResult.
 */
package com.calrino.network.api;

import com.calrino.data.ApiResult;

public interface IRefreshAccessTime {
	ApiResult refreshAccessTime(String userId, String token);
}
