/*
 * Displays a fixed notice from its layout. Its only action is closing, which returns to the screen
 * that opened it.
 */
package com.calrino.android;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.umeng.analytics.MobclickAgent;

/**
 * Shown after a login that succeeded for an account belonging to no community; the layout tells
 * the user so, and leaving returns to the login screen.
 */
public class NotUserAct extends Activity {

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
		setContentView(R.layout.notuseract);
		View back = findViewById(R.id.backButton);
		// The back button is optional in the layout; without it, the hardware back key is the only
		// way out.
		if (back != null) {
			back.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					finish();
				}
			});
		}
	}
}
