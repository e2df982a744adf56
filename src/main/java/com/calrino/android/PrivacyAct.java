package com.calrino.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;

import com.umeng.analytics.MobclickAgent;

/**
 * Lets the user pick one of two privacy options and returns the choice to the caller as the
 * "privacy" extra with result code 1. Option o stores 2 and option c stores 0; the starting value
 * comes from the intent and defaults to 2. The back button, the back key and both options all set
 * this result before finishing, so the caller always gets the current value back.
 */
public class PrivacyAct extends Activity{
	
	private ImageView oImageView = null;
	private ImageView cImageView = null;
	private int permission = 2;
	
	
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
	
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MobclickAgent.onError(this);
		iKnowingApplication.getInstance().addActivity(this);
		setContentView(R.layout.privacy_act);
		permission = getIntent().getIntExtra("privacy", 2);
		oImageView = (ImageView) findViewById(R.id.selected_o);
		cImageView = (ImageView) findViewById(R.id.selected_c);
		
		// Values other than 0 and 2 leave both images as the layout defines them.
		if (permission == 0) {
			oImageView.setImageResource(R.drawable.contactunselected);
			cImageView.setImageResource(R.drawable.concatcselected);
		}else if (permission == 2) {
			oImageView.setImageResource(R.drawable.concatcselected);
			cImageView.setImageResource(R.drawable.contactunselected);
		}

		findViewById(R.id.backButton).setOnClickListener(
				new View.OnClickListener() {
					public void onClick(View v) {
						Intent intent = new Intent();
						intent.putExtra("privacy", permission);
						setResult(1, intent);
						finish();
					}
				});

		findViewById(R.id.privacy_o).setOnClickListener(
				new View.OnClickListener() {
					public void onClick(View v) {
						oImageView.setImageResource(R.drawable.concatcselected);
						cImageView.setImageResource(R.drawable.contactunselected);
						// Choosing an option returns right away instead of waiting for a back
						// press.
						permission = 2;
						
						Intent intent = new Intent();
						intent.putExtra("privacy", permission);
						setResult(1, intent);
						finish();
					}
				});

		findViewById(R.id.privacy_c).setOnClickListener(
				new View.OnClickListener() {
					public void onClick(View v) {
						oImageView.setImageResource(R.drawable.contactunselected);
						cImageView.setImageResource(R.drawable.concatcselected);
						permission = 0;
						
						Intent intent = new Intent();
						intent.putExtra("privacy", permission);
						setResult(1, intent);
						finish();
					}
				});

	}
	
	/**
	 * The back key sends the current value as the result before finishing. The method returns
	 * false for every key and never calls the superclass, so the key is handled only by the
	 * explicit finish here.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent intent = new Intent();
			intent.putExtra("privacy", permission);
			setResult(1, intent);
			finish();
		}
		return false;
	}
}
