/*
 * Runs the login screen: it checks the account and password, hashes the password with MD5 and logs
 * in on a background thread. The login first fetches a token from a prelogin call keyed by a fresh
 * UUID, then sends MD5 of the token joined by "-" to the hashed password. Worker threads report
 * back only through numbered messages to the handler, which runs on the main thread. The handler
 * shows toasts, saves the credentials into the preferences and Setting, and opens the next screen.
 * On create, message 100 reads the saved credentials and starts an automatic login when a stored
 * password exists, and message 9 opens a forgot-password dialog that sends a reset request.
 */
package com.calrino.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.calrino.android.menu.ListCommunityAct;
import com.calrino.data.ActionInfo;
import com.calrino.data.LoginInfo;
import com.calrino.network.HttpException;
import com.calrino.network.Response;
import com.calrino.network.ResponseException;
import com.calrino.network.api.IGetPassword;
import com.calrino.network.api.ILogin;
import com.calrino.network.api.IPrelogin;
import com.calrino.network.api.impl.GetPassword;
import com.calrino.network.api.impl.Login;
import com.calrino.network.api.impl.Prelogin;
import com.calrino.ui.IProgressDialog;
import com.calrino.utils.CheckNetwork;
import com.calrino.utils.CustomDialog;
import com.calrino.utils.InfoConstants;
import com.calrino.utils.MD5Util;
import com.calrino.utils.Setting;
import com.calrino.utils.SpUtils;
import com.calrino.utils.Utils;
import com.umeng.analytics.MobclickAgent;

import java.util.UUID;

public class LoginAct extends Activity {

