/*
 * Shows a paged list of community activities, either the user's own or all of them, sorted by
 * creation time or by attendee count and optionally filtered by a search term. Button clicks and
 * pull gestures set the request state (selectString, orderString, word, refreshType) and call
 * AsyncGetData, whose worker thread runs getData against the network API. Results come back to the
 * UI thread as acthandler messages, which update activitiesList, the adapter that shows it, the
 * progress dialog and which buttons can be pressed. Joining and liking run the same way on their
 * own threads, and the detail and comment screens send changed counts back through
 * onActivityResult.
 */
package com.calrino.android.menu;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.calrino.android.ActivityDetailAct;
import com.calrino.android.CommentListAct;
import com.calrino.android.R;
import com.calrino.android.iKnowingApplication;
import com.calrino.data.ActivitiesDTO;
import com.calrino.data.ApiResult;
import com.calrino.database.DBHelper;
import com.calrino.model.Activities;
import com.calrino.network.CheckSkey;
import com.calrino.network.HttpException;
import com.calrino.network.api.IGetActivity;
import com.calrino.network.api.IJoinActivity;
import com.calrino.network.api.IlikeActivity;
import com.calrino.network.api.impl.GetActivity;
import com.calrino.network.api.impl.JoinActivity;
import com.calrino.network.api.impl.LikeActivity;
import com.calrino.ui.IProgressDialog;
import com.calrino.ui.PullToRefreshView;
import com.calrino.ui.adpter.ActivitiesListAdapter;
import com.calrino.ui.adpter.NoitemAdapter;
import com.calrino.ui.main.adapter.MenuListAdapter;
import com.calrino.utils.CheckNetwork;
import com.calrino.utils.CustomDialog;
import com.calrino.utils.Setting;
import com.calrino.utils.Utils;
import com.umeng.analytics.MobclickAgent;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

public class ListActivitiesAct extends ListBaseAct {
	public DBHelper db;
	private ActivitiesListAdapter activitiesListAdapter = null;
	/**
	 * The adapter is built over this same list object, so it is changed and refreshed only on the
	 * UI thread (see setListContent).
	 */
	private ArrayList<Activities> activitiesList = new ArrayList<Activities>();// 存放活动列表内容
	private IProgressDialog progressDialog = null;
	private CheckNetwork online = null;
	private ActivitiesDTO activitiesDTO = new ActivitiesDTO();
    /**
     * Sort key sent with every request: "ctime" for creation time, "hot" for attendee count.
     */
    private String orderString="ctime";
    /**
     * Scope sent with every request: "a" while the user's own activities are shown, "all" for
     * every activity.
     */
    private String selectString="a";
    private final int NORMAL = 0, HEADER = 1, FOOTER = 2;
    /**
     * Chooses the request shape in getData and how acthandler finishes: NORMAL loads page 1
     * afresh, HEADER reloads what is already shown, FOOTER appends the next page.
     */
    private int refreshType = NORMAL;
    private EditText editText=null;
    private Button deleditText=null;
    private Button serachback = null;
    private ImageButton orderbytime = null;
    private ImageButton orderbylike = null;
    private LayoutInflater inflater;
    private boolean activitytype = false;//false为我的活动，true为所有活动
    private boolean ordertype = false;//false为时间排序，true为人数排序
    /**
     * Next page number a footer load asks for; page 1 comes from the normal load, so it starts at
     * 2.
     */
    private int  pidString=2;
    /**
     * Number of items loaded so far, used as the page size of a pull-down reload so it returns all
     * of them in one page.
     */
    private int ps=10;
    private int position = 0;
    /**
     * True while the list view shows the NoitemAdapter placeholder instead of
     * activitiesListAdapter.
     */
    private boolean noitem = false;//判断是不是在没有活动时的图片显示
    public RelativeLayout searchheadView = null;
    /**
     * URL-encoded search term, or null for no filter; passed as the last argument of every
     * getActivity call.
     */
    private String word = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		iKnowingApplication.getInstance().addActivity(this);
		// 菜单栏adapter
		menuListAdapter = new MenuListAdapter(this, MenuListAdapter.ACTIVITIES,handler);
		menuList.setAdapter(menuListAdapter);

