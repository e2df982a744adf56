/*
 * Shows one list of notes whose source is chosen by the "type" extra: notes shared by a user,
 * liked or collected notes, a category, a group or a common category. Each load sets refreshType,
 * then initdata runs getdata on a worker thread; getdataway calls the matching API, keeps the
 * response in a field and posts a numeric code to friendhandler, which on the main thread lets
 * setdata turn it into data rows and rebind the list. Paging cursors (pidString, ps, maxNid,
 * minNid, cnidString) advance only when a load returns notes. Group lists also carry a join button
 * and unread marks, and return a "state" result.
 */
package com.calrino.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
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
import com.calrino.data.CommonNoteInfo;
import com.calrino.data.NoteListInfo;
import com.calrino.data.SimpleNoteDTO;
import com.calrino.data.SimpleNoteListInfo;
import com.calrino.model.Group;
import com.calrino.network.CheckSkey;
import com.calrino.network.api.IAddGroup;
import com.calrino.network.api.IDelNote;
import com.calrino.network.api.IGetCollectList;
import com.calrino.network.api.IGetGroup;
import com.calrino.network.api.IGetLikeList;
import com.calrino.network.api.IGetNoteListShareToMe;
import com.calrino.network.api.IGetNoteListUnderCategory;
import com.calrino.network.api.IGetNoteListUnderCommonCategory;
import com.calrino.network.api.IGetNoteListUnderGroup;
import com.calrino.network.api.IRefreshAccessTime;
import com.calrino.network.api.impl.AddGroup;
import com.calrino.network.api.impl.DelNote;
import com.calrino.network.api.impl.GetGroup;
import com.calrino.network.api.impl.GetLikeList;
import com.calrino.network.api.impl.GetNoteListShareToMe;
import com.calrino.network.api.impl.GetNoteListUderGroup;
import com.calrino.network.api.impl.GetNoteListUnderCategory;
import com.calrino.network.api.impl.GetNoteListUnderCommonCategory;
import com.calrino.network.api.impl.GetcollectList;
import com.calrino.network.api.impl.RefreshAccessTime;
import com.calrino.ui.FriendListView;
import com.calrino.ui.IProgressDialog;
import com.calrino.ui.PullToRefreshView;
import com.calrino.ui.adpter.NoitemAdapter;
import com.calrino.ui.adpter.NoteListAdapter;
import com.calrino.utils.CheckNetwork;
import com.calrino.utils.CustomDialog;
import com.calrino.utils.Setting;
import com.calrino.utils.SpUtils;
import com.calrino.utils.Utils;
import com.calrino.utils.asyncing.ImageDownloader;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;

