/*
 * Shows the members waiting to join the group named by the "gid" intent extra and lets the user
 * accept or reject each one. onCreate starts a background query of pending members and then sets
 * up the list. Worker threads report only through numeric codes sent to friendhandler, which runs
 * on the main thread and updates the progress dialog, the adapter or a toast. Codes 100 and 101
 * start a second kind of worker that calls the accept/reject API, and its outcome returns as 11,
 * 13 or 3. approveCount goes back to the caller with result code 1 when leaving by the back button
 * or back key.
 */
package com.calrino.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import com.calrino.data.ApiResult;
import com.calrino.model.User;
import com.calrino.network.CheckSkey;
import com.calrino.network.HttpException;
import com.calrino.network.api.IAcceptOrReject;
import com.calrino.network.api.IQueryGroupMember;
import com.calrino.network.api.impl.AcceptOrReject;
import com.calrino.network.api.impl.QueryGroupMember;
import com.calrino.ui.IProgressDialog;
import com.calrino.ui.MyListView;
import com.calrino.ui.adpter.ApproveListAdapter;
import com.calrino.ui.adpter.NoitemAdapter;
import com.calrino.utils.CheckNetwork;
import com.calrino.utils.CustomDialog;
import com.calrino.utils.InfoConstants;
import com.calrino.utils.Setting;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

public class ListApproveAct extends Activity{
	/**
	 * Pending applicants. Each query on the worker thread replaces this list as a whole, and the
	 * accept and reject handler cases edit it in place by setting each row's joined flag.
	 */
	private ArrayList<User> user = new ArrayList<User>();
	private IProgressDialog progressDialog = null;
	private CheckNetwork online = null;
	private ApproveListAdapter friendadapter = null;
	/**
	 * Never assigned in this class, so it stays false: every load shows the progress dialog and
	 * reports code 0 rather than 5.
	 */
	private boolean ref = false;
	private MyListView myListView = null;
	private String gidString = null;
	/**
	 * Count of applicants still waiting, returned under the "approveCount" extra. It is set from
	 * the query size and lowered by one per successful accept or reject, e.g. 3 loaded and one
	 * accepted leaves 2.
	 */
	private int approveCount = 0;
 	/**
 	 * Uid of the applicant in the current accept or reject request. Cases 100 and 101 write it,
 	 * the worker thread reads it, and cases 11 and 13 use it to find the row to update.
 	 */
 	String applicantUid = null;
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
		 gidString = getIntent().getStringExtra("gid");
		 //加载核心数据
		 online = new CheckNetwork(ListApproveAct.this);
		 
