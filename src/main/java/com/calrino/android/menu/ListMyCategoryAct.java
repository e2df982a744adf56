/*
 * Shows the user's focused notes in a pull-to-refresh list on the menu screen that ListBaseAct
 * provides. A background thread checks connectivity, calls CheckSkey.checkSkey and requests the
 * note list, then reports the outcome to commonhandler as a message code. The handler, created on
 * the main thread, does one of three things: turns a successful result into row maps in data,
 * swaps in a placeholder adapter when the list is empty, or shows a toast or the network dialog.
 * Header and footer pulls both rerun the same fetch, and refreshType tells the handler which
 * refresh indicator to finish.
 */
package com.calrino.android.menu;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.calrino.android.FriendCenterAct;
import com.calrino.android.NoteDetailAct;
import com.calrino.android.iKnowingApplication;
import com.calrino.data.NoteListInfo;
import com.calrino.model.RichNote;
import com.calrino.network.CheckSkey;
import com.calrino.network.HttpException;
import com.calrino.network.api.IGetNoteListFoucs;
import com.calrino.network.api.impl.GetNoteListFoucs;
import com.calrino.ui.IProgressDialog;
import com.calrino.ui.PullToRefreshView;
import com.calrino.ui.adpter.NoitemAdapter;
import com.calrino.ui.adpter.NoteListAdapter;
import com.calrino.ui.main.adapter.MenuListAdapter;
import com.calrino.utils.CheckNetwork;
import com.calrino.utils.CustomDialog;
import com.calrino.utils.Setting;
import com.calrino.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;

