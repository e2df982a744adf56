/*
 * apisyncsharelist returns a raw Response and may throw HttpException to its callers.
 */
package com.calrino.network.api;

import com.calrino.network.HttpException;
import com.calrino.network.Response;

public interface IApisyncsharelist {
	Response apisyncsharelist(String userId,String time) throws HttpException;
}
