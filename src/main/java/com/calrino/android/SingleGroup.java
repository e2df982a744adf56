package com.calrino.android;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.calrino.android.menu.ListBaseAct;
import com.calrino.data.ApiResult;
import com.calrino.data.SimpleNoteDTO;
import com.calrino.model.Group;
import com.calrino.model.Note;
import com.calrino.model.User;
import com.calrino.network.CheckSkey;
import com.calrino.network.api.IAddGroup;
import com.calrino.network.api.IGetGroup;
import com.calrino.network.api.IGetNoteListUnderGroup;
import com.calrino.network.api.IQueryGroupMember;
import com.calrino.network.api.IRefreshAccessTime;
import com.calrino.network.api.impl.AddGroup;
import com.calrino.network.api.impl.GetGroup;
import com.calrino.network.api.impl.GetNoteListUderGroup;
import com.calrino.network.api.impl.QueryGroupMember;
import com.calrino.network.api.impl.RefreshAccessTime;
import com.calrino.ui.FriendListView;
import com.calrino.ui.IProgressDialog;
import com.calrino.ui.PullToRefreshView;
import com.calrino.ui.adpter.GroupMemberListAdapter;
import com.calrino.ui.adpter.NoitemAdapter;
import com.calrino.ui.adpter.NoteListAdapter;
import com.calrino.utils.CheckNetwork;
import com.calrino.utils.CustomDialog;
import com.calrino.utils.Setting;
import com.calrino.utils.Utils;
import com.calrino.utils.asyncing.ImageDownloader;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

