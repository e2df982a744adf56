/*
 * Shows the community's groups in two tabs, joined groups and all groups, which share one row list
 * and swap between two adapters. AsyncGetData starts a background thread that runs getData to
 * fetch a page, then setListContent updates the list on the UI thread. Results and errors reach
 * friendhandler as numbered messages. refreshType, pidString and ps hold the paging state for
 * first load, pull-down reload and load-more. Joining a group starts from message 12 sent by the
 * all-groups adapter, passes through addgroup and adding, and ends in messages 8 to 11.
 */
package com.calrino.android.menu;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.calrino.android.R;
import com.calrino.android.SingleGroup;
import com.calrino.android.iKnowingApplication;
import com.calrino.data.ApiResult;
import com.calrino.data.GroupDTO;
import com.calrino.database.DBHelper;
import com.calrino.model.Group;
import com.calrino.network.CheckSkey;
import com.calrino.network.HttpException;
import com.calrino.network.api.IAddGroup;
import com.calrino.network.api.IGetAllGroup;
import com.calrino.network.api.IGetJoinedGroup;
import com.calrino.network.api.impl.AddGroup;
import com.calrino.network.api.impl.GetAllGroup;
import com.calrino.network.api.impl.GetJoinedGroup;
import com.calrino.ui.IProgressDialog;
import com.calrino.ui.PullToRefreshView;
import com.calrino.ui.adpter.AllGroupListAdapter;
import com.calrino.ui.adpter.JoinedGroupListAdapter;
import com.calrino.ui.adpter.NoitemAdapter;
import com.calrino.ui.main.adapter.MenuListAdapter;
import com.calrino.utils.CheckNetwork;
import com.calrino.utils.CustomDialog;
import com.calrino.utils.Setting;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

public class ListGroupAct extends ListBaseAct {
	private GroupDTO groupDTO = null;
	/**
	 * Rows for whichever tab is active; both adapters are built on this same list, so clearing or
	 * filling it changes what either adapter shows.
	 */
	private ArrayList<Group> joinedGroupList = new ArrayList<Group>();
	private IProgressDialog progressDialog = null;
	private CheckNetwork online = null;
	private JoinedGroupListAdapter joinedGroupListAdapter = null;
	private AllGroupListAdapter allGroupListAdapter = null;

