package com.calrino.network.api;

import com.calrino.network.Response;

/**
 * uploadUser takes token and filePath, returning a raw Response with no declared exceptions.
 */
public interface IUploadUser {
	Response uploadUser(String token, String filePath);
}
