/*
 * Handles push broadcasts by action code. 10001 turns a payload into a status-bar notification,
 * 10002 stores the client id and binds it on a worker thread, and 10004 is only logged. showNotify
 * also starts a thread that fetches unread counts, stores them through SpUtils, and posts message
 * 999 to pushHandler. The handler then refreshes the menu adapter, red dot, community header and
 * remind count. Each refresh has its own try, so a missing view doesn't stop the others.
 */
package com.calrino.push;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;

import com.calrino.android.R;
import com.calrino.android.menu.ListBaseAct;
import com.calrino.android.menu.ListCommunityAct;
import com.calrino.android.menu.ListRemindAct;
import com.calrino.network.CheckSkey;
import com.calrino.network.api.IBindPush;
import com.calrino.network.api.IBindToken;
import com.calrino.network.api.IPushAction;
import com.calrino.network.api.impl.BindPush;
import com.calrino.network.api.impl.BindToken;
import com.calrino.network.api.impl.PushAction;
import com.calrino.utils.Setting;
import com.calrino.utils.SpUtils;
import com.calrino.utils.Utils;

/**
 * 个推消息广播接收器
 */
public class GexinSdkMsgReceiver extends BroadcastReceiver {
	private NotificationManager notificationManager;
	Handler pushHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 999:
				try {
					ListBaseAct.menuListAdapter.notifyDataSetChanged();
				} catch (Exception e1) {
				}
				try {
					// The red dot is hidden only when the message count and all four remind counts
					// are zero; one unread share, for example, shows it.
					if (SpUtils.getNotifyDataMsg() == 0
							&& (SpUtils.getAndsoNotifyDataRemind()
									+ SpUtils.getATNotifyDataRemind()
									+ SpUtils.getCOMMENTNotifyDataRemind() + SpUtils
										.getSHARENotifyDataRemind()) == 0) {
						ListBaseAct.redPointImg.setVisibility(View.GONE);
					} else {
						ListBaseAct.redPointImg.setVisibility(View.VISIBLE);
					}
				} catch (Exception e2) {
				}
				try {
					ListCommunityAct.setheader();
				} catch (Exception e3) {
				}
				try {
					ListRemindAct.setcount();
				} catch (Exception e4) {
				}
				break;

