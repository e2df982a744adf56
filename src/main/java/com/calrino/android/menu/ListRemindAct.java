/*
 * Shows the signed-in user's reminders in four tabs: mentions (AT, 9), comments (COMMENT, 2),
 * recommendations (SHARE, 6) and the rest (ANDSO, 100). onCreate picks a tab, shows rows already
 * stored in the local database through setlist, then calls AsyncGetData. AsyncGetData posts
 * runnable to remindhandler, and runnable starts a worker thread that runs getData against the
 * server. getData stores the reply in the tab's DTO field and reports the outcome to remindhandler
 * as a message code; on success setListContent writes the reply to the "ikremind" table and
 * re-reads it through setlist into the tab's row list that remindadapter draws. remindType and
 * refreshType are shared by the listeners, the worker thread and the handler, so both must be set
 * before AsyncGetData is called. Tapping a row marks it read, lowers the tab's badge count kept in
 * SpUtils, and opens a screen that jump chooses from the row's message type.
 */
package com.calrino.android.menu;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.calrino.android.ActivityDetailAct;
import com.calrino.android.CommentListAct;
import com.calrino.android.FriendCenterAct;
import com.calrino.android.ListApproveAct;
import com.calrino.android.NoteDetailAct;
import com.calrino.android.R;
import com.calrino.android.SingleGroup;
import com.calrino.android.iKnowingApplication;
import com.calrino.data.ApiResult;
import com.calrino.data.RsyncMessageRemindDTO;
import com.calrino.database.DBHelper;
import com.calrino.database.table.RemindTable;
import com.calrino.model.MessageRemind;
import com.calrino.network.CheckSkey;
import com.calrino.network.HttpException;
import com.calrino.network.api.IGetNewNotificationList;
import com.calrino.network.api.IInvite;
import com.calrino.network.api.IPushAction;
import com.calrino.network.api.impl.GetNewNotificationList;
import com.calrino.network.api.impl.Invite;
import com.calrino.network.api.impl.PushAction;
import com.calrino.ui.IProgressDialog;
import com.calrino.ui.PullToRefreshView;
import com.calrino.ui.adpter.NoitemAdapter;
import com.calrino.ui.adpter.RemindListAdapter;
import com.calrino.ui.main.adapter.MenuListAdapter;
import com.calrino.utils.CheckNetwork;
import com.calrino.utils.CustomDialog;
import com.calrino.utils.Setting;
import com.calrino.utils.SpUtils;
import com.calrino.utils.Utils;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

public class ListRemindAct extends ListBaseAct{
	/**
	 * Assigned in onCreate after setclick; every local query, insert and read-mark in this class
	 * goes through it.
	 */
	public DBHelper db;
	/**
	 * Last list read from the database for the current tab; onCreate and setListContent also store
	 * it in Setting.remeindArrayList as a cache.
	 */
	ArrayList<MessageRemind> remeindArrayList=new ArrayList<MessageRemind>();
	/**
	 * Static, so it outlives one instance of the activity; it records which tab the Setting cache
	 * was loaded for, and -1 matches no tab, so the first creation always reads the database.
	 */
	private static int remeindArrayListType=-1;
	/**
	 * Each tab keeps three parts: the latest server reply, the display rows (one map per reminder)
	 * and the sender maps (uid, name, img) built from the reply's user list. The ANDSO tab uses
	 * the unprefixed names, and the AT, COMMENT and SHARE groups below follow the same pattern.
	 */
	private RsyncMessageRemindDTO rsyncMessageDTO=null;//普通
	private ArrayList<HashMap<String, Object>> data=new ArrayList<HashMap<String,Object>>();
	private ArrayList<HashMap<String, Object>> userdata=new ArrayList<HashMap<String,Object>>();
	
	private RsyncMessageRemindDTO atrsyncMessageDTO=null;//提到我的
	private ArrayList<HashMap<String, Object>> atdata=new ArrayList<HashMap<String,Object>>();
	private ArrayList<HashMap<String, Object>> atuserdata=new ArrayList<HashMap<String,Object>>();
	
	private RsyncMessageRemindDTO commentrsyncMessageDTO=null;//评论
	private ArrayList<HashMap<String, Object>> commentdata=new ArrayList<HashMap<String,Object>>();
	private ArrayList<HashMap<String, Object>> commentuserdata=new ArrayList<HashMap<String,Object>>();
	
	private RsyncMessageRemindDTO sharersyncMessageDTO=null;//推荐
	private ArrayList<HashMap<String, Object>> sharedata=new ArrayList<HashMap<String,Object>>();
	private ArrayList<HashMap<String, Object>> shareuserdata=new ArrayList<HashMap<String,Object>>();
	
	/**
	 * getData sets each pair to the message ids of the first and last items of the tab's latest
	 * reply; a reply with no items leaves the pair unchanged.
	 */
	private String maxRid="0",minRid="0";
	private String atmaxRid="0",atminRid="0";
	private String commentmaxRid="0",commentminRid="0";
	private String sharemaxRid="0",shareminRid="0";
	
	//提醒类型
	private boolean at=false;
	/**
	 * whichRemindType sets these flags to true for the starting tab; nothing in this class sets
	 * them back to false.
	 */
	private boolean comment=false;
	private boolean share=false;
	private boolean andso=false;
	//当前显示数据
	private ArrayList<HashMap<String, Object>> clickdate=new ArrayList<HashMap<String,Object>>();
	
	private int pagesize=10;
	private CheckNetwork online=null;
	private IProgressDialog progressDialog=null;
	private RemindListAdapter remindadapter=null;
	/**
	 * True once the empty-list adapter has replaced remindadapter; setlist checks it to put
	 * remindadapter back when rows appear again.
	 */
	private boolean notiem=false;	
	
	/**
	 * refreshType selects the request in getData: NORMAL is a full load behind the progress
	 * dialog, HEADER is a pull-down that asks for rows newer than the first one shown, and FOOTER
	 * is load-more, which asks for rows after the last one shown. It also decides whether success
	 * is reported as code 0 or 5, and which refresh-complete call the handler makes.
	 */
	private final int NORMAL=0;
	private final int HEADER=1;
	private final int FOOTER=2;
	private int refreshType=NORMAL;
	
	/**
	 * These codes are sent to the server, passed to db.queryremind, and sent as strings ("9", "2",
	 * "100") to setread. The string type filter in setlist must stay
	 * equal to them.
	 */
	private final int AT=9;
	private final int COMMENT=2;
	private final int SHARE=6;
	private final int ANDSO=100;
	
	/**
	 * Current tab. The worker thread reads it when getData runs, not when the request was queued,
	 * so a tab switch in between changes which tab is fetched.
	 */
	private int remindType=AT;//remindType=9
	/**
	 * The "come" intent extra; only the value "feed" makes onCreate take the tab from the
	 * "remindtype" extra.
	 */
	private String comeString=null;
	/**
	 * Passed to getNotificationList: "true" for NORMAL and FOOTER, "false" for a HEADER refresh of
	 * a tab that already has rows.
	 */
	private String desc="true";
	
	private RelativeLayout remindLayout=null;
	private RelativeLayout atremindLayout=null;
	private RelativeLayout commentremindLayout=null;
	private RelativeLayout shareremindLayout=null;
	private RelativeLayout andsoremindLayout=null;
	
