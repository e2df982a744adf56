/*
 * Shows a fixed list of four suggested apps and can download and install an APK. onCreate builds
 * the list items, binds them to the ListView and registers the click listeners. A tap records the
 * list position in Setting.whichApp and hands position + 1 to DownLoadApk. showDialog asks for
 * confirmation, then a background thread runs getFileFromServer and installApk; getFileFromServer
 * reads Setting.whichApp to pick the file name. Results return to the UI thread through handler as
 * numeric message codes.
 */
package com.calrino.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.calrino.model.Apps;
import com.calrino.ui.IProgressDialog;
import com.calrino.ui.adpter.AppsAdapter;
import com.calrino.utils.CheckNetwork;
import com.calrino.utils.CustomDialog;
import com.calrino.utils.DownLoadApk;
import com.calrino.utils.Setting;
import com.umeng.analytics.MobclickAgent;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

public class AppsAct extends Activity {
	private ListView listView;
	/**
	 * Filled once by setdata and shared by reference with the adapter that setlist creates, so
	 * setdata must run before setlist.
	 */
	private ArrayList<Apps> apps = new ArrayList<Apps>();
	private AppsAdapter appsAdapter = null;
	private IProgressDialog progressDialog = null;
	/**
	 * Reused for every download: showDialog configures and shows it, and handler dismisses it on
	 * codes 9, 10 and 11.
	 */
	private ProgressDialog downloadDialog = null;
	private CheckNetwork online = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.applications);
		progressDialog = new IProgressDialog(this);
		downloadDialog = new ProgressDialog(this);
		findViewById(R.id.backButton).setOnClickListener(
				new View.OnClickListener() {
					public void onClick(View v) {
						finish();
					}
				});
		listView = (ListView) findViewById(R.id.list);

		setdata();
		setlist();
		registerOnClickListener();
	}

	private void setdata() {

		// The order of these adds fixes list positions 0 to 3, and the click handler stores that
		// position in Setting.whichApp.
		apps.add(setdapp(R.drawable.weibiji, "微笔记", "下一代知识管理工具"
				+ "'微笔记'的辅助插件。"));
		apps.add(setdapp(R.drawable.ic_launcher, "手迹Pro",
				"最具中国书法韵味的手写软件，集成短信、邮件、微博、微信分享功能，可替换手写信纸。"));
		apps.add(setdapp(R.drawable.icon1, "海知笔记", "你随身的网络笔记本。"));
		apps.add(setdapp(R.drawable.icon_zhijizhibi, "知己知彼", "发现朋友身后的故事。"));
	}

	/**
	 * Builds one list item from a drawable resource id, a display name and a description.
	 */
	private Apps setdapp(int img, String name, String info) {
		Apps app = new Apps();
		app.setImg(img);
		app.setNameString(name);
		app.setInfoString(info);
		return app;
	}

	private void setlist() {
		appsAdapter = new AppsAdapter(this, apps);
		listView.setAdapter(appsAdapter);
	}

	public void registerOnClickListener() {
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long arg3) {
				MobclickAgent.onEvent(AppsAct.this, "Suggest_app");
				// Stored in a shared static so that getFileFromServer, which runs later on another
				// thread, can choose the file name for this item.
				Setting.whichApp = position;
				DownLoadApk loadApk = new DownLoadApk(AppsAct.this);
				// Positions start at 0, so this passes a one-based index.
				loadApk.showDialog(position + 1);
			}
		});

		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Returning false leaves the long press unconsumed, so this listener does nothing.
				return false;
			}
		});
	}

	/**
	 * Asks the user to confirm a download of path. On confirm it shows a non-cancelable horizontal
	 * progress dialog and runs the download and install on a new thread, which keeps the network
	 * work off the UI thread. Cancel only closes the dialog.
	 */
	public void showDialog(String titleStr, final String path,
			final String appName) {
		new AlertDialog.Builder(this).setTitle(titleStr)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						downloadDialog
								.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
						downloadDialog.setMessage("正在下载" + appName);
						downloadDialog.setCancelable(false);
						downloadDialog.show();
						new Thread() {
							@Override
							public void run() {
								File file = null;
								try {
									file = getFileFromServer(path, downloadDialog);
									// Waits one second after the download finishes before
									// launching the installer.
									sleep(1000);
									installApk(file);
									// Message 9 only dismisses the progress dialog. Any exception
									// from the download sends 10 instead, which also shows a
									// toast.
									handler.sendEmptyMessage(9);
								} catch (Exception e) {
									e.printStackTrace();
									handler.sendEmptyMessage(10);
								}
							}
						}.start();
					}
				}).setNegativeButton("取消", null).create().show();
	}

	/**
	 * Streams the file at path into external storage, updates pd as bytes arrive, and returns the
	 * written file. It returns null when external storage is not mounted, and errors from the
	 * connection or the file writes propagate to the caller.
	 */
	public File getFileFromServer(String path, ProgressDialog pd)
			throws Exception {
		// 如果相等的话表示当前的sdcard挂载在手机上并且是可用的
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			URL url = new URL(path);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			// This 5-second limit covers only the connection phase; no read timeout is set here.
			conn.setConnectTimeout(5000);
			// 获取到文件的大小
			pd.setMax(conn.getContentLength());
			InputStream is = conn.getInputStream();
			File file = null;
			// The file name comes from Setting.whichApp, which the last list tap set, and not from
			// path.
			switch (Setting.whichApp) {
			case 0:
				file = new File(Environment.getExternalStorageDirectory(),
						"微笔记.apk");
				break;
			case 1:
				file = new File(Environment.getExternalStorageDirectory(),
						"手迹Pro.apk");
				break;
			case 2:
				file = new File(Environment.getExternalStorageDirectory(),
						"手札【手写微博】.apk");
				break;
			case 3:
				file = new File(Environment.getExternalStorageDirectory(),
						"海知笔记.apk");
				break;
			case 4:
				file = new File(Environment.getExternalStorageDirectory(),
						"知己知彼.apk");
				break;
			default:
				break;
			}

			FileOutputStream fos = new FileOutputStream(file);
			BufferedInputStream bis = new BufferedInputStream(is);
			byte[] buffer = new byte[1024];
			int len;
			int total = 0;
			// total is the running byte count. For example, reads of 1024, 1024 and 952 bytes set
			// the progress to 1024, 2048 and 3000, matching a max of 3000 taken from the content
			// length.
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

	/**
	 * Hands the APK to the system installer through an ACTION_VIEW intent with the APK MIME type.
	 * It runs on the download thread. If building or starting the intent throws, such as for the
	 * null that getFileFromServer returns when storage is unmounted, message 11 is sent instead.
	 */
	protected void installApk(File file) {
		try {
			Intent intent = new Intent();
			intent.setAction("android.intent.action.VIEW");
			intent.setDataAndType(Uri.fromFile(file),
					"application/vnd.android.package-archive");
			startActivity(intent);
		} catch (Exception e) {
			handler.sendEmptyMessage(11);
		}

	}

	/**
	 * Created on the UI thread, so messages from the download thread are handled there. Codes 0 to
	 * 7 close progressDialog and codes 9 to 11 close downloadDialog, and several codes also show a
	 * toast.
	 */
	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				progressDialog.dismiss();
				setNetworks();
				break;
			case 1:
				progressDialog.dismiss();
				displayToast("检测完毕");
				break;
			case 2:
				progressDialog.dismiss();
				break;
			case 3:
				progressDialog.dismiss();
				displayToast("暂时连不上服务器，请稍后再试！");
				break;
			case 4:
				progressDialog.dismiss();
				displayToast("服务器连接失败，请稍后再试！");
				break;
			case 6:
				progressDialog.dismiss();
				displayToast("检测版本失败，请稍后再试！");
				break;
			case 7:
				progressDialog.dismiss();
				displayToast("当前已是最新版本！");
				break;
			case 10:
				downloadDialog.dismiss();
				displayToast("暂时连不上服务器，请稍后再试！");
				break;
			case 11:
				downloadDialog.dismiss();
				displayToast("暂时连不上服务器，请稍后再试！");
				break;
			case 9:
				downloadDialog.dismiss();
				break;
			default:
				break;
			}
		}
	};

	private void setNetworks() {
		CustomDialog.showSetNetWorksDialog(AppsAct.this);
	}

	public void displayToast(String str) {
		Toast toast = Toast.makeText(this, str, 1000);
		toast.show();
	}

}
