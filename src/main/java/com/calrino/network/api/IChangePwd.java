/*
 * sendRequset takes userId, oldPassword then newPassword, returning an ApiResult; keep that order.
 */
package com.calrino.network.api;

import com.calrino.data.ApiResult;

public interface IChangePwd {
	ApiResult sendRequset(String userId, String oldPassword, String newPassword);
}