		 progressDialog=new IProgressDialog(this);
		 progressDialog.setMessage("努力加载中…");
		 // Starting the fetch before the adapter exists works because results arrive as messages
		 // on the main thread, and those are only handled after onCreate returns.
		 AsyncGetData("1");
		 // The adapter gets friendhandler, the same handler that takes accept (100) and reject
		 // (101) requests carrying a "uid" bundle entry.
		 friendadapter = new ApproveListAdapter(this,user,friendhandler);  
		 myListView =  (MyListView) this.findViewById(R.id.tab01_listview);
		 myListView.setAdapter(friendadapter);
		 myListView.setHeaderDividersEnabled(true);
		 setscroll();
		 registerOnClickListener();
		 TextView title = ((TextView)findViewById(R.id.topbar_title));
		 title.setText("等待审批");
       findViewById(R.id.backButton).setOnClickListener(new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Result code 1 with approveCount lets the caller update its pending count; onKeyDown
			// returns the same result for the back key.
			setResult(1, new Intent().putExtra("approveCount",approveCount)); 
			finish();
		}
	  });
	}
	
	/**
	 * On each scroll, writes the first visible row index to the static
	 * InfoConstants.firstItemIndex, which other code in the app can read.
	 */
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
		// Whichever result code friendhandler receives dismisses this dialog, except 5, which only
		// follows a load with ref set.
		if(!ref) progressDialog.show();
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// getData posts its own result codes; only an HttpException escaping it is
					// turned into code 3 here.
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
			// The session key is checked before the query uses Setting.SKEY; a failure in either
			// call is reported as code 2.
			CheckSkey.checkSkey();
			IQueryGroupMember qQueryGroupMember = new QueryGroupMember();
			// Replaces the user field with the returned list; the adapter only sees the new list
			// once setListContent passes it to refresh.
			user = qQueryGroupMember.queryGroupMember(gidString, "1", "0", "false", Setting.SKEY);
		}catch(Exception e){
			friendhandler.sendEmptyMessage(2);
		}
		// After a caught exception the field still holds its earlier list, so the checks below run
		// on that list as well.
		if (user != null) {
			if(user.size()>0){
				approveCount = user.size();
				if(!ref){
					friendhandler.sendEmptyMessage(0);
				}else{
					friendhandler.sendEmptyMessage(5);
				}
			}else{
				// An empty result sends code 8, which swaps in a placeholder adapter in place of
				// the list.
				friendhandler.sendEmptyMessage(8);
			}
		} else {
			friendhandler.sendEmptyMessage(2);
		}
		
	}else{
		friendhandler.sendEmptyMessage(6);
	}
	 }
	 /**
	  * Created on the main thread with no looper argument, so every message from the worker
	  * threads is handled on the main thread, where views and the dialog can be touched.
	  */
	 Handler friendhandler = new Handler() {
			public void handleMessage(Message msg) {
				super.handleMessage(msg);

				switch (msg.what) {
				case 0:
					progressDialog.dismiss();
					setListContent();
					break;
				case 4:
					progressDialog.dismiss();
					setListContent();
					break;
				case 2:
					progressDialog.dismiss();
					displayToast("暂时连不上服务器，请稍后再试！");
					break;
				case 3:
					progressDialog.dismiss();
					displayToast("暂时连不上服务器，请稍后再试！");
					break;
				// Refresh path: no progress dialog was shown, so none is dismissed.
				case 5:
					setListContent();
					break;
				case 6:
					progressDialog.dismiss();
					setNetworks();
					break;
				case 8:
					progressDialog.dismiss();
					NoitemAdapter noitemAdapter = new NoitemAdapter(ListApproveAct.this,"当前待审批成员");
					myListView.setAdapter(noitemAdapter);
					break;
				// Accept request: stores the applicant uid from the message bundle and calls the
				// server off the main thread; the reply comes back as 11, 13 or 3.
				case 100:
					progressDialog.setMessage("接受申请...");
					progressDialog.show();
					applicantUid = msg.getData().getString("uid");
					new Thread(new Runnable() {
						@Override
						public void run() {
							acceptOrRejectRequest(gidString,applicantUid,"true");
						}
					}).start();
					break;
				case 101:
					progressDialog.setMessage("拒绝申请...");
					progressDialog.show();
					applicantUid = msg.getData().getString("uid");
					new Thread(new Runnable() {
						@Override
						public void run() {
							acceptOrRejectRequest(gidString,applicantUid,"false");
						}
					}).start();
					break;
				// Marks the accepted applicant with joined 1 (rejection uses 2, setListContent
				// resets rows to 0), redraws, and sets Setting.MEMBERCHANGE, which only acceptance
				// does.
				case 11://接受成功
					progressDialog.dismiss();
					for (int i = 0; i < user.size(); i++) {
						if(user.get(i).getUserId().equals(applicantUid)){
							user.get(i).setJoined(1);
						}
					}
					friendadapter.refresh(user);
					approveCount --;
					displayToast("接受成功");
					Setting.MEMBERCHANGE = true;
					break;
				case 13://拒绝成功
					progressDialog.dismiss();
					for (int i = 0; i < user.size(); i++) {
						if(user.get(i).getUserId().equals(applicantUid)){
							user.get(i).setJoined(2);
						}
					}
					friendadapter.refresh(user);
					approveCount --;
					displayToast("拒绝成功");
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
		 * Resets every applicant's joined flag to 0, the state before any accept (1) or reject
		 * (2), and then redraws.
		 */
		private void setListContent() {
			for (int i = 0; i < user.size(); i++) {
				user.get(i).setJoined(0);
			}
			friendadapter.refresh(user);
		}
		 public void registerOnClickListener() {
			 	 //点击打开成员主页
				myListView
						.setOnItemClickListener(new AdapterView.OnItemClickListener() {
							public void onItemClick(AdapterView<?> parent,
									View view, int position, long id) {
								// The row id serves as the index into user, so ids below zero or
								// past its end are ignored.
								if (id < 0 || id >= user.size()) {
									return;
								}
								String uidString = user.get((int) id).getUserId();
								Intent intent = new Intent(ListApproveAct.this,FriendCenterAct.class).putExtra("uid",uidString);
								startActivity(intent);
								// Closes this screen without setResult, so approveCount is not
								// passed back on this path.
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
		  * Runs on a worker thread with accept set to "true" or "false". The outcome depends on
		  * the result code and on which success phrase appears in the message.
		  */
		 private void acceptOrRejectRequest(String gid,String uid,String accept) {
			 if(online.online()){
				 ApiResult aResult = null;
				 try{
					 CheckSkey.checkSkey();
					 IAcceptOrReject acceptOrReject = new AcceptOrReject();
					 aResult = acceptOrReject.acceptOrReject(gid, uid, accept, Setting.SKEY);
				 }catch (Exception e) {
					 // aResult stays null after a failure, so the else branch below sends code 3
					 // again.
					 friendhandler.sendEmptyMessage(3);
				 }
				 if(aResult != null ){
					 switch (aResult.getCode()) {
					// Code 0 counts as failure, and code 1 counts as success only if the message
					// names approve or reject. Any other code posts nothing.
					case 0:
						friendhandler.sendEmptyMessage(3);
						break;
					case 1:
						if(aResult.getMsg().contains("Succeed to approve")){
							friendhandler.sendEmptyMessage(11);
						}else if(aResult.getMsg().contains("Succeed to reject")){
							friendhandler.sendEmptyMessage(13);
						}else {
							friendhandler.sendEmptyMessage(3);
						}
						break;
					default:
						break;
					}
					 
				 }else{
					 friendhandler.sendEmptyMessage(3);
				 }
			 }else{
				 // Offline sends code 0, which dismisses the dialog and, through setListContent,
				 // resets every row's joined flag.
				 friendhandler.sendEmptyMessage(0);
			 }
		
	}
	private void setNetworks(){
		CustomDialog.showSetNetWorksDialog(ListApproveAct.this);
	}

	public void displayToast(String message) {
		Toast toast = Toast.makeText(this, message, 1000);
		toast.show();
	}
@Override
public boolean onKeyDown(int keyCode, KeyEvent event) {
	// The back key ends the screen with the same result as the back button. Returning false leaves
	// every key event unmarked as handled by this method.
	if(keyCode == KeyEvent.KEYCODE_BACK){
		setResult(1, new Intent().putExtra("approveCount",approveCount)); 
		finish();
	}
	return false;
	
}	

}
