/*
 * Decides whether a newer build is on the download host and walks the user through it.
 * isMustUpdateNewVersion reads the forced-update file on the caller's thread and leaves a hit in
 * mustUpdateInfo. versionCheck then either shows that result or reads the normal file on its own
 * thread. Network reads run off the UI thread, while dialogs and toasts go through uiHandler on
 * the main looper. Every path, including a failed read or a closing activity, ends in one
 * finished() call, so the caller's handler can wait for message 101 before moving on.
 */
package com.calrino.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.calrino.android.menu.ListBaseAct;

import org.xml.sax.InputSource;

import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.Map;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

/**
 * 版本检测. The version files on the download host (Setting.MUSTUPDATEFILE for a forced update,
 * Setting.INFOFILE for the normal one) are SAX-parsed into a map with ParsingXMLElements; their
 * "version" is compared with the installed versionName, part by part as numbers ("1.10" is newer
 * than "1.9"). A newer version is offered in a dialog whose "升级" downloads
 * Setting.DOWN_URL_5 through DownLoadApk. When the step is over (no update, check failed, update
 * started or declined) message 101 goes to the handler.
 */
public class CheckVersion {

	/** 版本检测结束后发给 handler 的消息 */
	private static final int VERSION_STEP_DONE = 101;
	/** DownLoadApk 中本应用的序号 */
	private static final int WHICH_APP_SELF = 5;

	private Context context;
	/** true: 自动检测, 没有新版本或检测失败时不提示 */
	private boolean isAutoCheck;
	private Handler handler;
	/**
	 * Bound to the main looper rather than the caller's, so versionCheck's worker thread can post
	 * dialogs and toasts.
	 */
	private Handler uiHandler = new Handler(Looper.getMainLooper());
	/** isMustUpdateNewVersion 找到的强制升级信息 */
	private Map<String, String> mustUpdateInfo = null;

	public CheckVersion(Context context, boolean isAutoCheck, Handler handler) {
		this.context = context;
		this.isAutoCheck = isAutoCheck;
		this.handler = handler;
	}

	/**
	 * 是否必须升级: true when Setting.MUSTUPDATEFILE names a newer version than the installed one.
	 * Reads the network, so call it off the UI thread. A failed read counts as false.
	 */
	public boolean isMustUpdateNewVersion() {
		try {
			Map<String, String> info = getXMLElements(Setting.MUSTUPDATEFILE);
			if (isNewer(info.get("version"))) {
				// Set only when the version is newer; versionCheck tests it together with
				// Setting.MUSUPDATE.
				mustUpdateInfo = info;
				return true;
			}
		} catch (Exception e) {
			Utils.showMsg("must update check failed: " + e);
		}
		return false;
	}