	private ImageView atbtn=null,commentbtn=null,sharebtn=null,andsobtn=null;
	private ImageView atimg=null,commentimg=null,shareimg=null,andsoimg=null;
	/**
	 * Static so that the static setcount can reach them; they hold the views found by the most
	 * recent init. setcount dereferences them, so it can run only after init, and the handler and
	 * setlist call it inside try blocks.
	 */
	private static TextView atcount=null,commentcount=null,sharecount=null,andsocount=null;
	/**
	 * Builds the screen, picks the starting tab, draws any stored rows and starts a server fetch.
	 * The order matters: init must find the views before setclick and whichRemindType use them,
	 * and the adapter must exist before setlist refreshes it.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Logs a numbered marker with the current time in milliseconds; markers 5 to 13 mark the
		// stages of onCreate.
		Utils.showMsg("5-->"+new Date().getTime());
		iKnowingApplication.getInstance().addActivity(this);
		// The menu adapter gets the base class's handler, not remindhandler.
		menuListAdapter=new MenuListAdapter(this,MenuListAdapter.REMIND,handler);
		this.menuList.setAdapter(menuListAdapter);
		init();
		setclick();
		Utils.showMsg("6-->"+new Date().getTime());
		db=DBHelper.getInstance(this);
		online=new CheckNetwork(this);
		progressDialog=new IProgressDialog(this);
		progressDialog.setMessage("努力加载中…");
		groupRelativeLayout.setBackgroundDrawable(null);
		joinedGroupBtn.setBackgroundDrawable(null);
		allGroupBtn.setBackgroundDrawable(null);
		
		refreshType=NORMAL;
		Utils.showMsg("7-->"+new Date().getTime());
		// With no "feed" extra, the first tab whose badge count is positive wins, in the order AT,
		// COMMENT, SHARE, ANDSO. For example, counts AT 0, COMMENT 3, SHARE 5 select COMMENT, and
		// all zero fall back to AT.
		comeString=getIntent().getStringExtra("come");
		if(comeString!=null&&comeString.equals("feed")){
			remindType=this.getIntent().getIntExtra("remindtype", AT);
		}
		else {
			if(SpUtils.getATNotifyDataRemind()>0){
				remindType=AT;
			}
			else if(SpUtils.getCOMMENTNotifyDataRemind()>0){
				remindType=COMMENT;
			}
			else if(SpUtils.getSHARENotifyDataRemind()>0){
				remindType=SHARE;
			}
			else if(SpUtils.getAndsoNotifyDataRemind()>0){
				remindType=ANDSO;
			}
			else{
				remindType=AT;
			}	
		}
		
		Utils.showMsg("8-->"+new Date().getTime());	
		whichRemindType();	
		Utils.showMsg("9-->"+new Date().getTime());	
		// Any remindType other than COMMENT, SHARE, AT and ANDSO leaves
		// remindadapter null.
		switch (remindType) {
		case COMMENT:
			remindadapter=new RemindListAdapter(this, commentdata ,remindhandler);
			break;
		case SHARE:
			remindadapter=new RemindListAdapter(this, sharedata ,remindhandler);
			break;
		case AT:
			remindadapter=new RemindListAdapter(this, atdata ,remindhandler);
			break;
		case ANDSO:
			remindadapter=new RemindListAdapter(this, data ,remindhandler);
			break;
		default:
			break;
		}
		Utils.showMsg("10-->"+new Date().getTime());	
		// remindadapter is bound before any rows exist; setlist fills the tab's list and calls
		// refresh on it.
		myListView.setAdapter(remindadapter);
		myListView.setHeaderDividersEnabled(true);	
		registerOnClickListener();		
		setFootView();
		Utils.showMsg("11-->"+new Date().getTime());
		// The cached list in Setting is reused when it is non-empty and was loaded here for the
		// same type.
		if(Setting.remeindArrayList!=null&&Setting.remeindArrayList.size()!=0&&remeindArrayListType==remindType){
			remeindArrayList=Setting.remeindArrayList;
		}
		else{
			// cursor2Message may return null; the check below treats that as "nothing stored" and
			// does a full load.
			remeindArrayList = RemindTable.cursor2Message(db.queryremind(remindType));
			Setting.remeindArrayList=remeindArrayList;
			remeindArrayListType=remindType;
		}
		Utils.showMsg("12-->"+new Date().getTime());	
		// With no stored list, a NORMAL load shows the progress dialog. Otherwise the stored rows
		// are drawn at once and a HEADER refresh follows, which asks only for rows newer than the
		// first row shown.
		if(remeindArrayList==null){
			refreshType=NORMAL;
			AsyncGetData();
		}
		else{		
			setlist(remeindArrayList);
			refershImg.setVisibility(View.VISIBLE);
			refreshType=HEADER;	
			AsyncGetData();
		}	
		Utils.showMsg("13-->"+new Date().getTime());
		
	}

	/**
	 * Hides the title and create controls that the base layout shows, shows the reminder tab bar
	 * and looks up every tab view in mainView. The rest of the class assumes these fields are
	 * non-null.
	 */
	private void init() {
		titleTv.setVisibility(View.GONE);
		createBtn.setVisibility(View.GONE);
		createimg.setVisibility(View.GONE);
		remindLayout=(RelativeLayout)mainView.findViewById(R.id.remindrl);
		remindLayout.setVisibility(View.VISIBLE);
		atremindLayout=(RelativeLayout)mainView.findViewById(R.id.atrl);
		commentremindLayout=(RelativeLayout)mainView.findViewById(R.id.commentrl);
		shareremindLayout=(RelativeLayout)mainView.findViewById(R.id.sharerl);
		andsoremindLayout=(RelativeLayout)mainView.findViewById(R.id.andsorl);
		atbtn=(ImageView)mainView.findViewById(R.id.atBtn);
		commentbtn=(ImageView)mainView.findViewById(R.id.commentBtn);
		sharebtn=(ImageView)mainView.findViewById(R.id.shareBtn);
		andsobtn=(ImageView)mainView.findViewById(R.id.andsoBtn);
	    atimg=(ImageView)mainView.findViewById(R.id.atimage);
	    commentimg=(ImageView)mainView.findViewById(R.id.commentimage);
	    shareimg=(ImageView)mainView.findViewById(R.id.shareimage);
	    andsoimg=(ImageView)mainView.findViewById(R.id.andsoimage);
	    atcount=(TextView)mainView.findViewById(R.id.atcount);
	    commentcount=(TextView)mainView.findViewById(R.id.commentcount);
	    sharecount=(TextView)mainView.findViewById(R.id.sharecount);
	    andsocount=(TextView)mainView.findViewById(R.id.andsocount);
		
	}
	/**
	 * For each of the four counts in SpUtils: zero or less hides the label, 1 to 99 shows the
	 * number, and anything above 99 shows "99+". For example, 42 shows "42" and 150 shows "99+".
	 * It reads SpUtils again for each comparison instead of caching the value.
	 */
	public static void setcount(){
		if(SpUtils.getATNotifyDataRemind()<=0){
			atcount.setVisibility(View.GONE);
		}
		else if(SpUtils.getATNotifyDataRemind()>0&&SpUtils.getATNotifyDataRemind()<=99){
			atcount.setVisibility(View.VISIBLE);
			atcount.setText(String.valueOf(SpUtils.getATNotifyDataRemind()));
		}
		else{
			atcount.setVisibility(View.VISIBLE);
			atcount.setText("99+");
		}
		
		if(SpUtils.getCOMMENTNotifyDataRemind()<=0){
			commentcount.setVisibility(View.GONE);
		}
		else if(SpUtils.getCOMMENTNotifyDataRemind()>0&&SpUtils.getCOMMENTNotifyDataRemind()<=99){
			commentcount.setVisibility(View.VISIBLE);
			commentcount.setText(String.valueOf(SpUtils.getCOMMENTNotifyDataRemind()));
		}
		else{
			commentcount.setVisibility(View.VISIBLE);
			commentcount.setText("99+");
		}
		
		if(SpUtils.getSHARENotifyDataRemind()<=0){
			sharecount.setVisibility(View.GONE);
		}
		else if(SpUtils.getSHARENotifyDataRemind()>0&&SpUtils.getSHARENotifyDataRemind()<=99){
			sharecount.setVisibility(View.VISIBLE);
			sharecount.setText(String.valueOf(SpUtils.getSHARENotifyDataRemind()));
		}
		else{
			sharecount.setVisibility(View.VISIBLE);
			sharecount.setText("99+");
		}
		
		if(SpUtils.getAndsoNotifyDataRemind()<=0){
			andsocount.setVisibility(View.GONE);
		}
		else if(SpUtils.getAndsoNotifyDataRemind()>0&&SpUtils.getAndsoNotifyDataRemind()<=99){
			andsocount.setVisibility(View.VISIBLE);
			andsocount.setText(String.valueOf(SpUtils.getAndsoNotifyDataRemind()));
		}
		else{
			andsocount.setVisibility(View.VISIBLE);
			andsocount.setText("99+");
		}
	}
	/**
	 * Marks the starting tab: its button gets the "_2" drawable, its indicator image is shown and
	 * the other three are hidden. The tab click listeners in setclick repeat the same styling. An
	 * unknown remindType changes nothing.
	 */
	private void whichRemindType() {
		switch (remindType){
		case COMMENT:
			atbtn.setImageResource(R.drawable.remind_at);
			commentbtn.setImageResource(R.drawable.remind_comment_2);
			sharebtn.setImageResource(R.drawable.remind_note);
			andsobtn.setImageResource(R.drawable.remind_andso);
			atimg.setVisibility(View.GONE);
			commentimg.setVisibility(View.VISIBLE);
			shareimg.setVisibility(View.GONE);
			andsoimg.setVisibility(View.GONE);
			comment=true;
			break;
		case SHARE:
			atbtn.setImageResource(R.drawable.remind_at);
			commentbtn.setImageResource(R.drawable.remind_comment);
			sharebtn.setImageResource(R.drawable.remind_note_2);
			andsobtn.setImageResource(R.drawable.remind_andso);
			atimg.setVisibility(View.GONE);
			commentimg.setVisibility(View.GONE);
			shareimg.setVisibility(View.VISIBLE);
			andsoimg.setVisibility(View.GONE);
			share=true;
			break;
		case AT:
			atbtn.setImageResource(R.drawable.remind_at_2);
			commentbtn.setImageResource(R.drawable.remind_comment);
			sharebtn.setImageResource(R.drawable.remind_note);
			andsobtn.setImageResource(R.drawable.remind_andso);
			atimg.setVisibility(View.VISIBLE);
			commentimg.setVisibility(View.GONE);
			shareimg.setVisibility(View.GONE);
			andsoimg.setVisibility(View.GONE);
			at=true;
			break;	
		case ANDSO:
			atbtn.setImageResource(R.drawable.remind_at);
			commentbtn.setImageResource(R.drawable.remind_comment);
			sharebtn.setImageResource(R.drawable.remind_note);
			andsobtn.setImageResource(R.drawable.remind_andso_2);
			atimg.setVisibility(View.GONE);
			commentimg.setVisibility(View.GONE);
			shareimg.setVisibility(View.GONE);
			andsoimg.setVisibility(View.VISIBLE);
			andso=true;
		default:
			break;
		}		
	}
	/**
	 * Each of the four tab listeners follows the same steps: restyle the bar, drop a queued fetch,
	 * switch remindType, clear that tab's rows, draw stored rows or load from the server, and then
	 * set readed to "1" on items held in memory in other tabs' replies.
	 */
	private void setclick() {
		atremindLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				atbtn.setImageResource(R.drawable.remind_at_2);
				commentbtn.setImageResource(R.drawable.remind_comment);
				sharebtn.setImageResource(R.drawable.remind_note);
				andsobtn.setImageResource(R.drawable.remind_andso);
				atimg.setVisibility(View.VISIBLE);
				commentimg.setVisibility(View.GONE);
				shareimg.setVisibility(View.GONE);
				andsoimg.setVisibility(View.GONE);
				// removeCallbacks only drops a runnable that has not run yet. A worker thread that
				// has already started keeps going and reports for whatever remindType is current
				// when it finishes.
				remindhandler.removeCallbacks(runnable);
				remindType=AT;
				// setlist appends to the tab's list, so the list is cleared first to avoid showing
				// rows twice.
				atdata.clear();
				// The database is queried twice, once for the null test and once for the rows.
				// When nothing is stored, a NORMAL load with the dialog follows; otherwise a
				// HEADER refresh follows.
				if(RemindTable.cursor2Message(db.queryremind(remindType))==null){
					refreshType=NORMAL;
					AsyncGetData();
				}
				else{
					setlist(RemindTable.cursor2Message(db.queryremind(remindType)));
					refreshType=HEADER;
					refershImg.setVisibility(View.VISIBLE);
					AsyncGetData();
				}	
				// The empty catch covers a reply field that is still null because that tab was
				// never fetched. The AT listener marks the COMMENT and ANDSO replies read in
				// memory.
				try {
					for(int i=0;i<commentrsyncMessageDTO.getMessageRemindList().size();i++){
						commentrsyncMessageDTO.getMessageRemindList().get(i).setReaded("1");
					}
				} catch (Exception e) {
				}
				try {
					for(int i=0;i<rsyncMessageDTO.getMessageRemindList().size();i++){
						rsyncMessageDTO.getMessageRemindList().get(i).setReaded("1");
					}
				} catch (Exception e) {
				}				
			}
		});
		commentremindLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				atbtn.setImageResource(R.drawable.remind_at);
				commentbtn.setImageResource(R.drawable.remind_comment_2);
				sharebtn.setImageResource(R.drawable.remind_note);
				andsobtn.setImageResource(R.drawable.remind_andso);
				atimg.setVisibility(View.GONE);
				commentimg.setVisibility(View.VISIBLE);
				shareimg.setVisibility(View.GONE);
				andsoimg.setVisibility(View.GONE);
				remindhandler.removeCallbacks(runnable);
				remindType=COMMENT;
				commentdata.clear();
				if(RemindTable.cursor2Message(db.queryremind(remindType))==null){
				//返回为空
				    refreshType=NORMAL;
					AsyncGetData();
				}
				else{
					setlist(RemindTable.cursor2Message(db.queryremind(remindType)));
					refershImg.setVisibility(View.VISIBLE);
					refreshType=HEADER;
					AsyncGetData();
				}	
				// The COMMENT listener marks the AT and ANDSO replies, each in its own try block
				// so that a null reply does not skip the next one.
				try {
					for(int i=0;i<atrsyncMessageDTO.getMessageRemindList().size();i++){
						atrsyncMessageDTO.getMessageRemindList().get(i).setReaded("1");
					}
				} catch (Exception e) {
				}
				try {
					for(int i=0;i<rsyncMessageDTO.getMessageRemindList().size();i++){
						rsyncMessageDTO.getMessageRemindList().get(i).setReaded("1");
					}
				} catch (Exception e) {
				}
				
			}
		});
		shareremindLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				atbtn.setImageResource(R.drawable.remind_at);
				commentbtn.setImageResource(R.drawable.remind_comment);
				sharebtn.setImageResource(R.drawable.remind_note_2);
				andsobtn.setImageResource(R.drawable.remind_andso);
				atimg.setVisibility(View.GONE);
				commentimg.setVisibility(View.GONE);
				shareimg.setVisibility(View.VISIBLE);
				andsoimg.setVisibility(View.GONE);
				remindhandler.removeCallbacks(runnable);
				remindType=SHARE;
				sharedata.clear();
				if(RemindTable.cursor2Message(db.queryremind(remindType))==null){
					//返回为空
					refreshType=NORMAL;
					AsyncGetData();
				}
				else{
					setlist(RemindTable.cursor2Message(db.queryremind(remindType)));
					refershImg.setVisibility(View.VISIBLE);
					refreshType=HEADER;
					AsyncGetData();
				}	
				// The SHARE listener marks the AT, COMMENT and ANDSO replies.
				try {
					for(int i=0;i<atrsyncMessageDTO.getMessageRemindList().size();i++){
						atrsyncMessageDTO.getMessageRemindList().get(i).setReaded("1");
					}
				} catch (Exception e) {
				}
				try {
					for(int i=0;i<commentrsyncMessageDTO.getMessageRemindList().size();i++){
						commentrsyncMessageDTO.getMessageRemindList().get(i).setReaded("1");
					}
				} catch (Exception e) {
				}
				try {
					for(int i=0;i<rsyncMessageDTO.getMessageRemindList().size();i++){
						rsyncMessageDTO.getMessageRemindList().get(i).setReaded("1");
					}
				} catch (Exception e) {
				}
			}
		});
		andsoremindLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				atbtn.setImageResource(R.drawable.remind_at);
				commentbtn.setImageResource(R.drawable.remind_comment);
				sharebtn.setImageResource(R.drawable.remind_note);
				andsobtn.setImageResource(R.drawable.remind_andso_2);
				atimg.setVisibility(View.GONE);
				commentimg.setVisibility(View.GONE);
				shareimg.setVisibility(View.GONE);
				andsoimg.setVisibility(View.VISIBLE);
				remindhandler.removeCallbacks(runnable);
				remindType=ANDSO;
				data.clear();
				if(RemindTable.cursor2Message(db.queryremind(remindType))==null){
					refreshType=NORMAL;
					AsyncGetData();
				}
				else{
					setlist(RemindTable.cursor2Message(db.queryremind(remindType)));
					refershImg.setVisibility(View.VISIBLE);
					refreshType=HEADER;
					AsyncGetData();
				}
				// The ANDSO listener marks the AT and COMMENT replies.
				try {
					for(int i=0;i<atrsyncMessageDTO.getMessageRemindList().size();i++){
						atrsyncMessageDTO.getMessageRemindList().get(i).setReaded("1");
					}
				} catch (Exception e) {
				}
				try {
					for(int i=0;i<commentrsyncMessageDTO.getMessageRemindList().size();i++){
						commentrsyncMessageDTO.getMessageRemindList().get(i).setReaded("1");
					}
				} catch (Exception e) {
				}			
			}
		});
	}
	/**
	 * Tapping a row marks it read on the server and locally, updates the badges and opens the
	 * target screen. A long press is not consumed.
	 */
	public void	registerOnClickListener() {
		//点击
		this.myListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override  
            public void onItemClick(AdapterView<?> parent, View view,  
                    int position, long id) {
            	// The row index comes from the id argument rather than position, so it depends on
            	// the adapter's getItemId lining up with the tab's row list.
            	int position1 = (int) id;
            	// clickdate points at the live row list of the current tab, not a copy, so the
            	// worker thread below reads the same list.
            	switch (remindType) {
        			case COMMENT:
						clickdate=commentdata;
						break;
					case SHARE:
						clickdate=sharedata;
						break;
					case AT:
						clickdate=atdata;
						break;
					case ANDSO:
						clickdate=data;
						break;
					default:
						break;
				}
            	// A tap while the list is empty, as when the empty-list adapter is showing, does
            	// nothing.
            	if(clickdate.size()>0){
            		// Only recommendations mark a single message read on the server here; the
            		// other tabs are marked in bulk through setread in setlist and in the handler.
            		if(remindType==SHARE){
            			new Thread(new Runnable() {
        					
        					@Override
        					public void run() {
        						IPushAction pushAction=new PushAction();
        						pushAction.setMsgReaded(Setting.SKEY, clickdate.get(position1).get("id").toString());
        						try {
        						int remindStr = 0;
        	        			// getAllUnreadRemind returns counts joined by ";". Index 0 is
        	        			// mentions, 1 is comments, 2 is recommendations, and the "other"
        	        			// count is the total minus those three. For example, "2;3;1;4"
        	        			// sums to 10, giving other 10-2-1-3=4.
        	        			String[] remindListStrings=pushAction.getAllUnreadRemind(Setting.SKEY).split(";");
        	        			for(int i=0;i<remindListStrings.length;i++){
        	        				remindStr += Integer.valueOf(remindListStrings[i]);
        	        			}
        	        			String atremindStr=remindListStrings[0];
        	        			String shareremindStr=remindListStrings[2];
        	        			String commentremindStr=remindListStrings[1];
        	        			String messageStr=(pushAction.getUnreadMessage(Setting.SKEY));
        	        			SpUtils.setNotifyData(Integer.valueOf(remindStr)-Integer.parseInt(atremindStr)-Integer.parseInt(shareremindStr)-Integer.parseInt(commentremindStr),Integer.parseInt(atremindStr),Integer.parseInt(shareremindStr),Integer.parseInt(commentremindStr),Integer.parseInt(messageStr));
        	        			remindhandler.sendEmptyMessage(22);
        						} catch (RuntimeException e) {
        							e.printStackTrace();
        						}
        					}
        				}).start();
            		}
            		// The read flag is taken before the row is marked, so only the first tap on an
            		// unread row lowers the badge.
            		boolean unread=!"1".equals(clickdate.get(position1).get("readed"));
            		switch (remindType) {
            			case COMMENT:
            				commentdata.get(position1).put("readed", "1");
            				// The local record is marked read by message id; setcount redraws the
            				// tab labels at once on the main thread.
            				db.updateRemind((String)commentdata.get(position1).get("id"));
            				// The local badge drops by one when an unread row is tapped and is then redrawn.
            				if(unread)SpUtils.setNotifyData(SpUtils.getAndsoNotifyDataRemind(),SpUtils.getATNotifyDataRemind(), SpUtils.getSHARENotifyDataRemind(), SpUtils.getCOMMENTNotifyDataRemind()-1,SpUtils.getNotifyDataMsg());
            				setcount();
            				break;
            			case SHARE:
            				sharedata.get(position1).put("readed", "1");
            				db.updateRemind((String)sharedata.get(position1).get("id"));
            				if(unread)SpUtils.setNotifyData(SpUtils.getAndsoNotifyDataRemind(),SpUtils.getATNotifyDataRemind(),SpUtils.getSHARENotifyDataRemind()-1,SpUtils.getCOMMENTNotifyDataRemind(),SpUtils.getNotifyDataMsg());
            				setcount();
            				break;
            			case AT:
            				atdata.get(position1).put("readed", "1");
                			db.updateRemind((String)atdata.get(position1).get("id"));
                			if(unread)SpUtils.setNotifyData(SpUtils.getAndsoNotifyDataRemind(),SpUtils.getATNotifyDataRemind()-1, SpUtils.getSHARENotifyDataRemind(), SpUtils.getCOMMENTNotifyDataRemind(),SpUtils.getNotifyDataMsg());
                			setcount();
            				break;
            			case ANDSO:
        					data.get(position1).put("readed", "1");
        					db.updateRemind((String)data.get(position1).get("id"));
        					if(unread)SpUtils.setNotifyData(SpUtils.getAndsoNotifyDataRemind()-1, SpUtils.getATNotifyDataRemind(), SpUtils.getSHARENotifyDataRemind(), SpUtils.getCOMMENTNotifyDataRemind(),SpUtils.getNotifyDataMsg());
        					setcount();
        					break;
        			default:
        				break;
        			}
            		// Message 22 redraws the tab's list, the menu and the red dot with the new
            		// read state.
            		remindhandler.sendEmptyMessage(22);
            		// "type" holds the message type as a string and is parsed here. "message_id"
            		// is the scope id and "nid" is the note id; setlist fills both.
            		jump(Integer.valueOf((String)clickdate.get(position1).get("type")),
            				String.valueOf(clickdate.get(position1).get("message_id")),
            				String.valueOf(clickdate.get(position1).get("groupname")),
            				String.valueOf(clickdate.get(position1).get("uid")),
            				String.valueOf(clickdate.get(position1).get("content")),
            				String.valueOf(clickdate.get(position1).get("name")),
            				String.valueOf(clickdate.get(position1).get("nid")));
            	}
            }  
        });
		//长按
		this.myListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {  
            // Returning false leaves the long press unconsumed, so it is followed by no other
            // action here.
            @Override  
            public boolean onItemLongClick(AdapterView<?> arg0, View arg1,  
                    int arg2, long arg3) {
				return false;  
            }  
        });
	}
	/**
	 * Maps a message type to the screen that shows it. Note, comment and activity types pass the
	 * scope id as "nid"; only type 19 passes the note id itself. Friend types pass the sender's
	 * uid. Types 21, 26 and 29 open the group with request code 1. Type 39 asks whether to resend
	 * the invite. Any type not listed, such as 5 or 25, opens nothing.
	 */
	private void jump(int type,String id,String groupname,String fromid,String content,String fromname,String nid) {
		switch(type){
			case 0:
				startActivity(new Intent(this,NoteDetailAct.class).putExtra("nid", id).putExtra("type", "note"));
				break;
			case 1:
				startActivity(new Intent(this,NoteDetailAct.class).putExtra("nid", id).putExtra("type", "note"));
				break;
			case 2:
				startActivity(new Intent(this,CommentListAct.class).putExtra("nid", id).putExtra("type", "note").putExtra("content", content));
				break;
			case 3:
				startActivity(new Intent(this,FriendCenterAct.class).putExtra("uid", fromid).putExtra("type", "add"));
				break;
			case 4:
				startActivity(new Intent(this,FriendCenterAct.class).putExtra("uid", fromid));
				break;
			case 6:
				startActivity(new Intent(this,NoteDetailAct.class).putExtra("nid", id).putExtra("type", "note"));
				break;
			case 9:
				startActivity(new Intent(this,CommentListAct.class).putExtra("nid", id).putExtra("type", "note").putExtra("content", content));
				break;
			case 10:
				startActivity(new Intent(this,FriendCenterAct.class).putExtra("uid", fromid));
				break;
			case 11:
				startActivity(new Intent(this,ActivityDetailAct.class).putExtra("nid", id).putExtra("type", "activity"));
				break;
			case 12:
				startActivity(new Intent(this,ActivityDetailAct.class).putExtra("nid", id).putExtra("type", "activity"));
				break;
			case 13:
				startActivity(new Intent(this,CommentListAct.class).putExtra("nid", id).putExtra("type", "activity").putExtra("content", content));
				break;
			case 14:
				startActivity(new Intent(this,FriendCenterAct.class).putExtra("uid", fromid));
				break;
			case 19:
				startActivity(new Intent(this,NoteDetailAct.class).putExtra("nid", nid).putExtra("type", "note"));
				break;
			case 21:
				startActivityForResult(new Intent(this,SingleGroup.class).putExtra("type", "g").putExtra("gid", id).putExtra("name", groupname),1);
				break;
			case 22:
				startActivity(new Intent(this,ListApproveAct.class).putExtra("gid", id));
				break;
			case 23:
				startActivity(new Intent(this,CommentListAct.class).putExtra("nid", id).putExtra("type", "activity").putExtra("content", content));
				break;
			case 26:
				startActivityForResult(new Intent(this,SingleGroup.class).putExtra("type", "g").putExtra("gid", id).putExtra("name", groupname),1);
				break;
			case 27:
				startActivity(new Intent(this,ActivityDetailAct.class).putExtra("nid", id).putExtra("type", "activity"));
				break;
			case 29:
				startActivityForResult(new Intent(this,SingleGroup.class).putExtra("type", "g").putExtra("gid", id).putExtra("name", groupname),1);
				break;
			case 38:
				startActivity(new Intent(this,FriendCenterAct.class).putExtra("uid", fromid));
				break;
			case 39:
				new AlertDialog.Builder(context)
				.setTitle("")
				.setMessage("是否重新发送邀请？")
				.setPositiveButton("是",new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The invite goes to fromname, which setlist filled from the sender's
						// nickname.
						sendInvite(fromname);
					}
				})
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				})
				.create().show();
				break;
		}
	}
	/**
	 * Shows the dialog, then sends the invite on a worker thread. The result comes back as handler
	 * codes: 2 when the call throws, 10 when the result code is 1, and 4 otherwise. Codes 2, 4 and
	 * 10 all dismiss the dialog.
	 */
	private void sendInvite(final String email) {
		progressDialog.setMessage("发送中");
		progressDialog.show();
		new Thread(new Runnable() {
			public void run() {
				ApiResult apiResult = null;
				try {
					IInvite iInvite = new Invite();
					// 执行邀请
					Utils.showMsg(email);
					apiResult = iInvite.invite(Setting.SKEY, email);
				} catch (Exception e) {
					remindhandler.sendEmptyMessage(2);
					return;
				}		
				if(apiResult.getCode()==1){
					remindhandler.sendEmptyMessage(10);
				}
					else{
					remindhandler.sendEmptyMessage(4);
				}
			}
		}).start();
	}
	
	/**
	 * Posted to remindhandler, so it runs on the main thread. There it only starts a worker
	 * thread, since getData does network calls that Android refuses on the main thread. An
	 * HttpException becomes handler code 3.
	 */
	Runnable runnable=new Runnable() {	
		@Override
		public void run() {
				new Thread(new Runnable() {				
					@Override
					public void run() {
						try {
							getData();
						} catch (HttpException e) {
							e.printStackTrace();
							remindhandler.sendEmptyMessage(3);
						}
					}
				}).start();
		
		}
	};
	/**
	 * Receives every outcome on the main thread, keyed by msg.what: 0 full load done, 1 to 3
	 * server errors, 4 and 10 invite results, 5 refresh done, 6 offline, 7 no newer reminders, 8
	 * unsupported content, 9 open a profile from the "uid" in the bundle, and 22 redraw. The check
	 * at the end runs for every code, including invite results.
	 */
	Handler remindhandler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				// After a successful full load the reply is turned into rows by setListContent; it
				// reads the tab's reply field, which the worker assigned before sending this code.
				case 0:
					progressDialog.dismiss();
					switch (remindType) {
						case COMMENT:
							// After a successful full load the tab's badge is zeroed before the
							// list and counts are drawn. Recommendations are not zeroed here.
							SpUtils.setNotifyData(SpUtils.getAndsoNotifyDataRemind(),SpUtils.getATNotifyDataRemind(),SpUtils.getSHARENotifyDataRemind(),0,SpUtils.getNotifyDataMsg());
							setListContent(commentrsyncMessageDTO);
							break;
						case SHARE:
							setListContent(sharersyncMessageDTO);
							break;
						case AT:
							SpUtils.setNotifyData(SpUtils.getAndsoNotifyDataRemind(),0,SpUtils.getSHARENotifyDataRemind(),SpUtils.getCOMMENTNotifyDataRemind(),SpUtils.getNotifyDataMsg());
							setListContent(atrsyncMessageDTO);
							break;	
						case ANDSO:
							SpUtils.setNotifyData(0, SpUtils.getATNotifyDataRemind(), SpUtils.getSHARENotifyDataRemind(), SpUtils.getCOMMENTNotifyDataRemind(),SpUtils.getNotifyDataMsg());
							setListContent(rsyncMessageDTO);
							break;	
					default:
						break;
					}
					break;
				// Codes 1, 2 and 3 all dismiss the dialog, show the same connection message and
				// hide the refresh image; they differ only in the log tag.
				case 1:
					progressDialog.dismiss();
					displayToast("暂时连不上服务器，请稍后再试！");
					refershImg.setVisibility(View.GONE);
					Log.i("info", "1");
					break;
				case 2:
					progressDialog.dismiss();
					displayToast("暂时连不上服务器，请稍后再试！");
					refershImg.setVisibility(View.GONE);
					Log.i("info", "2");
					break;
				case 3:
					progressDialog.dismiss();
					displayToast("暂时连不上服务器，请稍后再试！");
					refershImg.setVisibility(View.GONE);
					Log.i("info", "3");
					break;
				case 4:
					progressDialog.dismiss();
					displayToast("邀请发送失败");
					break;
				// A successful header or footer refresh zeroes the tab's badge (except for
				// recommendations), rebuilds the rows and marks messages read from the reply's
				// first message id, using the same type codes as setlist. An empty reply makes
				// get(0) throw inside the try block, so nothing is marked.
				case 5:
					switch (remindType) {
						case COMMENT:
							SpUtils.setNotifyData(SpUtils.getAndsoNotifyDataRemind(),SpUtils.getATNotifyDataRemind(),SpUtils.getSHARENotifyDataRemind(),0,SpUtils.getNotifyDataMsg());
							setListContent(commentrsyncMessageDTO);
							try {
								setread(commentrsyncMessageDTO.getMessageRemindList().get(0).getMessageId(),"2");
							} catch (Exception e) {
							}
							break;
						case SHARE:
							setListContent(sharersyncMessageDTO);
							break;
						case AT:
							SpUtils.setNotifyData(SpUtils.getAndsoNotifyDataRemind(),0,SpUtils.getSHARENotifyDataRemind(),SpUtils.getCOMMENTNotifyDataRemind(),SpUtils.getNotifyDataMsg());
							setListContent(atrsyncMessageDTO);
							try {						
								setread(atrsyncMessageDTO.getMessageRemindList().get(0).getMessageId(),"9");
							} catch (Exception e) {
							}
							break;			
						case ANDSO:
							SpUtils.setNotifyData(0,SpUtils.getATNotifyDataRemind(),SpUtils.getSHARENotifyDataRemind(),SpUtils.getCOMMENTNotifyDataRemind(),SpUtils.getNotifyDataMsg());
							setListContent(rsyncMessageDTO);
							try {
								setread(rsyncMessageDTO.getMessageRemindList().get(0).getMessageId(),"100");
							} catch (Exception e) {
							}
							break;
					default:
						break;
					}
					refershImg.setVisibility(View.GONE);
					break;
				case 6:
					progressDialog.dismiss();
					setNetworks();
					break;
				case 7:
					progressDialog.dismiss();
					displayToast("当前没有更新的消息提醒");
					refershImg.setVisibility(View.GONE);
					break;
				case 8:
					progressDialog.dismiss();
					displayToast("暂时不支持查看活动和小组动态");
					break;
				case 9:
					startActivity(new Intent(context,FriendCenterAct.class).putExtra("uid", msg.getData().getString("uid")));
					break;
				case 10:
					progressDialog.dismiss();
					displayToast("邀请发送成功！");
					break;
				// Redraws the current tab from its row list without reloading it, and updates the
				// menu, red dot, community header and tab counts.
				case 22:
					switch (remindType) {
						case COMMENT:
							remindadapter.refresh(commentdata);
							break;
						case SHARE:
							remindadapter.refresh(sharedata);
							break;
						case AT:
							remindadapter.refresh(atdata);
							break;	
						case ANDSO:
							remindadapter.refresh(data);
							break;
					default:
						break;
					}
					menuListAdapter.notifyDataSetChanged();
					// The red dot is hidden only when the unread message count and all four
					// reminder counts are zero.
					if(SpUtils.getNotifyDataMsg()==0&&SpUtils.getAndsoNotifyDataRemind()+SpUtils.getATNotifyDataRemind()+SpUtils.getCOMMENTNotifyDataRemind()+SpUtils.getSHARENotifyDataRemind()==0){
						redPointImg.setVisibility(View.GONE);
					}
					else{
						redPointImg.setVisibility(View.VISIBLE);
					}
					try {
						// Errors from the community screen's static header update are ignored.
						ListCommunityAct.setheader();
					} catch (Exception e) {}
					try {
						setcount();
					} catch (Exception e) {}
					break;
				default:
					break;
			}						
			// Ends the pull-to-refresh animation that matches the current refreshType; a NORMAL
			// load has no animation to end.
			if(refreshType==HEADER){
				mPullToRefreshView.onHeaderRefreshComplete();
			}
			else if(refreshType==FOOTER){		
				mPullToRefreshView.onFooterRefreshComplete();
			}
		}
	};
	/**
	 * Only a NORMAL load shows the dialog. The runnable is posted rather than run, so the caller
	 * returns first, and anything the caller does after this call runs before the fetch starts.
	 */
	private void	AsyncGetData() {
		if(refreshType==NORMAL){
			progressDialog.show();	
		}
		this.remindhandler.post(runnable);
	}
	/**
	 * Runs on the worker thread. When offline it only sends code 6. Otherwise it checks the skey,
	 * refreshes the unread counts unless loading more, requests the page that refreshType calls
	 * for, and then sends exactly one success or failure code for the current tab.
	 */
	private void getData() throws HttpException {
		if(online.online()){
			CheckSkey.checkSkey();
			IGetNewNotificationList getNotificationList = new GetNewNotificationList();
			// Same split of the ";"-joined counts as in the recommendation tap. A malformed reply
			// is printed and skipped, so the reminder fetch still runs.
			if(refreshType!=FOOTER){
				try {
				IPushAction pushAction = new PushAction();
				int remindStr = 0;
				String[] remindListStrings=pushAction.getAllUnreadRemind(Setting.SKEY).split(";");
				for(int i=0;i<remindListStrings.length;i++){
					remindStr += Integer.valueOf(remindListStrings[i]);
				}
    			String atremindStr=remindListStrings[0];
    			String shareremindStr=remindListStrings[2];
    			String commentremindStr=remindListStrings[1];
    			String messageStr=(pushAction.getUnreadMessage(Setting.SKEY));
    			SpUtils.setNotifyData(Integer.valueOf(remindStr)-Integer.parseInt(atremindStr)-Integer.parseInt(shareremindStr)-Integer.parseInt(commentremindStr),Integer.parseInt(atremindStr),Integer.parseInt(shareremindStr),Integer.parseInt(commentremindStr),Integer.parseInt(messageStr));
				} catch (RuntimeException e) {
					e.printStackTrace();
				}
	        }

			// A full load always starts from id "0" with desc "true", whatever the tab already
			// shows.
			if(refreshType==NORMAL){ 
				//重新获取
				desc="true";
				try {
					switch(remindType){
					case COMMENT:
						commentrsyncMessageDTO = getNotificationList.getNotificationList("15", Setting.SKEY, "false", "0", desc, COMMENT);
						break;
					case SHARE:
						sharersyncMessageDTO = getNotificationList.getNotificationList("15", Setting.SKEY, "false", "0", desc, SHARE);
						break;
					case AT:
						atrsyncMessageDTO = getNotificationList.getNotificationList("15", Setting.SKEY, "false", "0", desc, AT);
						break;
					case ANDSO:
						rsyncMessageDTO = getNotificationList.getNotificationList("15", Setting.SKEY, "false", "0", desc,ANDSO);
						break;
					default:
						break;
					}
				} catch (Exception e) {
					e.printStackTrace();
					Log.i("info", "NORMAL");
					remindhandler.sendEmptyMessage(2);
				}
			}
			else if(refreshType==HEADER){
				//刷新
				desc="false";
				try {
					switch(remindType){
					case COMMENT:
						// With rows present, the first row's id is sent with desc "false"; an
						// empty tab falls back to the same request as a full load. An empty ANDSO
						// tab uses "30" and "true" for the first and third arguments instead.
						if(commentdata.size()>0){
							commentrsyncMessageDTO = getNotificationList.getNotificationList("15", Setting.SKEY, "false", (String)commentdata.get(0).get("id"), desc, COMMENT);
						}
						else{
							commentrsyncMessageDTO = getNotificationList.getNotificationList("15", Setting.SKEY, "false", "0", "true", COMMENT);
						}	
						break;
					case SHARE:
						if(sharedata.size()>0){
							sharersyncMessageDTO = getNotificationList.getNotificationList("15", Setting.SKEY, "false", (String)sharedata.get(0).get("id"), desc, SHARE);
						}
						else{
							sharersyncMessageDTO = getNotificationList.getNotificationList("15", Setting.SKEY, "false", "0", "true", SHARE);
						}	
						break;
					case AT:
						if(atdata.size()>0){
							atrsyncMessageDTO = getNotificationList.getNotificationList("15", Setting.SKEY, "false", (String)atdata.get(0).get("id"), desc, AT);
						}
						else{
							atrsyncMessageDTO = getNotificationList.getNotificationList("15", Setting.SKEY, "false", "0", "true", AT);
						}	
						break;
					case ANDSO:
						if(data.size()>0){
							rsyncMessageDTO = getNotificationList.getNotificationList("15", Setting.SKEY, "false", (String)data.get(0).get("id"), desc, ANDSO);
						}
						else{
							rsyncMessageDTO = getNotificationList.getNotificationList("30", Setting.SKEY, "true", "0", "true",ANDSO);
						}	
						break;
					default:
						break;
					}
				} catch (Exception e) {
					e.printStackTrace();
					Log.i("info", "HEADER");
					remindhandler.sendEmptyMessage(2);
				}
			}
			
			else if(refreshType==FOOTER){
				//加载更多
				desc="true";
				// Load-more sends the last row's id with desc "true". On an empty tab,
				// get(size()-1) throws, which the catch turns into code 2. SHARE here has the same
				// form as the other tabs.
				try {
					switch(remindType){
					case COMMENT:
						commentrsyncMessageDTO = getNotificationList.getNotificationList("15", Setting.SKEY, "false", (String)commentdata.get(commentdata.size()-1).get("id"), desc, COMMENT);
						break;
					case SHARE:
						sharersyncMessageDTO = getNotificationList.getNotificationList("15", Setting.SKEY, "false", (String)sharedata.get(sharedata.size()-1).get("id"), desc, SHARE);
						break;
					case AT:
						atrsyncMessageDTO = getNotificationList.getNotificationList("15", Setting.SKEY, "false", (String)atdata.get(atdata.size()-1).get("id"), desc, AT);
						break;
					case ANDSO:
						rsyncMessageDTO = getNotificationList.getNotificationList("15", Setting.SKEY, "false", (String)data.get(data.size()-1).get("id"), desc,ANDSO);
						break;
					default:
						break;
					}
				} catch (Exception e) {
					e.printStackTrace();
					Log.i("info", "FOOTER");
					remindhandler.sendEmptyMessage(2);
				}			
			}		
			// A null reply or a null list gives code 2. A non-null reply with result code 1 gives
			// code 0 after a full load and code 5 after a header or footer refresh, and any other
			// result code gives code 2.
			switch(remindType){
				case COMMENT:
					if(commentrsyncMessageDTO!=null&&commentrsyncMessageDTO.getMessageRemindList()!=null){
						if(commentrsyncMessageDTO.getMessageRemindList().size()>0){
							commentmaxRid=commentrsyncMessageDTO.getMessageRemindList().get(0).getMessageId();
							commentminRid=commentrsyncMessageDTO.getMessageRemindList().get(commentrsyncMessageDTO.getMessageRemindList().size()-1).getMessageId();
						}
					}
					else{
						remindhandler.sendEmptyMessage(2);
						Log.i("info", "rsyncMessageDTO is null!!");
					}
					if(commentrsyncMessageDTO!=null){
						if(commentrsyncMessageDTO.getResult().getCode()==1){
							if(refreshType==NORMAL){
								remindhandler.sendEmptyMessage(0);
							}
							else{
								remindhandler.sendEmptyMessage(5);
							}
						}
						else{
							Log.i("info", "rsyncMessageDTO.getResult().getCode() = 0");
							remindhandler.sendEmptyMessage(2);
						}
					}
					break;
				case SHARE:
					if(sharersyncMessageDTO!=null&&sharersyncMessageDTO.getMessageRemindList()!=null){
						if(sharersyncMessageDTO.getMessageRemindList().size()>0){
							sharemaxRid=sharersyncMessageDTO.getMessageRemindList().get(0).getMessageId();
							shareminRid=sharersyncMessageDTO.getMessageRemindList().get(sharersyncMessageDTO.getMessageRemindList().size()-1).getMessageId();
						}
					}
						else{
							remindhandler.sendEmptyMessage(2);
							Log.i("info", "rsyncMessageDTO is null!!");
					}
					if(sharersyncMessageDTO!=null){
						if(sharersyncMessageDTO.getResult().getCode()==1){
							if(refreshType==NORMAL){
								remindhandler.sendEmptyMessage(0);
							}
							else{
								remindhandler.sendEmptyMessage(5);
							}
						}
						else{
							Log.i("info", "rsyncMessageDTO.getResult().getCode() = 0");
							remindhandler.sendEmptyMessage(2);
						}
					}
					break;
				case AT:
					if(atrsyncMessageDTO!=null&&atrsyncMessageDTO.getMessageRemindList()!=null){
						if(atrsyncMessageDTO.getMessageRemindList().size()>0){
							atmaxRid=atrsyncMessageDTO.getMessageRemindList().get(0).getMessageId();
							atminRid=atrsyncMessageDTO.getMessageRemindList().get(atrsyncMessageDTO.getMessageRemindList().size()-1).getMessageId();
						}
					}
						else{
							remindhandler.sendEmptyMessage(2);
							Log.i("info", "rsyncMessageDTO is null!!");
					}
					if(atrsyncMessageDTO!=null){
						if(atrsyncMessageDTO.getResult().getCode()==1){
							if(refreshType==NORMAL){
								remindhandler.sendEmptyMessage(0);
							}
							else{
								remindhandler.sendEmptyMessage(5);
							}
						}
						else{
							Log.i("info", "rsyncMessageDTO.getResult().getCode() = 0");
							remindhandler.sendEmptyMessage(2);
						}
					}
					break;
				case ANDSO:
					if(rsyncMessageDTO!=null&&rsyncMessageDTO.getMessageRemindList()!=null){
						if(rsyncMessageDTO.getMessageRemindList().size()>0){
							maxRid=rsyncMessageDTO.getMessageRemindList().get(0).getMessageId();
							minRid=rsyncMessageDTO.getMessageRemindList().get(rsyncMessageDTO.getMessageRemindList().size()-1).getMessageId();
						}					
					}
					else{
						remindhandler.sendEmptyMessage(2);
						Log.i("info", "rsyncMessageDTO is null!!");
					}
					if(rsyncMessageDTO!=null){
						if(rsyncMessageDTO.getResult().getCode()==1){
							if(refreshType==NORMAL){
								remindhandler.sendEmptyMessage(0);
							}
							else{
								remindhandler.sendEmptyMessage(5);
							}
						}
						else{
							Log.i("info", "rsyncMessageDTO.getResult().getCode() = 0");
							remindhandler.sendEmptyMessage(2);
						}
					}
					break;
					default:
						break;
			}		
		}
		else{
			remindhandler.sendEmptyMessage(6);
		}
	}
	/**
	 * Turns a server reply into stored and displayed rows; a null reply changes nothing. The tab's
	 * user and row lists are cleared, sender maps are built, each reply message gets its sender's
	 * picture, every message is inserted into "ikremind", and the tab is then re-read from the
	 * database and drawn by setlist. The displayed rows therefore come from the database, not
	 * straight from the reply.
	 */
	private void setListContent(RsyncMessageRemindDTO rsyncMessageDTO) {
		if(rsyncMessageDTO!=null){			
			switch (remindType) {
			case COMMENT:
				commentuserdata.clear();
				commentdata.clear();
				break;
			case SHARE:
				shareuserdata.clear();
				sharedata.clear();
				break;
			case AT:
				atuserdata.clear();
				atdata.clear();
				break;
			case ANDSO:
				userdata.clear();
				data.clear();
				break;
			default:
				break;
		}
			for(int i = 0; i < rsyncMessageDTO.getUserList().size(); i++){
				HashMap<String, Object> map = new HashMap<String, Object>();
				map.put("uid", rsyncMessageDTO.getUserList().get(i).getUserId());
				map.put("name", rsyncMessageDTO.getUserList().get(i).getNickName());
				// A sender without a picture gets the placeholder "default" so that the adapter
				// always finds an "img" value.
				if(rsyncMessageDTO.getUserList().get(i).getPicture() == null){
					map.put("img", "default");
				}else{
					try {
						map.put("img", rsyncMessageDTO.getUserList().get(i).getPicture());
					} catch (Exception e) {
						map.put("img", "default");
					}
				}
				switch (remindType) {
				case COMMENT:
					commentuserdata.add(map);
					break;
				case SHARE:
					shareuserdata.add(map);
					break;
				case AT:
					atuserdata.add(map);
					break;
				case ANDSO:
					userdata.add(map);
					break;
				default:
					break;
				}				
			}			
			// Only messages addressed to Setting.USER_ID get a picture. The freshly built
			// MessageRemind is at once replaced by the reply's own object, so the picture is set
			// on the reply item itself and is then stored by the insert below.
			for(int i = 0; i < rsyncMessageDTO.getMessageRemindList().size(); i++){
				if(rsyncMessageDTO.getMessageRemindList().get(i).getToUserId().equals(Setting.USER_ID)){
					MessageRemind messageRemind=new MessageRemind();
					messageRemind = rsyncMessageDTO.getMessageRemindList().get(i);					
					messageRemind.setPicture(getUserNameOrImg(messageRemind.getFromUserId(), "img"));
				}
				else{
					continue;
				}				
			}		
			// Every message in the reply is inserted, including ones addressed to another user;
			// setlist filters those out when drawing.
			for(int i = 0; i < rsyncMessageDTO.getMessageRemindList().size(); i++){			
				db.insert("ikremind", RemindTable.makeContentValue(rsyncMessageDTO.getMessageRemindList().get(i)));		
			}					
			// Re-reading refreshes the Setting cache and its tab marker, so the next onCreate for
			// the same tab can skip the query.
			remeindArrayList=RemindTable.cursor2Message(db.queryremind(remindType));
			Setting.remeindArrayList=remeindArrayList;
			remeindArrayListType=remindType;
			setlist(remeindArrayList);
		}
	}
	/**
	 * Appends one display map per message addressed to Setting.USER_ID to the current tab's list,
	 * so callers clear the list first. It then shows either the rows or the empty-list notice,
	 * marks messages read from the first row's id, and updates the red dot and counts. Messages
	 * for other users are skipped.
	 */
	private void setlist(ArrayList<MessageRemind> rsyncMessageDTO) {
		for(int i=0;i<rsyncMessageDTO.size();i++){	
			if(rsyncMessageDTO.get(i).getToUserId().equals(Setting.USER_ID)){
				MessageRemind messageRemind = new MessageRemind();
				messageRemind = rsyncMessageDTO.get(i);
				HashMap<String, Object> map = new HashMap<String, Object>();
				map.put("name", messageRemind.getFromNickName());
				map.put("uid", messageRemind.getFromUserId());
				// The remind text is built by setcontent from the parsed message type; for an
				// unlisted type it is null.
				map.put("remind", this.setcontent(
						Integer.valueOf(messageRemind.getMessageType()),
						messageRemind.getFromNickName(), 
						messageRemind.getToNickName(),
						messageRemind.getNoteTitle(),
						messageRemind.getScopeTitle(),
						messageRemind.getCommentContent()));
				map.put("notetitle", messageRemind.getScopeTitle());
				map.put("createTime", Utils.formatter(messageRemind.getCreateTime()));
				map.put("img", messageRemind.getPicture());
				map.put("readed", messageRemind.getReaded());
				map.put("id",messageRemind.getMessageId());
				map.put("nid",messageRemind.getNoteId());
				map.put("message_id",messageRemind.getScopeId());
				map.put("groupname",messageRemind.getScopeTitle());
				map.put("type", messageRemind.getMessageType());
				map.put("content", messageRemind.getCommentContent());
				// Each row records the tab it was built for, next to the keys that the click
				// listener and jump read.
				map.put("remindtype", remindType);
				switch (remindType) {
				case COMMENT:
					commentdata.add(map);
					break;
				case SHARE:
					sharedata.add(map);
					break;
				case AT:
					atdata.add(map);
					break;
				case ANDSO:
					data.add(map);
					// After each add, the ANDSO list is scanned from the end and rows of types
					// "9", "2" and "6" are removed, so mentions, comments and recommendations
					// appear only in their own tabs. Going backwards keeps the indexes of rows not
					// yet visited unchanged. For example, types ["2","3"] become ["3"].
					for(int j=data.size()-1;j>=0;j--){
						if(data.get(j).get("type").equals("9")||data.get(j).get("type").equals("2")||data.get(j).get("type").equals("6")){
							data.remove(j);
						}
					}
					break;
				default:
					break;
				}
			}
		}
		// An empty tab swaps in the adapter with the empty-list notice. Once rows exist
		// remindadapter is put back, and the tab's messages are marked read from the first row's
		// id with the tab's type code ("2", "9" or "100"). Recommendations are never marked this
		// way.
		switch (remindType) {
		case COMMENT:
			if(commentdata.size()==0){
				NoitemAdapter noitemAdapter=new NoitemAdapter(this,"当前无消息提醒");
				myListView.setAdapter(noitemAdapter);
				notiem=true;
			}
			else{
				if(notiem){			
					myListView.setAdapter(remindadapter);
				}	
				try {
					setread((String)commentdata.get(0).get("id"),"2");						
				} catch (Exception e) {
				}
				remindadapter.refresh(commentdata);//显示数据
			}
			remindadapter.refresh(commentdata);
			break;
		case SHARE:
			if(sharedata.size()==0){
				NoitemAdapter noitemAdapter=new NoitemAdapter(this,"当前无消息提醒");
				myListView.setAdapter(noitemAdapter);
				notiem=true;
			}
			else{
				if(notiem){			
					myListView.setAdapter(remindadapter);
				}	
				remindadapter.refresh(sharedata);//显示数据
			}
			remindadapter.refresh(sharedata);
			break;
		case AT:
			if(atdata.size()==0){
				NoitemAdapter noitemAdapter=new NoitemAdapter(this,"当前无消息提醒");
				myListView.setAdapter(noitemAdapter);
				notiem=true;
			}
			else{
				if(notiem){			
					myListView.setAdapter(remindadapter);
				}		
				remindadapter.refresh(atdata);//显示数据	
				try {
					setread((String)atdata.get(0).get("id"),"9");						
				} catch (Exception e) {
				}
			}
			remindadapter.refresh(atdata);
			break;
		case ANDSO:
			if(data.size()==0){
				NoitemAdapter noitemAdapter=new NoitemAdapter(this,"当前无消息提醒");
				myListView.setAdapter(noitemAdapter);
				notiem=true;
			}
			else{
				if(notiem){			
					myListView.setAdapter(remindadapter);
				}	
				try {
					setread((String)data.get(0).get("id"),"100");					
				} catch (Exception e) {
				}
				remindadapter.refresh(data);//显示数据
			}
			remindadapter.refresh(data);
			break;
		}			
		// Like handler code 22, this hides the red dot only when every count is zero; setcount is
		// in a try block because it needs init's views.
		menuListAdapter.notifyDataSetChanged();
		if(SpUtils.getNotifyDataMsg()==0&&SpUtils.getAndsoNotifyDataRemind()+SpUtils.getATNotifyDataRemind()+SpUtils.getCOMMENTNotifyDataRemind()+SpUtils.getSHARENotifyDataRemind()==0){
			redPointImg.setVisibility(View.GONE);
		}
		else{
			redPointImg.setVisibility(View.VISIBLE);
		}
		try {
			setcount();
		} catch (Exception e) {
		}
	}
	/**
	 * Returns the value under key type ("img" or "name") for the first sender in the current tab's
	 * user list whose uid equals userid. It returns null when no sender matches or the tab is
	 * unknown. For example, userid "7" with type "img" returns that sender's picture or "default".
	 */
	private String getUserNameOrImg(String userid,String type) {
		switch (remindType) {
		case COMMENT:
			for(int i = 0; i < commentuserdata.size(); i++){
				if(commentuserdata.get(i).get("uid").equals(userid)){
					return (String) commentuserdata.get(i).get(type);
				}
			}
			break;
		case SHARE:
			for(int i = 0; i < shareuserdata.size(); i++){
				if(shareuserdata.get(i).get("uid").equals(userid)){
					return (String) shareuserdata.get(i).get(type);
				}
			}
			break;
		case AT:
			for(int i = 0; i < atuserdata.size(); i++){
				if(atuserdata.get(i).get("uid").equals(userid)){
					return (String) atuserdata.get(i).get(type);
				}
			}
			break;
		case ANDSO:
			for(int i = 0; i < userdata.size(); i++){
				if(userdata.get(i).get("uid").equals(userid)){
					return (String) userdata.get(i).get(type);
				}
			}
			break;
		default:
			break;
		}
		return null;
	}
	/**
	 * Builds the text shown for one reminder. setlist passes the note title as notetitleundergroup
	 * and the scope title as notetitleORgroupname. Types 2, 9 and 45 show the comment content
	 * unchanged, and types 43 and 44 put content in as a number of to-do items. Any type not
	 * listed returns null.
	 */
	private String setcontent(int type, String fromname, String toname,String notetitleundergroup,String notetitleORgroupname,String content) {
		String contentString = null;
		switch(type){
			case 0:
				contentString = toname+" 你好," + fromname+" 喜欢了你的文章："+notetitleORgroupname;
				break;
			case 1:
				contentString = toname+" 你好," + fromname+" 转存了你的文章："+notetitleORgroupname;
				break;
			case 2:
				contentString = content;
				break;
			case 3:
				contentString = toname+" 你好," + fromname+" 请求加你为好友";
				break;
			case 4:
				contentString = toname+" 你好," + fromname+" 接受了你的好友请求";
				break;		
			case 6:
				contentString = fromname+" 向你推荐了文章";
				break;
			case 9:
				contentString = content;
				break;
			case 10:
				contentString = toname+" 你好," + fromname+" 订阅了你";
				break;
			case 11:
				contentString = fromname+" 邀请你参加活动：" + notetitleORgroupname;
				break;
			case 12:
				contentString = fromname+" 喜欢了你的活动：" + notetitleORgroupname;
				break;
			case 13:
				contentString = fromname+" 评论了你的活动："+notetitleORgroupname+" 评论："+content;
				break;
			case 14:
				contentString = toname+" 你好," + fromname+" 拒绝了你的好友请求";
				break;
			case 19:
				contentString = fromname+" 在小组："+notetitleORgroupname+" 发表文章："+notetitleundergroup;
				break;
			case 21:
				contentString = fromname+" 邀请你加入小组："+notetitleORgroupname;
				break;
			case 22:
				contentString = fromname+" 申请加入小组："+notetitleORgroupname;
				break;
			case 23:
				contentString = fromname+" 在评论活动时提到了你："+notetitleORgroupname+" 评论："+content;
				break;
			case 25:
				contentString = "你已通过社区"+notetitleORgroupname+" 审核，欢迎你。"+content;
				break;
			case 26:
				contentString = toname+" 你好,"+fromname+" 加入小组："+notetitleORgroupname+" 点此去查看";
				break;
			case 27:
				contentString = toname+" 你好,"+fromname+" 加入活动："+notetitleORgroupname+" 点此去查看";
				break;
			case 29:
				contentString = "小组："+notetitleORgroupname+" 的管理员给你发来消息，内容："+content;
				break;
			case 31:
				contentString = "社区："+notetitleORgroupname+" 的管理员给你发来消息，内容："+content;
				break;
			case 33:
				contentString = fromname+" 已经接受邀请："+notetitleORgroupname;
				break;
			case 34:
				contentString = fromname+" 已经将你移出小组："+notetitleORgroupname;
				break;
			case 35:
				contentString = fromname+" 将你任命为公共知识库："+notetitleORgroupname+" 的管理员";
				break;
			case 38:
				contentString = fromname+" 接受了您的邀请,加入了 "+Setting.COMMUNITY_NAME+" 微部落";
				break;
			case 39:
				contentString = "您邀请了"+fromname+",对方还未有回应!";
				break;
			case 40:
				contentString = fromname+" 指派您为微部落管理员";
				break;
			case 41:
				contentString = fromname+" 解除您的微部落管理员权限";
				break;
			case 42:
				contentString = fromname+" 转让微部落超级管理员权限给您";
				break;
			case 43:
				contentString = "您今天有"+content+"条待办事项，花点时间安排吧！";
				break;
			case 44:
				contentString = "您今天有"+content+"条待办事项未完成，今日事今日毕喔！";
				break;
			case 45:
				contentString = content;
				break;
		}
		return contentString;
	}
	/**
	 * Marks reminders read by id and type code on a worker thread, first in the local database and
	 * then on the server. A server failure is only logged, so the local read state can run ahead
	 * of the server's. The type codes "2", "9" and "100" are the COMMENT, AT and ANDSO constants
	 * as strings.
	 */
	private void setread(final String remindId,final String type) {
		new Thread(new Runnable() {
			public void run() {
				db.multiUpdateRemind(remindId, type);
				try {
					IPushAction pushAction = new PushAction();
					pushAction.setMsgMutilReaded(Setting.SKEY, remindId, type);
				} catch (Exception e) {
					Utils.showMsg("skey-------------->"+"失效");
				}				
			}
			}).start();

	}
	/**
	 * Shown when getData finds no connection, through handler code 6.
	 */
	private void setNetworks() {
		CustomDialog.showSetNetWorksDialog(this);	
	}
	/**
	 * Replaces the base class's toast with one built from this activity.
	 */
	@Override
	public void displayToast(String str){
		Toast toast = Toast.makeText(this, str, 1000);
		toast.show();
	}
	/**
	 * Load more also marks every loaded row of the tab read, decrementing the badge once per row
	 * that was unread.
	 * The recommendations tab is not handled here.
	 */
	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		// AsyncGetData only posts the fetch, and this runs on the main thread, so the loop below
		// finishes before the worker starts; the worker then uses the last row's id. For example,
		// with three rows of which two are unread and an AT count of 5, the count ends at 3.
		refreshType=FOOTER;
		AsyncGetData();
		switch (remindType) {
			case COMMENT:
				for(int i=0;i<commentdata.size();i++){
					boolean unread=!"1".equals(commentdata.get(i).get("readed"));
					commentdata.get(i).put("readed", "1");
					db.updateRemind((String)commentdata.get(i).get("id"));
					if(unread)SpUtils.setNotifyData(SpUtils.getAndsoNotifyDataRemind(),SpUtils.getATNotifyDataRemind(), SpUtils.getSHARENotifyDataRemind(), SpUtils.getCOMMENTNotifyDataRemind()-1,SpUtils.getNotifyDataMsg());
					setcount();
				}
				break;
			case AT:
				for(int i=0;i<atdata.size();i++){
					boolean unread=!"1".equals(atdata.get(i).get("readed"));
					atdata.get(i).put("readed", "1");
	    			db.updateRemind((String)atdata.get(i).get("id"));
					if(unread)SpUtils.setNotifyData(SpUtils.getAndsoNotifyDataRemind(),SpUtils.getATNotifyDataRemind()-1, SpUtils.getSHARENotifyDataRemind(), SpUtils.getCOMMENTNotifyDataRemind(),SpUtils.getNotifyDataMsg());
					setcount();
				}
				break;
			case ANDSO:
			// For the ANDSO tab each unread row lowers the "other" count; setcount runs once per
			// row, read or not.
			for(int i=0;i<data.size();i++){
					boolean unread=!"1".equals(data.get(i).get("readed"));
					data.get(i).put("readed", "1");
					db.updateRemind((String)data.get(i).get("id"));
					if(unread)SpUtils.setNotifyData(SpUtils.getAndsoNotifyDataRemind()-1, SpUtils.getATNotifyDataRemind(), SpUtils.getSHARENotifyDataRemind(), SpUtils.getCOMMENTNotifyDataRemind(),SpUtils.getNotifyDataMsg());
					setcount();
				}
					break;
				default:
					break;
		}		
		// The redraw is queued after the fetch's runnable, so it runs once the worker has started,
		// usually before the reply arrives.
		remindhandler.sendEmptyMessage(22);
	}
	/**
	 * Works like onFooterRefresh: it requests rows newer than the first one shown and meanwhile
	 * marks every loaded row of the tab read, lowering the badge once per unread row.
	 * Recommendations are skipped here too.
	 */
	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		refreshType=HEADER;
		AsyncGetData();
		switch (remindType) {
			case COMMENT:
				for(int i=0;i<commentdata.size();i++){
					boolean unread=!"1".equals(commentdata.get(i).get("readed"));
					commentdata.get(i).put("readed", "1");
					db.updateRemind((String)commentdata.get(i).get("id"));
					if(unread)SpUtils.setNotifyData(SpUtils.getAndsoNotifyDataRemind(),SpUtils.getATNotifyDataRemind(), SpUtils.getSHARENotifyDataRemind(), SpUtils.getCOMMENTNotifyDataRemind()-1,SpUtils.getNotifyDataMsg());
					setcount();
				}
				break;
			case AT:
				for(int i=0;i<atdata.size();i++){
					boolean unread=!"1".equals(atdata.get(i).get("readed"));
					atdata.get(i).put("readed", "1");
	    			db.updateRemind((String)atdata.get(i).get("id"));
					if(unread)SpUtils.setNotifyData(SpUtils.getAndsoNotifyDataRemind(),SpUtils.getATNotifyDataRemind()-1, SpUtils.getSHARENotifyDataRemind(), SpUtils.getCOMMENTNotifyDataRemind(),SpUtils.getNotifyDataMsg());
					setcount();
				}
				break;
			case ANDSO:
			for(int i=0;i<data.size();i++){
					boolean unread=!"1".equals(data.get(i).get("readed"));
					data.get(i).put("readed", "1");
					db.updateRemind((String)data.get(i).get("id"));
					if(unread)SpUtils.setNotifyData(SpUtils.getAndsoNotifyDataRemind()-1, SpUtils.getATNotifyDataRemind(), SpUtils.getSHARENotifyDataRemind(), SpUtils.getCOMMENTNotifyDataRemind(),SpUtils.getNotifyDataMsg());
					setcount();
				}
				break;
			default:
				break;
		}
		remindhandler.sendEmptyMessage(22);
	}
	/**
	 * Clears the tab button drawables before the base class tears down the activity.
	 */
	@Override
	protected void onDestroy() {
		atbtn.setImageDrawable(null);
		commentbtn.setImageDrawable(null);
		sharebtn.setImageDrawable(null);
		andsobtn.setImageDrawable(null);
		super.onDestroy();
	}
	
	
}
