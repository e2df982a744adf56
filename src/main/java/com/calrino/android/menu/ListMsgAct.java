/*
 * Shows the user's private-message conversations in a pull-to-refresh list that is backed by a
 * local message table. onCreate shows cached or stored messages at once and then fetches from the
 * server on a worker thread. getData picks the anchor id and sort flag from refreshType, and
 * setListContent stores the reply and reloads the list from the database. Worker code reaches the
 * UI only through integer codes posted to friendhandler, and every code ends the pull gesture that
 * matches refreshType and re-enables clicks. refreshType must be set before AsyncGetData, because
 * both the worker and the handler read it.
 */
package com.calrino.android.menu;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.calrino.android.FriendCenterAct;
import com.calrino.android.chat.ChatAct;
import com.calrino.android.iKnowingApplication;
import com.calrino.data.RsyncMessageDTO;
import com.calrino.database.DBHelper;
import com.calrino.database.table.MessageTable;
import com.calrino.model.Message;
import com.calrino.model.User;
import com.calrino.network.CheckSkey;
import com.calrino.network.HttpException;
import com.calrino.network.api.IGetMessage;
import com.calrino.network.api.IPushAction;
import com.calrino.network.api.impl.GetMessage;
import com.calrino.network.api.impl.PushAction;
import com.calrino.ui.IProgressDialog;
import com.calrino.ui.PullToRefreshView;
import com.calrino.ui.adpter.MsgListAdapter;
import com.calrino.ui.adpter.NoitemAdapter;
import com.calrino.ui.main.adapter.MenuListAdapter;
import com.calrino.utils.CheckNetwork;
import com.calrino.utils.CustomDialog;
import com.calrino.utils.Setting;
import com.calrino.utils.SpUtils;
import com.calrino.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;

public class ListMsgAct extends ListBaseAct {
	/**
	 * Last server reply; handler code 4 rebuilds the list from it again.
	 */
	private RsyncMessageDTO rsyncMessageDTO=null;
	public DBHelper db=null;
	/**
	 * Rows the adapter draws, one map per conversation, rebuilt in full by setcontent.
	 */
	private ArrayList<HashMap<String, Object>> data=new ArrayList<HashMap<String,Object>>();
	/**
	 * Once setcontent has produced rows, this points to the same list as data, so item clicks read
	 * the rows on screen.
	 */
	private ArrayList<HashMap<String, Object>> tempdata=new ArrayList<HashMap<String,Object>>();
	/**
	 * Users from every reply, appended on each call and never cleared, so a user can appear more
	 * than once; lookups take the first match.
	 */
	private ArrayList<HashMap<String, Object>> userdata=new ArrayList<HashMap<String,Object>>();
	private ArrayList<Message> messagesdata=new ArrayList<Message>();
	/**
	 * Newest message id seen, sent as the anchor for header refreshes; "0" until a reply or stored
	 * message sets it.
	 */
	private String maxMid="0";
	/**
	 * Oldest message id seen, sent as the anchor when paging from the footer.
	 */
	private String minMid="0";
	private int pagesize=10;
	
	private IProgressDialog progressDialog=null;
	private CheckNetwork online=null;
	private MsgListAdapter msgadapter=null;
	
	/**
	 * Sort flag sent to the server as a string; getData sets it for each mode before the request.
	 */
	private String desc="true";
	
	private final int NORMAL =0;
	private final int HEADER=1;
	private final int FOOTER=2;
	/**
	 * Which fetch is running: NORMAL shows the progress dialog and HEADER or FOOTER end the
	 * matching pull gesture.
	 */
	private int refreshType=NORMAL;
	