public class SingleGroup extends Activity implements
		PullToRefreshView.OnHeaderRefreshListener,
		PullToRefreshView.OnFooterRefreshListener {
	PullToRefreshView mPullToRefreshView;
	private boolean noitem = false;
	private NoteListAdapter noteListAdapter = null;
	private NoitemAdapter noitemAdapter = null;
	private CheckNetwork online = null;
	private IProgressDialog progressDialog = null;
	private ArrayList<HashMap<String, Object>> data = new ArrayList<HashMap<String, Object>>();
	private ArrayList<String> read = new ArrayList<String>();
	private FriendListView noteListView = null;
	private SimpleNoteDTO simpleNoteDTO = null;
	private Group group = null;
	private String gidString = null;
	private String name = null;
	private int unreadcount = 0;
	private boolean refreshstate = false;
	

	private int pidString = 2;  // 分页的页码
	private int ps = 20;        //分页的每页大小

	private String maxNid = "0";           //文章列表的最大id
	private String minNid = "0";           //文章列表的最小id

	private final int NORMAL=0;         //正常状态
	private final int HEADER=1;         //下拉刷新状态
	private final int FOOTER=2;         //上拉刷新状态
	
	private int refreshType=NORMAL;           //刷新类型

	private Date updateTimeDate = null;         //更新时间
	public RelativeLayout groupheadView = null;
	private ImageView groupimg = null;
	private ImageView noteimg = null;
	private ImageView memberimg = null;
	private TextView note = null;
	private TextView member = null;
	private TextView groupnameTextView = null;
	private TextView groupintroTextView = null;
	private TextView approveCount = null;

	private RelativeLayout groupdetile = null;
	private RelativeLayout attendgroup = null;
	private TextView membercout = null;
	private TextView likecount = null;
	private Button attendgroupButton = null;
	private ImageDownloader imageDownloader = null;
	private TextView textView = null;
	private LayoutInflater inflater;
	private ArrayList<User> users = new ArrayList<User>();
	private ArrayList<User> apiusers=new ArrayList<User>();
	private GroupMemberListAdapter friendadapter = null;
	private boolean ismember = false;
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		
	}
	
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		iKnowingApplication.getInstance().addActivity(this);
		MobclickAgent.onError(this);
		setContentView(R.layout.notelist);
		gidString = getIntent().getStringExtra("gid");  
		name=getIntent().getStringExtra("name");
		friendadapter=new GroupMemberListAdapter(this, users);
		unreadcount = getIntent().getIntExtra("unread", 0);
		textView = (TextView) findViewById(R.id.topbar_title);
		textView.setText(name);
		init();
		mPullToRefreshView.setVisibility(View.GONE);
		progressDialog.show();
		refreshType = NORMAL;
		initdata();
		registerOnClickListener();
		mPullToRefreshView.addBottomWidget();
	}

	/**
	 * Builds the group header and wires its tabs before the list exists. progressDialog and
	 * mPullToRefreshView are created here, so onCreate must call init() before it calls show() or
	 * setVisibility on them.
	 */
	private void init() {
		imageDownloader = new ImageDownloader(this);
		inflater=LayoutInflater.from(this);
		groupheadView = (RelativeLayout) inflater.inflate(R.layout.group_header,
				null);
		groupimg = (ImageView) groupheadView.findViewById(R.id.picture);
		groupnameTextView=(TextView)groupheadView.findViewById(R.id.name);
		groupintroTextView=(TextView)groupheadView.findViewById(R.id.content);
		membercout = (TextView) groupheadView.findViewById(R.id.membercount);
		likecount = (TextView) groupheadView.findViewById(R.id.likecount);
		approveCount=(TextView)groupheadView.findViewById(R.id.approveCount);
		groupdetile = (RelativeLayout) groupheadView.findViewById(R.id.persion);
		attendgroup = (RelativeLayout) groupheadView
				.findViewById(R.id.attendgrouprl);
		attendgroupButton = (Button) groupheadView.findViewById(R.id.addgroup);
		note=(TextView)groupheadView.findViewById(R.id.likecount);
		member=(TextView)groupheadView.findViewById(R.id.membercount);
		// The notes tab. Notes are shown only when the group is public (privacy "1") or the user
		// is a member (userStatus "2"). Otherwise a fixed private-group placeholder is shown.
		note.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ismember=false;
				if (noteListView.getHeaderViewsCount()>1) {
				}
				attendgroup.setBackgroundResource(R.drawable.group_bg_note);
				// group is filled by the worker thread in getdataway, so this tab expects the
				// first load to have finished.
				if (group.getPrivacy().equals("1")||group.getUserStatus().equals("2")) {
					if (data.size() == 0) {
						noitemAdapter = new NoitemAdapter(SingleGroup.this, "当前无文章");
						noteListView.setAdapter(noitemAdapter);
						noitem = true;
					} else {
						noteListView.setAdapter(noteListAdapter);
						noitem = false;
						noteListAdapter.refresh(data);
					}
				}else {
					noitemAdapter=new NoitemAdapter(SingleGroup.this, "此为私密小组\n 所有内容需要申请加入后获得组长批准才能查看");
					noteListView.setAdapter(noitemAdapter);
					noitem=true;
				}			
			}
		});
		// The members tab. It uses the same privacy and membership rule as the notes tab, but
		// shows users through friendadapter.
		member.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ismember=true;
				attendgroup.setBackgroundResource(R.drawable.group_bg_member);
				if (group.getPrivacy().equals("1")||group.getUserStatus().equals("2")) {
					// When approveCount is above 0, a placeholder User flagged as an approval
					// entry is put at index 0. onItemClick reads users.get(0).isIsapprove() to
					// open the approval list instead of a profile.
					if (users.isEmpty()||!users.get(0).isIsapprove()) {
						// approveCount is parsed with Integer.parseInt, so it must be a numeric
						// string.
						if (Integer.parseInt(group.getApproveCount())>0) {
							approveCount.setVisibility(View.VISIBLE);
							User user=new User();
							user.setIsapprove(true);
							user.setIsapprovecoutnString(group.getApproveCount());
							users.add(0, user);
						}else {
							approveCount.setVisibility(View.GONE);
						}
					}
					if (users!=null&&users.size()!=0) {
						noteListView.setAdapter(friendadapter);
						friendadapter.refresh(users);
					}else {
						noitemAdapter = new NoitemAdapter(SingleGroup.this, "当前无成员");
						noteListView.setAdapter(noitemAdapter);
						noitem = true;
				}
					
				}else {
					noitemAdapter=new NoitemAdapter(SingleGroup.this, "此为私密小组\n 所有内容需要申请加入后获得组长批准才能查看");
					noteListView.setAdapter(noitemAdapter);
					noitem=true;
				}
			}
		});
		// Joining runs adding() on a background thread. The result comes back to the UI as a
		// friendhandler message.
		attendgroupButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				progressDialog.setMessage("添加小组...");
				progressDialog.show();
				new Thread(new Runnable() {
					@Override
					public void run() {
						adding(group.getGroupId());
					}
				}).start();
			}
		});
		mPullToRefreshView = (PullToRefreshView) findViewById(R.id.main_pull_refresh_view);
		mPullToRefreshView.setOnHeaderRefreshListener(SingleGroup.this);
		mPullToRefreshView.setOnFooterRefreshListener(SingleGroup.this);
		online = (CheckNetwork) new CheckNetwork(SingleGroup.this);
		progressDialog = (IProgressDialog) new IProgressDialog(
				SingleGroup.this);
		progressDialog.setMessage("努力加载中…");
		noteListAdapter = new NoteListAdapter(SingleGroup.this, data,unreadcount);
		findViewById(R.id.backButton)
				.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {	
						// Removes this group's unread count from the global total. When the total
						// reaches 0 or below, the menu list is refreshed. Any failure of that
						// refresh is ignored.
						Setting.GROUPUNREAD-=unreadcount;
						if (Setting.GROUPUNREAD<=0) {
							try {
								ListBaseAct.menuListAdapter.notifyDataSetChanged();
							} catch (Exception e) {
							}
						}
						Intent intent = new Intent();
						intent.putExtra("state", refreshstate);
						// Result code 1 carries "state", which is true once refreshAccessTime has
						// succeeded for this group.
						SingleGroup.this.setResult(1, intent);
						SingleGroup.this.finish();
					}
				});
		noteListView = (FriendListView) findViewById(R.id.notelistview);
		noteListView.addHeaderView(groupheadView);
		noteListView.setAdapter(noteListAdapter);
		noteListView.setHeaderDividersEnabled(false);
		noteListView.setDivider(null);
		// Only groupheadView stays as a header. The list's own friendheadView is removed.
		noteListView.removeHeaderView(noteListView.friendheadView);

	}

	/**
	 * Runs off the UI thread and reports only through friendhandler. Code 0 with "已经是小组成员" goes to
	 * 8, 0 with "审核" to 11, and any other 0 to 9. Code 1 with "等待管理员确认" goes to 11 and any other 1
	 * to 13. Code 2 goes to 11. Other codes send nothing. An exception or a null result sends 9,
	 * and being offline sends 0.
	 */
	private void adding(String gid) {
		if (online.online()) {
			IAddGroup addGroup = null;
			ApiResult apiResult=null;
			try {
				CheckSkey.checkSkey();
				addGroup = new AddGroup();
			 apiResult = addGroup.addGroup(Setting.SKEY, gid);
			} catch (Exception e) {
				friendhandler.sendEmptyMessage(9);
				return;
			}
			if (apiResult!=null) {
				switch (apiResult.getCode()) {
				case 0:
					// The outcome is told apart by matching text in the server message, so the
					// wording of that message decides which toast appears.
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
					} else {//申请成功
						friendhandler.sendEmptyMessage(13);
					}
					break;
				case 2:
					friendhandler.sendEmptyMessage(11);//申请成功，待审核
					break;
				default:
					break;
				}
			}else {
				friendhandler.sendEmptyMessage(9);

			}
		} else {
			friendhandler.sendEmptyMessage(0);
		}
	}
