/*
 * Shows the shared category list in a pull-to-refresh list and opens a category's notes when a row
 * is tapped. onCreate sets up the screen and starts the first load. AsyncGetData runs getData on a
 * new thread, and getData stores the response in commonCategoryListInfo. It then posts a result
 * code to commonhandler, which runs on the main thread and updates the list, shows a toast or the
 * network dialog. After each message the handler closes whichever pull indicator refreshType
 * names.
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
import com.calrino.android.NoteListAct;
import com.calrino.android.iKnowingApplication;
import com.calrino.data.CommonCategoryListInfo;
import com.calrino.model.CommonCategory;
import com.calrino.network.CheckSkey;
import com.calrino.network.HttpException;
import com.calrino.network.api.IGetCommonCategoryList;
import com.calrino.network.api.impl.GetCommonCategoryList;
import com.calrino.ui.IProgressDialog;
import com.calrino.ui.PullToRefreshView;
import com.calrino.ui.adpter.CommonCatecoryListAdapter;
import com.calrino.ui.adpter.NoitemAdapter;
import com.calrino.ui.main.adapter.MenuListAdapter;
import com.calrino.utils.CheckNetwork;
import com.calrino.utils.CustomDialog;
import com.calrino.utils.Setting;

import java.util.ArrayList;

/**
 * 公共知识库
 */
public class ListCommonCategoryAct extends ListBaseAct{

    /**
     * Written on the background thread by getData and read on the main thread after message 0 and
     * by the row click listener; it is null after a failed request.
     */
    private CommonCategoryListInfo commonCategoryListInfo = null;
	// 公共知识库列表
	private ArrayList<CommonCategory> commonCategories=new ArrayList<CommonCategory>();
	private int pagesize=10;
	private CheckNetwork online = null;//判断是否有网络
	private IProgressDialog progressDialog = null;// 进度条		
	private CommonCatecoryListAdapter commonCatecoryListAdapter=null;
	
	/**
	 * NORMAL is the first load, which shows the progress dialog; HEADER and FOOTER tell
	 * commonhandler which pull indicator to close.
	 */
	private final int NORMAL = 0;
	private final int HEADER = 1;
	private final int FOOTER = 2;
	private int refreshType = NORMAL ;
	private String maxRid = "0";
	private String minRid = "0";
	private String desc = "true";
	/**
	 * True while the placeholder adapter is installed, so setListContent knows it must put the
	 * real adapter back before refreshing.
	 */
	private boolean noitem=false;//判断是否存在查询内容
	
