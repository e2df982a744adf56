/*
 * Builds a settings screen that checks for and installs an update of the app, offers downloads of
 * three other APKs, and logs the user out. Network work (fetching the version XML, downloading an
 * APK, unbinding push) runs on worker threads. Those threads report back only by posting message
 * codes to handler, which dismisses dialogs and shows toasts on the main thread. Setting.whichApp
 * is shared static state: each download path sets it before getFileFromServer reads it to pick the
 * saved file name. onCreate sets the layout, then calls init, then setclick, because setclick
 * wires listeners onto views that init looks up.
 */
package com.calrino.android.menu;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.calrino.android.AboutAct;
import com.calrino.android.AppsAct;
import com.calrino.android.ChangePwdAct;
import com.calrino.android.LoginAct;
import com.calrino.android.R;
import com.calrino.android.iKnowingApplication;
import com.calrino.data.VersionDTO;
import com.calrino.network.CheckSkey;
import com.calrino.network.api.IBindPush;
import com.calrino.network.api.IBindToken;
import com.calrino.network.api.impl.BindPush;
import com.calrino.network.api.impl.BindToken;
import com.calrino.ui.IProgressDialog;
import com.calrino.utils.CheckNetwork;
import com.calrino.utils.CustomDialog;
import com.calrino.utils.InfoConstants;
import com.calrino.utils.ParsingXMLElements;
import com.calrino.utils.Setting;
import com.calrino.utils.SpUtils;
import com.umeng.analytics.MobclickAgent;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Map;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;

public class ListSettingAct extends Activity {

	private TextView v_check = null;

	private LinearLayout feedbackLayout = null;
	private LinearLayout aboutLayout = null;

	private ImageView downImg1 = null;
	private ImageView downImg2 = null;
	private ImageView downImg3 = null;
	private ImageView downImg4 = null;
	private ImageView downImg5 = null;
	/**
	 * Key/value pairs parsed from the remote version XML. isNewVersion writes it on a worker
	 * thread, and GET_NEW_VERSION and showDialog read it later. It stays null until a check has
	 * fetched it, so showDialog falls back to an empty version in its title.
	 */
	private Map<String, String> versionInfo;
	private String pastVersion;

	private VersionDTO versionDTO = null;
	private Button quitButton = null;

	private IProgressDialog progressDialog = null;
	private ProgressDialog downloadDialog = null;

	private CheckNetwork online = null;
	private iKnowingApplication iApp = null;

	/**
	 * Expected keys of the version XML; only version is used, and its toString() yields the same
	 * "version" key that is also used as a literal.
	 */
	public enum versionInfoField {
		filename, filetype, version, description
	}

	/**
	 * Codes 0 to 7 are posted by the version check, 9 to 11 by the download threads and
	 * installApk. No method in this class posts LOGOUT; handler is handed to the logout dialog in
	 * init.
	 */
	private final static int NO_NETWORK = 0;
	private final static int CHECK_DONE = 1;
	private final static int DISMISS_PROGRESS = 2;
	private final static int SHOW_VERSION_NOSERVICE = 3;
	private final static int SHOW_VERSION_NOCONNECT = 4;
	private final static int GET_NEW_VERSION = 5;
	private final static int VERSION_CHECK_FAILURE = 6;
	private final static int NO_VERSION_UPDATE = 7;
	private final static int INSTAL_OK = 9;
	private final static int SHOW_NOSERVICE = 10;
	private final static int SHOW_NOAPK = 11;
	private final static int LOGOUT = 12;