	/**
	 * 检测并提示升级. With Setting.MUSUPDATE set after isMustUpdateNewVersion() returned true, the
	 * forced update is offered and can only be taken or declined with 退出. Otherwise
	 * Setting.INFOFILE is read on a worker thread; a newer version is stored as
	 * SpUtils.setVersionData("update", "yes") (shown in the menu and the settings) and offered.
	 * May be called from any thread.
	 */
	public void versionCheck() {
		if (Setting.MUSUPDATE && mustUpdateInfo != null) {
			uiHandler.post(new Runnable() {
				@Override
				public void run() {
					showUpdateDialog(mustUpdateInfo, true);
				}
			});
			return;
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				Map<String, String> info = null;
				try {
					info = getXMLElements(Setting.INFOFILE);
				} catch (Exception e) {
					Utils.showMsg("version check failed: " + e);
				}
				// info stays null when the download or the parse threw. A file without a version
				// element still gives a map, which isNewer then treats as not newer.
				if (info == null) {
					prompt("检测版本失败，请稍后再试！");
					finished();
				} else if (isNewer(info.get("version"))) {
					// Stored before the dialog is posted, so the flag holds even if the activity
					// is gone and the dialog is skipped.
					SpUtils.setVersionData("update", "yes");
					final Map<String, String> newInfo = info;
					uiHandler.post(new Runnable() {
						@Override
						public void run() {
							if (ListBaseAct.menuListAdapter != null) {
								ListBaseAct.menuListAdapter.notifyDataSetChanged();
							}
							showUpdateDialog(newInfo, false);
						}
					});
				} else {
					SpUtils.setVersionData("update", "no");
					prompt(InfoConstants.VER_PROMPT);
					finished();
				}
			}
		}).start();
	}

	/**
	 * 升级提示框, on the UI thread.
	 */
	private void showUpdateDialog(Map<String, String> info, boolean mustUpdate) {
		// A finishing activity cannot host a dialog; finished() still runs, so the caller is not
		// left waiting for message 101.
		if (context instanceof Activity && ((Activity) context).isFinishing()) {
			finished();
			return;
		}
		String version = info.get("version");
		String description = info.get("description");
		if (description == null || description.length() == 0) {
			description = Setting.DOWN_FILE_5;
		}
		AlertDialog dialog = new AlertDialog.Builder(context)
				.setTitle("升级提示（新版本：" + version + "）").setMessage(description)
				.setPositiveButton("升级", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						new DownLoadApk(context).downApp(WHICH_APP_SELF);
						finished();
					}
				})
				.setNegativeButton(mustUpdate ? "退出" : "以后再说",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								finished();
							}
						}).create();
		// Not cancelable, so back or an outside tap cannot close the dialog without a button, and
		// each button calls finished().
		dialog.setCancelable(false);
		dialog.show();
	}

	private void finished() {
		if (handler != null) {
			handler.sendEmptyMessage(VERSION_STEP_DONE);
		}
	}

	/**
	 * Shows text only for a check the user asked for.
	 */
	private void prompt(final String text) {
		// Automatic checks stay silent on failure and when up to date; the update dialog is shown
		// either way.
		if (isAutoCheck) {
			return;
		}
		uiHandler.post(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * 服务器版本是否比当前安装的版本新
	 */
	private boolean isNewer(String serverVersion) {
		if (serverVersion == null || serverVersion.trim().length() == 0) {
			return false;
		}
		String current;
		try {
			PackageInfo packageInfo = context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0);
			// Without a versionName the versionCode is compared instead, e.g. code 12 reads as
			// "12", a single part.
			current = packageInfo.versionName != null ? packageInfo.versionName
					: String.valueOf(packageInfo.versionCode);
		} catch (Exception e) {
			return false;
		}
		String[] server = serverVersion.trim().split("\\.");
		String[] installed = current.trim().split("\\.");
		try {
			// Missing parts count as 0. "1.10" against "1.9" compares 1 = 1, then 10 > 9, so it is
			// newer. "1.2" against "1.2.0" finds no difference and returns false.
			for (int i = 0; i < Math.max(server.length, installed.length); i++) {
				int s = i < server.length ? Integer.parseInt(server[i].trim()) : 0;
				int c = i < installed.length ? Integer.parseInt(installed[i].trim()) : 0;
				if (s != c) {
					return s > c;
				}
			}
			return false;
		} catch (NumberFormatException e) {
			// Not plain numbers: any difference counts as new, like the settings screen.
			return !serverVersion.trim().equals(current.trim());
		}
	}

	/**
	 * 获取版本配置的XML文件
	 */
	private Map<String, String> getXMLElements(String resourceUrl) throws Exception {
		URLConnection conn = new URL(resourceUrl).openConnection();
		// Timeouts are in milliseconds: connecting gives up after 5 s and each read after 10 s, so
		// a dead host cannot hang the worker thread.
		conn.setConnectTimeout(5000);
		conn.setReadTimeout(10000);
		InputStream in = conn.getInputStream();
		try {
			InputSource is = new InputSource(in);
			// Tells the parser to read the bytes as UTF-8.
			is.setEncoding("UTF-8");
			SAXParser saxParser = SAXParserFactory.newInstance().newSAXParser();
			ParsingXMLElements parsingHandler = new ParsingXMLElements();
			saxParser.parse(is, parsingHandler);
			// The handler builds the map during parse, so the map is complete once parse returns.
			return parsingHandler.getElement();
		} finally {
			in.close();
		}
	}
}