	/**
	 * 初始化UI
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		iKnowingApplication.getInstance().addActivity(this);
		menuListAdapter = new MenuListAdapter(this,MenuListAdapter.COMMONCATEGORY,handler);
		menuList.setAdapter(menuListAdapter);		
		titleTv.setText("公共知识库");
		createBtn.setVisibility(View.GONE);
		createimg.setVisibility(View.GONE);
	
		online = new CheckNetwork(this);
		progressDialog = new IProgressDialog(this);
		progressDialog.setMessage("努力加载中…");		
		
		groupRelativeLayout.setBackgroundDrawable(null);
		joinedGroupBtn.setBackgroundDrawable(null);
		allGroupBtn.setBackgroundDrawable(null);
		
		refreshType = NORMAL;
		// The fetch starts before the adapter exists, but its result is handled on the main thread
		// only after onCreate returns, so by then the adapter is set.
		AsyncGetData();
		commonCatecoryListAdapter=new CommonCatecoryListAdapter(this, commonCategories);
		myListView.setAdapter(commonCatecoryListAdapter);
		myListView.setHeaderDividersEnabled(true);
		registerOnClickListener();
		setFootView();
	}
	
       public void registerOnClickListener()
       {
       	myListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				    // The row's id indexes the last fetched list; the category id, name and note
				    // count go to NoteListAct with type "common".
				    String cidString=commonCategoryListInfo.getCommonCategories().get((int)id).getCommId();
				    String nameString=commonCategoryListInfo.getCommonCategories().get((int)id).getCommName();
				    String count=commonCategoryListInfo.getCommonCategories().get((int)id).getNoteCount();
					startActivity(new Intent(ListCommonCategoryAct.this, NoteListAct.class).putExtra("type", "common").putExtra("name", nameString).putExtra("count", count).putExtra("cid", cidString));
			}
       		
		});
       	myListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			public boolean onItemLongClick(AdapterView<?> parent,
					View view, int position, long id) {
				// Returning false leaves the long click unconsumed.
				return false;
			}
		});           
       }	
	//---------------------异步获取数据
	
	private void AsyncGetData(){
		// Pull refreshes show their own indicator, so only the first load shows the progress
		// dialog.
		if(refreshType==NORMAL){
			progressDialog.show();
		}         
		new Thread(new Runnable() {
			public void run() {				
				try {
					getData();
				} catch (HttpException e) {					
					e.printStackTrace();
					// An HttpException thrown by getData outside its own try block is reported as
					// code 3.
					commonhandler.sendEmptyMessage(3);
				}
			}                   
		}).start();
	}
	/**
	 * Message codes: 0 shows the list, 1 to 3 show the same connection toast, 4 shows the empty
	 * placeholder, 6 opens the network dialog, 7 and 8 show toasts, and 9 opens the friend page
	 * for the uid in the message data.
	 */
	Handler commonhandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			
			case 0://公共知识库显示
				progressDialog.dismiss();
				setListContent(commonCategoryListInfo);
				break;
			case 1:
				progressDialog.dismiss();
				displayToast("暂时连不上服务器，请稍后再试！");
				break;			
			case 2://请求出错
				progressDialog.dismiss();
				displayToast("暂时连不上服务器，请稍后再试！");
				break;	
			case 3://请求异常					
				progressDialog.dismiss();
				displayToast("暂时连不上服务器，请稍后再试！");
				break;	
			case 4://返回信息为空	
				progressDialog.dismiss();
				NoitemAdapter noitemAdapter=new NoitemAdapter(ListCommonCategoryAct.this, "当前无公共知识库");
				myListView.setAdapter(noitemAdapter);
				noitem=true;
				break;
			// The progress dialog is dismissed before the network-settings dialog is shown.
			case 6://网络异常				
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
            	startActivity(new Intent(context,FriendCenterAct.class).putExtra("uid", msg
    					.getData()
    					.getString("uid")));
            	break;
			}
			// This runs after every message, so a pull refresh ends even when the request failed.
			if (refreshType == HEADER) {
				mPullToRefreshView.onHeaderRefreshComplete();
			} else if (refreshType == FOOTER) {
				mPullToRefreshView.onFooterRefreshComplete();
			}
		}
	};
	
	private void getData() throws HttpException {		
		// When offline, no request is made and code 6 is sent.
		if (online.online()) {
			CheckSkey.checkSkey();
			IGetCommonCategoryList getCommonCategoryList = new GetCommonCategoryList();
			try {
				// Any exception from the request leaves the field null, which is reported as code
				// 2, the same as a response whose code is not 1.
				commonCategoryListInfo = getCommonCategoryList.getCommonCategoryListInfo(Setting.SKEY);
			} catch (Exception e) {
				commonCategoryListInfo = null;
			}
			if (null != commonCategoryListInfo) {
				// A code of 1 with a non-empty list sends 0; a null or empty list sends 4.
				if(commonCategoryListInfo.getResult().getCode()==1){
					if (commonCategoryListInfo.getCommonCategories()!=null
							&&commonCategoryListInfo.getCommonCategories().size()>0) {
						commonhandler.sendEmptyMessage(0);
					} else {
						commonhandler.sendEmptyMessage(4);
					}
				} else{
					commonhandler.sendEmptyMessage(2);
				} 				
			} else {				
				commonhandler.sendEmptyMessage(2);
			}
		} else {
			commonhandler.sendEmptyMessage(6);			
		}
	}
	/**
	 * 手动刷新显示数据
	 * 
	 * @param commonCategoryListInfo
	 */
	private void setListContent(CommonCategoryListInfo commonCategoryListInfo) {
			// This check repeats the one in getData, so an empty list passed straight here still
			// gets the placeholder.
			if(commonCategoryListInfo.getCommonCategories()==null||commonCategoryListInfo.getCommonCategories().size()<=0){
				NoitemAdapter noitemAdapter=new NoitemAdapter(ListCommonCategoryAct.this, "当前无公共知识库");
				myListView.setAdapter(noitemAdapter);
				noitem=true;
			}else {
				// After the placeholder was shown, the real adapter must be reinstalled or the
				// refresh would not show up.
				if(noitem){
					myListView.setAdapter(commonCatecoryListAdapter);	
					noitem=false;
				}
				commonCatecoryListAdapter.refresh(commonCategoryListInfo.getCommonCategories());
			}		
	}
	private void setNetworks() {
		CustomDialog.showSetNetWorksDialog(this);
	}
	
	@Override
	public void displayToast(String msg) {
		Toast toast = Toast.makeText(this, msg, 1000);
		toast.show();		
	}
	
	@Override
	public void onFooterRefresh(PullToRefreshView view) {	
		// Header and footer run the same full request; only refreshType differs, and it must be
		// set before the fetch so the handler closes the right indicator.
		refreshType = FOOTER;
		AsyncGetData();
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {	
		refreshType = HEADER;
		AsyncGetData();
	}
}
