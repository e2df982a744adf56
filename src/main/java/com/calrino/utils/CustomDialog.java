/*
 * Static helpers that each build and show one AlertDialog; none of them keeps state. The buttons
 * either act directly (settings screen, clipboard, app exit) or, for logout, only send message 12
 * to the caller's handler, so the work stays with the screen that owns the handler. Cancel buttons
 * pass a null listener, which just dismisses the dialog.
 */
package com.calrino.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.provider.Settings;
import android.widget.Toast;

import com.calrino.android.R;
import com.calrino.android.iKnowingApplication;

/**
 * 公用的提示对话框. Call on the UI thread.
 */
public class CustomDialog {

	/** showCustomMessageLogOut 确认后发给 handler 的消息 */
	private static final int LOGOUT = 12;

	/**
	 * 没有网络: offers the system's wireless settings.
	 */
	public static void showSetNetWorksDialog(final Activity activity) {
		new AlertDialog.Builder(activity).setTitle(InfoConstants.PROMPT)
				.setMessage(InfoConstants.NETWORK_PROMPT)
				.setPositiveButton(R.string.go_setwireless, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// startActivity throws when no activity handles the wireless settings
						// action; the general settings screen is the fallback.
						try {
							activity.startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
						} catch (Exception e) {
							activity.startActivity(new Intent(Settings.ACTION_SETTINGS));
						}
					}
				}).setNegativeButton("取消", null).create().show();
	}

	/**
	 * 长按复制: offers to copy text to the clipboard.
	 */
	public static void showCopyDialog(final Context context, final String text) {
		new AlertDialog.Builder(context).setItems(new String[] { "复制" },
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						ClipboardManager clipboard = (ClipboardManager) context
								.getSystemService(Context.CLIPBOARD_SERVICE);
						// Replaces whatever the clipboard held with text as plain text; the clip
						// has no label.
						clipboard.setPrimaryClip(ClipData.newPlainText(null, text));
						Toast.makeText(context, "已复制", Toast.LENGTH_SHORT).show();
					}
				}).create().show();
	}

	/**
	 * 注销确认: OK sends {@link #LOGOUT} (12) to handler, which does the logout.
	 */
	public static void showCustomMessageLogOut(Context context, final Handler handler) {
		new AlertDialog.Builder(context).setTitle(InfoConstants.PROMPT)
				.setMessage(InfoConstants.LOGOUT_PROMPT)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						handler.sendEmptyMessage(LOGOUT);
					}
				}).setNegativeButton("取消", null).create().show();
	}

	/**
	 * 退出确认: OK drops the handler's pending messages and closes every open screen of the app.
	 */
	public static void showCustomMessageQuit(final Context context, final Handler handler) {
		new AlertDialog.Builder(context).setTitle(InfoConstants.PROMPT)
				.setMessage("确定要退出" + context.getString(R.string.app_name) + "？")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Passing null removes every pending callback and message of the handler,
						// so nothing queued runs against screens that are about to close.
						handler.removeCallbacksAndMessages(null);
						iKnowingApplication.getInstance().exit();
						// The dialog's own activity is finished here as well; a plain Context is
						// left alone.
						if (context instanceof Activity) {
							((Activity) context).finish();
						}
					}
				}).setNegativeButton("取消", null).create().show();
	}
}