	/**
	 * True while the placeholder adapter is installed; codes 0 and 5 put msgadapter back before
	 * refreshing.
	 */
	private boolean noitem=false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		iKnowingApplication.getInstance().addActivity(this);
		menuListAdapter = new MenuListAdapter(this, MenuListAdapter.MSG, handler);
		menuList.setAdapter(menuListAdapter);
		titleTv.setText("私信");
		createBtn.setVisibility(View.GONE);
		createimg.setVisibility(View.GONE);
		db=DBHelper.getInstance(this.getApplicationContext());
		groupRelativeLayout.setBackgroundDrawable(null);
		joinedGroupBtn.setBackgroundDrawable(null);
		allGroupBtn.setBackgroundDrawable(null);
		online=new CheckNetwork(this);
		progressDialog=new IProgressDialog(this);
		progressDialog.setMessage("努力加载中…");
		msgadapter=new MsgListAdapter(this, data, friendhandler);
		myListView.setAdapter(msgadapter);
		myListView.setHeaderDividersEnabled(true);
		refreshType=NORMAL;
		// The list cached in Setting is reused when it has messages; otherwise it is read from the
		// database and cached for later instances.
		if(Setting.messagesdata!=null&&Setting.messagesdata.size()!=0)
		{
			messagesdata=Setting.messagesdata;
		}
		else 
		{
			messagesdata=MessageTable.cursor2Message(db.querymessage("999"));
			Setting.messagesdata=messagesdata;
		}
		if(messagesdata==null)
		{
			AsyncGetData();
		}else
		if(messagesdata!=null)
		{
			// Stored messages are drawn first, then a HEADER fetch anchored at the first stored id
			// asks only for newer ones.
			setcontent();
			refreshType=HEADER;
			refershImg.setVisibility(View.VISIBLE);
			maxMid=messagesdata.get(0).getMessageId();
			AsyncGetData();
		}
		registerOnClickListener();
		setFootView();
		
		
	}

	@Override
	protected void onDestroy(){
		super.onDestroy();
	}
	/**
	 * Runs on the UI thread. Codes 1 to 3 share one error toast, 8 installs the "no messages"
	 * placeholder, 6 opens the network settings dialog, and 9 opens a user's page with the uid
	 * from the message data.
	 */
	Handler friendhandler = new Handler() {
	public void handleMessage(android.os.Message msg) {
	    super.handleMessage(msg);
	    switch (msg.what) {
	    	case 0:
	    		if(noitem)
	    		{
	    			myListView.setAdapter(msgadapter);
	    			noitem=false;
	    		}
	    		msgadapter.refresh();
	    		progressDialog.dismiss();
	    		break;
	    	case 8:
	    		progressDialog.dismiss();
	    		NoitemAdapter adapter=new NoitemAdapter(ListMsgAct.this, "当前无私信提醒");
	    		myListView.setAdapter(adapter);
	    		noitem=true;
	    		break;
	    	case 1:
	    		progressDialog.dismiss();
	    		displayToast("暂时连不上服务器，请稍后再试！");
	    		refershImg.setVisibility(View.GONE);
	    		break;
	    	case 2:
	    		progressDialog.dismiss();
	    		displayToast("暂时连不上服务器，请稍后再试！");
	    		refershImg.setVisibility(View.GONE);
	    		break;
	    	case 3:
	    		progressDialog.dismiss();
	    		displayToast("暂时连不上服务器，请稍后再试！");
	    		refershImg.setVisibility(View.GONE);
	    		break;
	    	// Code 4 widens pagesize by 10 and re-runs setListContent on the last stored reply.
	    	case 4:
	    		progressDialog.dismiss();
	    		pagesize+=10;
	    		setListContent(rsyncMessageDTO);
	    		break;
	    	case 5:
	    		if(noitem)
	    		{
	    			myListView.setAdapter(msgadapter);
	    			noitem=false;
	    		}
	    		refershImg.setVisibility(View.GONE);
	    		msgadapter.refresh();
	    		break;
	    	case 6:
				progressDialog.dismiss();
				setNetworks();
				break;
	    	case 7:
	    		progressDialog.dismiss();
	    		ListActivitiesAct.displayLongToast(ListMsgAct.this,
						"当前无私信提醒");
	    		refershImg.setVisibility(View.GONE);
	    		break;
			// Code 22 redraws the menu counts and shows the red dot if any of the five stored
			// unread counters is non-zero. For example, message count 0 and remind counts 0, 2, 0,
			// 0 sum to 2, so the dot stays visible.
			case 22:
				ListBaseAct.menuListAdapter.notifyDataSetChanged();
				if(SpUtils.getNotifyDataMsg()==0&&(SpUtils.getAndsoNotifyDataRemind()+SpUtils.getATNotifyDataRemind()+SpUtils.getCOMMENTNotifyDataRemind()+ SpUtils.getSHARENotifyDataRemind() 
				==0))
				{
					redPointImg.setVisibility(View.GONE);
				}else
				{
					redPointImg.setVisibility(View.VISIBLE);
				}
				try {
					ListCommunityAct.setheader();					
				} catch (Exception e) {
				}
				break;
			case 9:
				startActivity(new Intent(context,
						FriendCenterAct.class).putExtra("uid", msg.getData().getString("uid")));
				break;
	    	default:
	    		break;
	    	}
		    // The pull gesture is ended on every code, errors included, so the refresh header or
		    // footer never stays open.
		    if(refreshType==HEADER)mPullToRefreshView.onHeaderRefreshComplete();
		    else if(refreshType==FOOTER)mPullToRefreshView.onFooterRefreshComplete();
			myListView.setClickable(true);
		    }
};
	/**
	 * 列表点击事件
	 */
	public void registerOnClickListener() {
		myListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> arg0, View contentView,
					int position, long arg3) {
				
				// The row id, not the position, indexes tempdata.
				final int	position2 = (int) arg3;
				if (data.size() > 0) {
					String msgIdString =(String)tempdata.get(position2).get("msgId");
					String nameString=(String) tempdata.get(position2).get("name");
					//点私信释放红点
					String pid=(String) tempdata.get(position2).get("pid");
					
					// tempdata and data hold the same maps after setcontent, so both puts mark one
					// row read; the row, the database and the list change before the chat opens.
					if(tempdata.get(position2).get("readed").equals("0"))
					{
						tempdata.get(position2).put("readed", "1");
						data.get(position2).put("readed", "1");
						db.updateMessage(pid);
						friendhandler.sendEmptyMessage(5);
					}
					// The server is told the conversation is read off the UI thread; the new
					// unread count then updates the stored counters, and code 22 redraws the
					// badges.
					new Thread(new Runnable(){

						@Override
						public void run() {
							IPushAction pushAction=new PushAction();
							pushAction.setPerMsgReaded(Setting.SKEY ,(String) tempdata.get(position2).get("otheruid"));
				    		String messageStr=pushAction.getUnreadMessage(Setting.SKEY);
				    		// An unread count that is null or not a number leaves the badges as
				    		// they are.
				    		try {
				    			SpUtils.setNotifyData(-1, -1, -1, -1, Integer.parseInt(messageStr));
				    			friendhandler.sendEmptyMessage(22);
				    		} catch (NumberFormatException e) {
				    			e.printStackTrace();
				    		}
							
						}
						
					}).start();
				
					// The chat opens at once and does not wait for the read call on the worker
					// thread.
					startActivity(new Intent(context, ChatAct.class)
					.putExtra("msgId", msgIdString).putExtra("name", nameString));
				}
			}
		});
		myListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				
				// Returning false leaves a long press unconsumed.
				return false;
			}
		});
	}

	/**
	 * Starts a worker thread for getData; any exception it throws, network or not, ends as code 3.
	 */
	private void AsyncGetData() {
		if(refreshType==NORMAL)progressDialog.show();
		Thread thread = new Thread(new Runnable() {
			
			public void run() {
				try {
					getData();
				} catch (HttpException e) {
					e.printStackTrace();
					friendhandler.sendEmptyMessage(3);
				} catch (Exception ex) {
					ex.printStackTrace();
					friendhandler.sendEmptyMessage(3);
				}

			}
		});
		thread.start();

	}

	/**
	 * Needs the network: offline, it posts only code 6. The request always asks for 20 messages;
	 * only the anchor id and sort flag change by mode.
	 */
	private void getData() throws HttpException {
		if (online.online()) {
			CheckSkey.checkSkey();
			IGetMessage getMessage=new GetMessage();
			if(refreshType==NORMAL)
			{
				desc="true";  
				try {
					// First load, sorted descending from maxMid, which is "0" when nothing was
					// stored.
					rsyncMessageDTO = getMessage.getMessage("20", Setting.SKEY, "false", maxMid, desc, "false");
				} catch (Exception e) {
					friendhandler.sendEmptyMessage(2);
					return;
				}
				// A null reply posts error 2 here, and the shared check after the if-chain can
				// report it again.
				if(rsyncMessageDTO==null)friendhandler.sendEmptyMessage(2);
				else if(rsyncMessageDTO.getResult().getCode()==1&&rsyncMessageDTO.getMsgList()!=null)
				{
					setListContent(rsyncMessageDTO);
				}else
				{
					friendhandler.sendEmptyMessage(2);
				}
			}else if(refreshType==HEADER)
			{
				desc="false";
				try {
					rsyncMessageDTO = getMessage.getMessage("20", Setting.SKEY, "false", maxMid, desc, "false");
				} catch (Exception e) {
					friendhandler.sendEmptyMessage(2);
					return;
				}
				if(rsyncMessageDTO==null)friendhandler.sendEmptyMessage(2);
				else if(rsyncMessageDTO.getResult().getCode()==1)
				{
					if(rsyncMessageDTO.getMsgList()!=null)
					{
						setListContent(rsyncMessageDTO);
					}
				}else
				{
					friendhandler.sendEmptyMessage(2);
				}
			}else if(refreshType==FOOTER)
			{
				desc="true";
				try {
					rsyncMessageDTO = getMessage.getMessage("20", Setting.SKEY, "false", minMid, desc, "false");
				} catch (Exception e) {
					friendhandler.sendEmptyMessage(2);
					return;
				}			
			}
			// The shared check moves the anchors only when the reply has messages. For example, a
			// newest-first page 105…86 on the first load sets maxMid to 105 and minMid to 86. A
			// later footer page 85…66 moves only minMid to 66.
			if(rsyncMessageDTO==null)friendhandler.sendEmptyMessage(2);
			else if(rsyncMessageDTO.getResult().getCode()==1)
			{
				if(rsyncMessageDTO.getMsgList()!=null)
				{
					if(rsyncMessageDTO.getMsgList().size()>0)
					{
					// The server list is taken as newest first: a page of newer messages moves
					// only maxMid on, a page of older ones only minMid.
					if(refreshType!=FOOTER)maxMid=rsyncMessageDTO.getMsgList().get(0).getMessageId();
					// A header refresh sets minMid only when it is still "0", so the first refresh
					// after stored messages also fixes the oldest end.
					if(refreshType!=HEADER||minMid.equals("0"))minMid=rsyncMessageDTO.getMsgList().get(rsyncMessageDTO.getMsgList().size()-1).getMessageId();
					}
					if(refreshType==NORMAL)
					{
						setListContent(rsyncMessageDTO);
					}else
					{
						setListContent(rsyncMessageDTO);
					}
				}
					
			}else
			{
				friendhandler.sendEmptyMessage(2);
			}
		}else
		{
			friendhandler.sendEmptyMessage(6);
		}
	
	}
	/**
	 * Merges the users into userdata, fills each message's name and picture from the other party,
	 * stores the messages, then reloads the whole list from the database. It runs on the worker
	 * thread; the rows are built on the UI thread.
	 */
	private void setListContent(RsyncMessageDTO rsyncMessageDTO)
	{
		if(rsyncMessageDTO!=null)
		{
			// Each user is stored as id, nickname and picture, with "default" when the reply has
			// no picture.
			for(int i=0;i<rsyncMessageDTO.getUserList().size();i++)
			{
				HashMap<String, Object> map=new HashMap<String,Object>();
				map.put("userid",rsyncMessageDTO.getUserList().get(i).getUserId());
				map.put("name",rsyncMessageDTO.getUserList().get(i).getNickName());
				map.put("img",rsyncMessageDTO.getUserList().get(i).getPicture()==null?"default":rsyncMessageDTO.getUserList().get(i).getPicture());
				userdata.add(map);
			}
			if(rsyncMessageDTO.getMsgList()!=null)
			{
				for(int i=0;i<rsyncMessageDTO.getMsgList().size();i++)
				{
					// The other party is user1 unless user1 is the current user, in which case it
					// is user2. If that user is not in userdata, name and picture are null.
					if(!rsyncMessageDTO.getMsgList().get(i).getUser1Id().equals(Setting.USER_ID))
					{	
						rsyncMessageDTO.getMsgList().get(i).setPicture(getUserNameOrImg(rsyncMessageDTO.getMsgList().get(i).getUser1Id(), "img"));
						rsyncMessageDTO.getMsgList().get(i).setName(getUserNameOrImg(rsyncMessageDTO.getMsgList().get(i).getUser1Id(), "name"));	
					}else
					{
						rsyncMessageDTO.getMsgList().get(i).setPicture(getUserNameOrImg(rsyncMessageDTO.getMsgList().get(i).getUser2Id(), "img"));
						rsyncMessageDTO.getMsgList().get(i).setName(getUserNameOrImg(rsyncMessageDTO.getMsgList().get(i).getUser2Id(), "name"));	
					}
				}
			}
			//入库
			for(int i=0;i<rsyncMessageDTO.getMsgList().size();i++)
			{
				// Failures are caught per message, so one failed insert does not stop the rest of
				// the page from being stored.
				try {
					db.insert("ikmessage", MessageTable.makeContentValue(rsyncMessageDTO.getMsgList().get(i)));

				} catch (Exception e) {
				}
			} 
			//查询
			messagesdata=MessageTable.cursor2Message(db.querymessage("999"));
			Setting.messagesdata=messagesdata;
			// The rows are the adapter's own list: they change on the UI thread, and the list is
			// told at once, so no layout pass sees them half built.
			friendhandler.post(new Runnable() {
				public void run() {
					setcontent();
					msgadapter.refresh();
				}
			});
		}
	}
	

	/**
	 * Turns messagesdata into adapter rows keyed by the other party, then posts 8 for an empty
	 * list, 0 after a NORMAL load, or 5 after a refresh.
	 */
	private void setcontent()
	{
	
			if (messagesdata != null) {
	    		data.clear();
				for (int i =0; i<messagesdata.size(); i++) {
	    			HashMap<String, Object> map=new HashMap<String,Object>();
					if(!messagesdata.get(i).getUser1Id().equals(Setting.USER_ID))
					{
						map.put("name", messagesdata.get(i).getName());
						map.put("msg",messagesdata.get(i).getContent());
						map.put("uid", messagesdata.get(i).getUser1Id());
						map.put("otheruid", messagesdata.get(i).getUser1Id());
						map.put("mid", messagesdata.get(i).getMessageId());
						// A reply carries its parent id, so msgId and pid name the whole
						// conversation; a message without a parent uses its own id.
						if(messagesdata.get(i).getParentId()!=null)
						{
							map.put("msgId", messagesdata.get(i).getParentId());
							map.put("pid", messagesdata.get(i).getParentId());
						}
						else 
						{
							map.put("msgId", messagesdata.get(i).getMessageId());
							map.put("pid", messagesdata.get(i).getMessageId());
						}
						map.put("createTime", Utils.formatter(messagesdata.get(i).getCreateTime()));
						map.put("img", messagesdata.get(i).getPicture());
						map.put("readed", messagesdata.get(i).getReaded());
						data.add(map);

					}else
					{
						map.put("name", messagesdata.get(i).getName());
						map.put("msg",messagesdata.get(i).getContent());
						map.put("uid", messagesdata.get(i).getUser2Id());
						map.put("otheruid", messagesdata.get(i).getUser2Id());
						map.put("mid", messagesdata.get(i).getMessageId());
						if(messagesdata.get(i).getParentId()!=null)
						{
							map.put("msgId", messagesdata.get(i).getParentId());
							map.put("pid", messagesdata.get(i).getParentId());
						}
						else 
						{
							map.put("msgId", messagesdata.get(i).getMessageId());
							map.put("pid", messagesdata.get(i).getMessageId());
						}
						map.put("createTime", Utils.formatter(messagesdata.get(i).getCreateTime()));
						map.put("img", messagesdata.get(i).getPicture());
						// A row whose last message the current user sent is always shown as read,
						// whatever the stored flag says.
						map.put("readed", "1");
						data.add(map);
					}
				}
				
			}
			if(data.size()==0)
			{
				friendhandler.sendEmptyMessage(8);
			}else
			{
				// tempdata takes the same list, not a copy, so clicks and the adapter see the same
				// rows.
				tempdata=data;
				if(refreshType==NORMAL)
				{
					friendhandler.sendEmptyMessage(0);
				}else
				{
					friendhandler.sendEmptyMessage(5);
				}
			}
	}
	/**
	 * Linear scan of userdata by id; type is the map key "name" or "img". Returns the first match,
	 * or null when the id is absent.
	 */
	private String getUserNameOrImg(String userid,String type)
	{
		for(int i=0;i<userdata.size();i++)
		{
			if(userdata.get(i).get("userid").equals(userid))
			{
				return (String)userdata.get(i).get(type);
			}
		}
		return null;
	}
	
	
	private void setNetworks() {
		CustomDialog.showSetNetWorksDialog(this);
	}
	
	@Override
	public void displayToast(String str) {
		Toast reminderToast = Toast.makeText(this, str, 1000);
		reminderToast.show();
	}
	
	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		
		// Clicks are off during the fetch; the handler turns them back on when any code arrives.
		refreshType=FOOTER;
		myListView.setClickable(false);
		AsyncGetData();
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		// 刷新重新加载，有新数据就刷新，没有不刷新
		refreshType=HEADER;
		myListView.setClickable(false);
		AsyncGetData();
	}
}
