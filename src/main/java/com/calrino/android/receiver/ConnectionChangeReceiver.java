/*
 * Broadcast receiver whose onReceive is empty, so delivered broadcasts do nothing; its working
 * method looks up the network currently active for a context.
 */
package com.calrino.android.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class ConnectionChangeReceiver extends BroadcastReceiver {


	public static final int NETWORK_STATE_NO = 0;
	public static final int NETWORK_STATE_YES = 1;
	public static final String NETWORK_STATE = "NETWORK_STATE";

	public ConnectionChangeReceiver() {
		super();
	}

	/**
	 * 获取网络信息
	 */
	public NetworkInfo getActiveNetwork(Context context){
		// Stays null when the context or connectivity service is missing, and getActiveNetworkInfo
		// can itself return null, so callers must check.
		NetworkInfo ret = null;
		if (context != null) {
			// 获取手机所有连接管理对象（包括对wi-fi,net等连接的管理）
			ConnectivityManager cm = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			if (cm != null) {
				// 获取网络连接管理的对象
				ret = cm.getActiveNetworkInfo();
			}
		}
		return ret;
	}
	@Override
	public void onReceive(final Context context, final Intent intent) {
	}

}