	private LayoutInflater inflater;
	private IProgressDialog proDialog;
	/**
	 * Set to a new random UUID on each login attempt, so the prelogin and login calls of one
	 * attempt share it.
	 */
	private String uuidString = null;
	private EditText emailEditText = null;
	private EditText passwordEditText = null;
	private String nameString = null;
	private String password = null;
	private CheckNetwork online = null;
	SharedPreferences sharedPreferences = null;
	private TextView getpassword = null;
	private RelativeLayout edLayout = null;
	/**
	 * True while an automatic login from saved credentials is running; the handler clears it after
	 * any message other than 100 or 0.
	 */
	private boolean isAuto = false;
	private iKnowingApplication iApp = null;
	/**
	 * The forgot-password layout is inflated once in init and reused by aDialog each time it is
	 * shown.
	 */
	private LinearLayout getpasswordView = null;
	private EditText getpasswordet = null;
	/**
	 * Built on the first message 9 and only re-shown after that, so getpasswordView is attached to
	 * a single dialog.
	 */
	private AlertDialog aDialog = null;
	/**
	 * Filled by sendmsg on a worker thread and read by message 5 on the main thread for the
	 * server's error text.
	 */
	private ActionInfo actionInfo = null;

	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);// umeng数据分析
	}

	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);// umeng数据分析
	}

	/**
	 * Uses findViewById, so it must run after setContentView in onCreate.
	 */
	private void init() {
		proDialog = new IProgressDialog(this);
		emailEditText = (EditText) findViewById(R.id.email);
		passwordEditText = (EditText) findViewById(R.id.password);
		getpassword = (TextView) findViewById(R.id.forgetpasswordtv);
		inflater = LayoutInflater.from(this);
		getpasswordView = (LinearLayout) inflater.inflate(
				R.layout.forgetpassword, null);
		getpasswordet = (EditText) getpasswordView.findViewById(R.id.editText1);
		getpassword.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Opening the dialog goes through the handler, so the dialog is always built and
				// shown on the main thread.
				handler.sendEmptyMessage(9);
			}
		});
		online = new CheckNetwork(this);
		sharedPreferences = getSharedPreferences(InfoConstants.LOGIN,
				Context.MODE_PRIVATE);
		edLayout = (RelativeLayout) findViewById(R.id.edgroup);
		isAuto = false;
	}

	/**
	 * Runs on a worker thread because it makes a network call, and reports through the handler: 3
	 * when the result code is 1, 5 for any other code, and 6 when offline.
	 */
	private void sendmsg(String email) {
		if (online.online()) {
			IGetPassword getPassword = new GetPassword();
			actionInfo = getPassword.getPassword(email);
			if (actionInfo.getResult().getCode() == 1) {

				handler.sendEmptyMessage(3);

			} else {

				handler.sendEmptyMessage(5);

			}
		} else {
			handler.sendEmptyMessage(6);

		}
	}

	public void displayToast(String str) {
		// A duration of 0 * 1000 is 0, which equals Toast.LENGTH_SHORT.
		Toast toast = Toast.makeText(LoginAct.this, str, 0 * 1000);
		toast.show();
	}

	/**
	 * Created during construction on the main thread, so each message is handled on the main
	 * thread even when a worker thread sends it.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// onDestroy sets proDialog to null, so messages that arrive after the activity is gone
			// are dropped here.
			if (proDialog == null) {
				return;
			}
			// Every message ends the progress dialog first, including message 100 at start-up.
			proDialog.dismiss();
			SharedPreferences.Editor sharedata;
			switch (msg.what) {
			// Sent for a user with a previous sign-in: saves the name and hashed password for the
			// next automatic login, then opens the community list and closes this screen.
			case 0:
				proDialog.dismiss();
				startActivity(new Intent(LoginAct.this, ListCommunityAct.class));
				sharedata = sharedPreferences.edit();
				sharedata.putString("name", nameString);
				sharedata.putString("password", password);
				sharedata.commit();
				Setting.LOGINSTRING = nameString;
				Setting.PASSWORDSTRING = password;
				LoginAct.this.finish();

				break;
			case 1:

				displayToast("用户名或密码输错啦，>_<");
				break;
			case 2:

				displayToast("暂时连不上服务器，请稍后再试！");
				break;
			case 3:
				displayToast("请到您的电子邮件收取密码重设指示!");
				break;
			// Sent for a first sign-in: saves the same credentials, then opens Invitefriend in
			// "edit" mode when the user is the community admin, or the community list otherwise.
			case 4:
				proDialog.dismiss();
				sharedata = sharedPreferences.edit();
				sharedata.putString("name", nameString);
				sharedata.putString("password", password);
				sharedata.commit();
				Setting.LOGINSTRING = nameString;
				Setting.PASSWORDSTRING = password;
				if (Setting.USER_ID.equals(Setting.ADMIN_ID)) {
					startActivity(new Intent(LoginAct.this, Invitefriend.class)
							.putExtra("type", "edit"));

				} else {
					startActivity(new Intent(LoginAct.this,
							ListCommunityAct.class));

				}
				LoginAct.this.finish();
				break;
			case 5:

				displayToast(actionInfo.getResult().getMsg());
				break;
			case 6:

				setNetworks();
				break;
			// Shown when the reset address is rejected; "重新输入" sends message 9 to reopen the reset
			// dialog.
			case 8:
				new AlertDialog.Builder(LoginAct.this)
						.setTitle("重置失败")
						.setMessage("请输入正确的邮箱地址以重置密码")
						.setPositiveButton("重新输入",
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										handler.sendEmptyMessage(9);

									}
								})
						.setNegativeButton("取消",
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int which) {

									}
								}).create().show();
				break;
			// Fills the reset field with whatever is typed in the login field.
			case 9:
				getpasswordet.requestFocus();
				((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE))
						.hideSoftInputFromWindow(
								getCurrentFocus().getWindowToken(),
								InputMethodManager.HIDE_IMPLICIT_ONLY);
				getpasswordet.setText(emailEditText.getText().toString());
				if (aDialog != null) {
					aDialog.show();
				} else {
					aDialog = new AlertDialog.Builder(LoginAct.this)
							.setTitle("您忘记了密码?")
							.setMessage("请输入您的电子邮箱地址以重置密码")
							.setView(getpasswordView)
							.setPositiveButton("重置",
									new DialogInterface.OnClickListener() {

										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											// A reset is sent only when the text contains '@';
											// otherwise message 8 shows the error dialog.
											if (getpasswordet.getText().equals(
													"")
													|| getpasswordet.getText() == null
													|| (!getpasswordet
															.getText()
															.toString()
															.contains("@"))) {
												handler.sendEmptyMessage(8);
											} else {
												proDialog.setMessage("发送中...");
												proDialog.show();
												// The reset request is a network call, so it runs
												// off the main thread and reports back through
												// sendmsg's messages.
												new Thread(new Runnable() {

													@Override
													public void run() {
														String email = getpasswordet
																.getText()
																.toString();
														sendmsg(email);
													}
												}).start();

												aDialog.dismiss();
											}

										}
									})
							.setNegativeButton("取消",
									new DialogInterface.OnClickListener() {

										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											aDialog.dismiss();
										}
									}).show();
				}

				break;
			// Both values default to the empty string, so an empty password means nothing is saved
			// and no automatic login starts.
			case 100:
				nameString = sharedPreferences.getString("name", "");
				password = sharedPreferences.getString("password", "");
				if (!password.equals("")) {
					if (online.online()) {
						isAuto = true;
						autologin();
					} else {
						handler.sendEmptyMessage(6);

					}
				} else {
					isAuto = false;
				}
				break;
			default:
				break;
			}
			// Any outcome other than start (100) or success (0) ends automatic mode; for example,
			// a failed prelogin sends 2 and isAuto becomes false.
			if (isAuto && (msg.what != 100) && (msg.what != 0)) {
				isAuto = false;
			}
			super.handleMessage(msg);
		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		iKnowingApplication.getInstance().addActivity(this);
		setContentView(R.layout.login);
		iApp = (iKnowingApplication) getApplicationContext();
		init();

		// When the intent carries flag 1, the edit group is shown and the account field is filled
		// from the "account" extra.
		if ((getIntent().getIntExtra("flag", 0) == 1)) {
			edLayout.setVisibility(View.VISIBLE);
			emailEditText.setText(getIntent().getStringExtra("account"));
		}
		// The buttons are wired before message 100 can start an automatic login.
		login();
		handler.sendEmptyMessage(100);
	}

	private void login() {
		findViewById(R.id.back_btn).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Starts the activity registered for the action "com.calrino.android.LOGIN" and
				// closes this one.
				startActivity(new Intent("com.calrino.android.LOGIN"));
				LoginAct.this.finish();
			}
		});

		findViewById(R.id.login_btn).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				MobclickAgent.onEvent(LoginAct.this, "Login_login");

				((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE))
						.hideSoftInputFromWindow(
								getCurrentFocus().getWindowToken(),
								InputMethodManager.HIDE_NOT_ALWAYS);
				// The name is checked before the password, so only one toast shows at a time.
				if (emailEditText.getText().toString().equals("")) {
					displayToast("用户名不能为空,你懂的");
				} else if (passwordEditText.getText().toString().equals("")) {
					displayToast("密码不能为空，你懂的");
				} else {
					nameString = emailEditText.getText().toString();

					// only the password's MD5 is used to log in and kept in the preferences
					password = MD5Util.encrypt(passwordEditText.getText().toString());
					if (online.online()) {
						proDialog.setMessage("努力加载中…");
						proDialog.show();
						autologin();
					} else {
						handler.sendEmptyMessage(6);
					}
				}
			}
		});
	}

	/**
	 * Reads nameString and password from the fields, so the login button or message 100 must set
	 * them before this runs.
	 */
	private void autologin() {
		Thread loginThread = new Thread(new Runnable() {

			@Override
			public void run() {
				IPrelogin prelogin = new Prelogin();

				try {
					uuidString = UUID.randomUUID().toString();

					// A null response counts as a server failure and sends message 2.
					Response res = prelogin.prelogin(uuidString);
					if (null != res) {
						login(res, nameString, password, uuidString);
					} else {
						handler.sendEmptyMessage(2);
					}
				} catch (HttpException e) {
					handler.sendEmptyMessage(2);
					e.printStackTrace();
				}
			}
		});
		loginThread.start();

	}

	/**
	 * Runs on the login thread; every outcome reaches the UI through a handler message, except the
	 * no-community case.
	 */
	private void login(Response res, String name, String passwor, String uuid) {
		LoginInfo loginInfo = null;
		ILogin login = new Login();// 创建登录的API

		try {
			// The token is the prelogin body with newlines removed; for example, token "abc" and
			// hash h give MD5("abc-h") as the login credential.
			String tokenStr = res.asString().replace("\n", "");// 去回车换行
			String md5PwdStr = passwor;// 密码已是MD5
			String temp = tokenStr + "-" + md5PwdStr;
			loginInfo = login.login(name, MD5Util.encrypt(temp), uuidString);
			if (loginInfo != null) {
				// Result code 1 means the login was accepted; any other code sends message 1 for a
				// wrong name or password.
				if (loginInfo.getResult().getCode() == 1) {
					MobclickAgent.onEvent(LoginAct.this, "Login_loginok");
					Setting.USER_ID = loginInfo.getUser().getUserId();
					Setting.SKEY = loginInfo.getSkey();

					// A user without a community goes to NotUserAct and stays off the normal
					// success path.
					if (loginInfo.getCommunity() != null) {

						Setting.ADMIN_ID = loginInfo.getCommunity()
								.getAdminUserId();
						Setting.COMMUNITY_ID = loginInfo.getCommunity()
								.getCommunityId();
						Setting.COMMUNITY_LOGO = loginInfo.getCommunity()
								.getLogo();
						Setting.COMMUNITY_NAME = loginInfo.getCommunity()
								.getName();
						Log.i("info", Setting.COMMUNITY_LOGO + "<logo>"
								+ loginInfo.getCommunity().getLogo());

						// The unread count is parsed from a string, and only a count above zero
						// replaces Setting.GROUPUNREAD.
						if (Integer.valueOf(loginInfo.getGroupunread()) > 0) {
							Setting.GROUPUNREAD = Integer.valueOf(loginInfo
									.getGroupunread());
						}

						Setting.USERICON = loginInfo.getUser().getPicture();
						Setting.USERNAME = loginInfo.getUser().getNickName();
						Setting.USER = loginInfo.getUser();

						SpUtils.setUserNameData(Setting.USERNAME);// 记录用户名和用户id和logoPath
						SpUtils.setUserId(loginInfo.getUser().getUserId());
						SpUtils.setCLogo(Setting.COMMUNITY_LOGO);
						Setting.DEFAULT_CATEGORY_ID = loginInfo.getUser()
								.getDefaultCategoryId();

						Utils.setHolidayState();

						Setting.COMMUNITY_NAME = loginInfo.getCommunity().getName();

						// A null last sign-in time marks the first login, which sends message 4
						// and sets the "first" guide flag to true.
						if (loginInfo.getUser().getLastSignInTime() != null) {
							handler.sendEmptyMessage(0);
							SpUtils.setGuide("first", false);
						} else {
							handler.sendEmptyMessage(4);
							SpUtils.setGuide("first", true);
						}
					} else {
						proDialog.dismiss();
						startActivity(new Intent(LoginAct.this, NotUserAct.class));
					}

				} else {
					handler.sendEmptyMessage(1);

				}

			} else {

				handler.sendEmptyMessage(2);
			}

		} catch (ResponseException e) {
			handler.sendEmptyMessage(2);
			e.printStackTrace();
		} catch (Exception e) {
			handler.sendEmptyMessage(2);
		}
	}

	private void setNetworks() {
		CustomDialog.showSetNetWorksDialog(this);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back also closes the main activity that the application keeps, if one is registered,
		// before the default back handling.
		if (keyCode == event.KEYCODE_BACK) {
			if (iApp.getMainAct() != null) {
				iApp.getMainAct().finish();
			}
		}

		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		uuidString = null;
		emailEditText.setBackgroundDrawable(null);
		emailEditText = null;
		passwordEditText.setBackgroundDrawable(null);
		passwordEditText = null;
		nameString = null;
		password = null;
		online = null;
		// With proDialog null, the handler ignores any late messages from login or reset threads.
		proDialog = null;
		getpassword.setBackgroundDrawable(null);
		getpassword = null;
		edLayout.setBackgroundDrawable(null);
		edLayout = null;
		getpasswordView.setBackgroundDrawable(null);
		getpasswordView = null;
		getpasswordet.setBackgroundDrawable(null);
		getpasswordet = null;
		findViewById(R.id.login).setBackgroundDrawable(null);
	}
}
