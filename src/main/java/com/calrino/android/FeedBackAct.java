/*
 * Collects a feedback message and a phone number or email, sends them to the server on a worker
 * thread, and reports the result through a Handler on the UI thread. onCreate sets the layout,
 * then init binds the views and builds the progress dialog and network checker, then setclick
 * attaches listeners that use those fields. The worker posts code 0 when offline, 1 on success or
 * 2 on failure. handleMessage dismisses the dialog for each code and then opens the network
 * settings dialog, closes the screen, or shows a retry toast.
 */
package com.calrino.android;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.calrino.data.ActionInfo;
import com.calrino.network.CheckSkey;
import com.calrino.network.api.IFeedBack;
import com.calrino.network.api.impl.FeedBack;
import com.calrino.ui.IProgressDialog;
import com.calrino.utils.CheckNetwork;
import com.calrino.utils.CustomDialog;
import com.umeng.analytics.MobclickAgent;

public class FeedBackAct extends Activity{
	/**
	 * Built in init and shown by the send listener; each message code the handler acts on
	 * dismisses it.
	 */
	private IProgressDialog progressDialog = null;
	private CheckNetwork online = null;
	Button sendButton = null;
	Button backButton = null;
	Button weixinButton=null;
	EditText contentEditText = null;
	EditText phoneOrEmail=null;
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

	/**
	 * Must run after setContentView, because findViewById returns null without the layout;
	 * setclick dereferences the buttons filled here.
	 */
	private void init() {
		sendButton = (Button) findViewById(R.id.send_Button);
		backButton = (Button) findViewById(R.id.backButton);
		weixinButton=(Button) findViewById(R.id.weixinme);
		contentEditText = (EditText) findViewById(R.id.content);
		contentEditText.clearFocus();
		InputMethodManager m= (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		m.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
		phoneOrEmail=(EditText) findViewById(R.id.phoneOrEmail);
		progressDialog = new IProgressDialog(FeedBackAct.this);
		progressDialog.setMessage("意见反馈中…");
		this.online = new CheckNetwork(this);
	}

	private void setclick() {
		weixinButton.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				Intent it = new Intent(Intent.ACTION_VIEW,Uri.parse("http://weixin.qq.com/r/exampleAccountCode"));
				startActivity(it);  
			}
			
		});
		backButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				FeedBackAct.this.finish();
			}
		});

		sendButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only an exactly empty string is rejected, so text made of spaces passes and is
				// sent.
				if (!contentEditText.getText().toString().equals("")) {
					progressDialog.show();
					new Thread(new Runnable() {

						@Override
						public void run() {
							// The network check runs on the worker thread; when offline it posts
							// code 0 and makes no request.
							if (online.online()) {
									ActionInfo ret = null;
									try {
										// This call is inside the same try as the request, so an
										// exception from it is reported as code 2, the same as a
										// failed request.
										CheckSkey.checkSkey();
										IFeedBack iFeedBack = new FeedBack();
										// A suffix marking the Android client is appended to the
										// text, and the phone-or-email value is passed as both the
										// second and the third argument.
										ret = iFeedBack.feedBack(contentEditText.getText().toString()+"\n来自微部落【android】版", phoneOrEmail.getText().toString(), phoneOrEmail.getText().toString());
									} catch (Exception err) {
										handler.sendEmptyMessage(2);
									}
								if (ret != null) {
									// Only result code 1 counts as success; any other code, or a
									// null result after an exception, posts code 2.
									if (ret.getResult().getCode() == 1) {
										handler.sendEmptyMessage(1);
									} else {
										handler.sendEmptyMessage(2);
									}
								} else {
									handler.sendEmptyMessage(2);
								}
							} else {
								handler.sendEmptyMessage(0);
							}
						}
					}).start();
				} else {
					displayToast("反馈内容不能为空");
				}
			}
		});
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		iKnowingApplication.getInstance().addActivity(this);
		MobclickAgent.onError(this);
		this.setContentView(R.layout.feedbackact);
		init();
		setclick();
	}

	/**
	 * Created as a field while the activity is constructed on the UI thread, so the no-argument
	 * Handler uses the main Looper and handleMessage may touch dialogs and views for codes posted
	 * by the worker.
	 */
	Handler handler = new Handler() {

		@Override
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				progressDialog.dismiss();
				displayToast("反馈成功，我们将尽快改善");
				InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				// 关闭软键盘
				imm.hideSoftInputFromWindow(getCurrentFocus()
						.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
				FeedBackAct.this.finish();
				break;
			case 0:
				progressDialog.dismiss();
				setNetworks();
				break;
			case 2:
				progressDialog.dismiss();
				displayToast("暂时连不上服务器，请稍后再试！");
				break;
			default:
				break;
			}
		}
	};

	private void setNetworks() {
		CustomDialog.showSetNetWorksDialog(FeedBackAct.this);
	}

	public void displayToast(String text) {
		Toast toast = Toast.makeText(this, text, 1000);
		toast.show();
	}
}
