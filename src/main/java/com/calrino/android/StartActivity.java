/*
 * The start screen decides where the app opens. onCreate prepares the storage folders and views,
 * then a background thread checks for a forced update. If no update is forced, it may first add a
 * launcher shortcut (message 10), then reads the saved credentials (message 100). With a saved
 * password and a network connection, autoLoginRunnable runs prelogin and login off the main thread
 * and reports back through handler codes 0, 1 or 2. Those codes lead to the community list or the
 * login screen. Shared state lives in the loginName, loginPassword and loginUUID fields, the
 * "login" preferences, and the static Setting fields.
 */
package com.calrino.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.calrino.android.menu.ListCommunityAct;
import com.calrino.data.LoginInfo;
import com.calrino.network.HttpException;
import com.calrino.network.Response;
import com.calrino.network.ResponseException;
import com.calrino.network.api.ILogin;
import com.calrino.network.api.IPrelogin;
import com.calrino.network.api.impl.Login;
import com.calrino.network.api.impl.Prelogin;
import com.calrino.utils.CheckNetwork;
import com.calrino.utils.CheckVersion;
import com.calrino.utils.InfoConstants;
import com.calrino.utils.MD5Util;
import com.calrino.utils.Setting;
import com.calrino.utils.SpUtils;
import com.calrino.utils.Utils;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.UUID;

/**
 *  开始界面
 *  
 * */
public class StartActivity extends Activity {
	private CheckNetwork online = null;
	private SharedPreferences sp = null;
	private iKnowingApplication iApp = null;
	/**
	 * Records which delayed task is pending, so onKeyDown knows whether to cancel
	 * autoLoginRunnable or runnable.
	 */
	private boolean isAutoLogin = false;
	private String loginName = null;
	private String loginPassword = null;
	private String loginUUID = null;
	/**
	 * Every screen change and toast is routed through this handler, so worker threads never touch
	 * the UI directly.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// 登录通过，但是非首次登录，直接进入班级列表
			case 0:
				// Code 0 comes only from login() when the user has a community and a last sign-in
				// time.
				startActivity(new Intent(StartActivity.this,
						ListCommunityAct.class));
				Setting.LOGINSTRING = loginName;
				Setting.PASSWORDSTRING = loginPassword;
				finish();
				break;
			// 以下为登录结果错误的判断，共分为：1登录结果错误、2异常错误
			case 1:
				displayToast("用户名或密码输错啦，>_<");
				// Failed logins still leave this screen, about one second later, for the manual
				// login screen.
				handler.postDelayed(runnable, 1000);
				break;
			case 2:
				displayToast("暂时连不上服务器，请稍后再试！");
				handler.postDelayed(runnable, 1000);
				break;
			// 无网络连接
			case 6:
				setNetworks();
				break;
			// 添加快捷方式并记录
			case 10:
				// The flag is saved before the shortcut is requested, so later launches skip
				// message 10 even if the launcher query cannot find the shortcut.
				SharedPreferences.Editor editor = sp.edit();
				editor.putBoolean("kuaijie", true);
				editor.commit();
				addShortcut(StartActivity.this);

				// Shortcut handling always continues into the credential check.
				handler.sendEmptyMessage(100);
				break;

			case 100:
				loginName = sp.getString("name", "");
				loginPassword = sp.getString("password", "");
				// An empty saved password (the "" default) means no auto-login. For example, a
				// first run posts runnable and shows LoginActivity after 1000 ms.
				if (!loginPassword.equals("")) {
					if (online.online()) {
						isAutoLogin = true;
						handler.postDelayed(autoLoginRunnable, 500);
					} else {
						handler.sendEmptyMessage(6);
					}
				} else {
					isAutoLogin = false;
					handler.postDelayed(runnable, 1000);
				}
				break;
				case 101:// 退出程序
					finish();
					break;
			}
			super.handleMessage(msg);
		}
	};
	/**
	 * Shared exit path to the login screen, also used by login() when profile data is incomplete
	 * and by the dialog's cancel button.
	 */
	Runnable runnable = new Runnable() {

		@Override
		public void run() {
			startActivity(new Intent(StartActivity.this, LoginActivity.class));
			finish();
		}
	};
	Runnable autoLoginRunnable = new Runnable() {

		@Override
		public void run() {
			// Prelogin and login are network calls, so they run on a fresh thread, and results
			// return only as handler messages.
			new Thread(() -> {
			IPrelogin prelogin = new Prelogin();
			Response res = null;
			try {
				// A new random id is made for each attempt, and login() sends this same field, so
				// both requests carry one id.
				loginUUID = UUID.randomUUID().toString();
				res = prelogin.prelogin(loginUUID);
				if (res != null) {
					login(res, loginName, loginPassword, loginUUID);
				} else {
					handler.sendEmptyMessage(2);
				}
			} catch (HttpException e) {
				handler.sendEmptyMessage(2);
				e.printStackTrace();
			}
			}).start();

		}
	};

