package com.igexin.slavesdk;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the Getui push SDK, which no registry serves. It keeps no connection to a push
 * service: initialize only logs, so no push message ever arrives.
 */
public class MessageManager {

	private static final MessageManager INSTANCE = new MessageManager();

	public static MessageManager getInstance() {
		return INSTANCE;
	}

	public void initialize(Context context) {
		Log.d("MessageManager", "push service stand-in initialized");
	}
}