		titleTv.setVisibility(View.VISIBLE);
		titleTv.setText("我的活动");
		groupRelativeLayout.setVisibility(View.VISIBLE);
    	joinedGroupBtn.setText("我的活动");
    	allGroupBtn.setText("所有活动");
    	groupRelativeLayout.setBackgroundResource(R.drawable.groupbtngroup);
		joinedGroupBtn.setBackgroundResource(R.drawable.groupbtn);
		allGroupBtn.setBackgroundResource(R.drawable.groupbtn_2);
		createBtn.setVisibility(View.GONE);
		createimg.setVisibility(View.GONE);
		// 初始化网络检测
		online = new CheckNetwork(this);
		progressDialog = new IProgressDialog(this);
		progressDialog.setMessage("努力加载中…");
		
		inflater = LayoutInflater.from(this);
        searchheadView = (RelativeLayout) inflater.inflate(R.layout.search_header, null);
        editText = (EditText)searchheadView.findViewById(R.id.home_searchbar);
        deleditText = (Button)searchheadView.findViewById(R.id.deletbtn);
        orderbytime = (ImageButton)searchheadView.findViewById(R.id.orderbytime);
        orderbylike = (ImageButton)searchheadView.findViewById(R.id.orderbylike);
        serachback = (Button)searchheadView.findViewById(R.id.serachback);
        editText.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        // The search header is added before the adapter is set, as older ListView versions
        // require; it stays hidden until the first load succeeds (messages 0 and 5).
        myListView.addHeaderView(searchheadView);
        searchheadView.setVisibility(View.GONE);
        
