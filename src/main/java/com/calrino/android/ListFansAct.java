/*
 * Lists the users subscribed to the user whose id arrives in the "uid" extra, with a different
 * title when that id is the signed-in user's. onCreate starts a background fetch of the fans list
 * and then attaches FriendListAdapter. The worker thread stores the response in userListInfo and
 * sends a code to friendhandler on the main thread. The handler dismisses the progress dialog and
 * either swaps the users into the adapter or shows a toast or the network settings dialog. Tapping
 * a row opens that user's page and closes this screen.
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
import com.calrino.network.api.IGetUserFansList;
import com.calrino.network.api.impl.GetUserFansList;
import com.calrino.ui.IProgressDialog;
import com.calrino.ui.MyListView;
import com.calrino.ui.adpter.FriendListAdapter;
import com.calrino.utils.CheckNetwork;
import com.calrino.utils.CustomDialog;
import com.calrino.utils.InfoConstants;
import com.calrino.utils.Setting;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

public class ListFansAct extends Activity{
	/**
	 * Last response from the fans query, written by the worker thread and read by the handler on
	 * the main thread.
	 */
	private UserListInfo userListInfo = null;
	private ArrayList<User> user = new ArrayList<User>();
	private int pidString = 1;//起始页数
	/**
	 * Only case 4 changes this, adding 10 each time (10 becomes 20); the request itself does not
	 * use it.
	 */
	private int pagesize = 10;//每页条数
	private IProgressDialog progressDialog = null;
	private CheckNetwork online = null;
	private FriendListAdapter friendadapter = null;
	/**
	 * Never assigned here, so it stays false: every load shows the dialog and reports code 0.
	 */
	private boolean ref = false;
	private MyListView myListView = null;
	private String uidString = null;
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MobclickAgent.onError(this);
		iKnowingApplication.getInstance().addActivity(this);
		this.setContentView(R.layout.list_follow_layout);
		 uidString = getIntent().getStringExtra("uid");
		 online = new CheckNetwork(ListFansAct.this);
		 progressDialog=new IProgressDialog(this);
		 progressDialog.setMessage("努力加载中…");
		 // Starting the fetch before the adapter exists works because results are handled on the
		 // main thread only after onCreate returns.
		 AsyncGetData("1");
		 friendadapter = new FriendListAdapter(this, user);
		 myListView =  (MyListView) this.findViewById(R.id.tab01_listview);
		 myListView.setAdapter(friendadapter);
		 myListView.setHeaderDividersEnabled(true);
		 setscroll();
		 registerOnClickListener();
		 TextView title = ((TextView)findViewById(R.id.topbar_title));
		 // uidString is null when the intent has no "uid" extra; the resulting exception falls
		 // back to the other-user title.
		 try{
			 if(uidString.equals(Setting.USER_ID)){
				 title.setText("订阅我的");
			 }else{
				 title.setText("订阅TA的");
			 }
		 }catch (Exception e) {
			 title.setText("订阅TA的");
		}
		 
       findViewById(R.id.backButton).setOnClickListener(new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			finish();
		}
	  });
	}
	
	public void setscroll(){
		
		myListView.setOnScrollListener(new AbsListView.OnScrollListener() {

			private int mFirstVisibleItem;

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {


			}
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {

				InfoConstants.firstItemIndex = firstVisibleItem;		
				if (firstVisibleItem == mFirstVisibleItem) {
					mFirstVisibleItem = firstVisibleItem;
				}
			}


		});
	}
	 
	 /**
	  * 异步加载数据
	  * 
	  */
	private void AsyncGetData(final String pid) {
		if(!ref) progressDialog.show();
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

	 private void getData(String pid)
				throws HttpException {
	
	
	if(online.online()){
		try{
			// A failure in the key check or the query sends code 2. userListInfo then keeps its
			// earlier value, null on first load, so code 2 is sent again below.
			CheckSkey.checkSkey();
			IGetUserFansList qGetUserFansList = new GetUserFansList();
			userListInfo = qGetUserFansList.getUserFansList(uidString, Setting.SKEY);
		}catch(Exception e){
			friendhandler.sendEmptyMessage(2);
		}
		if (userListInfo != null) {
			// Result code 1 means the list is usable; any other code is treated as a server
			// failure.
			if(userListInfo.getResult().getCode() == 1){
				if(!ref){
					friendhandler.sendEmptyMessage(0);
				}else{
					friendhandler.sendEmptyMessage(5);
				}
			}else{
				friendhandler.sendEmptyMessage(2);
			}
		} else {
			friendhandler.sendEmptyMessage(2);
		}
		
	}else{
		// Offline goes straight to the network settings dialog; the progress dialog shown earlier
		// is dismissed by the handler on this path.
		friendhandler.sendEmptyMessage(6);
	}
	 }
	 /**
	  * Runs on the main thread because it is created there without a looper; its codes come from
	  * getData and AsyncGetData.
	  */
	 Handler friendhandler = new Handler() {
			public void handleMessage(Message msg) {
				super.handleMessage(msg);

				switch (msg.what) {
				case 0:
					progressDialog.dismiss();
					setListContent(userListInfo);
					break;
				// Handled like 0, but also enlarges pagesize.
				case 4:
					progressDialog.dismiss();
					pagesize = pagesize + 10;
					setListContent(userListInfo);
					break;
				case 2:
					progressDialog.dismiss();
					displayToast("暂时连不上服务器，请稍后再试！");
					
					break;
				case 3:
					progressDialog.dismiss();
					displayToast("暂时连不上服务器，请稍后再试！");
					break;
				// Sent only when ref is set, when no dialog was shown.
				case 5:
					setListContent(userListInfo);
					break;
				case 6:
					progressDialog.dismiss();
					setNetworks();
					break;
				case 1:
					progressDialog.dismiss();
					displayToast("暂时连不上服务器，请稍后再试！");
					break;
				default:
					break;
				}
			}

		}; 
		/**
		 * Replaces the user field with the response's list so row clicks index the same list the
		 * adapter shows; a null response changes nothing.
		 */
		private void setListContent(UserListInfo userListInfo) {
			if(userListInfo != null){
				user = userListInfo.getUsers();
				friendadapter.refresh(user);
			}
		}
		 public void registerOnClickListener() {
			 	 //点击打开用户主页
				myListView
						.setOnItemClickListener(new AdapterView.OnItemClickListener() {
							public void onItemClick(AdapterView<?> parent,
									View view, int position, long id) {
								// The row id is used as the index into user, the list last handed
								// to the adapter.
								String uidString = user.get((int) id).getUserId();
								Intent intent = new Intent(ListFansAct.this,FriendCenterAct.class).putExtra("uid",uidString);
								startActivity(intent);
								// Closes this screen after opening the user's page.
								finish();
							}
						});

				// 长按列表项
				myListView
						.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
							@Override
							public boolean onItemLongClick(
									AdapterView<?> parent, View view,
									int position, long id) {
								// ref is false, so the long press is not consumed.
								return ref;
							}

						});

			}
	/**
	 * Offline path (code 6): offers the network settings dialog.
	 */
	private void setNetworks(){
		CustomDialog.showSetNetWorksDialog(ListFansAct.this);
	}

	public void displayToast(String message) {
		Toast toast = Toast.makeText(this, message, 1000);
		toast.show();
	}

}