	private RelativeLayout mainRl = null;
	private RelativeLayout mainRl2 = null;
	private ImageView img = null;
	/**
	 * Field initializers run in order, so handler is already set when it is passed here for
	 * version-check callbacks.
	 */
	CheckVersion checkVersion = new CheckVersion(this, true, handler);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.start_page_main);

		init();


		// The version check runs off the main thread. Only when no update is forced does startup
		// go on to the shortcut and login steps.
		new Thread(() -> {
			// 检测是否需要强制升级
			if (checkVersion.isMustUpdateNewVersion()) {
				Setting.MUSUPDATE = true;
				checkVersion.versionCheck();

			} else {
				try {
					// 没有快捷方式且未记录过时加快捷方式
					if (!hasShortcut(StartActivity.this) && !sp.getBoolean("kuaijie",
							false)) {
						handler.sendEmptyMessage(10);
					} else {
						handler.sendEmptyMessage(100);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	@Override
	protected void onRestart() {
		// 加快捷方式
		if (!hasShortcut(StartActivity.this) && !sp.getBoolean("kuaijie", false)) {
			handler.sendEmptyMessage(10);
		} else {
			handler.sendEmptyMessage(100);
		}
		super.onRestart();
	}

	private void init() {

		createFiles();
		MobclickAgent.onError(this);

		// Without mounted external storage, the screen closes and the view, preference and network
		// fields stay null.
		if (!ExistSDCard()) {
			displayToast("存储卡不存在,请检查存储卡后,重新启动程序");
			StartActivity.this.finish();
		} else {
			// 获取组件信息
			mainRl = (RelativeLayout) findViewById(R.id.start_page_main_rl);
			mainRl2 = (RelativeLayout) findViewById(R.id.start_page_main_rl2);
			img = (ImageView) findViewById(R.id.start_page_main_img);
			online = new CheckNetwork(this);
			sp = getSharedPreferences(InfoConstants.LOGIN, MODE_PRIVATE);
			iApp = (iKnowingApplication) getApplicationContext();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		Utils.setBaseInfo(this);
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Cancelling the pending delayed task keeps a jump to another screen from firing after the
		// user backs out.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			try {
				if (isAutoLogin) {
					handler.removeCallbacks(autoLoginRunnable);
				} else {
					handler.removeCallbacks(runnable);
				}
			} catch (Exception e) {

			}
			if (null != iApp.getMainAct()) {
				iApp.getMainAct().finish();
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 登录验证
	 * */
	private void login(final Response res, final String name,
                       final String passwor, final String uuid) {
		ILogin login = new Login();
		try {
			// Newlines are stripped from the prelogin token. For example, "abc\n" with saved value
			// s becomes "abc-s", and its MD5 is what is sent as the password.
			String tokenStr = res.asString().replace("\n", "");
			// the saved password is already its MD5 (LoginAct keeps no plain text)
			String md5PwdStr = passwor;
			String temp = tokenStr + "-" + md5PwdStr;
			LoginInfo loginInfo = login.login(name, MD5Util.encrypt(temp),
					loginUUID);
			if (loginInfo != null) {
				// Code 1 means accepted, and any other code is shown as a wrong user name or
				// password (message 1).
				if (loginInfo.getResult().getCode() == 1) {
					MobclickAgent.onEvent(StartActivity.this, "Login_loginok");
					Setting.USER_ID = loginInfo.getUser().getUserId();
					Setting.SKEY = loginInfo.getSkey();
					if (null != loginInfo.getCommunity()) {
						Setting.COMMUNITY_ID = loginInfo.getCommunity()
								.getCommunityId();

						Setting.COMMUNITY_LOGO = loginInfo.getCommunity()
								.getLogo();
						Setting.COMMUNITY_NAME = loginInfo.getCommunity()
								.getName();
						Log.i("info",
								Setting.COMMUNITY_LOGO + "<logo>"
										+ loginInfo.getCommunity().getLogo());
					}
					// Unread count is copied only when positive, otherwise GROUPUNREAD keeps its
					// current value.
					if (Integer.valueOf(loginInfo.getGroupunread()) > 0) {
						Setting.GROUPUNREAD = Integer.valueOf(loginInfo
								.getGroupunread());
					}
					// 获取昵称
					Setting.USERICON = loginInfo.getUser().getPicture();
					Setting.USERNAME = loginInfo.getUser().getNickName();
					Setting.USER = loginInfo.getUser();
					SpUtils.setUserNameData(Setting.USERNAME);
					SpUtils.setUserId(loginInfo.getUser().getUserId());
					SpUtils.getUserid();
					SpUtils.setCLogo(Setting.COMMUNITY_LOGO);
					Setting.DEFAULT_CATEGORY_ID = loginInfo.getUser()
							.getDefaultCategoryId();
					Utils.setHolidayState();


					if (null != loginInfo.getCommunity()) {
						Setting.COMMUNITY_NAME = loginInfo.getCommunity()
								.getName();
					}
					// 用来判断是否完善个人信息
					// A login with no community or no last sign-in goes to the login screen, which handles both.
					if (null != loginInfo.getCommunity()
							&& loginInfo.getUser().getLastSignInTime() != null) {

						handler.sendEmptyMessage(0);

					} else {
						handler.post(runnable);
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
			// Any other failure while reading the response also reports the server as unreachable.
			handler.sendEmptyMessage(2);
		}
	}
	private boolean createFiles() {

		boolean isCreate = false;
		try {
			// Builds DIR_NAME under external storage, then its attachment, thumbnail and resource
			// subfolders. Each is made only if missing.
			File sdCardDir = Environment.getExternalStorageDirectory();
			File tempFile = new File(sdCardDir, Setting.DIR_NAME);
			if (!tempFile.exists()) {
				tempFile.mkdir();
			}
			tempFile = new File(tempFile.getAbsolutePath() + "/"
					+ Setting.ATTACHMENT_DIR);
			if (!tempFile.exists()) {
				tempFile.mkdir();
				// The path fields are assigned only when the folder is created in this call.
				Setting.ATTACHMENT_DIR_PATH = tempFile.getAbsolutePath() + "/";
			}
			tempFile = new File(sdCardDir.getAbsolutePath() + "/"+Setting.DIR_NAME+"/" + Setting.THUMBNAIL_DIR);
			if (!tempFile.exists()) {
				tempFile.mkdir();
				Setting.THUMBNAIL_DIR_PATH = tempFile.getAbsolutePath() + "/";
			}
			tempFile = new File(sdCardDir.getAbsolutePath() + "/"+Setting.DIR_NAME+"/"
					+ Setting.RESOURCE_DIR);
			if (!tempFile.exists()) {
				tempFile.mkdir();

			}
			// Only reached when no step threw, so false means an exception showed the toast.
			isCreate = true;

		} catch (Exception e) {
			Toast.makeText(getApplicationContext(), "创建文件失败", Toast.LENGTH_SHORT)
					.show();
			e.printStackTrace();

		}
		return isCreate;
	}

	/** 判断sd卡是否被挂载 */
	private boolean ExistSDCard() {
		if (Environment.getExternalStorageState().equals(
				android.os.Environment.MEDIA_MOUNTED)) {
			return true;
		} else
			return false;

	}

	public void displayToast(String text) {
		Toast toast = Toast.makeText(this, text, Toast.LENGTH_SHORT);
		toast.show();
	}

	/** 设置网络 */
	private void setNetworks() {
		new AlertDialog.Builder(StartActivity.this).setTitle("无网络连接")
				.setMessage("是否进入网络配置界面?")
				.setPositiveButton("确定", (dialog, which) -> {

						// Above API 10 this opens the general settings page, otherwise the
						// wireless settings page.
						if (Build.VERSION.SDK_INT > 10) {
							startActivity(new Intent(Settings.ACTION_SETTINGS));
						}
						else
						{
							startActivity(new Intent(
									Settings.ACTION_WIRELESS_SETTINGS));
						}
					}
				)
				.setNegativeButton("取消", (dialog, which) -> handler.postDelayed(runnable, 1000))
				.create().show();
	}

	/** 判断该程序的快捷方式是否存在 */
	private boolean hasShortcut(Context cx) {
		// A label lookup failure leaves title null, and the query then matches against null.
		boolean result = false;
		String title = null;
		try {
			final PackageManager pm = cx.getPackageManager();
			ApplicationInfo ai = pm.getApplicationInfo(cx.getPackageName(),
					PackageManager.GET_META_DATA);
			title = pm.getApplicationLabel(ai).toString();
		} catch (Exception e) {
		}
		final String uriStr;
		// Build.VERSION.SDK is a string, so it is parsed here. Below API 8 the older launcher
		// provider is queried.
		if (Integer.valueOf(android.os.Build.VERSION.SDK) < 8) {
			uriStr = "content://com.android.launcher.settings/favorites?notify=true";
		} else {
			uriStr = "content://com.android.launcher2.settings/favorites?notify=true";
		}
		final Uri CONTENT_URI = Uri.parse(uriStr);
		final Cursor c = cx.getContentResolver().query(CONTENT_URI, null,
				"title=?", new String[] { title }, null);
		// A null cursor or zero matching rows both count as no shortcut.
		if (c != null && c.getCount() > 0) {
			result = true;
		}
		return result;
	}

	/** 添加快捷方式 */
	private void addShortcut(Context cx) {
		final Intent shortcut = new Intent(
				"com.android.launcher.action.INSTALL_SHORTCUT");
		final Intent shortcutIntent = cx.getPackageManager()
				.getLaunchIntentForPackage(cx.getPackageName());
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
		String title = null;
		try {
			final PackageManager pm = cx.getPackageManager();
			ApplicationInfo ai = pm.getApplicationInfo(cx.getPackageName(),
					PackageManager.GET_META_DATA);
			title = pm.getApplicationLabel(ai).toString();
		} catch (Exception e) {
		}
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, title);
		// 是否允许重复创建
		shortcut.putExtra("duplicate", false);
		// 设置快捷方式图标
		final Intent.ShortcutIconResource iconResource = Intent.ShortcutIconResource
				.fromContext(cx, R.drawable.newicon);
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, iconResource);

		cx.sendBroadcast(shortcut);
		// The confirmation toast is shown only up to API 11.
		if (Integer.valueOf(android.os.Build.VERSION.SDK) <= 11) {
			displayToast("微部落桌面快捷方式创建成功");
		}

	}

	@Override
	protected void onDestroy() {
		// Clearing backgrounds drops the drawables. Exceptions are ignored because the views stay
		// null when init ended early without storage.
		try {
			mainRl.setBackgroundDrawable(null);
			mainRl2.setBackgroundDrawable(null);
			img.setBackgroundDrawable(null);
		} catch (Exception e) {
		}
		super.onDestroy();
	}
}
