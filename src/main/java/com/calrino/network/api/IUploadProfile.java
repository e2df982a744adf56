package com.calrino.network.api;

import com.calrino.data.ApiResult;

public interface IUploadProfile {
	/**
	 * The profile is passed as an xml String alongside skey.
	 */
	ApiResult uploadProfile(String xml, String skey);
}