	/**
	 * Must run after setContentView, since every findViewById here searches the list_setting_act
	 * layout; the listeners set in setclick use the views stored here.
	 */
	private void init() {

		iApp = (iKnowingApplication) getApplicationContext();
		online = new CheckNetwork(this);
		progressDialog = new IProgressDialog(ListSettingAct.this);
		downloadDialog = new ProgressDialog(ListSettingAct.this);
		v_check = (TextView) findViewById(R.id.v_check);
		feedbackLayout = (LinearLayout) findViewById(R.id.feedback);
		aboutLayout = (LinearLayout) findViewById(R.id.about);
		quitButton = (Button) findViewById(R.id.quit);

		downImg1 = (ImageView) findViewById(R.id.i1);
		downImg2 = (ImageView) findViewById(R.id.i2);
		downImg3 = (ImageView) findViewById(R.id.i3);

		quitButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The dialog gets this activity's handler so that it can report its result through
				// a message code.
				CustomDialog.showCustomMessageLogOut(ListSettingAct.this, handler);

				MobclickAgent.onEvent(ListSettingAct.this, "Settings_logout");
			}
		});

	}

	/**
	 * Created in a field initializer while the activity is being constructed on the main thread,
	 * so the no-argument Handler binds to the main looper and every case below may touch views and
	 * dialogs.
	 */
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {

			// Each version-check outcome first dismisses the spinner that was opened in setclick.
			case NO_NETWORK:
				progressDialog.dismiss();
				setNetworks();
				break;

			case CHECK_DONE:
				progressDialog.dismiss();
				displayToast("检测完毕");
				break;

			case DISMISS_PROGRESS:
				progressDialog.dismiss();
				break;

			case SHOW_VERSION_NOSERVICE:
				progressDialog.dismiss();
				displayToast("暂时连不上服务器，请稍后再试！");
				break;

			case SHOW_VERSION_NOCONNECT:
				progressDialog.dismiss();
				displayToast("服务器连接失败，请稍后再试！");
				break;

			case GET_NEW_VERSION:
				progressDialog.dismiss();
				// the app's own APK, whichever image's download set whichApp before
				Setting.whichApp = 0;
				// The XML description becomes the dialog message, and showDialog puts the XML
				// version into the title.
				showDialog(versionInfo.get("description"),
						"https://downloads.example/download/android/AppEnterprise.apk", "微部落");
				break;

			case VERSION_CHECK_FAILURE:
				progressDialog.dismiss();
				displayToast("检测版本失败，请稍后再试！");
				break;

			case NO_VERSION_UPDATE:
				progressDialog.dismiss();
				displayToast("当前已是最新版本！");
				break;

			// Posted once the installer screen has been launched, not once the install finishes.
			// It clears the stored update flag, refreshes the menu list adapter and resets this
			// row to black check text.
			case INSTAL_OK:
				downloadDialog.dismiss();
				SpUtils.setVersionData("update", "no");
				ListBaseAct.menuListAdapter.notifyDataSetChanged();
				v_check.setText("新版本检测");
				v_check.setTextColor(0xff000000);
				break;

			case SHOW_NOSERVICE:
				downloadDialog.dismiss();
				displayToast("暂时连不上服务器，请稍后再试！");
				break;

			case SHOW_NOAPK:
				downloadDialog.dismiss();
				displayToast("暂时连不上服务器，请稍后再试！");
				break;
				
			// Unbinding the token and push runs on its own thread because both are network calls;
			// meanwhile the main thread clears the session and leaves for the login screen.
			case LOGOUT:				
				// 后台解除推送绑定
				new Thread(new Runnable() {
					
					@Override
					public void run() {
						// A null or empty key is regenerated first so that both unbind calls carry
						// one.
						if(Setting.SKEY==null||Setting.SKEY.equals("")){							
							CheckSkey.reSetSkey();
						}
						IBindToken bindToken = new BindToken();
						bindToken.bindToken(Setting.SKEY, SpUtils.getcid());
						IBindPush bindPush = new BindPush();
						bindPush.bindPush(Setting.SKEY, SpUtils.getcid(), "false");
					}
				}).start();

				// Mode 0 is MODE_PRIVATE; only the password is blanked, and the saved name is
				// passed on as the account for the login screen.
				SharedPreferences loginInfo=getSharedPreferences(InfoConstants.LOGIN, 0);
				SharedPreferences.Editor editor=loginInfo.edit();
				
				editor.putString("password", "");
				editor.commit();
				Setting.feedShowList=new ArrayList<>();
				Intent intent = new Intent(ListSettingAct.this,LoginAct.class).putExtra("flag",1).putExtra("account", loginInfo.getString("name", ""));
				// CLEAR_TOP plus finishing the main activity and this one leaves the login screen
				// on top.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				if(iApp.getMainAct()!=null){
					iApp.getMainAct().finish();
				}
				startActivity(intent);
				finish();
				
				break;

			default:
				break;
			}
		}
	};

	/**
	 * 版本检测
	 */
	private void vcheck() {

		// Runs on the worker thread started in setclick and maps isNewVersion's codes to messages;
		// any exception escaping becomes SHOW_VERSION_NOSERVICE.
		if (online.online()) {

			try {

				// Example: installed "2.1" with XML version "2.2" gives 0 and posts
				// GET_NEW_VERSION.
				switch (isNewVersion()) {
				case 0: // 有新版本
					handler.sendEmptyMessage(GET_NEW_VERSION);
					break;

				case 1:
					handler.sendEmptyMessage(NO_VERSION_UPDATE); // 已是最新版本
					break;

				case -1:
					handler.sendEmptyMessage(VERSION_CHECK_FAILURE); // 检测版本失败
					break;

				default:
					break;
				}

			} catch (Exception e) {
				handler.sendEmptyMessage(SHOW_VERSION_NOSERVICE);
			}
		} else {
			handler.sendEmptyMessage(NO_NETWORK);
		}

	}

	/**
	 * 判断当前版本是否为最新版本
	 * 
	 * @return 0：有新版本 1：当前已是最新版本 -1：版本检测失败
	 */
	public int isNewVersion() {

		try {
			// Besides deciding the result, this stores the map in versionInfo for the handler and
			// showDialog to read.
			versionInfo = getXMLElements("http://downloads.example/download/android/AppEnterprise.xml");
			pastVersion = getPackageManager().getPackageInfo(getPackageName(),
					0).versionName;

			// The test is inequality, not ordering: installed "2.3" against XML "2.2" also returns
			// 0. A null map or a missing version key returns 1, as if up to date.
			if (null != versionInfo && null != versionInfo.get("version")
					&& null != pastVersion
					&& !pastVersion.equals(versionInfo
							.get(versionInfoField.version.toString()))) {
				return 0;
			}
			return 1;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
			// This case posts SHOW_VERSION_NOCONNECT and then reaches return -1, so vcheck also
			// posts VERSION_CHECK_FAILURE.
			handler.sendEmptyMessage(SHOW_VERSION_NOCONNECT);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return -1;

	}

	/**
	 * 获取版本配置的XMl文件
	 */
	public Map<String, String> getXMLElements(String resourceUrl)
			throws MalformedURLException, IOException, Exception {

		// Decodes the response as UTF-8 and lets ParsingXMLElements collect the elements into the
		// returned map; network and parse errors propagate to the caller.
		URL url = new URL(resourceUrl);
		InputSource is = new InputSource(url.openStream());
		is.setEncoding("UTF-8");

		SAXParserFactory spf = SAXParserFactory.newInstance();
		SAXParser saxParser = spf.newSAXParser();
		ParsingXMLElements handler = new ParsingXMLElements();
		saxParser.parse(is, handler);
		return handler.getElement();
	}

	/**
	 * The "update" flag is read once here, so the version row keeps whichever listener it got at
	 * creation.
	 */
	private void setclick() {
		findViewById(R.id.backbtn).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// 版本更新
		if (SpUtils.getVersionData("update").equals("yes")) {
			// With the flag set, the row downloads directly and skips the version check.
			v_check.setText("检测出最新版本,立即升级");
			v_check.setTextColor(0xffff0000);
			v_check.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Setting.whichApp = 0;
					// On Wi-Fi the download starts at once; otherwise the user first confirms
					// using mobile data.
					if (online.isWifiActive()) {
						downloadDialog
								.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
						downloadDialog.setMessage("正在下载微部落");
						downloadDialog.setCancelable(false);
						downloadDialog.show();
						

						new Thread() {
							public void run() {
								try {
									File file = getFileFromServer(
											"https://downloads.example/download/android/AppEnterprise.apk",

											downloadDialog);

									
									// 短暂休眠，为了在pd的显示上看的更明显
									sleep(500);
									installApk(file);
									// Any failure while downloading, pausing or posting is
									// reported as SHOW_NOSERVICE.
									handler.sendEmptyMessage(INSTAL_OK);
								} catch (Exception e) {
									e.printStackTrace();
									handler.sendEmptyMessage(SHOW_NOSERVICE);
								}
							}
						}.start();
					} else {
						// Continue repeats the Wi-Fi path, the neutral button opens system
						// settings, and Cancel does nothing.
						AlertDialog dialog = new AlertDialog.Builder(ListSettingAct.this).setTitle("您正在使用移动网络")
								.setMessage("是否继续下载?").
								setPositiveButton(
										"继续下载",
										new DialogInterface.OnClickListener() {

											@Override
											public void onClick(DialogInterface dialog, int which) {
												downloadDialog
														.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
												downloadDialog.setMessage("正在下载微部落");
												downloadDialog
														.setCancelable(false);
												downloadDialog.show();

												new Thread() {
													public void run() {
														try {
															File file = getFileFromServer(
																	"https://downloads.example/download/android/AppEnterprise.apk",
																	downloadDialog);

															// 短暂休眠，为了在pd的显示上看的更明显
															sleep(500);
															installApk(file);
															handler.sendEmptyMessage(INSTAL_OK);
														} catch (Exception e) {
															e.printStackTrace();
															handler.sendEmptyMessage(SHOW_NOSERVICE);
														}
													}
												}.start();
											}
										})
								.setNeutralButton(
										"设置WIFI",
										new DialogInterface.OnClickListener() {

											@Override
											public void onClick(DialogInterface dialog, int which) {
												// API 11 and above open the general settings screen;
												// older releases open the wireless settings screen.
												if (Build.VERSION.SDK_INT > 10) {
													startActivity(new Intent(
															android.provider.Settings.ACTION_SETTINGS));
												} else {
													startActivity(new Intent(
															android.provider.Settings.ACTION_WIRELESS_SETTINGS));
												}
											}
										})
								.setNegativeButton("取消",
										new DialogInterface.OnClickListener() {

											@Override
											public void onClick(DialogInterface dialog, int which) {

											}

										}).create();

						dialog.show();

					}

				}

			});

		} else {
			v_check.setTextColor(0xff000000);
			v_check.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					MobclickAgent.onEvent(ListSettingAct.this, "Settings_version");

					progressDialog.setMessage("版本检测中…");
					progressDialog.show();
					// The check does network I/O, so it runs off the main thread; results come
					// back only through handler.
					new Thread(new Runnable() {
						@Override
						public void run() {
							try {
								vcheck();
							} catch (Exception e) {
								e.printStackTrace();
								handler.sendEmptyMessage(SHOW_VERSION_NOSERVICE);
							}
						}
					}).start();
				}
			});
		}

		feedbackLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(new Intent(ListSettingAct.this, AppsAct.class));
				MobclickAgent.onEvent(ListSettingAct.this, "Settings_suggest");
			}
		});

		aboutLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				MobclickAgent.onEvent(ListSettingAct.this, "Settings_about");

				startActivity(new Intent(ListSettingAct.this, AboutAct.class));
			}
		});

		// Each image sets whichApp before showDialog so that getFileFromServer picks the matching
		// file name: 1, 2 or 3.
		downImg1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Setting.whichApp = 1;
				showDialog("是否下载【微笔记】",
						"https://downloads.example/download/android/VNoteEnterprise.apk",
						"微笔记");
			}
		});
		downImg2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Setting.whichApp = 2;
				showDialog("是否下载【手迹Pro】",
						"https://downloads.example/download/android/handwrite_normal.apk",
						"手迹Pro");
			}
		});
		downImg3.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Setting.whichApp = 3;
				showDialog("是否下载【手札-手写微博】",
						"https://downloads.example/download/android/handwrite_weibo.apk",
						"手札-手写微博");
			}
		});
	}

	/**
	 * titleStr becomes the message, path is the download address and string names the product in
	 * the progress text. The title shows the version from versionInfo even when another app is
	 * offered. Upgrade runs the same download-then-install thread as the version row, with a 1000
	 * ms pause.
	 */
	public void showDialog(String titleStr, final String path, final String string) {
		new AlertDialog.Builder(this)
				.setTitle(
						"升级提示（新版本：" + (versionInfo != null ? versionInfo.get("version") : "")
								+ "）").setMessage(titleStr)
				.setPositiveButton("升级", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						downloadDialog
								.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
						downloadDialog.setMessage("正在下载" + string);
						downloadDialog.setCancelable(false);
						downloadDialog.show();
						new Thread() {
							public void run() {
								try {
									File file = getFileFromServer(path,
											downloadDialog);
									sleep(1000);
									installApk(file);
									handler.sendEmptyMessage(INSTAL_OK);
								} catch (Exception e) {
									e.printStackTrace();
									handler.sendEmptyMessage(SHOW_NOSERVICE);
								}
							}
						}.start();
					}
				}).setNegativeButton("取消", null).create().show();
	}

	/**
	 * Hands the file to the system package installer through ACTION_VIEW with the APK MIME type.
	 * It returns as soon as the intent is launched; if launching throws, SHOW_NOAPK is posted.
	 */
	protected void installApk(File file) {
		try {
			Intent intent = new Intent();
			// 执行动作
			intent.setAction(Intent.ACTION_VIEW);
			// 执行的数据类型
			intent.setDataAndType(Uri.fromFile(file),
					"application/vnd.android.package-archive");
			startActivity(intent);
		} catch (Exception e) {
			handler.sendEmptyMessage(SHOW_NOAPK);
		}

	}

	/**
	 * Blocks the calling thread. When external storage is not mounted it returns null without any
	 * request. Otherwise it connects with a 5 s timeout and sets the dialog maximum to the content
	 * length. It then copies in 1 KB chunks, setting progress to the running total: a 3000-byte
	 * file reads 1024, 1024 and 952 bytes, giving progress 1024, 2048 and 3000.
	 */
	public File getFileFromServer(String path, ProgressDialog pd)
			throws Exception {
		// 如果相等的话表示当前的sdcard挂载在手机上并且是可用的
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			URL url = new URL(path);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.setConnectTimeout(5000);
			// 获取到文件的大小
			pd.setMax(conn.getContentLength());
			InputStream is = conn.getInputStream();
			File file = null;

			// The name comes from whichApp; 0 is this app, set by the update paths.
			switch (Setting.whichApp) {
			case 0:
				file = new File(Environment.getExternalStorageDirectory(),
						"微部落.apk");
				break;
			case 1:
				file = new File(Environment.getExternalStorageDirectory(),
						"海知笔记.apk");
				break;
			case 2:
				file = new File(Environment.getExternalStorageDirectory(),
						"手迹.apk");
				break;
			case 3:
				file = new File(Environment.getExternalStorageDirectory(),
						"手札【手写微博】.apk");
				break;
			default:
				break;
			}
			FileOutputStream fos = new FileOutputStream(file);
			BufferedInputStream bis = new BufferedInputStream(is);
			byte[] buffer = new byte[1024];
			int len;
			int total = 0;
			while ((len = bis.read(buffer)) != -1) {
				fos.write(buffer, 0, len);
				total += len;
				// 获取当前下载量
				pd.setProgress(total);
			}
			fos.close();
			bis.close();
			is.close();
			return file;
		} else {
			return null;
		}
	}

	// 显示网络设置界面
	private void setNetworks() {
		// Shown when the version check finds no connection.
		CustomDialog.showSetNetWorksDialog(this);
	}

	// 显示提示信息
	public void displayToast(String str) {
		Toast toast = Toast.makeText(this, str, 1000);
		toast.show();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		iKnowingApplication.getInstance().addActivity(ListSettingAct.this);
		setContentView(R.layout.list_setting_act);
		init();
		setclick();
		
		findViewById(R.id.reset_pwd).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {				
				startActivity(new Intent(ListSettingAct.this,ChangePwdAct.class));
			}
		});
	}

}
