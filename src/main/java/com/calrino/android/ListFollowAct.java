/*
 * Shows the list of users that a given user follows. onCreate reads the target uid from the
 * intent, starts a background fetch through GetUserFollowList and binds a FriendListAdapter over
 * the user list. The worker thread never touches views: it reports each outcome as a what code to
 * friendhandler, which runs on the main thread, dismisses the progress dialog and swaps the
 * fetched users into the adapter. Tapping a row opens FriendCenterAct for that user.
 */
package com.calrino.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import com.calrino.data.UserListInfo;
import com.calrino.model.User;
import com.calrino.network.CheckSkey;
import com.calrino.network.HttpException;
import com.calrino.network.api.IGetUserFollowList;
import com.calrino.network.api.impl.GetUserFollowList;
import com.calrino.ui.IProgressDialog;
import com.calrino.ui.MyListView;
import com.calrino.ui.adpter.FriendListAdapter;
import com.calrino.utils.CheckNetwork;
import com.calrino.utils.CustomDialog;
import com.calrino.utils.InfoConstants;
import com.calrino.utils.Setting;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

public class ListFollowAct extends Activity {
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);//umeng数据分析
	}

	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);//umeng数据分析
	}

	private UserListInfo userListInfo = null;
	/**
	 * Backing list shared with the adapter; setListContent replaces it with each fetched list, and
	 * item clicks index into it.
	 */
	private ArrayList<User> user = new ArrayList<User>();
	private int pidString = 1;
	private int pagesize = 10;
	private IProgressDialog progressDialog = null;
	private CheckNetwork online = null;
	private FriendListAdapter friendadapter = null;
	/**
	 * While false, a fetch shows the progress dialog and reports success as code 0; when true it
	 * skips the dialog and reports code 5. Long presses also return this value.
	 */
	private boolean ref = false;
	private MyListView myListView = null;
	private String uidString = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		iKnowingApplication.getInstance().addActivity(this);
		MobclickAgent.onError(this);//umeng数据分析
		setContentView(R.layout.list_follow_layout);
		// Must be present: the title check below calls equals on it.
		uidString = getIntent().getStringExtra("uid");
		online = new CheckNetwork(this);
		progressDialog = new IProgressDialog(this);
		progressDialog.setMessage("努力加载中…");
		// The fetch starts before the adapter exists. This works because friendhandler runs on the
		// main thread, so no result is handled until onCreate has returned.
		AsyncGetData("1");
		friendadapter = new FriendListAdapter(this, user);
		myListView = (MyListView) findViewById(R.id.tab01_listview);
		
		myListView.setAdapter(friendadapter);
		setscroll();
		registerOnClickListener();
		
		TextView textView = (TextView) findViewById(R.id.topbar_title);
		
		// The list belongs to the signed-in user when the uid matches Setting.USER_ID, and the
		// title changes to match.
		if(uidString.equals(Setting.USER_ID)){
			textView.setText("我订阅的");
		}else{
			textView.setText("TA订阅的");
		}
		
findViewById(R.id.backButton).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		

	}

	public void setscroll() {
		myListView.setOnScrollListener(new AbsListView.OnScrollListener() {

			private int mFirstVisibleItem;

			@Override
			public void onScrollStateChanged(AbsListView arg0, int arg1) {

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// Publishes the first visible row index through the shared static
				// InfoConstants.firstItemIndex on every scroll.
				InfoConstants.firstItemIndex = firstVisibleItem;
				if (firstVisibleItem == mFirstVisibleItem) {
					mFirstVisibleItem = firstVisibleItem;
				}
			}

		});
	}

	/**
	 * Runs getData on a new thread so the network call stays off the main thread. An HttpException
	 * becomes code 3.
	 */
	private void AsyncGetData(String pid) {
		if (!ref) {
			progressDialog.show();
		}

		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					getData(pid);
				} catch (HttpException e) {
					e.printStackTrace();
					friendhandler.sendEmptyMessage(3);
				}
			}
		}).start();
	}

	private void getData(String pid) throws HttpException {
		// When offline, code 6 opens the network settings dialog and no request is made.
		if (online.online()) {
			try {
				CheckSkey.checkSkey();
				IGetUserFollowList getUserFollowList=new GetUserFollowList();
				// Any exception from the key check or the fetch sends code 2. On the first load
				// userListInfo is then still null, so no success message follows.
				userListInfo = getUserFollowList.getUserFollowList(uidString, Setting.SKEY);
			} catch (Exception e) {
				friendhandler.sendEmptyMessage(2);
			}
			if (userListInfo != null) {
				if (null != userListInfo) {
					if (!ref) {
						friendhandler.sendEmptyMessage(0);
					} else {
						friendhandler.sendEmptyMessage(5);
					}
				} else {
					friendhandler.sendEmptyMessage(2);
				}
			}
		} else {
			friendhandler.sendEmptyMessage(6);
		}

	}

	/**
	 * Maps worker results to UI work. 0, 4 and 5 redraw the list, 1 to 3 show a connection-error
	 * toast, and 6 opens the network dialog.
	 */
	Handler friendhandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				progressDialog.dismiss();
				setListContent(userListInfo);
				break;
			case 2:
				progressDialog.dismiss();
				displayToast("暂时连不上服务器，请稍后再试！");
				break;

			case 1:
				progressDialog.dismiss();
				displayToast("暂时连不上服务器，请稍后再试！");

				break;
			case 3:
				progressDialog.dismiss();
				displayToast("暂时连不上服务器，请稍后再试！");
				break;
			case 4:
				progressDialog.dismiss();
				// Widens the page size by 10 before redrawing.
				pagesize += 10;
				setListContent(userListInfo);
				break;
			case 5:
				// The dialog is left alone here because a fetch with ref true never shows it.
				setListContent(userListInfo);

				break;
			case 6:
				progressDialog.dismiss();
				setNetworks();
				break;
			default:
				break;
			}
		}

	};
	
	/**
	 * A null result leaves the current list and adapter unchanged.
	 */
	private void setListContent(UserListInfo userListInfo) {
		if(null != userListInfo) {
			// Replace the list with the fetched users
			user = userListInfo.getUsers();
	    	friendadapter.refresh(user);
	    }
	}

	public void registerOnClickListener() {
		myListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> adapterView, View view,
					int position, long id) {
				// The row id is cast to an index into user, so this relies on the adapter's ids
				// matching list positions.
				String uidString = user.get((int) id).getUserId();
				Intent intent = new Intent(ListFollowAct.this, FriendCenterAct.class).putExtra("uid", uidString);
				
				startActivity(intent);
			}
		});
		
		myListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?>arg0,View arg1
					,int arg2 ,long arg3) {
						return ref;
			}
		});

	}

	private void setNetworks() {
		CustomDialog.showSetNetWorksDialog(this);
	}
	public void displayToast(String str) {
		Toast toast = Toast.makeText(this, str, 1 * 1000);
		toast.show();
	}
}
