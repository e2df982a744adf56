/*
 * focus and unFocus share one signature, notid, skey and cid, both returning ApiResult.
 */
package com.calrino.network.api;

import com.calrino.data.ApiResult;

public interface IFocus {
	ApiResult focus(String notid, String skey, String cid);
	ApiResult unFocus(String notid, String skey, String cid);
}
