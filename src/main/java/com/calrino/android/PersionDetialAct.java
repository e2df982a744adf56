/*
 * Fetches one user's full profile by uid on a worker thread and fills a profile screen with it.
 * getdata posts code 0 when offline, 1 on success and 8 on failure, and the main-thread handler
 * dismisses the dialog and then either offers network settings, fills the views, or shows an error
 * toast. The edit button is shown only when the profile belongs to the logged-in user; it opens
 * EditPersionDetialAct with the fetched FullUser and closes this screen.
 */
package com.calrino.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.calrino.data.FullUser;
import com.calrino.network.CheckSkey;
import com.calrino.network.api.IQueryUserInfo;
import com.calrino.network.api.impl.QueryUserInfo;
import com.calrino.ui.IProgressDialog;
import com.calrino.utils.CheckNetwork;
import com.calrino.utils.CustomDialog;
import com.calrino.utils.Setting;
import com.umeng.analytics.MobclickAgent;

public class PersionDetialAct extends Activity {

	private ImageView picture = null;
	private TextView nameTextView = null;
	private TextView sex = null;
	private TextView diqu = null;
	private TextView shengri = null;
	private TextView qq = null;
	private TextView qianming = null;
	private TextView email = null;
	private TextView tel = null;
	private TextView shcool = null;
	private TextView yuanxi = null;

	private CheckNetwork online = null;
	private IProgressDialog progressDialog = null;
	private String uidString = null;
	/**
	 * Starts as an empty object, so the edit extra is non-null even before a load finishes; a
	 * successful query replaces it.
	 */
	private FullUser fullUser = new FullUser();
	private String qian = null;

	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	private void init() {

		findViewById(R.id.backButton).setOnClickListener(
				new View.OnClickListener() {
					public void onClick(View v) {
						finish();
					}
				});

		findViewById(R.id.edit).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				startActivity(new Intent(PersionDetialAct.this, EditPersionDetialAct.class).putExtra("profile", fullUser));
				// Closing here means backing out of the editor does not return to this screen.
				finish();
			}
		});

		online = new CheckNetwork(this);
		// Creates the dialog only once, even if init runs again.
		if (progressDialog == null) {
			progressDialog = new IProgressDialog(this);
		}
		progressDialog.setMessage("努力加载中…");

		picture = (ImageView) findViewById(R.id.picture);
		nameTextView = (TextView) findViewById(R.id.name_tv);
		sex = (TextView) findViewById(R.id.sex_tv);
		diqu = (TextView) findViewById(R.id.diqu_tv);
		shengri = (TextView) findViewById(R.id.shengri_tv);
		qq = (TextView) findViewById(R.id.qq_tv);
		qianming = (TextView) findViewById(R.id.qianming_tv);
		email = (TextView) findViewById(R.id.email_tv);
		tel = (TextView) findViewById(R.id.tel_tv);
		shcool = (TextView) findViewById(R.id.school_tv);
		yuanxi = (TextView) findViewById(R.id.yuanxi_tv);

		// Long-pressing these fields opens the shared copy dialog.
		NoteInfoDetialAct.setcopy(nameTextView, this);
		NoteInfoDetialAct.setcopy(sex, this);
		NoteInfoDetialAct.setcopy(diqu, this);
		NoteInfoDetialAct.setcopy(shengri, this);
		NoteInfoDetialAct.setcopy(qianming, this);
		NoteInfoDetialAct.setcopy(email, this);
		NoteInfoDetialAct.setcopy(tel, this);
		NoteInfoDetialAct.setcopy(shcool, this);
		NoteInfoDetialAct.setcopy(yuanxi, this);
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		iKnowingApplication.getInstance().addActivity(this);
		MobclickAgent.onError(this);
		uidString = getIntent().getStringExtra("uid");
		qian = getIntent().getStringExtra("qianming");
		setContentView(R.layout.persion_detial_act);
		init();
		// Shown before the worker starts; each path of getdata posts 0, 1 or 8, and each of those
		// cases dismisses it.
		progressDialog.show();
		initdata();
	}

	private void initdata() {
		new Thread(new Runnable() {

			public void run() {
				getdata();
			}
		}).start();
	}

	private void getdata() {
		if (online.online()) {
			CheckSkey.checkSkey();
			IQueryUserInfo queryUserInfo = new QueryUserInfo();
			try {
				// If the query throws, fullUser keeps its previous value instead of becoming null,
				// so the checks below still read that object.
				fullUser = queryUserInfo.queryUserInfo(Setting.SKEY, uidString);
			} catch (Exception e) {
			}

			if (fullUser != null) {
				if (fullUser.getResult().getCode() == 1) {
					handler.sendEmptyMessage(1);
				} else {
					handler.sendEmptyMessage(8);
				}
			} else {
				handler.sendEmptyMessage(8);
			}
		} else {
			handler.sendEmptyMessage(0);
		}
	}

	private void setData() {

		// Only the logged-in user's own profile gets the edit button.
		if (Setting.USER_ID.equals(fullUser.getUser().getUserId())) {
			findViewById(R.id.edit).setVisibility(View.VISIBLE);
		} else {
			findViewById(R.id.edit).setVisibility(View.GONE);
		}

		// A picture path containing "default" uses the bundled portrait. Any other path is
		// appended to a fixed URL prefix and loaded asynchronously, with the same placeholder
		// bitmap passed for both loading arguments.
		if (fullUser.getUser().getPicture().contains("default")) {
			picture.setImageResource(R.drawable.default_portrait);

		} else {
			iKnowingApplication.mPhotoBitmap.display(picture,
					"http://userphotos.example/static/photo" + fullUser.getUser().getPicture(),
					iKnowingApplication.loadingPortraitImageBt,
					iKnowingApplication.loadingPortraitImageBt);
		}

		nameTextView.setText(fullUser.getUser().getNickName());
		// Sex codes map as "0" to male and "1" to female; any other value shows the "private"
		// label.
		if (fullUser.getProfile().getSex().equals("0")) {
			sex.setText("男");
		} else if (fullUser.getProfile().getSex().equals("1")) {
			sex.setText("女");
		} else {
			sex.setText("保密");
		}

		diqu.setText(fullUser.getProfile().getAddress());
		shengri.setText(fullUser.getProfile().getBirthday());
		qianming.setText(fullUser.getProfile().getIntroduction());
		qq.setText(fullUser.getProfile().getIm());
		email.setText(fullUser.getProfile().getEmail());
		tel.setText(fullUser.getProfile().getMobileNumber());
		shcool.setText(fullUser.getProfile().getSchoolName1());
		yuanxi.setText(fullUser.getProfile().getSchoolDept1());
	}

	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				progressDialog.dismiss();
				setNetworks();
				break;

			case 1:
				progressDialog.dismiss();
				setData();
				break;

			case 8:
				progressDialog.dismiss();
				displayToast("暂时连不上服务器，请稍后再试！");
				break;
			}
		}
	};

	private void setNetworks() {
		CustomDialog.showSetNetWorksDialog(this);
	}

	public void displayToast(String text) {
		Toast toast = Toast.makeText(this, text, 1000);
		toast.show();
	}
}
