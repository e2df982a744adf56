/*
 * Shows the user's categories in a pull-to-refresh list and loads them on a worker thread. Two
 * modes, chosen by the "type" intent extra: in "select" mode, tapping a row stores that category's
 * id in Setting.SELECT_CATEGORY_ID and closes the screen. In any other mode, tapping a row opens
 * NoteListAct for that category. getdata reports each outcome as a message code to friendhandler,
 * which updates the UI on the main thread. refreshType tells the handler which pull gesture to
 * finish.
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
import android.widget.TextView;
import android.widget.Toast;

import com.calrino.android.menu.ListActivitiesAct;
import com.calrino.data.CategoryListInfo;
import com.calrino.model.Category;
import com.calrino.network.CheckSkey;
import com.calrino.network.api.IGetCategoryList;
import com.calrino.network.api.impl.GetCategoryList;
import com.calrino.ui.IProgressDialog;
import com.calrino.ui.PullToRefreshView;
import com.calrino.ui.adpter.CatecoryListAdapter;
import com.calrino.ui.adpter.SelectCatecoryListAdapter;
import com.calrino.utils.CheckNetwork;
import com.calrino.utils.CustomDialog;
import com.calrino.utils.Setting;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

public class CategoryListAct extends Activity implements
		PullToRefreshView.OnHeaderRefreshListener, PullToRefreshView.OnFooterRefreshListener {
	PullToRefreshView mPullToRefreshView;
	private CatecoryListAdapter catecoryListAdapter = null;
	private SelectCatecoryListAdapter selectCatecoryListAdapter = null;
	private CheckNetwork online = null;
	private IProgressDialog progressDialog = null;
	/**
	 * Shared by both adapters and the click listener; setdata replaces this reference with each
	 * loaded list and passes the new list to the adapter through refresh.
	 */
	private ArrayList<Category> categoryList = new ArrayList<Category>();
	private ListView noteListView = null;
	private CategoryListInfo categoryListInfo = null;
	/**
	 * NORMAL, HEADER and FOOTER are the values of refreshType; the handler ends the matching pull
	 * animation, and NORMAL ends none.
	 */
	private final int NORMAL = 0;
	private final int HEADER = 1;
	private final int FOOTER = 2;
	private int refreshType = NORMAL;
	/**
	 * Default values, replaced in onCreate only when the intent carries both "cid" and "type".
	 */
	private String cidString = "a";
	private String typeString = "a";

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this); // 友盟统计
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this); // 友盟统计
	}

	private void init() {
		mPullToRefreshView = (PullToRefreshView) findViewById(R.id.main_pull_refresh_view);
		mPullToRefreshView.setOnHeaderRefreshListener(this);
		mPullToRefreshView.setOnFooterRefreshListener(this);
		online = new CheckNetwork(this);

		progressDialog = new IProgressDialog(this);
		progressDialog.setMessage("努力加载中…");
		selectCatecoryListAdapter = new SelectCatecoryListAdapter(this,
				this.categoryList);
		catecoryListAdapter = new CatecoryListAdapter(this, this.categoryList);
		findViewById(R.id.backButton).setOnClickListener(
				new View.OnClickListener() {
					public void onClick(View v) {
						CategoryListAct.this.finish();
					}
				});
		noteListView = (ListView) findViewById(R.id.main_list);
		// The adapter is chosen once here, so typeString must already hold the intent value before
		// init runs, as onCreate ensures.
		if(typeString.equals("select")){
		noteListView.setAdapter(selectCatecoryListAdapter);}
		else{
			noteListView.setAdapter(catecoryListAdapter);
		}
		noteListView.setHeaderDividersEnabled(false);
		noteListView.setDivider(null);

	}

	private void setdata() {
		// Runs on the main thread through the handler, after getdata has confirmed the list is
		// non-null and non-empty.
		categoryList = categoryListInfo.getCategoryList();
		// Marks every category whose id equals cidString; with cid "5", the item whose catId is
		// "5" is drawn as selected.
		for (int i = 0; i < categoryList.size(); i++) {
			if (categoryList.get(i).getCatId().equals(cidString)) {
				categoryList.get(i).setSelect(true);
			}
		}
		if(typeString.equals("select")){
			this.selectCatecoryListAdapter.refresh(categoryList);
		}
		else{
		this.catecoryListAdapter.refresh(categoryList);}
		mPullToRefreshView.setVisibility(View.VISIBLE);

	}

	/**
	 * Runs on the worker thread started by initdata and touches no views; each outcome becomes a
	 * message code: 0 offline, 1 data, 2 server failure, 4 empty list.
	 */
	private void getdata() {
		if (online.online()) {
			CheckSkey.checkSkey();
			IGetCategoryList getCategoryList = new GetCategoryList();
			// A thrown exception leaves categoryListInfo as the previous load stored it, so a
			// failed refresh is judged by the earlier result.
			try {
				categoryListInfo = getCategoryList
						.getCategoryList(Setting.USER_ID);
			} catch (Exception e) {
			}
			if (categoryListInfo != null) {
				// Only result code 1 is treated as success; any other code is reported like a
				// connection failure.
				if (categoryListInfo.getResult().getCode() == 1) {

					if (categoryListInfo.getCategoryList() != null
							&& categoryListInfo.getCategoryList().size() > 0) {
						friendhandler.sendEmptyMessage(1);
					} else {
						friendhandler.sendEmptyMessage(4);
					}
				} else {
					friendhandler.sendEmptyMessage(2);
				}
			} else {
				friendhandler.sendEmptyMessage(2);
			}
		} else {
			friendhandler.sendEmptyMessage(0);
		}
	}

	/**
	 * Created during construction on the main thread, so handleMessage runs there and may change
	 * views and dialogs.
	 */
	Handler friendhandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				progressDialog.dismiss();
				setNetworks();
				break;
			case 1:
				progressDialog.dismiss();
				setdata();
				break;
			case 2:
				progressDialog.dismiss();
				displayToast("暂时连不上服务器，请稍后再试！");
				break;
			case 4:
				progressDialog.dismiss();
				ListActivitiesAct.displayLongToast(CategoryListAct.this,
						"当前没有分类");
				break;
			case 10:
				progressDialog.dismiss();
				displayToast("暂时连不上服务器，请稍后再试！");
				break;
			case 12:
				displayToast("当前是最新信息");
				break;
			}

			// Runs after every message code, so a pull animation ends whether the load succeeded
			// or failed.
			if (refreshType == HEADER) {
				mPullToRefreshView.onHeaderRefreshComplete();
			} else if (refreshType == FOOTER) {
				mPullToRefreshView.onFooterRefreshComplete();
			}
		};
	};

	/**
	 * Each call starts a new thread, so repeated pulls can run several loads at once.
	 */
	private void initdata() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				getdata();
			}
		}).start();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		iKnowingApplication.getInstance().addActivity(this);
		MobclickAgent.onError(this);
		setContentView(R.layout.catecorylist);
		((TextView) findViewById(R.id.topbar_title)).setText("分类列表");
		if (getIntent().getStringExtra("cid") != null
				&& getIntent().getStringExtra("type") != null) {
			cidString = getIntent().getStringExtra("cid");
			typeString = getIntent().getStringExtra("type");
		}
		// init must run before the list is hidden, because it looks up mPullToRefreshView; the
		// list stays hidden until setdata makes it visible.
		init();
		mPullToRefreshView.setVisibility(View.GONE);
		progressDialog.show();
		refreshType = NORMAL;
		initdata();
		registerOnClickListener();

	}

	public void registerOnClickListener() {
		noteListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// In select mode the choice is saved globally and the screen closes. Otherwise the
				// category's id, name and note count are passed to NoteListAct with type "c".
				if(typeString.equals("select")){
					Setting.SELECT_CATEGORY_ID = categoryList.get((int) id)
							.getCatId();
					for (int i = 0; i < categoryList.size(); i++) {
						categoryList.get(i).setSelect(false);
					}
					categoryList.get(position).setSelect(true);
					selectCatecoryListAdapter.refresh(categoryList);
					finish();
				}
				else{
				String cidString = categoryList.get((int) id).getCatId();
				String nameString = categoryList.get((int) id).getName();
				String count = categoryList.get((int) id).getNoteCount();
				startActivity(new Intent(CategoryListAct.this,
						NoteListAct.class).putExtra("type", "c")
						.putExtra("name", nameString).putExtra("count", count)
						.putExtra("cid", cidString));}
				
			}
		});
		noteListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {

				// Returning false marks the long press as not handled.
				return false;
			}
		});
	}

	private void setNetworks() {
		CustomDialog.showSetNetWorksDialog(CategoryListAct.this);
	}

	public void displayToast(String str) {
		Toast toast = Toast.makeText(this, str, 1000);
		toast.show();
	}

	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		refreshType = FOOTER;
		initdata();
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		refreshType = HEADER;
		initdata();
	}
}