public class NoteListAct extends Activity implements PullToRefreshView.OnHeaderRefreshListener,
		PullToRefreshView.OnFooterRefreshListener {
	private LayoutInflater inflater;
	PullToRefreshView mPullToRefreshView;
	/**
	 * True while the placeholder NoitemAdapter is bound instead of noteListAdapter; setdata checks
	 * it to put the real adapter back once rows exist.
	 */
	private boolean noitem = false;
	private NoteListAdapter noteListAdapter = null;
	private NoitemAdapter noitemAdapter = null;
	private CheckNetwork online = null;
	private IProgressDialog progressDialog = null;
	/**
	 * One map per list row with keys "title", "nid" and "createtime", plus "quanxian" for all but
	 * common notes and "unreadstate" ("1" or "0") for group notes; the adapter and the click
	 * handlers index into it by row id.
	 */
	private ArrayList<HashMap<String, Object>> data = new ArrayList<HashMap<String, Object>>();
	/**
	 * Note ids opened from this screen; a group header or footer refresh re-marks unread rows and
	 * then resets these ids to read.
	 */
	private ArrayList<String> read = new ArrayList<String>();
	private String uidString = null;
	private FriendListView noteListView = null;
	private NoteListInfo noteListInfo = null;
	private SimpleNoteDTO simpleNoteDTO = null;
	private Group group = null;
	private SimpleNoteListInfo simpleNoteListInfo = null;
	private CommonNoteInfo commonNoteInfo = null;
	/**
	 * Cursor for common-category footer loads: the id of the last common note received, sent as
	 * cnid; starts at "0".
	 */
	private String cnidString = "0";
	// 用于接收传递过来的类型
	private String typeString = null;
	private String cidString = null;
	private String gidString = null;
	private String name = null;
	/**
	 * Note count shown in a category title; parsed from the string extra and decremented after
	 * each delete.
	 */
	private int count = 0;
	/**
	 * Unread count for a group, from the "unread" int extra; setdata marks that many leading rows
	 * unread, and it is subtracted from Setting.GROUPUNREAD on leaving.
	 */
	private int unreadcount = 0;
	/**
	 * Set once a group load refreshes the access time with code 1; returned as the "state" result
	 * extra.
	 */
	private boolean refreshstate = false;
	/**
	 * Next page number for share and group footer loads; starts at 2 because the first load
	 * already fetched page 1.
	 */
	private int pidString = 2;
	/**
	 * Page size used by header reloads; each non-empty share, group or common footer load adds 20,
	 * capped at 50.
	 */
	private int ps = 20;
	/**
	 * Id of the first note of the latest non-footer collect or category load, sent as the anchor
	 * of a header refresh.
	 */
	private String maxNid = "0";
	/**
	 * Id of the last note of the latest non-empty collect or category load, sent as the anchor of
	 * a footer load.
	 */
	private String minNid = "0";
	private final int NORMAL = 0;
	private final int HEADER = 1;
	private final int FOOTER = 2;
	/**
	 * Kind of load in progress; getdata, getdataway, setdata and the handler all read this field
	 * rather than a copy, so it decides both the request and how the result is merged.
	 */
	private int refreshType = NORMAL;

	/**
	 * Reports the session resume to MobclickAgent; onPause reports the matching pause.
	 */
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		iKnowingApplication.getInstance().addActivity(this);
		MobclickAgent.onError(this);
		setContentView(R.layout.notelist);
		uidString = getIntent().getStringExtra("uid");
		typeString = getIntent().getStringExtra("type");
		// Without a "type" extra the type last saved through SpUtils is reused; a given type is
		// saved for the next such launch.
		if (typeString == null) {
			typeString = SpUtils.getType();
		} else {
			SpUtils.setType(typeString);
		}
		cidString = getIntent().getStringExtra("cid");
		gidString = getIntent().getStringExtra("gid");
		name = getIntent().getStringExtra("name");
		// count arrives as a string; a non-numeric value makes Integer.valueOf throw.
		if (getIntent().getStringExtra("count") != null) {
			count = Integer.valueOf(getIntent().getStringExtra("count"));
		}
		unreadcount = getIntent().getIntExtra("unread", 0);
		// The title view is looked up before init because the title depends on the type; a type
		// outside these six leaves the layout's own title.
		textView = (TextView) findViewById(R.id.topbar_title);
		if (typeString.equals("share")) {
			textView.setText("TA的共享");
		} else if (typeString.equals("like")) {
			textView.setText("我喜欢的");
		} else if (typeString.equals("collect")) {
			textView.setText("我转存的");
		} else if (typeString.equals("c")) {
			// Category titles show the note count, for example "Work(12)", and a delete rewrites
			// it as "Work(11)".
			textView.setText(name + "(" + count + ")");
		} else if (typeString.equals("g")) {
			textView.setText(name);
		} else if (typeString.equals("common")) {
			textView.setText(name);
		}
		// init must run before the next two lines, since it creates progressDialog and looks up
		// mPullToRefreshView.
		init();
		// The list stays hidden until setdata makes it visible after a result arrives.
		mPullToRefreshView.setVisibility(View.GONE);
		progressDialog.show();
		refreshType = NORMAL;
		// Starts the first load on a worker thread; NORMAL makes getdata ask for page 1 with 20
		// notes.
		initdata();
		registerOnClickListener();
		mPullToRefreshView.addBottomWidget();

	}

	/**
	 * Builds the group header, pull-to-refresh view, network checker, progress dialog and adapter,
	 * and wires the back button and, for categories, long-press delete.
	 */
	private void init() {
		imageDownloader = new ImageDownloader(this);
		inflater = LayoutInflater.from(NoteListAct.this);
		// The group header is inflated for every type but added to the list only for groups.
		groupheadView = (RelativeLayout) inflater.inflate(
				R.layout.group_header, null);
		groupimg = (ImageView) groupheadView.findViewById(R.id.picture);
		groupnameTextView = (TextView) groupheadView.findViewById(R.id.name);
		groupintroTextView = (TextView) groupheadView.findViewById(R.id.content);
		membercout = (TextView) groupheadView.findViewById(R.id.membercount);
		likecount = (TextView) groupheadView.findViewById(R.id.likecount);
		groupdetile = (RelativeLayout) groupheadView.findViewById(R.id.persion);
		attendgroupButton = (Button) groupheadView.findViewById(R.id.addgroup);
		// The join request runs off the main thread; adding reports back through friendhandler,
		// which dismisses this dialog. group is set by the group load, so that load must have
		// finished before a tap.
		attendgroupButton.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				progressDialog.setMessage("添加小组...");
				progressDialog.show();
				new Thread(new Runnable() {
					public void run() {
						adding(group.getGroupId());
					}
				}).start();
			}
		});
		mPullToRefreshView = (PullToRefreshView) findViewById(R.id.main_pull_refresh_view);
		mPullToRefreshView.setOnHeaderRefreshListener(this);
		mPullToRefreshView.setOnFooterRefreshListener(this);
		online = new CheckNetwork(this);
		progressDialog = new IProgressDialog(this);
		progressDialog.setMessage("努力加载中…");
		// Groups pass unreadcount to the adapter; other types use the plain constructor.
		if (typeString.equals("g")) {
			noteListAdapter = new NoteListAdapter(NoteListAct.this, data,
					unreadcount);
		} else {
			noteListAdapter = new NoteListAdapter(NoteListAct.this, data);
		}
		findViewById(R.id.backButton)
				.setOnClickListener(new Button.OnClickListener() {
					public void onClick(View v) {
						// Leaving a group list subtracts its unread count from the global
						// Setting.GROUPUNREAD and, once that is zero or below, refreshes the menu
						// adapter; any exception from that refresh is ignored.
						if (typeString.equals("g")) {
							Setting.GROUPUNREAD = Setting.GROUPUNREAD
									- unreadcount;
							if (Setting.GROUPUNREAD <= 0) {

								try {
									ListBaseAct.menuListAdapter
											.notifyDataSetChanged();
								} catch (Exception e) {
								}
							}
							// Result code 1 carries refreshstate so the caller can tell whether
							// the group's access time was refreshed.
							Intent intent = new Intent();
							intent.putExtra("state", refreshstate);
							setResult(1, intent);
						}
						NoteListAct.this.finish();
					}
				});
		noteListView = (FriendListView) findViewById(R.id.notelistview);
		// The header is added before setAdapter below, since older ListView versions accept
		// headers only before an adapter is set.
		if (typeString.equals("g")) {
			this.noteListView.addHeaderView(groupheadView);
		}
		// Only category lists allow deleting a note by long press.
		if (typeString.equals("c")) {
			noteListView
					.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

						@Override
						public boolean onItemLongClick(AdapterView<?> parent,
								View view, int position, long rowId) {
							// The row id is used directly as an index into data.
							final int id = (int) rowId;
							String[] items = new String[] { "删除笔记", "取消" };
							AlertDialog.Builder builder = new AlertDialog.Builder(
									NoteListAct.this);
							builder.setTitle("温馨提示");
							builder.setItems(items,
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int whichButton) {
											switch (whichButton) {
											case 0:
												dialog.dismiss();

												// 长按删除: the request runs off the main thread, and the
												// row goes only once the server has deleted the note
												final HashMap<String, Object> row = data.get(id);
												final String nidString = row.get("nid").toString();
												new Thread(new Runnable() {
													public void run() {
														IDelNote deleteNoteApi = new DelNote();
														if (!deleteNoteApi
																.deleteNote(
																		Setting.SKEY,
																		nidString)) {
															// A failed delete posts code 2, which shows the
															// server-unreachable toast.
															friendhandler.sendEmptyMessage(2);
															return;
														}
														// post runs this on the main thread through
														// friendhandler but does not pass through
														// handleMessage, so no dialog dismiss or refresh
														// completion happens here.
														friendhandler.post(new Runnable() {
															public void run() {
																// ArrayList.remove drops the first map equal to row;
																// the count in the title drops by one with it.
																data.remove(row);
																textView.setText(name
																		+ "("
																		+ (--count)
																		+ ")");
																noteListAdapter
																		.notifyDataSetChanged();
															}
														});
													}
												}).start();
												break;
											}
										}
									});
							AlertDialog dlg = builder.create();
							dlg.show();
							return true;
						}
					});

		}
		noteListView.setAdapter(noteListAdapter);
		noteListView.setHeaderDividersEnabled(false);
		noteListView.setDivider(null);
		// Drops the header the list keeps in friendheadView.
		noteListView.removeHeaderView(noteListView.friendheadView);
	}

	// 加入小组
	private void adding(String gid) {
		if (online.online() == true) {
			ApiResult result = null;
			try {
				// checkSkey sits inside the same try as the request, so an exception from either
				// reports code 2.
				CheckSkey.checkSkey();
				IAddGroup addcreatGroupApi = new AddGroup();
				result = addcreatGroupApi.addGroup(Setting.SKEY, gid);
			} catch (Exception e) {
				friendhandler.sendEmptyMessage(2);
				return;
			}
			if (result != null) {
				switch (result.getCode()) {
				// Code 0 is read by message text: an already-a-member message gives 8, a text
				// mentioning review gives 11, anything else 9.
				case 0:
					if (result.getMsg().contains("已经是小组成员")) {
						friendhandler.sendEmptyMessage(8);
					} else if (result.getMsg().contains("审核")) {
						friendhandler.sendEmptyMessage(11);
					} else {
						friendhandler.sendEmptyMessage(9);
					}
					break;
				// Code 1 counts as joined (13) unless the text says it waits for admin
				// confirmation, which gives 11.
				case 1:
					if (result.getMsg().contains("等待管理员确认")) {
						friendhandler.sendEmptyMessage(11);
					} else {
						friendhandler.sendEmptyMessage(13);
					}
					break;
				// Code 2 is treated as a pending application; any other code posts nothing.
				case 2:
					friendhandler.sendEmptyMessage(11);
					break;
				default:
					break;
				}
			} else {
				friendhandler.sendEmptyMessage(2);
			}
		} else {
			friendhandler.sendEmptyMessage(0);
		}
	}

	@SuppressWarnings("unchecked")
	private void setdata() {
		if (typeString.equals("share")) {
			HashMap<String, Object> map;
			// A share header refresh reloads page 1 with ps rows, so the old rows are dropped;
			// normal and footer loads append.
			if (refreshType == HEADER) {
				data.clear();
			}
			for (int i = 0; i < noteListInfo.getRichNotes().size(); i++) {
				map = new HashMap<String, Object>();
				map.put("title", noteListInfo.getRichNotes().get(i).getNote()
						.getTitle());
				map.put("nid", noteListInfo.getRichNotes().get(i).getNote()
						.getNoteId());
				map.put("quanxian", noteListInfo.getRichNotes().get(i)
						.getNote().getPrivacy());
				map.put("createtime",
						Utils.formatter(noteListInfo.getRichNotes().get(i)
								.getNote().getCreateTime()));
				data.add(map);
			}
		} else if (typeString.equals("like")) {
			HashMap<String, Object> map;
			// The like list is always cleared, since each like request fetches the whole list in
			// one call.
			data.clear();
			for (int i = 0; i < simpleNoteListInfo.getNoteList().size(); i++) {
				map = new HashMap<String, Object>();
				map.put("title", simpleNoteListInfo.getNoteList().get(i)
						.getTitle());
				map.put("nid", simpleNoteListInfo.getNoteList().get(i)
						.getNoteId());
				map.put("quanxian", simpleNoteListInfo.getNoteList().get(i)
						.getPrivacy());
				map.put("createtime",
						Utils.formatter(simpleNoteListInfo.getNoteList().get(i)
								.getCreateTime()));
				data.add(map);
			}
		} else if (typeString.equals("collect")) {
			// Collect and category results are appended; a header refresh (maxNid, newer notes only)
			// puts its notes at the top.
			HashMap<String, Object> map;
			// With 20 rows and a header refresh returning 3 notes, they land at 0, 1 and 2 in
			// received order and the old rows shift to 3..22; other loads start at the end.
			int at = refreshType == HEADER ? 0 : data.size();

			for (int i = 0; i < simpleNoteListInfo.getNoteList().size(); i++) {
				map = new HashMap<String, Object>();
				map.put("title", simpleNoteListInfo.getNoteList().get(i)
						.getTitle());
				map.put("nid", simpleNoteListInfo.getNoteList().get(i)
						.getNoteId());
				map.put("quanxian", simpleNoteListInfo.getNoteList().get(i)
						.getPrivacy());
				map.put("createtime",
						Utils.formatter(simpleNoteListInfo.getNoteList().get(i)
								.getCreateTime()));
				data.add(at++, map);
			}
		} else if (typeString.equals("c")) {
			HashMap<String, Object> map;
			// Same placement as collect: header notes go on top in received order, other loads
			// append.
			int at = refreshType == HEADER ? 0 : data.size();
			for (int i = 0; i < simpleNoteListInfo.getNoteList().size(); i++) {
				map = new HashMap<String, Object>();
				map.put("title", simpleNoteListInfo.getNoteList().get(i)
						.getTitle());
				map.put("nid", simpleNoteListInfo.getNoteList().get(i)
						.getNoteId());
				map.put("quanxian", simpleNoteListInfo.getNoteList().get(i)
						.getPrivacy());
				map.put("createtime",
						Utils.formatter(simpleNoteListInfo.getNoteList().get(i)
								.getCreateTime()));
				data.add(at++, map);
			}
		} else if (typeString.equals("common")) {
			HashMap<String, Object> map;
			// A common header refresh reloads from cnid "0" with ps rows, so it replaces the list.
			if (refreshType == HEADER) {
				data.clear();
			}

			for (int i = 0; i < commonNoteInfo.getCommonNotes().size(); i++) {

				map = new HashMap<String, Object>();
				map.put("title", commonNoteInfo.getCommonNotes().get(i)
						.getCtitle());
				map.put("nid", commonNoteInfo.getCommonNotes().get(i)
						.getCnoteId());
				map.put("createtime",
						Utils.formatter(commonNoteInfo.getCommonNotes().get(i)
								.getCreateTime()));
				data.add(map);
			}
		} else if (typeString.equals("g")) {
			// A missing logo or the value "default" shows the bundled group image; any other value
			// is downloaded into the header image.
			if (group.getLogo() != null && !group.getLogo().equals("default")) {
				imageDownloader.download("https://images.notes.example/static/logo/group/"
						+ group.getLogo(), groupimg);
			} else {
				groupimg.setImageResource(R.drawable.default_group);
			}
			// The title bar takes the group name from the server, replacing the name passed in the
			// intent.
			textView.setText((group.getName()));
			groupnameTextView.setText((group.getName()));
			groupintroTextView.setText((group.getIntroduction()));
			likecount.setText((group.getNoteCount()));
			membercout.setText((group.getMemberCount()));
			// User status "1" shows the button as pending and "2" as joined, both disabling it;
			// other statuses leave the join button as laid out.
			if (group.getUserStatus().equals("1")) {
				attendgroupButton.setText("待审核");
				attendgroupButton.setTextColor(Color.BLACK);
				attendgroupButton.setClickable(false);
				attendgroupButton.setBackgroundDrawable(null);
			} else if (group.getUserStatus().equals("2")) {
				attendgroupButton.setText("已加入");
				attendgroupButton.setTextColor(Color.BLACK);
				attendgroupButton.setClickable(false);
				attendgroupButton.setBackgroundDrawable(null);
			}
			HashMap<String, Object> map;
			// A header refresh rebuilds the group list from page 1; footer and normal loads
			// append.
			if (refreshType == HEADER) {
				data.clear();
			}

			// Notes are listed only for privacy "1" or a member (status "2"); the same test
			// decides in getdataway whether notes were fetched.
			if (group.getPrivacy().equals("1")
					|| group.getUserStatus().equals("2")) {
				for (int i = 0; i < simpleNoteDTO.getNoteList().size(); i++) {
					map = new HashMap<String, Object>();
					map.put("title", simpleNoteDTO.getNoteList().get(i)
							.getTitle());
					map.put("nid", simpleNoteDTO.getNoteList().get(i)
							.getNoteId());
					map
							.put("quanxian", simpleNoteDTO.getNoteList().get(i)
									.getPrivacy());
					map.put("createtime", Utils.formatter(simpleNoteDTO
							.getNoteList().get(i).getCreateTime()));
					// Each new row starts as read; the loops below mark the leading unreadcount
					// rows unread.
					map.put("unreadstate", "0");
					data.add(map);
				}

				if (refreshType == NORMAL) {
					// Unread marking is capped at the row count: unreadcount 5 with 20 rows marks
					// rows 0 to 4; unreadcount 30 with 20 rows marks all 20.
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
					// After a pull, rows whose nid is in read were opened here and go back to "0",
					// so the re-marking above does not make them look unread again.
					for (int i = 0; i < data.size(); i++) {
						for (int j = 0; j < read.size(); j++) {
							if ((data.get(i).get("nid").equals(read.get(j)))) {
								data.get(i).put("unreadstate", "0");
							}
						}
					}

				}
			}
			// Tapping the header's detail area opens the group info screen with the group object
			// as an extra.
			this.groupdetile.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					Intent intent = new Intent(NoteListAct.this,
							GroupInfoDetialAct.class);
					intent.putExtra("group", group);
					startActivity(intent);
				}

			});
		}
		// A private group the user has not joined shows the private-group placeholder whatever
		// data holds.
		if (typeString.equals("g")) {
			if (group.getPrivacy().equals("1")
					|| group.getUserStatus().equals("2")) {
				// An empty result binds a NoitemAdapter with a no-articles message; when rows
				// exist, noteListAdapter is rebound if the placeholder was showing and then
				// refreshed.
				if (data.size() == 0) {
					noitemAdapter = new NoitemAdapter(NoteListAct.this,
							"当前无文章");
					this.noteListView.setAdapter(noitemAdapter);
					noitem = true;
				} else {
					if (noitem) {
						this.noteListView.setAdapter(noteListAdapter);
						noitem = false;
					}
					noteListAdapter.refresh(data);
				}
			} else {
				noitemAdapter = new NoitemAdapter(NoteListAct.this,
						"此为私密小组\n所有内容需要申请加入后获得组长批准才能查看");
				this.noteListView.setAdapter(noitemAdapter);
				noitem = true;
			}
		} else {
			if (data.size() == 0) {
				noitemAdapter = new NoitemAdapter(NoteListAct.this, "当前无文章");
				this.noteListView.setAdapter(noitemAdapter);
				noitem = true;
			} else {
				if (noitem) {
					this.noteListView.setAdapter(noteListAdapter);
					noitem = false;
				}
				noteListAdapter.refresh(data);
			}

		}
		mPullToRefreshView.setVisibility(View.VISIBLE);
	}

	// 根据各种获取文章列表的方式使用不同参数调用对应API获取数据
	private void getdataway(String pid, String ps, String nid, String desc,
			String cnid) {
		IRefreshAccessTime refreshAccessTimeApi = new RefreshAccessTime();
		if (typeString.equals("share")) {
			try {
				IGetNoteListShareToMe getNoteListShareToMeApi = new GetNoteListShareToMe();
				// Share lists page by pid and ps for uidString.
				noteListInfo = getNoteListShareToMeApi.getNoteListShareToMe(pid,
						ps, Setting.SKEY, uidString, "false");
			} catch (Exception e) {
				friendhandler.sendEmptyMessage(2);
				return;
			}

			if (noteListInfo != null) {
				if (noteListInfo.getResult().getCode() == 1) {
					if (noteListInfo.getRichNotes() != null
							&& noteListInfo.getRichNotes().size() > 0) {
						// After a non-empty footer page the next page number and the header reload
						// size grow: pidString goes 2, 3, 4 and this.ps goes 20, 40, 50 and then
						// stays 50.
						if (refreshType == FOOTER) {
							pidString = pidString + 1;
							this.ps = this.ps + 20;
							if (this.ps > 50)
								this.ps = 50;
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
		} else if (typeString.equals("like")) {
			// Unlike the other branches, the like and collect calls have no try/catch.
			IGetLikeList getLikeListApi = new GetLikeList();
			// The like list is requested with the fixed size argument "9999" and no cursor, so the
			// paging arguments are ignored.
			simpleNoteListInfo = getLikeListApi.getLikeList(Setting.SKEY,
					uidString, "9999");
			if (simpleNoteListInfo != null) {
				if (simpleNoteListInfo.getResult().getCode() == 1) {
					if (simpleNoteListInfo.getNoteList() != null
							&& simpleNoteListInfo.getNoteList().size() > 0) {

						friendhandler.sendEmptyMessage(1);

					} else {
						friendhandler.sendEmptyMessage(3);
					}
				} else {
					friendhandler.sendEmptyMessage(10);
				}
			} else {
				friendhandler.sendEmptyMessage(10);
			}
		} else if (typeString.equals("collect")) {
			IGetCollectList getCollectListApi = new GetcollectList();
			// Collect loads page by note id: nid is the anchor, desc the direction and "20" the
			// size.
			simpleNoteListInfo = getCollectListApi.getCollectList(Setting.SKEY,
					nid, desc, "20");
			if (simpleNoteListInfo != null) {
				if (simpleNoteListInfo.getResult().getCode() == 1) {
					if (simpleNoteListInfo.getNoteList() != null
							&& simpleNoteListInfo.getNoteList().size() > 0) {
						// maxNid moves only on normal and header loads, minNid on each non-empty
						// load; a page whose first note has id 120 and last 101 gives maxNid "120"
						// and minNid "101".
						if (refreshType != FOOTER) {
							maxNid = simpleNoteListInfo.getNoteList().get(0)
									.getNoteId();
						}
						minNid = simpleNoteListInfo.getNoteList()
								.get(simpleNoteListInfo.getNoteList().size() - 1)
								.getNoteId();
						friendhandler.sendEmptyMessage(1);
					} else {
						friendhandler.sendEmptyMessage(3);
					}
				} else {
					friendhandler.sendEmptyMessage(10);
				}
			} else {

				friendhandler.sendEmptyMessage(10);
			}
		} else if (typeString.equals("c")) {
			IGetNoteListUnderCategory getNoteListUnderCategoryApi = new GetNoteListUnderCategory();
			// Category loads add cidString and follow the same anchor, direction and cursor rules
			// as collect.
			simpleNoteListInfo = getNoteListUnderCategoryApi
					.getNoteListUnderCategory(cidString, nid, desc, "20",
							Setting.SKEY);
			if (simpleNoteListInfo != null) {
				if (simpleNoteListInfo.getResult().getCode() == 1) {
					if (simpleNoteListInfo.getNoteList() != null
							&& simpleNoteListInfo.getNoteList().size() > 0) {
						if (refreshType != FOOTER) {
							maxNid = simpleNoteListInfo.getNoteList().get(0)
									.getNoteId();
						}
						minNid = simpleNoteListInfo.getNoteList()
								.get(simpleNoteListInfo.getNoteList().size() - 1)
								.getNoteId();
						friendhandler.sendEmptyMessage(1);
					} else {
						friendhandler.sendEmptyMessage(3);
					}

				} else {
					friendhandler.sendEmptyMessage(10);
				}
			} else {
				friendhandler.sendEmptyMessage(10);
			}
		} else if (typeString.equals("g")) {
			try {
				IGetGroup getGroupApi = new GetGroup();
				// The group is fetched first; its privacy and the user's status decide whether the
				// note list is fetched at all.
				group = getGroupApi.getGroup(gidString, Setting.SKEY, "true");
				if (group.getPrivacy().equals("1")
						|| group.getUserStatus().equals("2")) {
					IGetNoteListUnderGroup getNoteListUnderGroupApi = new GetNoteListUderGroup();
					simpleNoteDTO = getNoteListUnderGroupApi
							.getNoteListUnderGroup(Setting.SKEY,
									Setting.COMMUNITY_ID, pid, ps, gidString,
									"false");

				}
				// A private group the user has not joined posts 1 without notes, so setdata shows
				// the private placeholder.
				if (!group.getPrivacy().equals("1")
						&& !group.getUserStatus().equals("2")) {
					friendhandler.sendEmptyMessage(1);
				} else if (simpleNoteDTO != null && group != null) {

					if (simpleNoteDTO.getResult().getCode() == 1) {
						// A successful note load also refreshes the group's access time; code 1
						// there sets refreshstate for the result extra.
						ApiResult apiresult = refreshAccessTimeApi
								.refreshAccessTime(Setting.SKEY, gidString);
						if (apiresult.getCode() == 1) {
							refreshstate = true;
						}
						if (simpleNoteDTO.getNoteList() != null
								&& simpleNoteDTO.getNoteList().size() > 0) {
							// FOOTER gets the same page/ps advance as the share branch.
							if (refreshType == FOOTER) {
								pidString = pidString + 1;
								this.ps = this.ps + 20;
								if (this.ps > 50)
									this.ps = 50;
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
			} catch (Exception e) {
				friendhandler.sendEmptyMessage(2);
			}
		} else if (typeString.equals("common")) {
			try {
				IGetNoteListUnderCommonCategory getNoteListUnderCommonCategoryApi = new GetNoteListUnderCommonCategory();
				// Common lists page by cnid, the id of the last common note already shown, with ps
				// as the size; pid and nid are not used.
				commonNoteInfo = getNoteListUnderCommonCategoryApi
						.getNoteListUnderCommonCategory(cidString,
								Setting.SKEY, String.valueOf(cnid), ps);
			} catch (Exception e) {
				friendhandler.sendEmptyMessage(2);
				return;
			}
			if (commonNoteInfo != null) {
				if (commonNoteInfo.getResult().getCode() == 1) {
					if (commonNoteInfo.getCommonNotes() != null
							&& commonNoteInfo.getCommonNotes().size() > 0) {
						// cnidString becomes the last note's id for the next footer load; footer
						// successes grow this.ps as in the other branches, while pidString is left
						// alone.
						cnidString = commonNoteInfo.getCommonNotes()
								.get(commonNoteInfo.getCommonNotes().size() - 1)
								.getCnoteId();
						if (refreshType == FOOTER) {
							this.ps = this.ps + 20;
							if (this.ps > 50)
								this.ps = 50;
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
		}

	}

	// 获取数据
	private void getdata() {

		// Chooses arguments by refreshType and runs getdataway on the current worker thread;
		// offline posts 0. NORMAL asks page 1, size 20, anchor "0", desc "true"; HEADER asks page
		// 1 with this.ps rows, anchor maxNid, desc "false"; FOOTER asks page pidString, size 20,
		// anchor minNid, desc "true" and the common cursor.
		if (online.online() == true) {
			CheckSkey.checkSkey();
			if (refreshType == NORMAL) {
				getdataway("1", "20", "0", "true", "0");
			} else if (refreshType == HEADER) {
				getdataway("1", String.valueOf(ps), maxNid, "false", "0");
			} else if (refreshType == FOOTER) {
				getdataway(String.valueOf(pidString), "20", minNid, "true",
						cnidString);
			}
		} else {
			friendhandler.sendEmptyMessage(0);
		}

	}

	// 开始获取数据
	private void initdata() {
		// Each load runs on its own new thread, keeping the network call off the main thread; the
		// result comes back through friendhandler.
		new Thread(new Runnable() {
			public void run() {
				getdata();
			}
		}).start();
	}

	// 文章列表点击监听
	@SuppressWarnings("unchecked")
	public void registerOnClickListener() {
		// Opens a tapped note in NoteDetailAct. Header rows report a negative id and are skipped,
		// and the size check keeps a tap on the placeholder from indexing an empty list.
		noteListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (data.size() > 0 && id >= 0) {
					// Common notes open with type "common" and have no unread state to update.
					if (typeString.equals("common")) {
						String nidString = (String) data.get((int) id).get(
								"nid");
						startActivity(new Intent(NoteListAct.this,
								NoteDetailAct.class).putExtra("nid", nidString)
								.putExtra("type", "common"));
					} else {
						// Other notes are marked read at once and their nid is kept in read, so a
						// later group refresh keeps them read.
						data.get((int) id).put("unreadstate", "0");
						noteListAdapter.refresh(data);
						String nidString = (String) data.get((int) id)
								.get("nid");
						read.add(nidString);
						startActivity(new Intent(NoteListAct.this,
								NoteDetailAct.class)
								.putExtra("nid", nidString));
					}
				}
			}
		});
	}

	// handler更新UI
	Handler friendhandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// Offline: opens the network settings dialog.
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
			// An empty result still goes through setdata, which leaves appended lists unchanged
			// and shows the placeholder when data ends up empty.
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
			// Codes 11 and 13 restyle and disable the join button and record the group id and its
			// join state, pending or joined, in Setting.
			case 11:
				progressDialog.dismiss();
				displayToast("申请发送成功，待审核");
				attendgroupButton.setTextColor(Color.BLACK);
				attendgroupButton.setText("待审核");
				attendgroupButton.setClickable(false);
				attendgroupButton.setBackgroundDrawable(null);
				Setting.ADDGROUP = "待审核";
				Setting.GROUP_ID = gidString;
				break;

			case 12:
				progressDialog.dismiss();
				break;
			case 13:
				progressDialog.dismiss();
				displayToast("申请加入小组成功");
				attendgroupButton.setText("已加入");
				attendgroupButton.setTextColor(Color.BLACK);
				attendgroupButton.setClickable(false);
				attendgroupButton.setBackgroundDrawable(null);
				Setting.ADDGROUP = "已加入";
				Setting.GROUP_ID = gidString;
				break;
			case 102:
				progressDialog.dismiss();
				displayToast("目前暂不支持邀请加入私密小组");
				NoteListAct.this.finish();
				break;
			}

			// Runs after every message, join and delete results included, so a pending pull header
			// or footer stops whatever the outcome; refreshType keeps its last value between
			// loads.
			if (refreshType == HEADER) {
				mPullToRefreshView.onHeaderRefreshComplete();
			} else if (refreshType == FOOTER) {
				mPullToRefreshView.onFooterRefreshComplete();
			}
		}
	};

	private void setNetworks() {
		CustomDialog.showSetNetWorksDialog(NoteListAct.this);
	}

	public void displayToast(String str) {
		Toast toast = Toast.makeText(NoteListAct.this, str, 1000);
		toast.show();
	}

	/**
	 * Views of the group header, looked up once in init and filled by setdata for group lists.
	 */
	public RelativeLayout groupheadView = null;
	private ImageView groupimg = null;
	private TextView groupnameTextView = null;
	private TextView groupintroTextView = null;
	private RelativeLayout groupdetile = null;
	private TextView membercout = null;
	private TextView likecount = null;
	private Button attendgroupButton = null;
	/**
	 * Downloads the group logo into groupimg.
	 */
	private ImageDownloader imageDownloader = null;
	/**
	 * Title bar text, set in onCreate from the type and rewritten by setdata for groups and by
	 * category deletes.
	 */
	private TextView textView = null;

	// 监听
	public void onFooterRefresh(PullToRefreshView view) {
		// refreshType is set before the thread starts because every later step of the load reads
		// it.
		refreshType = FOOTER;
		initdata();
	}

	public void onHeaderRefresh(PullToRefreshView view) {
		// A header pull reloads or prepends notes, depending on the type's merge rule in setdata.
		refreshType = HEADER;
		initdata();

	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back key does what the back button does: for groups it settles the unread count and
		// returns refreshstate, then finishes.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (typeString.equals("g")) {
				Setting.GROUPUNREAD = Setting.GROUPUNREAD - unreadcount;
				// the menu's adapter is there only once a menu screen has been opened
				if (Setting.GROUPUNREAD <= 0 && ListBaseAct.menuListAdapter != null) {
					ListBaseAct.menuListAdapter.notifyDataSetChanged();
				}
				Intent intent = new Intent();
				intent.putExtra("state", refreshstate);
				setResult(1, intent);
			}
			NoteListAct.this.finish();
		}
		// Returns false for every key, so no key is reported as consumed here.
		return false;

	}

}
