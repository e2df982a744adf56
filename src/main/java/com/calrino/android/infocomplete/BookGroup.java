/*
 * Second step of the follow setup. It loads the public groups of Setting.COMMUNITY_ID on a worker
 * thread and shows them in a list, where a group is chosen by setting its user status to "2". Next
 * sends one follow request for the user IDs that Bookfriend left in Setting.BOOKUID and one for
 * the chosen group IDs, then opens ListCommunityAct and calls the application's exit. Worker
 * threads never touch views: they post integer codes to handler, which runs on the main thread.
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
import android.widget.ListView;
import android.widget.Toast;

import com.calrino.android.R;
import com.calrino.android.iKnowingApplication;
import com.calrino.android.menu.ListCommunityAct;
import com.calrino.data.ActionInfo;
import com.calrino.data.ApiResult;
import com.calrino.data.GroupDTO;
import com.calrino.model.Group;
import com.calrino.network.CheckSkey;
import com.calrino.network.HttpException;
import com.calrino.network.api.IFollowAll;
import com.calrino.network.api.IFollowAllGroup;
import com.calrino.network.api.IGetAllPublicGroup;
import com.calrino.network.api.impl.FollowAll;
import com.calrino.network.api.impl.FollowAllGroup;
import com.calrino.network.api.impl.GetAllPublicGroup;
import com.calrino.ui.IProgressDialog;
import com.calrino.ui.adpter.BookGroupListAdapter;
import com.calrino.utils.CheckNetwork;
import com.calrino.utils.CustomDialog;
import com.calrino.utils.Setting;
import com.calrino.utils.Utils;

import java.util.ArrayList;

public class BookGroup extends Activity {
	private GroupDTO groupDTO = null;
	/**
	 * Shared by the adapter and the click handlers. setListContent swaps in the server's list, so
	 * the adapter has to be handed the new reference through refresh.
	 */
	private ArrayList<Group> groups = new ArrayList<Group>();
	private IProgressDialog progressDialog = null;
	private CheckNetwork online = null;
	private BookGroupListAdapter bookGroupListAdapter = null;

	private final int NORMAL = 0;
	/**
	 * Nothing in this class changes refreshType, so it stays NORMAL: the progress dialog is always
	 * shown and the fetch branch always runs.
	 */
	private int refreshType = NORMAL;

	private Button back = null;
	private Button next = null;
	private Button selectall = null;
	/**
	 * True while every group is chosen. It decides whether select-all chooses or clears, and the
	 * button label follows it.
	 */
	private boolean select = false;
	
	private ListView listview = null;
	private String gid = "";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout must be set before init looks up the views and setclick attaches listeners to
		// them.
		setContentView(R.layout.bookgroup);
		init();
		setclick();
		iKnowingApplication.getInstance().addActivity(this);
		online = new CheckNetwork(this);
		progressDialog = new IProgressDialog(this);
		bookGroupListAdapter = new BookGroupListAdapter(this, groups);
		AsyncGetData();
		super.onCreate(savedInstanceState);
	}
	
	private void init() {
		listview = (ListView)findViewById(R.id.listview);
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
				// user status "2" marks a selected group
				gid ="";
				// Each chosen ID is followed by a comma, so groups 5 and 9 give "5,9,". The
				// trailing comma is cut before sending.
				for(int i=0;i<groups.size();i++ ){
					if(groups.get(i).getUserStatus().equals("2")){
						gid +=groups.get(i).getGroupId()+",";
					}
				}

				if (online.online()) {
					progressDialog.show();
					new Thread(new Runnable() {
						public void run() {
							ActionInfo actionInfo = null;
							ApiResult apiResult = null;
							// CheckSkey.checkSkey runs before either request reads Setting.SKEY,
							// and both requests run on this worker thread.
							CheckSkey.checkSkey();
							IFollowAll followAll = new FollowAll();
							IFollowAllGroup followAllGroup = new FollowAllGroup();
							try {
								// Each request is sent only if its list is non-empty. substring
								// drops the trailing comma, so "12,34," from Bookfriend goes out
								// as "12,34".
								if(Setting.BOOKUID!=null&&Setting.BOOKUID.length()>0){
									actionInfo = followAll.followAll(
											Setting.SKEY, Setting.BOOKUID.substring(0, Setting.BOOKUID.length()-1));
								}
								if(gid!=null&&gid.length()>0){
									apiResult = followAllGroup.followAll(
											Setting.SKEY,gid.substring(0, gid.length()-1));
								}
								// A skipped request leaves its result null, and reading it ends in
								// the inner catch. The outer catch covers failed requests, and
								// every path sends 8 so the dialog is dismissed.
								try {
									if(actionInfo.getResult().getCode()==1){
										Utils.showMsg("订阅成功");
									}
									if(apiResult.getCode()==1){
										Utils.showMsg("订阅小组成功");
									}
								} catch (Exception e) {
									Utils.showMsg("跳过了");
								}
								handler.sendEmptyMessage(8);
							} catch (Exception e) {
								handler.sendEmptyMessage(8);
							}
						}
					}).start();
				} else {
					setNetworks();
				}
			}
		});
		selectall.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// When all groups are chosen, every status is cleared to "0"; otherwise every
				// status is set to "2". The flag and the label flip to match.
				if(select == true){
					for(int i=0;i<groups.size();i++ ){
						groups.get(i).setUserStatus("0");
					}
					bookGroupListAdapter.refresh(groups);
					select=false;
					selectall.setText("选择全部");
				}else{
					for(int i=0;i<groups.size();i++ ){
						groups.get(i).setUserStatus("2");
					}	
					bookGroupListAdapter.refresh(groups);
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
					// getData catches failures of the group request itself. An HttpException from
					// elsewhere in it ends here as message 3.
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
			IGetAllPublicGroup getAllPublicGroup = new GetAllPublicGroup();
			if (refreshType == NORMAL) {
				try {
					// A thrown request leaves groupDTO null on the first load, so the checks below
					// report 2 as well.
					groupDTO = getAllPublicGroup.getAllPublicGroup(Setting.SKEY, Setting.COMMUNITY_ID);
				} catch (Exception e) {
					handler.sendEmptyMessage(2);
				}
				// Result code 1 with a non-empty list fills the list (message 0). Code 1 with an
				// empty or null list sends 4, and any other code or no response sends 2.
				if (groupDTO != null) {
					if (groupDTO.getResult().getCode() == 1) {
						if (groupDTO.getGroupList() != null
								&& groupDTO.getGroupList().size() > 0) {
							setListContent();
						} else
							handler.sendEmptyMessage(4);
					} else
						handler.sendEmptyMessage(2);
				} else
					handler.sendEmptyMessage(2);
			}

			// This check runs after the NORMAL branch: an empty list also sends 7, and a null
			// groupDTO sends 2 once more.
			if (groupDTO != null) {
				if (groupDTO.getGroupList() != null
						&& groupDTO.getGroupList().size() == 0)
					handler.sendEmptyMessage(7);
			} else
				handler.sendEmptyMessage(2);

		} else
			handler.sendEmptyMessage(6);
	}

	private void setListContent() {
		// First empties the list the adapter holds, then points groups at the server's list.
		// Message 0 passes that new list to the adapter.
		groups.clear();
		groups = groupDTO.getGroupList();
		if (refreshType == NORMAL) {
			handler.sendEmptyMessage(0);
		} else {
			handler.sendEmptyMessage(5);
		}
	}
	
	
	
	public void registerOnClickListener(){
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView < ? > parent, View view,
					int position, long id)
			{
				// id is used as the index into groups. Tapping a chosen group (status "2") clears
				// it and drops the all-chosen state.
				if(groups.get((int)id).getUserStatus().equals("2")){
					groups.get((int)id).setUserStatus("0");
					select=false;
					selectall.setText("选择全部");
				}else{
					next.setText("继续");
					groups.get((int)id).setUserStatus("2");
					// c counts groups not yet chosen. With 3 groups and 2 chosen, tapping the
					// third gives c = 0, so select-all switches to its clear-all label.
					int c=0;
					for(int i=0;i<groups.size();i++ ){
						if(!groups.get(i).getUserStatus().equals("2")){
							c = c+1;
						}
					}
					if(c==0){
						select=true;
						selectall.setText("取消全选");
					}
				}
				bookGroupListAdapter.refresh(groups);
			}
		});


		listview.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
			}

			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		listview.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				return false;
			}
		});
	}
	/**
	 * Called only from message 0, so the adapter and listeners are attached once the first list
	 * has arrived.
	 */
	private void setlist() {
		listview.setAdapter(bookGroupListAdapter);
		registerOnClickListener();
	}

	/**
	 * Created with the activity on the main thread, so handleMessage may touch views. Codes 1, 2
	 * and 3 show the same server toast, 4 and 7 only close the dialog, and 6 opens the
	 * network-settings dialog.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				progressDialog.dismiss();
				setlist();
				bookGroupListAdapter.refresh(groups);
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
				bookGroupListAdapter.refresh(groups);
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
				startActivity(new Intent(BookGroup.this,ListCommunityAct.class));
				iKnowingApplication.getInstance().exit();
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