			default:
				break;
			}
		};
	};

	@Override
	public void onReceive(Context context, Intent intent) {
		Bundle bundle = intent.getExtras();
		if (bundle != null) {
			switch (bundle.getInt("action", 0)) {
			case 10001:
				byte[] payload = bundle.getByteArray("payload");
				if (payload != null) {
					String data = new String(payload);
					Utils.showMsg("Got Payload:" + (data));
					// 处理transmissionContent
					try {
						notificationManager = (NotificationManager) context
								.getSystemService(Context.NOTIFICATION_SERVICE);
						// Index 0 of the split payload picks the kind (通知, 私信 or 海知) and index 1
						// is the text. A payload without the separator makes showNotify throw on
						// data[1], and that exception is swallowed here.
						String[] info = data.split("#####");
						showNotify(context, info);
					} catch (Exception e) {
					}

				}
				break;
			case 10002:
				final String cid = bundle.getString("clientid");
				Utils.showMsg("clientid:" + cid);
				SpUtils.setcid(cid);
				// The bind requests run on a new thread so they don't block onReceive. The key is
				// refreshed first when Setting.SKEY is empty, so both requests carry a key.
				new Thread(new Runnable() {
					@Override
					public void run() {
						if (Setting.SKEY == null || Setting.SKEY.equals("")) {
							CheckSkey.reSetSkey();
						}
						IBindToken bindToken = new BindToken();
						bindToken.bindToken(Setting.SKEY, cid);
						IBindPush bindPush = new BindPush();
						bindPush.bindPush(Setting.SKEY, cid, "true");
					}
				}).start();
				break;
			case 10004:
				String cell = bundle.getString("cell");
				Log.d("GexinSdkDemo", "BIND_CELL_STATUS:" + (cell));
				break;
			default:
				break;
			}
		}
	}

	private void showNotify(Context context, final String data[]) {
		Notification mNotification = new Notification();
		mNotification.icon = R.drawable.newicon;
		mNotification.defaults = Notification.DEFAULT_LIGHTS;
		mNotification.defaults |= Notification.DEFAULT_VIBRATE;// 调动手机的震动
		mNotification.defaults |= Notification.DEFAULT_SOUND;// 调动手机的声音
		// 设置自动取消
		mNotification.flags |= Notification.FLAG_AUTO_CANCEL;
		mNotification.when = System.currentTimeMillis();
		mNotification.tickerText = data[1];
		final Intent intent = new Intent();

		// This action stays in effect only when data[0] matches none of the three kinds checked
		// below.
		intent.setAction("com.calrino.android.REMIND");// 定义启动新的Activity

		// 设置流动灯闪烁的颜色
		mNotification.ledARGB = 0xff00ff00;
		// 多长时间灯亮
		mNotification.ledOnMS = 300;
		// 两次闪烁的间隔时间
		mNotification.ledOffMS = 1000;
		// 加上这个标志才会呼吸灯
		mNotification.flags |= Notification.FLAG_SHOW_LIGHTS;
		try {
			// The local copies are bumped for this push before the worker thread updates the
			// stored counts, so the text counts the new item.
			int atAndSonNum = SpUtils.getAndsoNotifyDataRemind();
			int msgNum = SpUtils.getNotifyDataMsg();
			if (data[0].equals("通知")) {
				intent.setAction("com.calrino.android.REMIND");
				// 提醒的数量
				atAndSonNum = atAndSonNum + 1;

			} else if (data[0].equals("私信")) {
				intent.setAction("com.calrino.android.MSG");
				// 提醒的数量
				msgNum = msgNum + 1;

			} else if (data[0].equals("海知")) {
				intent.setAction(Intent.ACTION_VIEW);
				Uri content_url = Uri.parse("https://www.notes-tribe.example");
				intent.setData(content_url);
			}

			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						IPushAction mPushAction = new PushAction();
						String atRemind = "0";
						String shareRemind = "0";
						String commentRemind = "0";
						String message = "0";
						int total = 0;
						String uri = mPushAction
								.getAllUnreadRemind(Setting.SKEY);
						// The reply is read as semicolon-separated counts: at-remind at 0, comment
						// at 1, share at 2. The first setNotifyData value is the sum of any
						// further entries; "2;1;3;4" gives total 10, and 10-2-3-1 = 4.
						String list[] = uri.split(";");
						for (int i = 0; i < list.length; i++) {
							total += Integer.valueOf(list[i]);
						}
						atRemind = list[0];
						shareRemind = list[2];
						commentRemind = list[1];
						message = mPushAction.getUnreadMessage(Setting.SKEY);
						SpUtils.setNotifyData(total
								- Integer.parseInt(atRemind)
								- Integer.parseInt(shareRemind)
								- Integer.parseInt(commentRemind),
								Integer.parseInt(atRemind),
								Integer.parseInt(shareRemind),
								Integer.parseInt(commentRemind),
								Integer.parseInt(message));
					} catch (Exception e) {
						Utils.showMsg("skey-------------->失效");
						return;
					}
					try {
						pushHandler.sendEmptyMessage(999);
					} catch (Exception e2) {
					}
				}
			}).start();

			String content = "";
			// With atAndSonNum 2 and msgNum 0, the text is 您有2条未读消息. With exactly one unread item,
			// or a 海知 push, the pushed text is shown as is.
			if ((atAndSonNum + msgNum == 1) || data[0].equals("海知")) {
				content = data[1];
			} else {
				if (atAndSonNum == 0) {
					content = "您有" + msgNum + "条未读私信";
				} else if (msgNum == 0) {
					content = "您有" + atAndSonNum + "条未读消息";
				} else {
					content = "您有" + atAndSonNum + "条未读消息和" + msgNum
							+ "条未读私信";
				}
			}
			PendingIntent pi = PendingIntent.getActivity(context, 0, intent,
					PendingIntent.FLAG_UPDATE_CURRENT);
			mNotification
					.setLatestEventInfo(context, "微部落", content, pi);
			// Reusing id 0 makes each push replace the previous notification instead of adding
			// another.
			notificationManager.notify(0, mNotification);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
