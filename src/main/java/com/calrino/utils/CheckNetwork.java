/*
 * Both checks read the current default network from the system connectivity service on every call
 * and cache nothing. A missing service or no active network counts as offline and as not on WiFi.
 */
package com.calrino.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 检查网络状态. Safe to call from worker threads.
 */
public class CheckNetwork {

	private Context context;

	public CheckNetwork(Context context) {
		this.context = context;
	}

	private NetworkInfo getActiveNetwork() {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm == null) {
			return null;
		}
		return cm.getActiveNetworkInfo();
	}

	/**
	 * 是否有可用的网络连接
	 */
	public boolean online() {
		NetworkInfo info = getActiveNetwork();
		return info != null && info.isConnected();
	}

	/**
	 * 当前连接是否为WiFi
	 */
	public boolean isWifiActive() {
		NetworkInfo info = getActiveNetwork();
		// A connected mobile network returns false here, even though online() returns true.
		return info != null && info.isConnected()
				&& info.getType() == ConnectivityManager.TYPE_WIFI;
	}
}