public class ListMyCategoryAct extends ListBaseAct {
	private CheckNetwork online = null;
	private IProgressDialog progressDialog = null;
	private NoteListInfo noteListInfo = null;
	private NoteListAdapter noteListAdapter = null;
	private ArrayList<HashMap<String, Object>> data = new ArrayList<HashMap<String, Object>>();
	/**
	 * NORMAL shows the progress dialog while fetching. HEADER and FOOTER skip the dialog, and
	 * commonhandler instead finishes the matching mPullToRefreshView indicator.
	 */
	private final int NORMAL = 0;
	private final int HEADER = 1;
	private final int FOOTER = 2;
	private int refreshType = NORMAL;
	private String maxRid = "0";
	private String minRid = "0";
	private String desc = "true";
	/**
	 * Set when the placeholder adapter has replaced noteListAdapter, so setListContent knows it
	 * must reattach the real adapter.
	 */
	private boolean noitem = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		iKnowingApplication.getInstance().addActivity(this);
		menuListAdapter = new MenuListAdapter(this, MenuListAdapter.MYCATEGORY, handler);
		menuList.setAdapter(menuListAdapter);
		titleTv.setText("重点关注");
		createBtn.setVisibility(View.GONE);
		createimg.setVisibility(View.GONE);
		online = new CheckNetwork(this);
		progressDialog = new IProgressDialog(this);
		progressDialog.setMessage("努力加载中…");
		refreshType = NORMAL;
		groupRelativeLayout.setBackgroundDrawable(null);
		joinedGroupBtn.setBackgroundDrawable(null);
		allGroupBtn.setBackgroundDrawable(null);
		// The fetch starts before noteListAdapter exists. Its result arrives as a handler message,
		// which cannot run until onCreate returns, so the adapter is in place by then.
		AsyncGetData();
		noteListAdapter = new NoteListAdapter(context, data);
		myListView.setAdapter(noteListAdapter);
		myListView.setHeaderDividersEnabled(true);
		registerOnClickListener();

	}

	public void registerOnClickListener() {
		myListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
			        long id) {
				// The size check ignores taps on the placeholder row shown after case 4 cleared
				// data. The row id, not the position, indexes data.
				if (data.size() > 0) {
					String nidString = (String) data.get((int) id).get("nid");
					Intent intent = new Intent(ListMyCategoryAct.this,
					        NoteDetailAct.class);
					intent.putExtra("nid", nidString);
					startActivity(intent);
				}
			}

		});
		myListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
			        int position, long id) {
				return false;// 当Listview中的某个项被触摸选中时，不对此事件做处理
			}
		});
	}

	/**
	 * An HttpException thrown by getData on the worker thread becomes message 3, a connection
	 * toast.
	 */
	private void AsyncGetData() {
		if (refreshType == NORMAL) {
			progressDialog.show();
		}
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					getData();
				} catch (HttpException e) {
					e.printStackTrace();
					commonhandler.sendEmptyMessage(3);
				}
			}
		}).start();
	}

	private void getData() throws HttpException {
		if (online.online()) {
			// Runs before Setting.SKEY is read for the request below.
			CheckSkey.checkSkey();
			IGetNoteListFoucs getNoteListFoucs = new GetNoteListFoucs();
			try {
				// Any exception from the request becomes null, so it reaches message 2, the same
				// path as a result code other than 1.
				noteListInfo = getNoteListFoucs.getNoteListFoucs("0", "999",
				        Setting.SKEY, "true", "true");
			} catch (Exception ex) {
				noteListInfo = null;
			}
			if (noteListInfo != null) {
				// Routing: result code 1 with at least one note sends 0. Code 1 with a null or
				// empty note list sends 4. Any other code sends 2, and being offline sends 6.
				if (noteListInfo.getResult().getCode() == 1) {
					if (noteListInfo.getRichNotes() != null
					        && noteListInfo.getRichNotes().size() > 0) {
						commonhandler.sendEmptyMessage(0);
					} else {
						commonhandler.sendEmptyMessage(4);
					}

				} else {
					commonhandler.sendEmptyMessage(2);
				}
			} else {
				commonhandler.sendEmptyMessage(2);
			}
		} else {
			commonhandler.sendEmptyMessage(6);
		}
	}

	private void setListContent() {
		// the whole list is fetched again on every refresh
		data.clear();
		// Each RichNote becomes one map with title, nid, quanxian and createtime, kept in server
		// order. For example, three notes give three rows.
		for (int i = 0; i < noteListInfo.getRichNotes().size(); i++) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("title", ((RichNote) noteListInfo.getRichNotes().get(i)).getNote().getTitle());
			map.put("nid", ((RichNote) noteListInfo.getRichNotes().get(i)).getNote().getNoteId());
			map.put("quanxian", ((RichNote) noteListInfo.getRichNotes().get(i)).getNote().getPrivacy());
			map.put("createtime", Utils.formatter(((RichNote) noteListInfo.getRichNotes().get(i))
			        .getNote().getCreateTime()));
			data.add(map);
		}
		// Reattaches the real adapter that an earlier empty result had replaced with the
		// placeholder.
		if (noitem) {
			myListView.setAdapter(noteListAdapter);
			noitem = false;
		}
		noteListAdapter.refresh(data);
		mPullToRefreshView.setVisibility(View.VISIBLE);
	}

	Handler commonhandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				// 获得数据成功
				case 0:
					progressDialog.dismiss();
					setListContent();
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
					// Emptying data keeps the click listener from indexing stale rows while the
					// placeholder is shown.
					data.clear();
					NoitemAdapter noitemAdapter = new NoitemAdapter(
					        ListMyCategoryAct.this, "当前无重点关注");
					myListView.setAdapter(noitemAdapter);
					noitem = true;
					break;
				// Case 6 closes the progress dialog and offers the network settings dialog.
				case 6:
					progressDialog.dismiss();
					setNetworks();
					break;
				case 7:
					progressDialog.dismiss();
					displayToast("当前没有更新的消息提醒");
					break;
				case 8:
					progressDialog.dismiss();
					displayToast("暂时不支持查看活动和小组动态");
					break;
				case 9:
					startActivity(new Intent(context, FriendCenterAct.class).putExtra(
					        "uid", msg.getData().getString("uid")));
					break;

				default:
					break;
			}
			// Runs after every message. refreshType is never reset, so once a pull has happened,
			// later fetches also finish that pull's indicator and skip the progress dialog.
			if (refreshType == HEADER) {
				mPullToRefreshView.onHeaderRefreshComplete();
			} else if (refreshType == FOOTER) {
				mPullToRefreshView.onFooterRefreshComplete();
			}

		}
	};

	private void setNetworks() {
		CustomDialog.showSetNetWorksDialog(this);
	}

	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		// A footer pull does not page. It refetches the same full list as a header pull.
		refreshType = FOOTER;
		AsyncGetData();
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		refreshType = HEADER;
		AsyncGetData();
	}

	@Override
	public void displayToast(String str) {
		Toast toast = Toast.makeText(this, str, 1000);
		toast.show();
	}

}
