/*
 * Shows a notice with one button that opens the system wireless settings and closes this screen,
 * so coming back from settings lands on the screen underneath. It registers with
 * iKnowingApplication and reports to MobclickAgent like the other screens.
 */
package com.calrino.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;

import com.umeng.analytics.MobclickAgent;

/**
 * Explains that there is no network connection (opened from the main screen's warning icon);
 * its button opens the system wireless settings.
 */
public class NoWirelessAct extends Activity {

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MobclickAgent.onError(this);
		iKnowingApplication.getInstance().addActivity(this);
		setContentView(R.layout.no_wireless_layout);
		findViewById(R.id.network_btn).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
				finish();
			}
		});
		View back = findViewById(R.id.backButton);
		// The layout may have no back button, so the listener is attached only when one is found.
		if (back != null) {
			back.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					finish();
				}
			});
		}
	}
}
