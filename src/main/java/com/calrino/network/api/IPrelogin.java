/*
 * prelogin takes a userId, returns a raw Response, and may throw HttpException.
 */
package com.calrino.network.api;

import com.calrino.network.HttpException;
import com.calrino.network.Response;

public interface IPrelogin {
	Response prelogin(String userId) throws HttpException;

}