        // The adapter gets acthandler so its rows can send messages 8, 9 and 10 for join, like and
        // comment.
        activitiesListAdapter = new ActivitiesListAdapter(context, activitiesList, acthandler,myListView);
		myListView.setAdapter(activitiesListAdapter);
		// The first load runs with refreshType NORMAL, so it shows the progress dialog and asks
		// for page 1.
		AsyncGetData();
		myListView.setVerticalScrollBarEnabled(false);
		myListView.setHeaderDividersEnabled(false);// 只有header
		myListView.setDivider(null);// 去掉分割线
		registerOnClickListener();
		setclick();
		setFootView();
	}
	
	/**
	 * 设置各种点击事件
	 */
	private void setclick(){
		serachback.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Leaving search clears the term, reloads the unfiltered list and brings back the
				// sort buttons that the search action hid.
				editText.setText("");
				editText.clearFocus();
				word = null;
				activitiesList.clear();
				reload();
				orderbylike.setVisibility(View.VISIBLE);
				orderbytime.setVisibility(View.VISIBLE);
				serachback.setVisibility(View.GONE);
			}
		});
		//按时间排序
		orderbytime.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				orderbylike.setBackgroundResource(R.drawable.orderbyattend_2_bg);
				orderbylike.setImageResource(R.drawable.orderbyattend_2);
				orderbytime.setBackgroundResource(R.drawable.orderbytime_bg);
				orderbytime.setImageResource(R.drawable.orderbytiyme);
				// The list is emptied before reload so the adapter shows no stale rows while page
				// 1 is fetched with the new sort key.
				orderString = "ctime";
				displayToast("切换为活动创建时间排序");
				activitiesList.clear();
				reload();
				// Setting ordertype after reload is still in time: the handler that reads it runs
				// on this UI thread only after this click returns.
				ordertype = false;
				MobclickAgent.onEvent(ListActivitiesAct.this, "Events_filter");
			}
		});
		//按报名排序
		orderbylike.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				MobclickAgent.onEvent(ListActivitiesAct.this, "Events_filter");
				orderbytime.setBackgroundResource(R.drawable.orderbytime_2_bg);
				orderbytime.setImageResource(R.drawable.orderbytiyme_2);
				orderbylike.setBackgroundResource(R.drawable.orderbyattend_bg);
				orderbylike.setImageResource(R.drawable.orderbyattend);
				orderString = "hot";
				displayToast("切换为报名人数排序");
				activitiesList.clear();
				reload();
				// ordertype true makes the handler leave this button unclickable and enable the
				// time button once loading ends.
				ordertype = true;
			}
		});
		//选择我参与的活动
		joinedGroupBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				activitiesList.clear();
				joinedGroupBtn.setBackgroundResource(R.drawable.groupbtn);
				allGroupBtn.setBackgroundResource(R.drawable.groupbtn_2);
				titleTv.setText("我的活动");
				// The search header is hidden until the reload succeeds; switching scope also
				// drops any search term.
				searchheadView.setVisibility(View.GONE);
				selectString="a";
				reload();
				activitytype = false;
				word = null;
				editText.setText("");
			}
		});
		//选择全部的活动
		allGroupBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				titleTv.setText("所有活动");
				searchheadView.setVisibility(View.GONE);
				allGroupBtn.setBackgroundResource(R.drawable.groupbtn);
				joinedGroupBtn.setBackgroundResource(R.drawable.groupbtn_2);
				activitiesList.clear();
				selectString="all";
				word = null;
				reload();
				// activitytype true makes the handler leave this button unclickable and re-enable
				// the other one after the load.
				activitytype = true;
				editText.setText("");
			}
		});
		//edittext点击回车检索
		
		editText.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {			
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// The delete button is shown only while the search box holds text.
				if(editText.getText().toString().length() > 0){
					deleditText.setVisibility(View.VISIBLE);
				}else if(editText.getText().toString().length() <=0){
					deleditText.setVisibility(View.GONE);
				}
			}
		});
		editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				 // Only the keyboard's search action starts a search; it hides the sort buttons
				 // and shows the back button until the user leaves search.
				 if(actionId == EditorInfo.IME_ACTION_SEARCH){
					 orderbylike.setVisibility(View.GONE);
					 orderbytime.setVisibility(View.GONE);
					 serachback.setVisibility(View.VISIBLE);
		            	try {
							// The term is URL-encoded as UTF-8 before it is stored in word and
							// sent with the request; for example "a b" becomes "a+b".
							word = URLEncoder.encode(editText.getText().toString(),"UTF-8");
							Utils.showMsg("utf8--->"+word);
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}
		            	activitiesList.clear();
		            	reload();
		            }
		            // Returning false leaves the editor action unconsumed.
		            return false;
			}
		});
		//点击删除edittext内容
		deleditText.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Clearing the box resets word but does not reload; the term is dropped from
				// requests made later.
				editText.setText("");
				word = null;
			}
		});
	}
	/**
	 * 刷新列表
	 */
	private void reload(){
		// Resets paging so the next footer load asks for page 2 and a pull-down reload asks for 10
		// items, matching a fresh first page.
		pidString=2;ps=10;position = 0; 
		refreshType = NORMAL;
		// the callers have just emptied the list the adapter shows
		activitiesListAdapter.refresh(activitiesList);
		AsyncGetData();
	}
	/**
	 * Created on the UI thread, so every message and posted runnable is handled there; worker
	 * threads use it to hand results and errors back to the views.
	 */
	Handler acthandler=new Handler(){
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0://获取活动列表成功
				// Page 1 loaded: restores the real adapter if the placeholder was shown, shows the
				// search header, and, except after a footer load, selects position 1, the first
				// activity row under the header.
				progressDialog.dismiss();
				if(noitem){
					myListView.setAdapter(activitiesListAdapter);
					noitem = false;
				}
				activitiesListAdapter.refresh(activitiesList);
				searchheadView.setVisibility(View.VISIBLE);
				if (refreshType != FOOTER)
					myListView.setSelection(HEADER);
				break;
			case 1://网络错误
				progressDialog.dismiss();
				displayToast("暂时连不上服务器，请稍后再试！");
				break;
			case 2://获取数据失败
				progressDialog.dismiss();
				displayToast("暂时连不上服务器，请稍后再试！");
				break;
			case 3:
				progressDialog.dismiss();
				displayToast("暂时连不上服务器，请稍后再试！");
				allGroupBtn.setClickable(true);
				joinedGroupBtn.setClickable(true);
				break;
			case 4://没有活动
				progressDialog.dismiss();
				displayLongToast(ListActivitiesAct.this, "当前无活动");
				allGroupBtn.setClickable(true);
				joinedGroupBtn.setClickable(true);
				break;
			case 5://加载更多活动之后
				// Same as case 0 without dismissing the dialog; setListContent sends this after
				// header and footer loads.
				if(noitem){
					myListView.setAdapter(activitiesListAdapter);
					noitem = false;
				}
				activitiesListAdapter.refresh(activitiesList);
				searchheadView.setVisibility(View.VISIBLE);
				if (refreshType != FOOTER)
					myListView.setSelection(HEADER);
				break;
			case 6://没网
				progressDialog.dismiss();
				setNetworks();
				break;
			case 7://没有更多了
				progressDialog.dismiss();
				break;
			case 8://参加活动
				// Messages 8, 9 and 10 come from the list adapter and carry the activity id under
				// "aid".
				String nidString = msg.getData().getString("aid");
				addactivity(nidString);
				break;
			case 9://喜欢活动
				String aidString = msg.getData().getString("aid");
				likectivity(aidString);
				break;
			case 10://评论跳转
				Bundle bundle = msg.getData();
				String commenttoidString = bundle.getString("aid");
				Intent commentIntent = new Intent();
				commentIntent.setClass(ListActivitiesAct.this, CommentListAct.class);
				commentIntent.putExtra("nid", commenttoidString);
				commentIntent.putExtra("type", "activity");
				commentIntent.putExtra("name", bundle.getString("name"));
				commentIntent.putExtra("commentcount", bundle.getString("commentcount"));
				// Request code 1 makes onActivityResult copy the returned comment count into the
				// matching row.
				startActivityForResult(commentIntent, 1);
				break;
			case 11://当前无数据
				progressDialog.dismiss();
				// Swaps in a one-row placeholder; noitem makes the next successful load put
				// activitiesListAdapter back.
				NoitemAdapter adapter = new NoitemAdapter(ListActivitiesAct.this, "当前无活动");
				myListView.setAdapter(adapter);
				noitem = true;
				break;
			case 13:
				menuListAdapter.notifyDataSetChanged();
				break;
			case 14:
				progressDialog.dismiss();
				displayToast("已经报名该活动，不能重复报名");
				break;
			case 15:
				progressDialog.dismiss();
				displayToast("已经过了报名截止时间，不能报名");
				break;
			case 16://参加活动
				String aidatt = msg.getData().getString("aid");
				// Join succeeded: marks every row with this id as attended and adds one to its
				// count locally, e.g. "7" becomes "8"; the count must parse as an integer.
				for(int i = 0;i<activitiesList.size();i++){
					if(activitiesList.get(i).getActivityId().equals(aidatt)){
						activitiesList.get(i).setHasAttend(true);
						activitiesList.get(i).setAttendCount(String.valueOf(Integer.valueOf(activitiesList.get(i).getAttendCount()).intValue()+1));
					}
				}
				activitiesListAdapter.refresh(activitiesList);
				progressDialog.dismiss();
				displayToast("参加活动成功");
				break;
			case 17://喜欢活动成功
				String aidlike = msg.getData().getString("aid");
				// Like succeeded: marks matching rows as liked and adds one to the like count the
				// same way.
				for(int i = 0;i<activitiesList.size();i++){
					if(activitiesList.get(i).getActivityId().equals(aidlike)){
						activitiesList.get(i).setHasLike(true);
						activitiesList.get(i).setLikeCount(String.valueOf(Integer.valueOf(activitiesList.get(i).getLikeCount()).intValue()+1));
					}
				}
				activitiesListAdapter.refresh(activitiesList);
				progressDialog.dismiss();
				displayToast("喜欢活动成功");
				break;
			case 18:
				progressDialog.dismiss();
				displayToast("不能重复喜欢");
				break;
			case 19:
				progressDialog.dismiss();
				break;
			}
			
			// Runs after every message: re-enables the scope and sort buttons that AsyncGetData
			// disabled, except the one already in effect, so tapping the current choice does not
			// reload.
			if(activitytype)
				{joinedGroupBtn.setClickable(true); allGroupBtn.setClickable(false);}
			else
				{allGroupBtn.setClickable(true); joinedGroupBtn.setClickable(false);}
			if(ordertype)
				{orderbytime.setClickable(true); orderbylike.setClickable(false);}
			else
				{orderbytime.setClickable(false); orderbylike.setClickable(true);}
			// Ends the pull-to-refresh state only for the kind of load that started it.
			if (refreshType == HEADER)
				mPullToRefreshView.onHeaderRefreshComplete();
			else if (refreshType == FOOTER)
				mPullToRefreshView.onFooterRefreshComplete();
		}
	};
	/**
	 * 异步获取数据，包括下次加载和footer加载
	 */
	private void AsyncGetData() {
		// 读取网络数据
		if (refreshType == NORMAL) {
			// Only normal loads show the modal dialog; pull loads rely on the pull-to-refresh
			// view, which the handler completes.
			progressDialog.setMessage("努力加载中…");
			progressDialog.show();
		}
		// All four toggles stay disabled while a load runs, so no second reload starts; the
		// handler's tail enables them again.
		joinedGroupBtn.setClickable(false);
		allGroupBtn.setClickable(false);
		orderbylike.setClickable(false);
		orderbytime.setClickable(false);
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					getData();
				} catch (HttpException e) {
					e.printStackTrace();
					// A failure in the network check before or during the request is reported as
					// message 3.
					acthandler.sendEmptyMessage(3);
				}
			}
		}).start();
	}
	/**
	 * 获取数据
	 * @throws HttpException 
	 */
	private void getData() throws HttpException{
		// Runs on a worker thread; when offline it only sends message 6, which opens the network
		// settings dialog.
		if (online.online()) {
			try {
				CheckSkey.checkSkey();
				IGetActivity getActivity = new GetActivity();
				if (refreshType == NORMAL) { // 正常普通加载
					try {
						// A normal load always asks for page "1" of "10" items with the current
						// scope, sort key and search term; any exception counts as a null result.
						activitiesDTO = getActivity.getActivity(Setting.SKEY,Setting.COMMUNITY_ID,"1", "10","true",selectString,orderString,"true",word);
					} catch (Exception e) {
						activitiesDTO = null;
					}
					if (activitiesDTO != null) {
						if (activitiesDTO.getResult() != null) {
							if (activitiesDTO.getResult().getCode() == 1
									) {
								// An accepted answer with a list, even an empty one, goes to
								// setListContent; any other answer sends message 2.
								if (activitiesDTO.getActivitiesList() != null)
									setListContent(activitiesDTO);
								else
									acthandler.sendEmptyMessage(2);// 网络连接失败
							} else
								acthandler.sendEmptyMessage(2);
						} else
							acthandler.sendEmptyMessage(2);
					} else
						acthandler.sendEmptyMessage(2);
				} else if (refreshType == HEADER) {// 下拉刷新
					try {
						// A pull-down reload asks for page 1 sized to everything loaded so far.
						// Example: after two footer loads ps is 30, so it requests 30 items; an
						// empty answer keeps the current rows.
						activitiesDTO = getActivity.getActivity(Setting.SKEY,Setting.COMMUNITY_ID,"1", String.valueOf(ps),"true",selectString,orderString,"true",word);
					} catch (Exception e) {
						activitiesDTO = null;
					}
					if (activitiesDTO != null) {
						if (activitiesDTO.getResult() != null && activitiesDTO.getResult().getCode() == 1) {
							if (activitiesDTO.getActivitiesList() != null && activitiesDTO.getActivitiesList().size() > 0) {
								setListContent(activitiesDTO);
							}
						} else
							acthandler.sendEmptyMessage(2);
					} else
						acthandler.sendEmptyMessage(2);
				} else if (refreshType == FOOTER) {// 上拉加载
					try {
						// A footer load asks for page pidString of 10 items. Example: the first
						// footer load requests page 2 and then leaves pidString at 3 and ps at 20.
						activitiesDTO = getActivity.getActivity(Setting.SKEY,Setting.COMMUNITY_ID,String.valueOf(pidString),"10","true",selectString,orderString,"true",word);
					} catch (Exception e) {
						activitiesDTO = null;
					}
					if (activitiesDTO != null) {
						if (activitiesDTO.getResult() != null && activitiesDTO.getResult().getCode() == 1) {
									// Paging advances on any accepted answer, even an empty one,
									// so the next footer load asks for the page after it.
									pidString++;
									ps=ps+10;
								if (activitiesDTO.getActivitiesList() == null
										|| activitiesDTO.getActivitiesList().size() == 0) {
								} else {
									setListContent(activitiesDTO);
								}
						} else
							acthandler.sendEmptyMessage(2);
					} else
						acthandler.sendEmptyMessage(2);
				}
				// 判断是否正常获取activities
				if (activitiesDTO != null&&activitiesDTO.getActivitiesList()!=null) {
					// Checked after every branch: an empty page sends message 7, which only
					// dismisses the dialog, and a null answer or list sends message 2.
					if (activitiesDTO.getActivitiesList().size() == 0) {
						acthandler.sendEmptyMessage(7);
					}
				} else {
					acthandler.sendEmptyMessage(2);
				}

			} catch (HttpException e) {
				e.printStackTrace();
				acthandler.sendEmptyMessage(3);
			}
		} else {
			acthandler.sendEmptyMessage(6);
		}
	}

	/**
	 * Called from the worker thread, it reposts itself to the UI thread, then adds the page to
	 * activitiesList and tells the handler which kind of load finished.
	 */
	private void setListContent(final ActivitiesDTO activitiesDTO) {
		// The adapter shows this same list, so it changes on the UI thread only.
		if (Looper.myLooper() != Looper.getMainLooper()) {
			acthandler.post(new Runnable() {
				public void run() {
					setListContent(activitiesDTO);
				}
			});
			return;
		}
		// A pull-down reload replaces the rows, while normal loads append to the list their
		// callers emptied and footer loads add to the end.
		if (refreshType == HEADER)
			activitiesList.clear();
		activitiesList.addAll(activitiesDTO.getActivitiesList());
		// An empty list after the merge shows the placeholder (message 11); otherwise normal loads
		// send 0 and header and footer loads send 5.
		if (activitiesList.size() == 0) {
			acthandler.sendEmptyMessage(11);
		}
		else if (refreshType == NORMAL) {
			acthandler.sendEmptyMessage(0);
		} else {
			acthandler.sendEmptyMessage(5);// footer加载不用setAdapter
		}
	}
	public void registerOnClickListener() {
		myListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The search header row reports a negative id, so only activity rows open the
				// detail screen; the id is used as the index into activitiesList.
				if (id < 0) {
					return;
				}
				// 这里的head也有position
				Intent intent = new Intent(ListActivitiesAct.this,ActivityDetailAct.class);
				intent.putExtra("nid", activitiesList.get((int) id).getActivityId());
				intent.putExtra("type", "activity");
				// Request code 2 makes onActivityResult copy the detail screen's attend, like and
				// comment counts into the matching row.
				startActivityForResult(intent, 2);
			}
		});
		myListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				return false;
			}
		});
	}
	/**
	 * Shows the dialog on the UI thread, then runs the join request on a new thread so the network
	 * call stays off the UI thread.
	 */
	private void addactivity(final String aid){
		progressDialog.setMessage("发送参加请求");
		progressDialog.show();
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				adding(aid);
			}
		}).start();
		
	}
	private void adding(String gid){
		if(online.online()){
			ApiResult apiResult = null;
			try {
				CheckSkey.checkSkey();
				IJoinActivity joinActivity = new JoinActivity();
				apiResult = joinActivity.joinActivity(Setting.SKEY, gid);	
			}catch (Exception e) {
				acthandler.sendEmptyMessage(3);
			}
			// Code 1 sends message 16 with the id; code 0 is sorted by the server's message text
			// into 14 (already joined), 15 (deadline passed) or 3; other codes send nothing.
			if(apiResult != null){
				switch (apiResult.getCode()) {
				case 0:
					if(apiResult.getMsg().contains("已经报过名"))
						acthandler.sendEmptyMessage(14);
					else if(apiResult.getMsg().contains("已经过了报名时间"))
						acthandler.sendEmptyMessage(15);
					else
						acthandler.sendEmptyMessage(3);
					break;
				case 1:
					Message msg = new Message();
					Bundle bundle = new Bundle();
					bundle.putString("aid", gid);
					msg.setData(bundle);
					msg.what = 16;
					acthandler.sendMessage(msg);	
					break;
				default:
					break;
				}
			}else{
				acthandler.sendEmptyMessage(3);
			}
		}else
			acthandler.sendEmptyMessage(0);
	}
	
	/**
	 * Same pattern as addactivity, for the like request.
	 */
	private void likectivity(final String myaid){
		progressDialog.setMessage("发送喜欢请求");
		progressDialog.show();
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				likeing(myaid);
			}
		}).start();
		
	}
	private void likeing(String myaid){
		if(online.online()){
			ApiResult apiResult = null;
			try {
				CheckSkey.checkSkey();
				IlikeActivity likeActivity =new LikeActivity();
				apiResult = likeActivity.likeActivity(Setting.SKEY, myaid);
			}catch (Exception e) {
				acthandler.sendEmptyMessage(3);
			}
			// Code 1 sends message 17 with the id; code 0 sends 18 when the server says the like
			// is a duplicate, otherwise 3; other codes send nothing.
			if(apiResult != null){
				switch (apiResult.getCode()) {
				case 0:
					if(apiResult.getMsg().contains("不能重复喜欢"))
						acthandler.sendEmptyMessage(18);
					else
						acthandler.sendEmptyMessage(3);
					break;
				case 1:
					Message msg = new Message();
					Bundle bundle = new Bundle();
					bundle.putString("aid", myaid);
					msg.setData(bundle);
					msg.what = 17;
					acthandler.sendMessage(msg);
					break;
				default:
					break;
				}
			}else{
				acthandler.sendEmptyMessage(3);
			}
		}else
			acthandler.sendEmptyMessage(0);
	}

	/**
	 * 设置网络
	 */
	private void setNetworks() {
		CustomDialog.showSetNetWorksDialog(this);
	}
	
	@Override
	public void displayToast(String str) {
		Toast toast = Toast.makeText(this, str, 2000);
		toast.show();
	}
	public static void displayLongToast(Context context, String str) {
		Toast toast = Toast.makeText(context, str, 5000);
		toast.show();
	}
	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		// refreshType is set before AsyncGetData because getData reads it on the worker thread to
		// choose a footer request.
		refreshType = FOOTER;
		joinedGroupBtn.setClickable(false);
		allGroupBtn.setClickable(false);
		orderbylike.setClickable(false);
		orderbytime.setClickable(false);
		AsyncGetData();
	}
	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		// A pull-down reload: getData requests page 1 with ps items and setListContent replaces
		// the rows.
		refreshType = HEADER;
		joinedGroupBtn.setClickable(false);
		allGroupBtn.setClickable(false);
		orderbylike.setClickable(false);
		orderbytime.setClickable(false);
		AsyncGetData();
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 1:
			// Returned from the comment list: the row whose id matches "aid" takes the returned
			// comment count; a failure on any row, such as a missing intent, is skipped.
			for(int i = 0; i<activitiesList.size();i++){
				try {
					if(activitiesList.get(i).getActivityId().equals(data.getStringExtra("aid"))){
						activitiesList.get(i).setCommentCount(data.getStringExtra("count"));
					}
				} catch (Exception e) {
				}
			}
			activitiesListAdapter.refresh(activitiesList);
			break;
		case 2:
			try {
				// Returned from the detail screen: a returned attend or like count larger than the
				// row's marks the row as attended or liked, e.g. local "5" and returned "6" sets
				// hasAttend and then stores "6".
				for(int i = 0; i<activitiesList.size();i++){
					if(activitiesList.get(i).getActivityId().equals(data.getStringExtra("aid"))){
						if(Integer.valueOf(data.getStringExtra("attendcout")).intValue()>Integer.valueOf(activitiesList.get(i).getAttendCount()).intValue())
							activitiesList.get(i).setHasAttend(true);
						if(Integer.valueOf(data.getStringExtra("likecout")).intValue()>Integer.valueOf(activitiesList.get(i).getLikeCount()).intValue())
							activitiesList.get(i).setHasLike(true);
						activitiesList.get(i).setCommentCount(data.getStringExtra("count"));
						activitiesList.get(i).setAttendCount(data.getStringExtra("attendcout"));
						activitiesList.get(i).setLikeCount(data.getStringExtra("likecout"));
					}
				}
				// Any failure, such as a missing intent or a count that does not parse, stops the
				// loop and skips the redraw.
				activitiesListAdapter.refresh(activitiesList);
			} catch (Exception e) {
			}
		default:
			break;
		}
	}
}
