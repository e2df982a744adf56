/*
 * Shows a fixed page taken from its layout and closes when the back button is pressed. Like the
 * app's other screens, it registers itself with iKnowingApplication on creation and reports resume
 * and pause to MobclickAgent.
 */
package com.calrino.android;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.umeng.analytics.MobclickAgent;

/**
 * "About" page opened from the settings screen; the text is in the layout.
 */
public class AboutAct extends Activity {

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
		setContentView(R.layout.aboutact);
		findViewById(R.id.backButton).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
	}
}
