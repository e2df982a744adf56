/*
 * Shows the community feed as a list under a header of reminder buttons, loading feed pages on a
 * worker thread and caching them in the local database. onCreate first fills the list from
 * Setting.feedShowList or the database, then starts a fetch. Pull-down and pull-up gestures set
 * refreshType and call AsyncGetData, which runs getData off the main thread. getData refreshes
 * unread counts, fetches a page bounded by maxFid and minFid, writes it to DBHelper, re-queries
 * the display list and posts a code to feedHandler. feedHandler then updates the views on the main
 * thread. refreshType is shared by the worker and the handler and decides the page size, the
 * request sent and which pull-to-refresh completion is signalled.
 */
package com.calrino.android.menu;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.igexin.slavesdk.MessageManager;
import com.calrino.android.AttachmentDetialAct;
import com.calrino.android.AttachmentListAct;
import com.calrino.android.CommentListAct;
import com.calrino.android.FriendCenterAct;
import com.calrino.android.NoteDetailAct;
import com.calrino.android.R;
import com.calrino.android.iKnowingApplication;
import com.calrino.data.FeedDTO;
import com.calrino.database.DBHelper;
import com.calrino.model.Feed;
import com.calrino.model.FeedShow;
import com.calrino.network.CheckSkey;
import com.calrino.network.HttpException;
import com.calrino.network.HttpUtil;
import com.calrino.network.api.IGetFeed;
import com.calrino.network.api.IPushAction;
import com.calrino.network.api.impl.GetFeed;
import com.calrino.network.api.impl.PushAction;
import com.calrino.ui.IProgressDialog;
import com.calrino.ui.PullToRefreshView;
import com.calrino.ui.adpter.FeedListAdapter;
import com.calrino.ui.main.adapter.MenuListAdapter;
import com.calrino.utils.CheckNetwork;
import com.calrino.utils.CheckVersion;
import com.calrino.utils.CustomDialog;
import com.calrino.utils.InfoConstants;
import com.calrino.utils.Setting;
import com.calrino.utils.SpUtils;
import com.calrino.utils.Utils;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class ListCommunityAct extends ListBaseAct {

	/**
	 * Assigned in initWidget and replaced by a new DBHelper in setContent when the list is null;
	 * onCreate needs initWidget to have run before it queries through it.
	 */
	public DBHelper db;

	/**
	 * Values of refreshType: NORMAL is a full first load with the progress dialog, HEADER a
	 * pull-down refresh of the newest page, FOOTER a pull-up load of items older than minFid.
	 */
	public static final int NORMAL = 0;
	public static final int HEADER = 1;
	public static final int FOOTER = 2;

	/**
	 * Last server response, written by getData on the worker thread and read there afterwards to
	 * fill the database.
	 */
	private FeedDTO tempFeed = null;

	/**
	 * Rows bound to feedAdapter; reassigned from the database after each successful fetch and
	 * mirrored in Setting.feedShowList so a later onCreate can reuse it without a query.
	 */
	private ArrayList<FeedShow> feedShowList = new ArrayList<FeedShow>();

	/**
	 * Feed ids bounding the loaded range, kept as strings and persisted under max_fid and min_fid
	 * in the preferences file named by Setting.USER_ID; minFid is the cursor sent for FOOTER
	 * loads.
	 */
	private String maxFid = "0";
	private String minFid = "0";
	/**
	 * Page size sent to the server as a string; AsyncGetData overwrites it before each fetch: 20
	 * for NORMAL and FOOTER, 30 for HEADER.
	 */
	private String ps = "10";
	private String desc = "true";

	private IProgressDialog progressDialog = null;

	private CheckNetwork online = null;

	private FeedListAdapter feedAdapter = null;

	/**
	 * Set on the main thread before AsyncGetData and read by the worker in getData and by
	 * feedHandler after every message, so a change while a fetch runs alters both the branch taken
	 * and the completion signalled.
	 */
	private int refreshType = NORMAL;

	private LayoutInflater inflater;
	/**
	 * Result of the last attachment download, written by the download thread and read in
	 * feedHandler case 14, where the value "404" shows a toast instead of opening a file.
	 */
	String paString = null;

	/**
	 * Static so that the static setheader can reach them; they hold the buttons of the header most
	 * recently inflated by addheader.
	 */
	public static Button atmeButton = null;
	public static Button sharemeButton = null;
	public static Button commentmeButton = null;
	public static Button mesageButton = null;

	public LinearLayout feedheadView = null;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Utils.showMsg("4-->" + new Date().getTime());
		iKnowingApplication.getInstance().addActivity(this);
		MessageManager.getInstance().initialize(getApplicationContext());
		menuListAdapter = new MenuListAdapter(this, MenuListAdapter.COMMUNITY, handler);
		menuList.setAdapter(menuListAdapter);
		titleTv.setText(Setting.COMMUNITY_NAME);
		// initWidget sets db, online, the progress dialog and the list header, which the code
		// below and getData rely on.
		initWidget();
		menuListAdapter.notifyDataSetChanged();
		groupRelativeLayout.setBackgroundDrawable(null);
		joinedGroupBtn.setBackgroundDrawable(null);
		allGroupBtn.setBackgroundDrawable(null);

		refreshType = NORMAL;
		Utils.showMsg("5-->" + new Date().getTime());
		// Reuses the rows cached in Setting if there are any; otherwise queries the database for
		// SpUtils.getUserid() and caches that result, even when it is null or empty.
		if (Setting.feedShowList == null || Setting.feedShowList.size() == 0) {
			feedShowList = db.queryFeedShow(SpUtils.getUserid());

			Setting.feedShowList = feedShowList;
		} else {
			feedShowList = Setting.feedShowList;

		}
		// With nothing to show, a NORMAL load runs behind the progress dialog; otherwise the
		// cached rows appear at once and a HEADER refresh runs in the background. The ps value set
		// here is overwritten in AsyncGetData.
		if (feedShowList == null) {
			ps = "20";
			AsyncGetData();
		} else {
			setContent();
			refershImg.setVisibility(View.VISIBLE);
			refreshType = HEADER;
			AsyncGetData();
		}
		Utils.showMsg("6-->" + new Date().getTime());

		// Compares only the day of the month with the last stored one: a start on the 5th runs the
		// version check and stores 5, and later starts while DATE is still 5 call getNoticedata
		// instead.
		int day = Calendar.getInstance().get(Calendar.DATE);
		if (SpUtils.getVDay() != day) {
			CheckVersion checkVersion = new CheckVersion(context, true, handler);
			checkVersion.versionCheck();
			SpUtils.setVDay(day);
		} else {
			getNoticedata();
		}
		Utils.showMsg("7-->" + new Date().getTime());
	}

	/**
	 * 初始化控件
	 */
	private void initWidget() {

		online = new CheckNetwork(this);

		db = DBHelper.getInstance(getApplicationContext());

		if (progressDialog == null) {
			progressDialog = new IProgressDialog(this);
		}
		// The message is set again in AsyncGetData because download replaces it with its own text.
		progressDialog.setMessage("\u52aa\u529b\u52a0\u8f7d\u4e2d\u2026");

		// Restores the fid range that getData persisted in an earlier session.
		SharedPreferences preferences = getSharedPreferences(Setting.USER_ID,
				Context.MODE_PRIVATE);
		maxFid = preferences.getString("max_fid", "0");
		minFid = preferences.getString("min_fid", "0");
		addheader();
		// The header is added before any adapter is set on the list, which older ListView versions
		// require.
		myListView.addHeaderView(feedheadView);
	}

	/**
	 * Redraws each header button from the counts stored through SpUtils: hidden at 0, the number
	 * shown from 1 to 99, and 99+ from 100 up, so a count of 150 shows 99+. Called from
	 * feedHandler case 100 and onResume on the main thread.
	 */
	public static void setheader() {
		if (SpUtils.getATNotifyDataRemind() > 0) {
			atmeButton.setVisibility(View.VISIBLE);
			if (SpUtils.getATNotifyDataRemind() < 100) {
				atmeButton.setText(SpUtils.getATNotifyDataRemind() + " \u6761\u8bc4\u8bba\u63d0\u5230\u4e86\u6211");
			} else {
				atmeButton.setText("99+ \u6761\u8bc4\u8bba\u63d0\u5230\u4e86\u6211");
			}

		} else {
			atmeButton.setVisibility(View.GONE);
		}
		if (SpUtils.getSHARENotifyDataRemind() > 0) {
			sharemeButton.setVisibility(View.VISIBLE);
			if (SpUtils.getSHARENotifyDataRemind() < 100) {
				sharemeButton.setText(SpUtils.getSHARENotifyDataRemind() + " \u7bc7\u6587\u7ae0\u63a8\u8350");
			} else {
				sharemeButton.setText("99+ \u7bc7\u6587\u7ae0\u63a8\u8350");
			}
		} else {
			sharemeButton.setVisibility(View.GONE);
		}
		if (SpUtils.getCOMMENTNotifyDataRemind() > 0) {
			commentmeButton.setVisibility(View.VISIBLE);
			if (SpUtils.getCOMMENTNotifyDataRemind() < 100) {
				commentmeButton.setText(SpUtils.getCOMMENTNotifyDataRemind()
						+ " \u6761\u6587\u7ae0\u8bc4\u8bba");
			} else {
				commentmeButton.setText("99+ \u6761\u6587\u7ae0\u8bc4\u8bba");
			}
		} else {
			commentmeButton.setVisibility(View.GONE);
		}
		if (SpUtils.getNotifyDataMsg() > 0) {
			mesageButton.setVisibility(View.VISIBLE);
			if (SpUtils.getNotifyDataMsg() < 100) {
				mesageButton.setText(SpUtils.getNotifyDataMsg() + " \u6761\u672a\u8bfb\u79c1\u4fe1");
			} else {
				mesageButton.setText("99+ \u6761\u672a\u8bfb\u79c1\u4fe1");
			}
		} else {
			mesageButton.setVisibility(View.GONE);
		}
	}

	/**
	 * Inflates the header and stores its buttons in the static fields. Three buttons open
	 * ListRemindAct with remindtype 9, 6 or 2 and come=feed, and the fourth opens ListMsgAct.
	 */
	private void addheader() {
		inflater = LayoutInflater.from(context);
		feedheadView = (LinearLayout) inflater.inflate(R.layout.feedheader,
				null);
		atmeButton = (Button) feedheadView.findViewById(R.id.atme);
		sharemeButton = (Button) feedheadView.findViewById(R.id.shareme);
		commentmeButton = (Button) feedheadView.findViewById(R.id.commentme);
		mesageButton = (Button) feedheadView.findViewById(R.id.mesage);
		atmeButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(ListCommunityAct.this, ListRemindAct.class)
						.putExtra("remindtype", 9)
						.putExtra("come", "feed");
				startActivity(intent);
				// Hidden at once; it reappears only when setheader later sees a non-zero count.
				atmeButton.setVisibility(View.GONE);
			}
		});
		sharemeButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(ListCommunityAct.this, ListRemindAct.class)
						.putExtra("remindtype", 6)
						.putExtra("come", "feed");
				startActivity(intent);
			}
		});
		commentmeButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(ListCommunityAct.this, ListRemindAct.class)
						.putExtra("remindtype", 2)
						.putExtra("come", "feed");
				startActivity(intent);
				commentmeButton.setVisibility(View.GONE);
			}
		});
		mesageButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(ListCommunityAct.this, ListMsgAct.class);
				startActivity(intent);
			}
		});
	}

	/**
	 * 将内容显示在ListView上
	 */
	private void setContent() {
		// A null list means nothing could be loaded. delDb is called, a new DBHelper replaces the
		// shared instance, and a fetch starts with the current refreshType.
		if (feedShowList == null) {
			db.delDb();
			db = null;
			db = new DBHelper(getApplicationContext());
			AsyncGetData();
		} else {
			// A new adapter is built on every call, so a NORMAL load rebuilds the list; HEADER and
			// FOOTER results go through feedAdapter.refresh in case 5 instead. feedHandler is
			// handed to the adapter for its taps.
			feedAdapter = new FeedListAdapter(ListCommunityAct.this,
					feedShowList, feedHandler);
			myListView.setAdapter(feedAdapter);
			setFootView();
			myListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				public void onItemClick(AdapterView<?> arg0, View arg1,
						int arg2, long arg3) {
				}
			});
		}
	}

	/**
	 * 异步获取内容
	 */
	private void AsyncGetData() {
		// Only NORMAL shows the blocking progress dialog.
		if (refreshType == NORMAL) {
			ps = "20";
			if (progressDialog == null) {
				progressDialog = new IProgressDialog(this);
			}
			progressDialog.setMessage("\u52aa\u529b\u52a0\u8f7d\u4e2d\u2026");
			progressDialog.show();
		} else if (refreshType == HEADER) {
			ps = "30";
		} else {
			ps = "20";
		}
		// Any exception thrown by getData, HTTP or not, becomes message 3, so the dialog is
		// dismissed and the pull gesture completed.
		new Thread(new Runnable() {

			public void run() {
				try {
					getData();
				} catch (HttpException e) {
					e.printStackTrace();
					feedHandler.sendEmptyMessage(3);
				} catch (Exception e) {
					feedHandler.sendEmptyMessage(3);
				}

			}
		}).start();
	}

	/**
	 * 获取数据
	 * 
	 * @throws HttpException
	 */
	public void getData() throws HttpException {

		// Every run ends with one result message to feedHandler: 6 when offline, 7 when nothing
		// came back, 0 after NORMAL, 5 after HEADER or FOOTER, or 3 from the caller's catch.
		if (online.online()) {
			CheckSkey.checkSkey();

			SharedPreferences preferences = getSharedPreferences(
					Setting.USER_ID, Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = preferences.edit();

			IGetFeed getFeedServer = new GetFeed();
			// Counts are refreshed on every load except FOOTER. For "2;3;1;4" the sum is 10, field
			// 0 (2) is the at count, field 1 (3) the comment count and field 2 (1) the share
			// count, and 10-2-1-3 = 4 is passed first. A non-numeric field throws and ends as
			// message 3.
			if (refreshType != FOOTER) {
				IPushAction pushAction = new PushAction();
				String remindListString = pushAction.getAllUnreadRemind(Setting.SKEY);
				String[] remindListStrings = remindListString.split(";");
				int remindStr = 0;
				
				for (int i = 0; i < remindListStrings.length; i++) {
					remindStr += Integer.valueOf(remindListStrings[i]);
				}
				String atremindStr = remindListStrings[0];
				String shareremindStr = remindListStrings[2];
				String commentremindStr = remindListStrings[1];
				String messageStr = pushAction.getUnreadMessage(Setting.SKEY);
				SpUtils.setNotifyData(Integer.valueOf(remindStr)
						- Integer.parseInt(atremindStr)
						- Integer.parseInt(shareremindStr)
						- Integer.parseInt(commentremindStr),
						Integer.parseInt(atremindStr),
						Integer.parseInt(shareremindStr),
						Integer.parseInt(commentremindStr),
						Integer.parseInt(messageStr));
				// Makes feedHandler redraw the menu, the red point and the header from the counts
				// just stored.
				feedHandler.sendEmptyMessage(100);
			}

			// Fetches the newest page from fid 0 and takes the first item's id as maxFid and the
			// last item's id as minFid, persisting both.
			if (refreshType == NORMAL) {
				desc = "true";
				tempFeed = getFeedServer.getFeed("0", ps, Setting.SKEY,
						Setting.COMMUNITY_ID, "true", desc);
				if (tempFeed == null || tempFeed.getFeedList().size() == 0) {
					feedHandler.sendEmptyMessage(7);
					return;
				}
				maxFid = ((Feed) tempFeed.getFeedList().get(0)).getFeedId();
				editor.putString("max_fid", maxFid);

				minFid = ((Feed) tempFeed.getFeedList()
						.get(tempFeed.getFeedList().size() - 1)).getFeedId();
				editor.putString("min_fid", minFid);

				editor.commit();

			} else if (refreshType == HEADER) {
				Utils.showMsg("2" + new Date().getTime());
				desc = "false";
				tempFeed = getFeedServer.getFeed("0", ps, Setting.SKEY,
						Setting.COMMUNITY_ID, "true", "true");
				if (tempFeed == null || tempFeed.getFeedList().size() == 0) {
					feedHandler.sendEmptyMessage(7);
					return;
				}
				Utils.showMsg("3" + new Date().getTime());
				// If the newest server id is more than one page ahead of the newest shown id, the
				// cached feed rows are deleted: with ps 30, ids 150 and 100 differ by 50, so
				// db.deletefeed runs. Ids must parse as integers, or this ends as message 3.
				if (feedShowList != null
						&& Integer.parseInt(((Feed) tempFeed.getFeedList().get(0))
								.getFeedId())
								- Integer.parseInt(feedShowList.get(0)
										.getFeedId()) > Integer.parseInt(ps)) {
					db.deletefeed();
				}
				maxFid = ((Feed) tempFeed.getFeedList().get(0)).getFeedId();
				minFid = ((Feed) tempFeed.getFeedList()
						.get(tempFeed.getFeedList().size() - 1)).getFeedId();
				// Only max_fid is persisted here; the new minFid stays in memory.
				editor.putString("max_fid", maxFid);
				editor.commit();
			} else if (refreshType == FOOTER) {
				// Pages backwards from minFid, then moves minFid to the last returned id and
				// persists it, so each pull-up continues where the previous one stopped.
				desc = "true";
				tempFeed = getFeedServer.getFeed(minFid, ps, Setting.SKEY,
						Setting.COMMUNITY_ID, "true", desc);
				if (tempFeed == null || tempFeed.getFeedList().size() == 0) {
					feedHandler.sendEmptyMessage(7);
					return;
				}
				minFid = ((Feed) tempFeed.getFeedList()
						.get(tempFeed.getFeedList().size() - 1)).getFeedId();
				editor.putString("min_fid", minFid);

				editor.commit();
			}
			Utils.showMsg("/****************************************/");
			Utils.showMsg("maxFid->" + maxFid + " \n minFid->" + minFid);
			Utils.showMsg("/****************************************/");
			// Writes run on the worker thread in a fixed order: notes, users and feed-note links,
			// then attachments and comments when present. Only after that is the display list
			// re-queried.
			if (tempFeed.getNoteList() == null) {
				feedHandler.sendEmptyMessage(7);
			} else {

				db.insertNoteList(tempFeed.getNoteList());
				db.insertUserList(tempFeed.getUserList());

				db.updateFeedNote(tempFeed.getFeedList());
				Utils.showMsg("4" + new Date().getTime());
				if (tempFeed.getAttachmentList() != null)
					db.insertAttaList(tempFeed.getAttachmentList());
				if (tempFeed.getCommentList() != null)
					db.insertCommentList(tempFeed.getCommentList());

				// The whole display list is re-read and published through Setting.feedShowList;
				// the adapter picks it up on the main thread in case 0 or 5.
				feedShowList = db.queryFeedShow(Setting.USER_ID);

				Setting.feedShowList = feedShowList;

				if (refreshType == NORMAL) {
					feedHandler.sendEmptyMessage(0);
				} else {
					feedHandler.sendEmptyMessage(5);
				}

			}
		} else {
			feedHandler.sendEmptyMessage(6);
		}
	}

	/**
	 * Created during field initialisation on the main thread, so its cases touch views safely. It
	 * takes results from getData, download and openatt, plus taps passed on by the adapter. After
	 * every message, even codes 8 to 14, it signals the pull-to-refresh view according to
	 * refreshType.
	 */
	Handler feedHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				progressDialog.dismiss();
				setContent();
				break;
			case 1:
				progressDialog.dismiss();
				displayToast("\u6682\u65f6\u8fde\u4e0d\u4e0a\u670d\u52a1\u5668\uff0c\u8bf7\u7a0d\u540e\u518d\u8bd5\uff01");
				refershImg.setVisibility(View.GONE);
				break;
			// Posted by download when saving the attachment throws an IOException, including a
			// path rejected by attachmentPath.
			case 2:
				progressDialog.dismiss();
				displayToast("\u6682\u65f6\u8fde\u4e0d\u4e0a\u670d\u52a1\u5668\uff0c\u8bf7\u7a0d\u540e\u518d\u8bd5\uff01");
				refershImg.setVisibility(View.GONE);
				break;
			// Failure anywhere in getData: the same toast is shown for every refreshType and the
			// refresh indicator is hidden.
			case 3:
				progressDialog.dismiss();
				if (refreshType == FOOTER) {
					displayToast("\u6682\u65f6\u8fde\u4e0d\u4e0a\u670d\u52a1\u5668\uff0c\u8bf7\u7a0d\u540e\u518d\u8bd5\uff01");
				} else {
					displayToast("\u6682\u65f6\u8fde\u4e0d\u4e0a\u670d\u52a1\u5668\uff0c\u8bf7\u7a0d\u540e\u518d\u8bd5\uff01");
				}
				refershImg.setVisibility(View.GONE);
				break;
			// HEADER or FOOTER result: the existing adapter is given the re-queried list instead
			// of being rebuilt.
			case 5:
				progressDialog.dismiss();
				Utils.showMsg("5" + new Date().getTime());
				feedAdapter.refresh(feedShowList);
				refershImg.setVisibility(View.GONE);
				break;
			// Posted when CheckNetwork reports no connection; opens the network settings dialog.
			case 6:
				progressDialog.dismiss();
				setNetworks();
				break;
			case 7:
				progressDialog.dismiss();
				displayToast("\u5f53\u524d\u662f\u6700\u65b0\u4fe1\u606f");
				refershImg.setVisibility(View.GONE);
				break;
			// Codes 8 to 12 carry their arguments in the message Bundle: 8 opens a user by uid, 9
			// a comment list by nid, 10 downloads an attachment, 11 a note, 12 a comment list with
			// atname and position.
			case 8:
				Bundle bundle = msg.getData();
				startActivity(new Intent(ListCommunityAct.this,
						FriendCenterAct.class).putExtra("uid",
						bundle.getString("uid")));
				break;

			case 9:
				bundle = msg.getData();
				startActivity(new Intent(ListCommunityAct.this,
						CommentListAct.class).putExtra("nid",
						bundle.getString("nid")));
				break;
			case 10:
				bundle = msg.getData();
				download(bundle.getString("attid"), bundle.getString("name"),
						bundle.getString("nid"), bundle.getString("md5"));
				break;
			case 11:
				bundle = msg.getData();
				startActivity(new Intent(ListCommunityAct.this,
						NoteDetailAct.class).putExtra("nid",
						bundle.getString("nid")));
				break;
			case 12:
				bundle = msg.getData();
				Intent intent = new Intent(ListCommunityAct.this,
						CommentListAct.class);
				intent.putExtra("nid", bundle.getString("nid"));
				intent.putExtra("atname", bundle.getString("atname"));
				intent.putExtra("position", bundle.getInt("position"));
				startActivity(intent);
				break;
			case 13:
				displayToast("\u60a8\u7684\u624b\u673a\u6ca1\u6709\u8f6f\u4ef6\u53ef\u4ee5\u6253\u5f00\u6b64\u7c7b\u578b\u6587\u4ef6");
				break;
			// Posted by download after the file is saved; unless the result is "404",
			// Setting.endName is passed to openatt, which picks a viewer by its extension.
			case 14:
				progressDialog.dismiss();
				if (paString.equals("404")) {
					displayToast("\u79c1\u5bc6\u9644\u4ef6\uff0c\u65e0\u6cd5\u67e5\u770b");
				} else {
					paString = Setting.endName;
					openatt(paString);
				}
				break;
			case 100:
				menuListAdapter.notifyDataSetChanged();
				// The red point is hidden only when the message count and all four remind counts
				// are zero.
				if (SpUtils.getNotifyDataMsg() == 0
						&& (SpUtils.getAndsoNotifyDataRemind()
								+ SpUtils.getATNotifyDataRemind()
								+ SpUtils.getCOMMENTNotifyDataRemind() + SpUtils
								.getSHARENotifyDataRemind()) == 0) {
					redPointImg.setVisibility(View.GONE);
				} else {
					redPointImg.setVisibility(View.VISIBLE);
				}
				setheader();
				break;
			default:
				break;
			}
			Utils.showMsg("6" + new Date().getTime());
			if (refreshType == HEADER) {
				mPullToRefreshView.onHeaderRefreshComplete();
			} else if (refreshType == FOOTER) {
				mPullToRefreshView.onFooterRefreshComplete();
			}
		}
	};

	/**
	 * Shows the dialog, then on a worker thread saves the file under ATTACHMENT_DIR_PATH/nid/md5
	 * and reports with message 14, or 2 on IOException.
	 */
	public String download(final String attid, final String name,
			final String nid, final String md5) {

		progressDialog.setMessage("\u9644\u4ef6\u52a0\u8f7d\u4e2d\u2026");
		progressDialog.show();

		new Thread(new Runnable() {
			public void run() {
				try {
					String filePath = attachmentPath(nid, md5);
					paString = HttpUtil.downloadAttachmentByMd5(md5, filePath);
					feedHandler.sendEmptyMessage(14);

				} catch (IOException e) {
					e.printStackTrace();
					feedHandler.sendEmptyMessage(2);
				}

			}
		}).start();
		return paString;

	}

	/**
	 * Builds the path from nid and md5 and throws unless its canonical form lies inside the
	 * canonical attachment directory. The separator added to basePath stops a sibling directory
	 * whose name starts with the base name from passing the prefix test. A nid of "../x" resolves
	 * outside the base and throws; the returned path is the unresolved string.
	 */
	private static String attachmentPath(String nid, String md5)
			throws IOException {
		String filePath = Setting.ATTACHMENT_DIR_PATH + nid + "/" + md5;
		String basePath = new File(Setting.ATTACHMENT_DIR_PATH)
				.getCanonicalPath();
		if (!basePath.endsWith(File.separator)) {
			basePath = basePath + File.separator;
		}
		String targetPath = new File(filePath).getCanonicalPath();
		if (!targetPath.startsWith(basePath)) {
			throw new IOException("Invalid attachment path: " + filePath);
		}
		return filePath;
	}

	/**
	 * Chooses a viewer by the end of the path string. Every launch that throws, and every unlisted
	 * ending, posts message 13. Matching is case-sensitive, so ".JPG" reaches message 13.
	 */
	private void openatt(String typeString) {
		if (typeString.endsWith(".png") || typeString.endsWith(".bmp")
				|| typeString.endsWith(".jpg")
				|| typeString.endsWith(".jpeg") || typeString.endsWith(".gif")) {
			try {
				startActivity(AttachmentListAct.getimageFileIntent(typeString));
			} catch (Exception e) {
				feedHandler.sendEmptyMessage(13);
			}
		} else if (typeString.endsWith(".doc") || typeString.endsWith(".docx")) {
			try {
				startActivity(AttachmentListAct.getWordFileIntent(typeString));
			} catch (Exception e) {
				feedHandler.sendEmptyMessage(13);
			}
		} else if (typeString.endsWith(".xls") || typeString.endsWith(".xlsx")) {
			try {
				startActivity(AttachmentListAct.getExcelFileIntent(typeString));
			} catch (Exception e) {
				feedHandler.sendEmptyMessage(13);
			}
		} else if (typeString.endsWith(".apk")) {
			// Failures here go to installApk's own catch, which posts code 11 to the inherited
			// handler rather than feedHandler.
			installApk(new File(typeString));

		} else if (typeString.endsWith(".ppt") || typeString.endsWith(".pptx")) {
			try {
				startActivity(AttachmentListAct.getPptFileIntent(typeString));
			} catch (Exception e) {
				feedHandler.sendEmptyMessage(13);
			}

		} else if (typeString.endsWith(".pdf")) {
			try {
				startActivity(AttachmentListAct.getPdfFileIntent(typeString));
			} catch (Exception e) {
				feedHandler.sendEmptyMessage(13);
			}
		} else if (typeString.endsWith(".txt")) {
			try {
				startActivity(AttachmentListAct.getTextFileIntent(typeString,
						true));
			} catch (Exception e) {
				feedHandler.sendEmptyMessage(13);
			}
		} else if (typeString.endsWith(".html") || typeString.endsWith(".xml")
				|| typeString.endsWith(".htm")) {
			// Markup files open in AttachmentDetialAct with the path as an extra; this launch is
			// not inside a try.
			startActivity(new Intent(ListCommunityAct.this,
					AttachmentDetialAct.class)
					.putExtra("path", typeString));
		} else if (typeString.endsWith(".amr") || typeString.endsWith(".mp3")
				|| typeString.endsWith(".wav") || typeString.endsWith(".ilbc")
				|| typeString.endsWith(".m4a")) {
			try {
				startActivity(AttachmentListAct.getraidoFileIntent(typeString));
			} catch (Exception e) {
				feedHandler.sendEmptyMessage(13);
			}
		} else {
			feedHandler.sendEmptyMessage(13);
		}
	}

	private void installApk(File url) {
		try {
			Intent intent = new Intent();
			// This action string is the value of Intent.ACTION_VIEW; the file is passed as a file
			// Uri with the package-archive MIME type.
			intent.setAction("android.intent.action.VIEW");
			intent.setDataAndType(Uri.fromFile(url),
					"application/vnd.android.package-archive");
			startActivity(intent);
		} catch (Exception e) {
			handler.sendEmptyMessage(11);
		}

	}

	/**
	 * 设置网络
	 */
	private void setNetworks() {

		CustomDialog.showSetNetWorksDialog(this);
	}

	public void displayToast(String str) {
		Toast toast = Toast.makeText(this, str, 1000);
		toast.show();
	}

	/**
	 * refreshType is set before AsyncGetData so that the page size, the request and the completion
	 * callback match the gesture.
	 */
	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		refreshType = FOOTER;
		Utils.showMsg("1" + new Date().getTime());
		AsyncGetData();
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		refreshType = HEADER;
		AsyncGetData();
	}

	/**
	 * Redraws the header counts whenever the activity returns. When InfoConstants.ISCOMMENT is
	 * set, a HEADER refresh runs if the feed adapter exists, and the flag is cleared in both cases
	 * so each setting triggers at most one refresh.
	 */
	public void onResume() {
		MobclickAgent.onResume(this);
		super.onResume();
		Utils.showMsg("11-->" + new Date().getTime());
		setheader();
		Utils.showMsg("12-->" + new Date().getTime());
		if (InfoConstants.ISCOMMENT) {
			if (feedAdapter == null) {
				InfoConstants.ISCOMMENT = false;
				return;
			}
			refreshType = HEADER;
			refershImg.setVisibility(View.VISIBLE);
			AsyncGetData();
			InfoConstants.ISCOMMENT = false;
		}
		Utils.showMsg("13-->" + new Date().getTime());
	}
}