/**
 * Receives every message from the worker threads on the UI thread. Almost every case dismisses the
 * progress dialog.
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
			case 3:
				progressDialog.dismiss();
				setdata();
				break;
			case 8:
				progressDialog.dismiss();
				displayToast("已经是小组成员不能重复加入");
				break;
			case 9:
				progressDialog.dismiss();
				displayToast("申请加入小组失败");
				break;
			case 10:
				progressDialog.dismiss();
				displayToast("暂时连不上服务器，请稍后再试！");
				break;

			case 11:
				progressDialog.dismiss();
				displayToast("申请发送成功，待审核");
				attendgroupButton.setTextColor(Color.BLACK);
				attendgroupButton.setText("待审核");
				attendgroupButton.setClickable(false);
				attendgroupButton.setBackgroundDrawable(null);
				// Setting.ADDGROUP and Setting.GROUP_ID record the pending join so that other
				// screens can read the new status for this gid.
				Setting.ADDGROUP = "待审核";
				Setting.GROUP_ID = gidString;
				break;
			case 12:
				progressDialog.dismiss();
				break;
			case 13://申请加入成功
				progressDialog.dismiss();
				displayToast("申请加入小组成功");
				attendgroupButton.setText("已加入");
				attendgroupButton.setTextColor(Color.BLACK);
				attendgroupButton.setClickable(false);
				attendgroupButton.setBackgroundDrawable(null);
				Setting.ADDGROUP="已加入";
				Setting.GROUP_ID=gidString;
				break;
			case 102:
				progressDialog.dismiss();
				displayToast("目前暂不支持邀请加入私密小组");
				SingleGroup.this.finish();
			default:
			}
			// Runs after every message, so a header or footer refresh spinner is closed whatever
			// the outcome.
			if (refreshType == HEADER) {
				mPullToRefreshView.onHeaderRefreshComplete();
			} else if (refreshType == FOOTER) {
				mPullToRefreshView.onFooterRefreshComplete();
			}
		}
	};

	/**
	 * Copies the fetched group and notes into the views. It must run on the UI thread, after
	 * getdataway has set group and, for visible groups, simpleNoteDTO.
	 */
	private void setdata() {
		if (group.getLogo()!=null&&(!group.getLogo().equals("default"))) {
			
				imageDownloader.download("https://images.groupnotes.example/static/logo/group/"+group.getLogo(),
						groupimg);	
		}else {
			groupimg.setImageResource(R.drawable.default_group);
		}
		if (Integer.parseInt(group.getApproveCount())>0) {
			approveCount.setVisibility(View.VISIBLE);

		}else {
			approveCount.setVisibility(View.GONE);

		}
		textView.setText(group.getName());
		groupnameTextView.setText(group.getName());
		groupintroTextView.setText(group.getIntroduction());
		likecount.setText(group.getNoteCount());
		membercout.setText(group.getMemberCount());
		if (group.getUserStatus().equals("1")) {
			attendgroupButton.setText("待审核");
			attendgroupButton.setTextColor(Color.BLACK);
			attendgroupButton.setClickable(false);
			attendgroupButton.setBackgroundDrawable(null);
		}else if (group.getUserStatus().equals("2")) {
			attendgroupButton.setText("已加入");
			attendgroupButton.setTextColor(Color.BLACK);
			attendgroupButton.setClickable(false);
			attendgroupButton.setBackgroundDrawable(null);
		}
		// A header refresh replaces the list. Normal and footer loads append to data.
		if (refreshType == HEADER) {// 顶部刷新
			data.clear();
		}
		
		if (group.getPrivacy().equals("1")||group.getUserStatus().equals("2")) {
			for (int i = 0; simpleNoteDTO.getNoteList() != null && i < simpleNoteDTO.getNoteList().size(); i++) {
				HashMap<String, Object> map = new HashMap<String, Object>();
				map.put("title", ((Note) simpleNoteDTO.getNoteList().get(i)).getTitle());
				map.put("nid", ((Note) simpleNoteDTO.getNoteList().get(i)).getNoteId());
				map.put("quanxian", ((Note) simpleNoteDTO.getNoteList().get(i))
						.getPrivacy());
				map.put(
						"createtime",
						Utils.formatter(((Note) simpleNoteDTO.getNoteList().get(i))
								.getCreateTime()));
				map.put("unreadstate", "0");
				data.add(map);
			}

			// The first min(unreadcount, data.size()) notes are marked unread. For example, with
			// unreadcount 5 and 3 notes, all 3 are marked; with 20 notes, notes 0 to 4 are marked.
			if (refreshType == NORMAL) {
				if (unreadcount <= data.size()) {
					for (int i = 0; i < unreadcount; i++) {
						data.get(i).put("unreadstate", "1");
					}
				} else {
					for (int i = 0; i < data.size(); i++) {
						data.get(i).put("unreadstate", "1");
					}
				}
			} else {
				if (unreadcount <= data.size()) {
					for (int i = 0; i < unreadcount; i++) {
						data.get(i).put("unreadstate", "1");
					}
				} else {
					for (int i = 0; i < data.size(); i++) {
						data.get(i).put("unreadstate", "1");
					}
				}
				// After a refresh, notes the user opened in this screen (the ids in read) are set
				// back to read, so rebuilt rows do not mark them unread again.
				for (int i = 0; i < data.size(); i++) {
					for (int j = 0; j < read.size(); j++) {
						if (data.get(i).get("nid").equals(read.get(j))) {
							data.get(i).put("unreadstate", "0");
						}
					}
				}
			}
			groupdetile.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(SingleGroup.this,
							GroupInfoDetialAct.class);
					intent.putExtra("group", group);
					startActivity(intent);
				}
			});
		} 
			// Picks what the list shows. The private placeholder comes first, then the members tab
			// if it is active, then the "no notes" placeholder, and finally the note list.
			if (!group.getPrivacy().equals("1")&&!group.getUserStatus().equals("2")) {
				noitemAdapter=new NoitemAdapter(SingleGroup.this, "此为私密小组\n 所有内容需要申请加入后获得组长批准才能查看");
				noteListView.setAdapter(noitemAdapter);
				noitem=true;
			}else if (ismember) {
				if (users!=null&&users.size()!=0) {
					noteListView.setAdapter(friendadapter);
					friendadapter.refresh(users);
				} else {
					noitemAdapter = new NoitemAdapter(SingleGroup.this, "当前无成员");
					noteListView.setAdapter(noitemAdapter);
					noitem = true;
				}
			} else if (data.size() == 0) {
				noitemAdapter = new NoitemAdapter(SingleGroup.this, "当前无文章");
				noteListView.setAdapter(noitemAdapter);
				noitem = true;
			} else {
				// noteListAdapter is put back only when a placeholder was showing, which avoids
				// resetting the list on every refresh.
				if (noitem) {
					noteListView.setAdapter(noteListAdapter);
					noitem = false;
				}
				noteListAdapter.refresh(data);
			}
		mPullToRefreshView.setVisibility(View.VISIBLE);
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		// Request 1 is the approval list. When Setting.MEMBERCHANGE is set, members are cleared
		// and reloaded fully, and the flag is reset so this happens once.
		case 1:
			if (Setting.MEMBERCHANGE) {
				users.clear();
				progressDialog.show();
				refreshType = NORMAL;
				initdata();
				Setting.MEMBERCHANGE=false;
			}		
			break;

		default:
			break;
		}
	}
	/**
	 * Runs on a worker thread. It fetches the group first. Notes and members are fetched only when
	 * the group is public or the user is a member; otherwise it sends 1 and setdata shows the
	 * private placeholder. Any exception sends 2.
	 */
	private void getdataway(String pid, String ps, String nid, String desc) {
		IGetGroup getGroup = null;
		IGetNoteListUnderGroup getNoteListUnderGroup = null;
		IRefreshAccessTime refreshAccessTime=new RefreshAccessTime();
		try {
			getGroup = new GetGroup();
			group = getGroup.getGroup(gidString, Setting.SKEY, "true");//获取小组信息
			if (group.getPrivacy().equals("1")||group.getUserStatus().equals("2")) {
				getNoteListUnderGroup = new GetNoteListUderGroup();//获取小组文章列表
				simpleNoteDTO = getNoteListUnderGroup.getNoteListUnderGroup(
						Setting.SKEY, Setting.COMMUNITY_ID, pid, ps, gidString,
						"false");
				IQueryGroupMember queryGroupMember=new QueryGroupMember();
				switch (refreshType) {
				case NORMAL:
					apiusers=queryGroupMember.queryGroupMember(gidString, "0", "0", "false", Setting.SKEY);
					// For a full load, apiusers is added in reverse order. updateTimeDate then
					// comes from users.get(0), which is the last entry of apiusers.
					for (int i = apiusers.size()-1; i>=0; i--) {
						users.add(apiusers.get(i));
					}
					if (users!=null&&users.size()>0) {
						 updateTimeDate=users.get(0).getUpdateTime();
					}
					break;
				case HEADER:
					// A header refresh asks for members changed since updateTimeDate. It needs a
					// prior NORMAL load that found at least one member; otherwise updateTimeDate
					// is null and this throws, which sends 2.
					apiusers=queryGroupMember.queryGroupMember(gidString,
							"0", String.valueOf(updateTimeDate.getTime()),
							"false", Setting.SKEY);
					// Each new member goes to the front, after the approval entry if present, so the
					// last entry of apiusers ends up first among members. That entry then supplies
					// the next updateTimeDate.
					int start = (users.size()>0&&users.get(0).isIsapprove()) ? 1 : 0;
					for (int i = 0; i < apiusers.size(); i++) {
						users.add(start, apiusers.get(i));
					}
					if (users!=null&&users.size()>start) {
						 updateTimeDate=users.get(start).getUpdateTime();
					}
					break;
				}
				if (simpleNoteDTO != null && group != null) {
					if (simpleNoteDTO.getResult().getCode() == 1) {
						ApiResult apiResult = refreshAccessTime
								.refreshAccessTime(Setting.SKEY, gidString);
						if (apiResult.getCode() == 1) {
							refreshstate = true;
						}
						if (simpleNoteDTO.getNoteList() != null
								&& simpleNoteDTO.getNoteList().size() > 0) {
							// Paging only advances when a footer load returns notes. ps grows by
							// 20 and is capped at 60, for example 20, 40, 60, 60. A header load
							// holds pages 1 to ps/20, so the next footer page follows them.
							if (refreshType == FOOTER) {
								pidString += 1;
								this.ps += 20;
								if (this.ps > 60) {
									this.ps = 60;
								}
							} else if (refreshType == HEADER) {
								pidString = this.ps / 20 + 1;
							}
							friendhandler.sendEmptyMessage(1);

						} else {
							friendhandler.sendEmptyMessage(3);
						}

					} else {
						friendhandler.sendEmptyMessage(10);
					}
				} else {
					friendhandler.sendEmptyMessage(2);
				}
			}else {
				friendhandler.sendEmptyMessage(1);
			}	
		} catch (Exception e) {
			friendhandler.sendEmptyMessage(2);
		}
	}
	/**
	 * Picks the page arguments for the current refreshType. NORMAL loads page 1 with 20 notes,
	 * HEADER loads page 1 with ps notes, and FOOTER loads page pidString with 20 notes.
	 */
	private void getdata() {
		if (online.online()) {
			CheckSkey.checkSkey();
			if (refreshType == NORMAL) {
				getdataway("1", "20", "0", "true");
			} else if (refreshType == HEADER) {
				getdataway("1", String.valueOf(ps), maxNid, "false");
			} else if (refreshType == FOOTER) {
				getdataway(String.valueOf(pidString), "20", minNid, "true");
			}
		} else {
			friendhandler.sendEmptyMessage(0);
		}
	}

	/**
	 * Network calls must not run on the UI thread, so each load starts its own thread. Overlapping
	 * refreshes are not serialized.
	 */
	private void initdata() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				getdata();
			}
		}).start();
	}
	public void registerOnClickListener() {
		noteListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (id < 0) {
					return;
				}
				// In the members tab, the approval entry at index 0 is checked first. If it is
				// present, any tapped row opens the approval list.
				if (ismember) {
					if (users!=null&&users.size()>0) {
						if (users.get(0).isIsapprove()) {
							startActivityForResult(new Intent(SingleGroup.this, ListApproveAct.class).putExtra("gid", gidString), 1);
						}else {
							Intent intent = new Intent(SingleGroup.this, FriendCenterAct.class)
							.putExtra("uid", users.get((int)id).getUserId());
							startActivity(intent);
						}
					}
					
				}else {
					if (data!=null&&data.size()>0) {
						// Uses id as the row index into data. The note is marked read both in data
						// and in read, so later refreshes keep it read.
						data.get((int) id).put("unreadstate", "0");
						noteListAdapter.refresh(data);
						String nidString = (String) data.get((int) id).get("nid");
						read.add(nidString);
						startActivity(new Intent(SingleGroup.this, NoteDetailAct.class)
								.putExtra("nid", nidString));
					}
				}
				
			}
		});
	}

	private void setNetworks() {
		CustomDialog.showSetNetWorksDialog(this);
	}
	public void displayToast(String str)
	{
	  // 1000 is passed as the Toast duration argument.
	  Toast toast = Toast.makeText(SingleGroup.this, str, 1000);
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
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key follows the same steps as the back button: adjust the unread total, set
		// result 1 with state, and finish.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Setting.GROUPUNREAD-=unreadcount;
			if (Setting.GROUPUNREAD<=0) {
				try {
					ListBaseAct.menuListAdapter.notifyDataSetChanged();
				} catch (Exception e) {
				}
			}
			Intent intent = new Intent();
			intent.putExtra("state", refreshstate);
			SingleGroup.this.setResult(1, intent);
			SingleGroup.this.finish();
		}
		// Returns false even after handling back.
		return false;
	}
}
