package com.calrino.network.api;

import com.calrino.data.ApiResult;

public interface IUploadProfile {
	/**
	 * type is passed as a String alongside userId.
	 */
	ApiResult uploadProfile(String userId, String type);
}
