package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the WeChat SDK's factory. WeChat itself is a separate app that cannot be had
 * here: the handle it gives registers nothing and hands each share to no one, answering false
 * as the SDK does when WeChat is missing.
 */
public class WXAPIFactory {

	/**
	 * context and appId are not kept, unlike the SDK's handle, which holds the appId for its later
	 * calls.
	 */
	public static IWXAPI createWXAPI(Context context, final String appId) {
		return new IWXAPI() {
			@Override
			public boolean registerApp(String id) {
				return false;
			}

			@Override
			public boolean sendReq(SendMessageToWX.Req req) {
				Log.d("WXAPI", "share not sent, WeChat is not here: "
						+ req.message.title);
				return false;
			}
		};
	}
}
