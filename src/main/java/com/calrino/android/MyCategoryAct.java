/*
 * Loads the signed-in user's note categories on a worker thread and shows them in a
 * pull-to-refresh list. A load runs on every resume and on each header or footer pull. getData
 * never touches views; it reports its outcome as a message code to commonhandler, which updates
 * the UI on the main thread. refreshType is shared by both sides: it decides whether the progress
 * dialog appears and which pull indicator is closed afterwards. Tapping a row opens NoteListAct
 * for that category.
 */
package com.calrino.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.calrino.data.CategoryListInfo;
import com.calrino.model.Category;
import com.calrino.network.CheckSkey;
import com.calrino.network.HttpException;
import com.calrino.network.api.IGetCategoryList;
import com.calrino.network.api.impl.GetCategoryList;
import com.calrino.ui.IProgressDialog;
import com.calrino.ui.PullToRefreshView;
import com.calrino.ui.adpter.CatecoryListAdapter;
import com.calrino.ui.adpter.NoitemAdapter;
import com.calrino.utils.CheckNetwork;
import com.calrino.utils.CustomDialog;
import com.calrino.utils.SpUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

public class MyCategoryAct extends Activity implements
		PullToRefreshView.OnHeaderRefreshListener, PullToRefreshView.OnFooterRefreshListener {
	PullToRefreshView mPullToRefreshView;

	private CheckNetwork online = null;
	private IProgressDialog progressDialog = null;
	private CatecoryListAdapter catecoryListAdapter = null;
	private ArrayList<Category> categoryList = new ArrayList<Category>();
	private CategoryListInfo categoryListInfo = null;
	private ListView myListView = null;

	/**
	 * Load origins: NORMAL shows the blocking dialog, while HEADER and FOOTER rely on the pull
	 * view's own indicator.
	 */
	private final int NORMAL = 0;
	private final int HEADER = 1;
	private final int FOOTER = 2;
	private int refreshType = NORMAL;

	private String maxRid = "0";
	private String minRid = "0";
	private String desc = "true";
	/**
	 * True while the empty-state adapter is installed in place of catecoryListAdapter.
	 */
	private boolean noitem = false;

	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		// Also performs the first load after onCreate. refreshType is not reset here, so after a
		// pull refresh a resume reload runs without the dialog.
		AsyncGetData();
	}

	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.catecorylist);

		init();

		online = new CheckNetwork(this);

		progressDialog = new IProgressDialog(this);
		progressDialog.setMessage("努力加载中…");
		// Starting as NORMAL makes the first load show the progress dialog.
		refreshType = NORMAL;

		// The adapter starts with the empty field list; later loads hand it a new list through
		// refresh.
		catecoryListAdapter = new CatecoryListAdapter(this, categoryList);
		myListView.setAdapter(catecoryListAdapter);
		myListView.setHeaderDividersEnabled(true);
		registerOnClickListener();

		mPullToRefreshView.addBottomWidget();
	}

	private void init() {
		mPullToRefreshView = (PullToRefreshView) findViewById(R.id.main_pull_refresh_view);
		mPullToRefreshView.setOnHeaderRefreshListener(this);
		mPullToRefreshView.setOnFooterRefreshListener(this);

		findViewById(R.id.backButton).setOnClickListener(
				new View.OnClickListener() {
					public void onClick(View v) {
						finish();
					}
				});
		myListView = (ListView) findViewById(R.id.main_list);
	}

	public void registerOnClickListener() {
		myListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// The row id argument is used as the index into categoryList, which setListContent
				// keeps pointing at the latest loaded list.
				String cidString = categoryList.get((int) arg3).getCatId();
				String nameString = categoryList.get((int) arg3).getName();
				String count = categoryList.get((int) arg3).getNoteCount();
				startActivity(new Intent(MyCategoryAct.this, NoteListAct.class)
						.putExtra("type", "c").putExtra("name", nameString)
						.putExtra("count", count).putExtra("cid", cidString));

			}
		});

		myListView
				.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
					public boolean onItemLongClick(AdapterView<?> parent,
							View Viewv, final int position, long id) {

						// Returns false, so the long press is reported as not handled.
						return false;
					}
				});

	}

	private void AsyncGetData() {
		// Pull-triggered loads skip the dialog because the pull view already shows progress.
		if (refreshType == NORMAL) {
			progressDialog.show();
		}
		new Thread(new Runnable() {
			public void run() {
				try {
					getData();
				} catch (HttpException e) {
					e.printStackTrace();
					// Code 3 closes the dialog and shows the connection error toast.
					commonhandler.sendEmptyMessage(3);
				}
			}
		}).start();
	}

	/**
	 * Runs on the worker thread and ends by posting exactly one code: 6 when offline, 2 when the
	 * request throws or its result code is not 1, 4 when the list is null or empty, and 0 when
	 * there is at least one category. categoryListInfo is written here and read by the handler on
	 * the main thread.
	 */
	private void getData() throws HttpException {
		if (online.online()) {
			// This call is outside the try, so an HttpException from it propagates to AsyncGetData
			// and becomes code 3.
			CheckSkey.checkSkey();
			IGetCategoryList getCategoryList = new GetCategoryList();
			try {
				categoryListInfo = getCategoryList.getCategoryList(SpUtils
						.getUserid());
			} catch (Exception e) {
				// Any request failure is folded into the null check below, so it is reported as
				// code 2.
				categoryListInfo = null;
			}

			if (categoryListInfo != null) {
				if (categoryListInfo.getResult().getCode() == 1) {
					if (categoryListInfo.getCategoryList() != null
							&& categoryListInfo.getCategoryList().size() > 0) {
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

		// Reassigns the field so later row taps index the freshly loaded list.
		categoryList = categoryListInfo.getCategoryList();

		// The list adapter is reinstalled only if a previous empty result swapped in the
		// placeholder.
		if (noitem) {
			myListView.setAdapter(catecoryListAdapter);
			noitem = false;
		}
		catecoryListAdapter.refresh(categoryList);

		mPullToRefreshView.setVisibility(View.VISIBLE);
	}

	/**
	 * Created during activity construction on the main thread, so handleMessage runs there and may
	 * touch views.
	 */
	Handler commonhandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:// 更新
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
				NoitemAdapter noitemAdapter = new NoitemAdapter(
						MyCategoryAct.this, "当前没有分类");
				// Replaces the list adapter until a load finds categories again.
				myListView.setAdapter(noitemAdapter);
				noitem = true;
				break;

			case 6:
				// The offline case closes the progress dialog before offering network settings.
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
				startActivity(new Intent(MyCategoryAct.this,
						FriendCenterAct.class).putExtra("uid", msg.getData()
						.getString("uid")));
				break;
			}

			// Runs after every code, success or failure, so the pull indicator that started the
			// load always stops.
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

	public void displayToast(String text) {
		Toast toast = Toast.makeText(this, text, 1000);
		toast.show();
	}

	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		// Set before loading so the dialog is skipped and the footer indicator is closed
		// afterwards; the footer pull reloads the full list just like the header pull.
		refreshType = FOOTER;
		AsyncGetData();
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		refreshType = HEADER;
		AsyncGetData();
	}

}