	private final int NORMAL = 0;
	private final int HEADER = 1;
	private final int FOOTER = 2;
	private int refreshType = NORMAL;
	private int mygroupposition = 0;
	/**
	 * false selects the joined-groups tab, true the all-groups tab; each request and each adapter
	 * choice branches on it.
	 */
	private boolean type = false;
	/**
	 * Page number for the next load-more. It starts at 2 because the first load always asks for
	 * page 1.
	 */
	private int pidString = 2;
	/**
	 * Page size for a pull-down reload, which asks for page 1 with this size so one request covers
	 * every row loaded so far; it grows by 20 after each load-more.
	 */
	private int ps = 20;
	/**
	 * Row index of the group being joined, set by message 12 and read by messages 8, 10 and 11 to
	 * update that row's status.
	 */
	private int position = 0;
	/**
	 * True while the empty-list placeholder adapter is installed, so the next non-empty result
	 * puts the real adapter back.
	 */
	private boolean noitem = false;
	public DBHelper db;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		iKnowingApplication.getInstance().addActivity(this);
		menuListAdapter = new MenuListAdapter(this, MenuListAdapter.GROUP, handler);
		menuList.setAdapter(menuListAdapter);
		titleTv.setVisibility(View.VISIBLE);
		titleTv.setText("我的小组");
		groupRelativeLayout.setVisibility(View.VISIBLE);
		groupRelativeLayout.setBackgroundResource(R.drawable.groupbtngroup);
		joinedGroupBtn.setBackgroundResource(R.drawable.groupbtn);
		allGroupBtn.setBackgroundResource(R.drawable.groupbtn_2);
		createBtn.setVisibility(View.GONE);
		createimg.setVisibility(View.GONE);
		online = new CheckNetwork(this);
		progressDialog = new IProgressDialog(this);
		progressDialog.setMessage("努力加载中…");
		joinedGroupListAdapter = new JoinedGroupListAdapter(context,
				joinedGroupList, myListView);
		// The all-groups adapter gets friendhandler so its rows can send message 12 to request a
		// join.
		allGroupListAdapter = new AllGroupListAdapter(context, joinedGroupList,
				friendhandler, myListView);
		// First load runs with refreshType NORMAL and type false, so it fetches page 1 of the
		// joined groups.
		AsyncGetData();
		myListView.setVerticalScrollBarEnabled(false);
		myListView.setHeaderDividersEnabled(false);
		registerOnClickListener();
		setclick();
		setFootView();
	}

	private void setclick() {
		joinedGroupBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				joinedGroupList.clear();
				joinedGroupBtn.setBackgroundResource(R.drawable.groupbtn);
				allGroupBtn.setBackgroundResource(R.drawable.groupbtn_2);
				titleTv.setText("我的小组");
				// Paging state is reset and data reloaded only when the tab actually changes. Both
				// buttons stay unclickable until friendhandler handles the result and re-enables
				// the inactive one.
				if (type) {
					pidString = 2;
					ps = 20;
					mygroupposition = 0;
					position = 0;
					refreshType = NORMAL;
					type = false;
					AsyncGetData();
					joinedGroupBtn.setClickable(false);
					allGroupBtn.setClickable(false);
				}
			}
		});
		allGroupBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				titleTv.setText("所有小组");
				allGroupBtn.setBackgroundResource(R.drawable.groupbtn);
				joinedGroupBtn.setBackgroundResource(R.drawable.groupbtn_2);
				joinedGroupList.clear();
				if (!type) {
					pidString = 2;
					ps = 20;
					mygroupposition = 0;
					position = 0;
					refreshType = NORMAL;
					type = true;
					AsyncGetData();
					joinedGroupBtn.setClickable(false);
					allGroupBtn.setClickable(false);
				}
			}
		});
	}

	/**
	 * 异步获取数据
	 */
	private void AsyncGetData() {
		// Only a first load or a tab switch installs the tab's adapter and shows the dialog; pull
		// refreshes rely on the pull view's own indicator.
		if (refreshType == NORMAL) {
			if (type) {
				myListView.setAdapter(allGroupListAdapter);
			} else {
				myListView.setAdapter(joinedGroupListAdapter);
			}
			// An exception thrown while showing the dialog is ignored and the load still starts.
			try {
				progressDialog.show();
			} catch (Exception e) {

			}
		}
		// The network calls run off the UI thread. An HttpException escaping getData becomes
		// message 3, which also re-enables both tab buttons.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					getData();
				} catch (HttpException e) {
					e.printStackTrace();
					friendhandler.sendEmptyMessage(3);
				}
			}
		}).start();
	}

	/**
	 * 请求数据
	 * 
	 * @throws HttpException
	 */
	private void getData() throws HttpException {
		// When offline, no request is made and message 6 opens the network settings dialog.
		if (online.online()) {
			CheckSkey.checkSkey();
			IGetJoinedGroup getJoinedGroup = new GetJoinedGroup();
			IGetAllGroup getAllGroup = new GetAllGroup();
			// A first load always asks for page 1 with 20 rows, whatever pidString and ps hold.
			if (refreshType == NORMAL) {
				try {
					if (type) {
						groupDTO = getAllGroup.getAllGroup(Setting.SKEY,
								Setting.COMMUNITY_ID, "1", "20", "false");
					} else {
						groupDTO = getJoinedGroup.getJoinedGroup(Setting.SKEY,
								Setting.COMMUNITY_ID, "1", "20", "false");
					}
				} catch (Exception e) {
					friendhandler.sendEmptyMessage(2);
					return;
				}
				// Handles every paging mode. groupDTO is a field, but a request that throws returns
				// before it is read, so the result of an earlier request is not shown again.
				if (groupDTO != null) {
					if (groupDTO.getResult().getCode() == 1
							&& groupDTO.getGroupList() != null) {
						setListContent(groupDTO);
					} else {
						friendhandler.sendEmptyMessage(2);
					}
				} else {
					friendhandler.sendEmptyMessage(2);
				}
			} else if (refreshType == HEADER) {
				try {
					if (type) {
						groupDTO = getAllGroup.getAllGroup(Setting.SKEY,
								Setting.COMMUNITY_ID, "1", String.valueOf(ps),
								"false");
					} else {
						groupDTO = getJoinedGroup.getJoinedGroup(Setting.SKEY,
								Setting.COMMUNITY_ID, "1", String.valueOf(ps),
								"false");
					}
				} catch (Exception e) {
					friendhandler.sendEmptyMessage(2);
					return;
				}
				if (groupDTO != null) {
					if (groupDTO.getResult().getCode() == 1
							&& groupDTO.getGroupList() != null) {
						// An empty page is not added; message 7 only ends the pull.
						if (groupDTO.getGroupList().size() != 0) {
							setListContent(groupDTO);
						} else {
							friendhandler.sendEmptyMessage(7);
						}
					} else {
						friendhandler.sendEmptyMessage(2);
					}
				} else {
					friendhandler.sendEmptyMessage(2);
				}
			} else if (refreshType == FOOTER) {
				try {
					if (type) {
						groupDTO = getAllGroup.getAllGroup(Setting.SKEY,
								Setting.COMMUNITY_ID, String.valueOf(pidString),
								"20", "false");
					} else {
						groupDTO = getJoinedGroup.getJoinedGroup(Setting.SKEY,
								Setting.COMMUNITY_ID, String.valueOf(pidString),
								"20", "false");
					}
				} catch (Exception e) {
					friendhandler.sendEmptyMessage(2);
					return;
				}
				if (groupDTO != null) {
					if (groupDTO.getResult().getCode() == 1
							&& groupDTO.getGroupList() != null) {
						pidString++;
						ps += 20;
						if (groupDTO.getGroupList().size() != 0) {
							setListContent(groupDTO);
						} else {
							friendhandler.sendEmptyMessage(7);
						}
					} else {
						friendhandler.sendEmptyMessage(2);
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
	 * 设置列表内容
	 * 
	 * @param groupDTO
	 */
	private void setListContent(final GroupDTO groupDTO) {
		// The adapter shows this same list, so it changes on the UI thread only.
		if (Looper.myLooper() != Looper.getMainLooper()) {
			friendhandler.post(new Runnable() {
				public void run() {
					setListContent(groupDTO);
				}
			});
			return;
		}
		// A pull-down reload replaces the list, while a first load or load-more appends. A first
		// load after a tab switch appends to a list the click handler already cleared.
		if (refreshType == HEADER) {
			joinedGroupList.clear();
		}
		joinedGroupList.addAll(groupDTO.getGroupList());
		// Message 0 also dismisses the progress dialog; message 5 is used for pull refreshes,
		// which show no dialog.
		if (refreshType == NORMAL) {
			friendhandler.sendEmptyMessage(0);
		} else {
			friendhandler.sendEmptyMessage(5);
		}
	}

	/**
	 * 注册相应事件控件
	 */
	public void registerOnClickListener() {
		// Each row tap uses the row id as the index into joinedGroupList to pick the group. It
		// opens SingleGroup with that group's members, id, name and unread count, which is parsed
		// with Integer.parseInt.
		myListView
				.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						if (joinedGroupList.size() > 0) {
							mygroupposition = (int) id;
							String gidString = joinedGroupList.get((int) id)
									.getGroupId();
							String nameString = joinedGroupList.get((int) id)
									.getName();
							// Request code 1 is matched in onActivityResult, which clears the
							// unread count of the row stored in mygroupposition.
							startActivityForResult(new Intent(ListGroupAct.this,
									SingleGroup.class).putExtra("memberlist",
									joinedGroupList.get((int) id).getUsers())
									.putExtra("gid", gidString).putExtra(
											"name", nameString).putExtra("unread",
									Integer.parseInt(joinedGroupList.get((int) id)
											.getUnreadCount())), 1);
						}
					}
				});
		// Returning false leaves long presses unconsumed.
		myListView
				.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
					@Override
					public boolean onItemLongClick(AdapterView<?> parent,
							View view, int position, long id) {
						return false;
					}
				});
	}

	/**
	 * 添加小组操作
	 */
	private void addgroup(final String gid) {
		// The shared dialog's message is replaced here and is not set back to the loading text.
		progressDialog.setMessage("添加小组...");
		progressDialog.show();
		new Thread(new Runnable() {
			@Override
			public void run() {
				adding(gid);
			}
		}).start();
	}

	/**
	 * 添加小组
	 */
	private void adding(String gid) {
		// When offline, message 0 is sent instead of a join result.
		if (online.online()) {
			ApiResult apiResult = null;
			try {
				CheckSkey.checkSkey();
				IAddGroup addGroup = new AddGroup();

				apiResult = addGroup.addGroup(Setting.SKEY, gid);
			} catch (Exception e) {
				friendhandler.sendEmptyMessage(3);
			}
			if (apiResult != null) {
				int code = apiResult.getCode();
				// The reply code and message text choose the outcome. Code 0 sends 8 if the text
				// says the user is already a member, 11 if it mentions review, and 9 otherwise.
				// Code 1 sends 11 if it mentions waiting for admin confirmation, and 10 otherwise.
				// Code 2 sends 11. Any other code sends no message.
				switch (code) {
				case 0:
					if (apiResult.getMsg().contains("已经是小组成员")) {
						friendhandler.sendEmptyMessage(8);
					} else if (apiResult.getMsg().contains("审核")) {
						friendhandler.sendEmptyMessage(11);
					} else {
						friendhandler.sendEmptyMessage(9);
					}
					break;
				case 1:
					if (apiResult.getMsg().contains("等待管理员确认")) {
						friendhandler.sendEmptyMessage(11);
					} else {
						friendhandler.sendEmptyMessage(10);
					}
					break;
				case 2:
					friendhandler.sendEmptyMessage(11);
					break;
				}
			} else {
				friendhandler.sendEmptyMessage(3);
			}
		} else {
			friendhandler.sendEmptyMessage(0);
		}
	}

	/**
	 * 处理handle信息
	 */
	Handler friendhandler = new Handler() {
		// Message codes: 0 means the first page loaded, 5 means a pull refresh loaded, 1 to 3 are
		// errors, 6 means offline, 7 ends a pull that found nothing new, 8 to 11 are join outcomes,
		// 12 asks to join the group at a given row (sent by the all-groups adapter), and 13
		// repaints the menu.
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// onDestroy sets the adapters to null, so messages arriving afterwards are dropped
			// here.
			if (joinedGroupListAdapter == null) {
				return;
			}
			switch (msg.what) {
			case 0:
				progressDialog.dismiss();
				// An empty result installs a placeholder adapter and sets noitem, so the next
				// non-empty result reinstalls the tab's adapter before refreshing it.
				if (joinedGroupList.size() == 0) {
					NoitemAdapter noitemAdapter = new NoitemAdapter(
							ListGroupAct.this, "当前无小组");
					myListView.setAdapter(noitemAdapter);
					noitem = true;
				} else {
					if (type) {
						if (noitem) {
							myListView.setAdapter(allGroupListAdapter);
							noitem = false;
						}
						allGroupListAdapter.refresh(joinedGroupList);
					} else {
						if (noitem) {
							myListView.setAdapter(joinedGroupListAdapter);
							noitem = false;
						}
						joinedGroupListAdapter.refresh(joinedGroupList);
					}
					// The server's total unread count is stored in Setting.GROUPUNREAD, and the
					// side menu is repainted to show it.
					if (groupDTO.getTotalUnread() != null) {
						Setting.GROUPUNREAD = Integer.valueOf(groupDTO
								.getTotalUnread());
						menuListAdapter.notifyDataSetChanged();
					}
				}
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
				allGroupBtn.setClickable(true);
				joinedGroupBtn.setClickable(true);
				break;
			case 4:
				progressDialog.dismiss();
				ListActivitiesAct.displayLongToast(ListGroupAct.this, "当前无小组");
				allGroupBtn.setClickable(true);
				joinedGroupBtn.setClickable(true);
				break;
			// Same as case 0, except that no dialog is dismissed, because pull refreshes never
			// show one.
			case 5:
				if (joinedGroupList.size() == 0) {
					NoitemAdapter noitemAdapter = new NoitemAdapter(
							ListGroupAct.this, "当前无小组");
					myListView.setAdapter(noitemAdapter);
					noitem = true;
				} else {
					if (type) {
						if (noitem) {
							myListView.setAdapter(allGroupListAdapter);
							noitem = false;
						}
						allGroupListAdapter.refresh(joinedGroupList);
					} else {
						if (noitem) {
							myListView.setAdapter(joinedGroupListAdapter);
							noitem = false;
						}
						joinedGroupListAdapter.refresh(joinedGroupList);
					}
					if (groupDTO.getTotalUnread() != null) {
						Setting.GROUPUNREAD = Integer.valueOf(groupDTO
								.getTotalUnread());
						menuListAdapter.notifyDataSetChanged();
					}
				}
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
				displayToast("已经是小组成员不能重复加入");
				// Marks the row picked by message 12 with status "2", the same value onResume sets
				// for a joined group.
				joinedGroupList.get(position).setUserStatus("2");
				allGroupListAdapter.refresh(joinedGroupList);
				break;
			case 9:
				progressDialog.dismiss();
				displayToast("申请加入小组失败");
				break;
			case 10:
				progressDialog.dismiss();
				displayToast("申请加入小组成功");
				joinedGroupList.get(position).setUserStatus("2");
				allGroupListAdapter.refresh(joinedGroupList);
				break;
			case 11:
				progressDialog.dismiss();
				displayToast("申请发送成功，待审核");
				// Status "1" is the same value onResume sets for a group awaiting review.
				joinedGroupList.get(position).setUserStatus("1");
				allGroupListAdapter.refresh(joinedGroupList);
				break;
			// The adapter sends the row index as a string in the Bundle; it is saved for the join
			// outcome before the join starts.
			case 12:
				position = Integer.valueOf((String) msg.getData().get(
						"position"));
				addgroup((String) msg.getData().get("gid"));
				break;
			case 13:
				menuListAdapter.notifyDataSetChanged();
				break;
			case 14:
				displayToast("私密小组无法查看");
				break;
			}
			// After every message, the inactive tab becomes clickable and the active tab stays
			// unclickable.
			if (type) {
				joinedGroupBtn.setClickable(true);
				allGroupBtn.setClickable(false);
			} else {
				allGroupBtn.setClickable(true);
				joinedGroupBtn.setClickable(false);
			}
			// Ends the pull indicator that started this load. refreshType is not reset, so it
			// stays as set until a tab switch sets it back to NORMAL.
			if (refreshType == HEADER) {
				mPullToRefreshView.onHeaderRefreshComplete();
			} else if (refreshType == FOOTER) {
				mPullToRefreshView.onFooterRefreshComplete();
			}

		}
	};

	/**
	 * Removing pending messages also removes runnables posted by setListContent. Nulling the
	 * adapters makes the guard in handleMessage drop anything still queued.
	 */
	protected void onDestroy() {
		super.onDestroy();
		friendhandler.removeCallbacksAndMessages(null);
		myListView.setAdapter(null);
		joinedGroupListAdapter = null;
		allGroupListAdapter = null;
	}

	private void setNetworks() {
		CustomDialog.showSetNetWorksDialog(this);
	}

	/**
	 * 提示
	 */
	@Override
	public void displayToast(String message) {
		Toast toast = Toast.makeText(this, message, 1000);
		toast.show();
	}

	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		// Both tabs are locked until the load-more result is handled, so the type cannot change
		// while the page request is running.
		refreshType = FOOTER;
		joinedGroupBtn.setClickable(false);
		allGroupBtn.setClickable(false);
		AsyncGetData();
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		refreshType = HEADER;
		joinedGroupBtn.setClickable(false);
		allGroupBtn.setClickable(false);
		AsyncGetData();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 1:
			try {
				joinedGroupList.get(mygroupposition).setUnreadCount("0");
				joinedGroupListAdapter.refresh(joinedGroupList);
			} catch (Exception e) {

			}
			break;
		}
	}

	@Override
	public void onResume() {
		MobclickAgent.onResume(this);
		super.onResume();
		// Unless Setting.ADDGROUP is "a", each row whose id matches Setting.GROUP_ID gets status
		// "2" for a joined group or "1" for one awaiting review. The all-groups adapter is then
		// refreshed; it is created in onCreate, which always runs before onResume.
		if (!Setting.ADDGROUP.equals("a")) {
			if (Setting.ADDGROUP.equals("已加入")) {
				for (int i = 0; i < joinedGroupList.size(); i++) {
					if (joinedGroupList.get(i).getGroupId().equals(
							Setting.GROUP_ID)) {
						joinedGroupList.get(i).setUserStatus("2");
					}
				}
			} else if (Setting.ADDGROUP.equals("待审核")) {
				for (int i = 0; i < joinedGroupList.size(); i++) {
					if (joinedGroupList.get(i).getGroupId().equals(
							Setting.GROUP_ID)) {
						joinedGroupList.get(i).setUserStatus("1");
					}
				}
			}
			allGroupListAdapter.refresh(joinedGroupList);
		}
	}

}
