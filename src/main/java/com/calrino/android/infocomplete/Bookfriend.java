/*
 * First step of the follow setup. It loads the current user's friend list on a worker thread and
 * shows it in a grid, followed users first. The user toggles each user's isFollowed flag between 1
 * and 0, singly or all at once. Next stores the chosen user IDs in Setting.BOOKUID and opens
 * BookGroup, which sends them. As in BookGroup, the worker posts integer codes to handler on the
 * main thread, which closes the dialog, binds the grid or shows errors.
 */
package com.calrino.android.infocomplete;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.Toast;

import com.calrino.android.R;
import com.calrino.android.iKnowingApplication;
import com.calrino.data.UserListInfo;
import com.calrino.model.User;
import com.calrino.network.CheckSkey;
import com.calrino.network.HttpException;
import com.calrino.network.api.IQueryFriendList;
import com.calrino.network.api.impl.QueryFriendList;
import com.calrino.ui.IProgressDialog;
import com.calrino.ui.adpter.BookfriendGridAdapter;
import com.calrino.utils.CheckNetwork;
import com.calrino.utils.CustomDialog;
import com.calrino.utils.Setting;

import java.util.ArrayList;

public class Bookfriend extends Activity {
	private UserListInfo userListInfo =null;
	/**
	 * Shared by the grid adapter and the click handlers, where isFollowed 1 marks a chosen user.
	 * setListContent replaces it with the server's list.
	 */
	private ArrayList<User> users = new ArrayList<User>();
	private IProgressDialog progressDialog = null;
	private CheckNetwork online = null;
	private BookfriendGridAdapter bookfriendGridAdapter = null;
	private final int NORMAL = 0;
	private int refreshType = NORMAL;
	private Button back = null;
	private Button next = null;
	private Button selectall = null;
	/**
	 * True while every user is chosen, and it decides what select-all does next.
	 */
	private boolean select = false;
	private GridView gridView = null;
	private String uid ="";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.bookfriend);
		init();
		setclick();
		iKnowingApplication.getInstance().addActivity(this);
		online = new CheckNetwork(this);
		progressDialog = new IProgressDialog(this);
		// The adapter also receives the grid view. It is built before the fetch because message 0
		// binds it.
		bookfriendGridAdapter = new BookfriendGridAdapter(this, users,gridView);
		AsyncGetData();
		super.onCreate(savedInstanceState);
	}
	private void init() {
		gridView = (GridView)findViewById(R.id.gridview);
		back = (Button)findViewById(R.id.menuBtn);
		next = (Button)findViewById(R.id.newBtn);
		selectall = (Button)findViewById(R.id.selectall);
		
	
	}
	private void setclick() {
		back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		next.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The button reads "继续" only when at least one user is chosen; otherwise it skips
				// ahead. Either way BOOKUID holds only what is chosen now, not an earlier pass.
				Setting.BOOKUID=null;
				if(next.getText().equals("继续")){
					uid ="";
					// Collects chosen IDs with a trailing comma, so users 12 and 34 give "12,34,".
					// BookGroup cuts the last comma before sending.
					for(int i=0;i<users.size();i++){
						if(users.get(i).getIsFollowed()==1){
							uid +=users.get(i).getUserId()+",";
						}
					}
					// BOOKUID is set only when something was chosen; uid is rebuilt on each press.
					if(uid.length()>0){
						Setting.BOOKUID=uid;
					}
					startActivity(new Intent(Bookfriend.this,BookGroup.class));
				}else{
					startActivity(new Intent(Bookfriend.this,BookGroup.class));
				}
			}
		});
		selectall.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// When all users are chosen, every flag is cleared and Next reverts to its skip
				// label. Otherwise every flag is set to 1 and Next reads "继续".
				if(select == true){
					for(int i=0;i<users.size();i++){
						users.get(i).setIsFollowed(0);
					}
					bookfriendGridAdapter.refresh(users);
					select=false;
					selectall.setText("选择全部");
					next.setText("跳过");
				}else{
					next.setText("继续");
					for(int i=0;i<users.size();i++){
						users.get(i).setIsFollowed(1);
					}	
					bookfriendGridAdapter.refresh(users);
					select=true;
					selectall.setText("取消全选");
				}
			}
		});
	}

	private void AsyncGetData() {
		if (refreshType == NORMAL) {
			progressDialog.show();
		}
		new Thread(new Runnable() {
			public void run() {
				try {
					getData();
				} catch (HttpException e) {
					e.printStackTrace();
					handler.sendEmptyMessage(3);
				}
			}
		}).start();
	}

	private void getData() throws HttpException {
		if (online.online()) {
			CheckSkey.checkSkey();
			IQueryFriendList queryFriendList = new QueryFriendList();
			if (refreshType == NORMAL) {
    			try {
    				// A thrown request leaves userListInfo null on the first load, so the checks
    				// below report 2 as well.
    				userListInfo = queryFriendList.queryFriendList(Setting.USER_ID,"1", "9999",Setting.SKEY);
    			} catch (Exception e) {
    				handler.sendEmptyMessage(2);
    			}
    			// Result code 1 with users fills the grid through setListContent (message 0). Code
    			// 1 with none sends 4, and any other code or no response sends 2.
    			if (userListInfo != null) {
    				if (userListInfo.getResult().getCode() == 1) {
    					if (userListInfo.getUsers() != null &&userListInfo.getUsers().size() > 0) {
    						setListContent();
    					} else
    						handler.sendEmptyMessage(4);
    				} else
    					handler.sendEmptyMessage(2);
    			} else
    				handler.sendEmptyMessage(2);
			}

			// An empty list also sends 7, and a null response sends 2 once more.
			if (userListInfo != null) {
				if (userListInfo.getUsers() != null  && userListInfo.getUsers().size() == 0)
					handler.sendEmptyMessage(7);
			} else
				handler.sendEmptyMessage(2);

		} else
			handler.sendEmptyMessage(6);
	}

	private void setListContent() {
		users.clear();
		// users now refers to the server's list. The emptied old list is the one the adapter was
		// built with, so message 0 hands over the new one through refresh.
		users = userListInfo.getUsers();
		// followed users first, then the rest
		ArrayList<User> tempList1 = new ArrayList<User>();
		ArrayList<User> tempList2 = new ArrayList<User>();
		// The split is stable: order within each part is kept, so A(0), B(1), C(0), D(1) becomes
		// B, D, A, C.
		for(int i=0;i<users.size();i++){
			if(users.get(i).getIsFollowed()==1){
				tempList1.add(users.get(i));
			}else{
				tempList2.add(users.get(i));
			}
		}
		// This empties the server's list itself, because users points at it. Both temp lists are
		// then added back in order.
		users.clear();
		users.addAll(tempList1);
		users.addAll(tempList2);
		if (refreshType == NORMAL) {
			handler.sendEmptyMessage(0);
		} else {
			handler.sendEmptyMessage(5);
		}
	}
	public void registerOnClickListener(){
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView < ? > parent, View view,
					int position, long id)
			{
				// id indexes users. Unchoosing a user drops the all-chosen state, and if the count
				// finds no chosen user left, Next goes back to its skip label.
				if(users.get((int)id).getIsFollowed()==1){
					users.get((int)id).setIsFollowed(0);
					select=false;
					selectall.setText("选择全部");
					int c=0;
					for(int i=0;i<users.size();i++ ){
						if(users.get(i).getIsFollowed()==1){
							c = c+1;
						}
					}
					if(c==0){
						next.setText("跳过");
					}
				}else{
					next.setText("继续");
					users.get((int)id).setIsFollowed(1);
					// Here c counts users not chosen. c = 0 means this tap chose the last one, so
					// select-all switches to clearing.
					int c=0;
					for(int i=0;i<users.size();i++ ){
						if(users.get(i).getIsFollowed()!=1){
							c = c+1;
						}
					}
					if(c==0){
						select=true;
						selectall.setText("取消全选");
					}
				}
				bookfriendGridAdapter.refresh(users);
			}
		});

		gridView.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
			}

			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		gridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener(){
			public boolean onItemLongClick(AdapterView< ? > parent, View view,
					int position, long id)
			{
				return false;
			}
		});
	}
	/**
	 * Runs only for message 0, so the listeners attach after the first list arrives.
	 */
	private void setlist() {
		gridView.setAdapter(bookfriendGridAdapter);
		registerOnClickListener();
	}

	/**
	 * Built with the activity on the main thread, so view work in handleMessage happens there.
	 * Message 8 opens BookGroup, the same screen the Next button leads to.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				progressDialog.dismiss();
				setlist();
				bookfriendGridAdapter.refresh(users);
				break;
			case 1:
				progressDialog.dismiss();
				displayToast("暂时连不上服务器，请稍后再试！");
				break;
			case 2:
				progressDialog.dismiss();
				displayToast("暂时连不上服务器，请稍后再试！");
				break;
			case 3:
				progressDialog.dismiss();
				displayToast("暂时连不上服务器，请稍后再试！");
				break;
			case 4:
				progressDialog.dismiss();
				break;
			case 5:
				bookfriendGridAdapter.refresh(users);
				break;
			case 6:
				progressDialog.dismiss();
				setNetworks();
				break;
			case 7:
				progressDialog.dismiss();
				break;
			case 8:
				progressDialog.dismiss();
				startActivity(new Intent(Bookfriend.this,BookGroup.class));
				break;
			case 9:
				displayToast("当前是最新信息");
				break;
			}
		}
	};

	private void setNetworks() {
		CustomDialog.showSetNetWorksDialog(this);
	}

	public void displayToast(String str) {
		Toast toast = Toast.makeText(this, str, 1000);
		toast.show();
	}
}
