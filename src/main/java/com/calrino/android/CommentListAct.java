/*
 * Shows the comment thread for one note or one activity, whose id arrives in the "nid" extra, with
 * a header describing the target and an input box for posting. Network and database work runs on
 * background threads started by initdata and the send button; these post integer codes to
 * friendhandler, which updates the screen on the main thread. refreshType picks the kind of load:
 * the first NORMAL load, a HEADER reload from the start, or a FOOTER next page. Typing "@" offers
 * contacts from the local contact table, filtered by pinyin. On leaving, an unsent draft is saved
 * per nid; with an empty box, the comment count is returned as the result instead.
 */
package com.calrino.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Selection;
import android.text.TextPaint;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.calrino.data.ActivityInfo;
import com.calrino.data.ApiResult;
import com.calrino.data.CommentDTO;
import com.calrino.data.ContactDTO;
import com.calrino.data.NoteInfo;
import com.calrino.database.DBHelper;
import com.calrino.database.table.ContactTable;
import com.calrino.model.Comment;
import com.calrino.model.Contact;
import com.calrino.network.CheckSkey;
import com.calrino.network.api.IGetCommentList;
import com.calrino.network.api.IGetContact;
import com.calrino.network.api.IGetSingleActivity;
import com.calrino.network.api.IPublicComment;
import com.calrino.network.api.IQueryNote;
import com.calrino.network.api.impl.GetCommetList;
import com.calrino.network.api.impl.GetContact;
import com.calrino.network.api.impl.GetSingleActivity;
import com.calrino.network.api.impl.PublicComment;
import com.calrino.network.api.impl.QueryNote;
import com.calrino.ui.CommentListView;
import com.calrino.ui.IProgressDialog;
import com.calrino.ui.PullToRefreshView;
import com.calrino.ui.adpter.CommentAtListAdapter;
import com.calrino.ui.adpter.MsgListAdapter;
import com.calrino.utils.CheckNetwork;
import com.calrino.utils.CustomDialog;
import com.calrino.utils.InfoConstants;
import com.calrino.utils.PingYinUtil;
import com.calrino.utils.Setting;
import com.calrino.utils.SpUtils;
import com.calrino.utils.Utils;
import com.calrino.utils.asyncing.ImageDownloader;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

/***
 * 
 * 评论列表
 * 
 */
public class CommentListAct extends Activity implements 
		PullToRefreshView.OnHeaderRefreshListener, PullToRefreshView.OnFooterRefreshListener {
	
	/**
	 * Loads the target author's avatar into the header picture in setInfo.
	 */
	private ImageDownloader imageDownloader;
	/**
	 * 拖动更新的组建
	 */
	PullToRefreshView mPullToRefreshView;

	/**
	 * 评论listviev
	 */
	private CommentListView commentListView = null;
	/**
	 * 评论数据
	 */
	private ArrayList<HashMap<String, Object>> data = new ArrayList<HashMap<String, Object>>();

	/**
	 * One map per user in the latest response, with keys "userid", "name" and "img".
	 * getUserNameOrImg searches it to fill each comment row. It is cleared together with data only
	 * on a header refresh.
	 */
	private ArrayList<HashMap<String, Object>> userdata = new ArrayList<HashMap<String, Object>>();
	/**
	 * 同步评论列表
	 */
	private CommentDTO rsyncCommentDTO = null;
	/**
	 * note数据
	 */
	private NoteInfo noteInfo = null;
	/**
	 * activity 数据
	 */
	private ActivityInfo activityInfo = null;
	/**
	 * 评论适配器
	 */
	private MsgListAdapter msgListAdapter = null;
	/**
	 * 网络检测对象
	 */
	private CheckNetwork online = null;
	/**
	 * 提示框
	 */
	private IProgressDialog progressDialog = null;
	/**
	 * 当前评论的文章id
	 */
	private String nidsString = null;

	/**
	 * True while the @ contact list is visible. onKeyDown checks it so Back closes the list before
	 * leaving the screen.
	 */
	private boolean contact = false;

	private boolean at = false;

	/**
	 * Row to select after a NORMAL load. It starts from the "position" extra, and setdata replaces
	 * it with index plus one for any comment whose text equals the "content" extra.
	 */
	private int curPosition = 0;
	private String content = null;

	/**
	 * These three values select how getdata pages and how the handler ends a pull: NORMAL for the
	 * first load, HEADER for pull-down, FOOTER for pull-up.
	 */
	private final int NORMAL = 0;
	private final int HEADER = 1;
	private final int FOOTER = 2;
	private int refreshType = NORMAL;
	private ListView listView = null;
	private String desc = "true";
	/**
	 * Comment ids of the first and last entry of the latest non-empty page. NORMAL passes maxCid
	 * and FOOTER passes minCid as the paging cursor. For example, a page of ids 50 down to 41
	 * leaves maxCid "50" and minCid "41"; both start at "0".
	 */
	private String maxCid = "0";
	private String minCid = "0";
	private String countentString = null;

	private String tempString = null;
	/**
	 * 评论输入框
	 */
	private EditText commentEditText = null;
	/**
	 * 发送按钮
	 */
	private Button commentButton = null;
	private DBHelper db = null;
	private ContactDTO contactDTO = null;
	private String nameString = null;
	/**
	 * Result intent carrying "count" and "aid" back to the caller when the screen closes with an
	 * empty box.
	 */
	Intent intent = new Intent();
	/**
	 * Contacts backing the @ list. It is replaced by each filtered result. The list's click
	 * handler treats the last row as the invite entry.
	 */
	private ArrayList<Contact> contactList = new ArrayList<Contact>();
	private CommentAtListAdapter commentAtListAdapter = null;
	/**
	 * LOGIN preferences. Its "cid" entry records which community id the local contact table was
	 * filled for.
	 */
	SharedPreferences contactsharedPreferences = null;
	// @之后的昵称
	private String nameString2 = null;

	@Override
	public void onResume() {

		super.onResume();
		// Pairs with onPause to report the session to the analytics agent.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {

		super.onPause();
		MobclickAgent.onPause(this);
	}

	/**
	 * Must run after nidsString is read, because the draft is restored by nid. It also shows the
	 * loading dialog, which handler codes 0, 2, 5, 7 and 10 dismiss. The back listener reads
	 * commentEditText only when clicked, after it has been assigned below.
	 */
	private void init() {
		
		listView = (ListView) findViewById(R.id.contactlist);
		db = DBHelper.getInstance(this.getApplicationContext());
		commentAtListAdapter = new CommentAtListAdapter(
				this.getApplicationContext(), contactList);
		mPullToRefreshView = (PullToRefreshView) findViewById(R.id.main_pull_refresh_view);
		mPullToRefreshView.setOnHeaderRefreshListener(this);
		mPullToRefreshView.setOnFooterRefreshListener(this);
		findViewById(R.id.backButton)
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View view) {
						// With an empty box, the count is cut from the header text before "条", so
						// "12条评论" returns "12" with result code 1. If the header has no "条",
						// indexOf gives -1 and subSequence throws; the catch then finishes without
						// a result. A non-empty box is saved as the draft for this nid and no
						// result is set.
						if (commentEditText.getText().toString().equals("")) {
							try {
								intent.putExtra(
										"count",
										commentListView.commentcountTextView
												.getText()
												.toString()
												.subSequence(
														0,
														commentListView.commentcountTextView
																.getText()
																.toString()
																.indexOf("条")));
								intent.putExtra("aid", nidsString);
								CommentListAct.this.setResult(1, intent);
							} catch (Exception e) {
							}

							finish();
						} else {
							SpUtils.setcommentData(nidsString, commentEditText
									.getText().toString());
							finish();
						}

					}
				});
		commentEditText = (EditText) findViewById(R.id.sendmsget);
		// Restores the draft saved for this target by an earlier exit.
		commentEditText.setText(SpUtils.getcommentData(nidsString));
		commentButton = (Button) findViewById(R.id.sendButton);
		imageDownloader=new ImageDownloader(this);
		commentListView = (CommentListView) findViewById(R.id.commentlistview);
		online = new CheckNetwork(CommentListAct.this);
		if (progressDialog == null) {
			progressDialog = new IProgressDialog(CommentListAct.this);
		}
		progressDialog.setMessage("努力加载中…");
		progressDialog.show();
		// The row adapter receives friendhandler so it can post messages to this screen.
		msgListAdapter = new MsgListAdapter(CommentListAct.this, data,
				friendhandler);

		commentListView.setAdapter(msgListAdapter);
		commentListView.setHeaderDividersEnabled(true);

	}

	/***
	 * 设置引导蒙板
	 */
	private void setGuide() {
		final RelativeLayout img6 = (RelativeLayout) findViewById(R.id.guide6);
		img6.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				SpUtils.setGuide("complate6", true);
				img6.setVisibility(View.GONE);
				// Clearing the background drops the guide drawable once the overlay is hidden.
				img6.setBackgroundDrawable(null);
			}
		});
		if (SpUtils.getGuide("complate6")) {
			
			img6.setVisibility(View.GONE);
			img6.setBackgroundDrawable(null);
		} else {

			img6.setVisibility(View.VISIBLE);
			img6.setBackgroundDrawable(getResources()
					.getDrawable(R.drawable.guide6_comment));
		}
	}

	/**
	 * Extras are read before init, because init restores the draft by nidsString. type is set
	 * before initdata, because getdata branches on it.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		iKnowingApplication.getInstance().addActivity(this);
		MobclickAgent.onError(this);
		setContentView(R.layout.list_comment);
		setGuide();
		sharedPreferences = getSharedPreferences(InfoConstants.COMMENT,
				Context.MODE_PRIVATE);
		contactsharedPreferences = getSharedPreferences(InfoConstants.LOGIN,
				Context.MODE_PRIVATE);
		nidsString = getIntent().getStringExtra("nid");
		nameString2 = getIntent().getStringExtra("atname");
		curPosition = getIntent().getIntExtra("position", 0);
		content = getIntent().getStringExtra("content");
		init();
		if (getIntent().getStringExtra("type") != null) {
			// Without a "type" extra, type stays " ", so every later check treats the target as a
			// note.
			type = getIntent().getStringExtra("type");
			nameString = getIntent().getStringExtra("name");
		}

		// The "@name " prefill happens before registerOnClickListener installs the mention
		// watcher, so it opens no contact list. Moving the selection to the end places the cursor
		// after the name.
		if (nameString2 != null && !nameString2.equals("")) {
			commentEditText.setText(commentEditText.getText().toString() + "@"
					+ nameString2 + " ");
			Editable etext = commentEditText.getText();
			Selection.setSelection(etext, etext.length());
		}

		refreshType = NORMAL;
		// Starts the first background load with refreshType NORMAL.
		initdata();
		registerOnClickListener();
		mPullToRefreshView.addBottomWidget();
	}

	/**
	 * 注册事件
	 */
	public void registerOnClickListener() {
		// A long press offers to copy the comment text. The row id is used as the index into data.
		// Returning false leaves the event unconsumed.
		commentListView
				.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

					@Override
					public boolean onItemLongClick(AdapterView<?> arg0,
							View arg1, int arg2, long position) {
						CustomDialog
								.showCopyDialog(CommentListAct.this,
										data.get((int) position).get("msg")
												.toString());
						return false;
					}
				});

		commentListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				try {
					commentListView.setSelection(position);
				} catch (Exception e) {
				}
				// The row id indexes data to find the author name. The name is appended only if
				// the box does not already contain it.
				String nameString = (String) data.get(Integer.parseInt(String.valueOf(id)))
						.get("name");
				if (!commentEditText.getText().toString().trim()
						.contains(nameString)) {
					at = true;
					commentEditText.setText(commentEditText.getText().toString()
							+ " @" + nameString + " ");
					Editable etext = commentEditText.getText();
					Selection.setSelection(etext, etext.length());
					at = false;
				}

			}
		});
		// Drives @ mentions on each edit. Text ending in "@" shows every stored contact. Otherwise
		// d is the text after the last "@"; when it is 1 to 14 characters and does not end in a
		// space, contacts are looked up by its lowercased pinyin. For example, "hi @zh" gives d
		// "zh".
		commentEditText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				if (!at) {
					countentString = commentEditText.getText().toString();
					if (countentString.contains("@"))
						tempString = commentEditText
								.getText()
								.toString()
								.substring(0,
										countentString.lastIndexOf("@") + 1);
					else
						tempString = countentString;

					if (countentString.length() > 0) {
						int a = countentString.length() - 1;
						int b = countentString.length();
						if (countentString.subSequence(a, b).toString()
								.equals("@")) {

							// An empty filter returns the whole contact table.
							contactList = ContactTable
									.cursor2Contact(db.querycontact(""));
							commentAtListAdapter.refresh(contactList);
							listView.setVisibility(View.VISIBLE);
							contact = true;

						} else {
							listView.setVisibility(View.GONE);
							contact = false;
						}
						String d = countentString
								.subSequence(
										countentString.lastIndexOf("@") + 1, b)
								.toString();
						// With no "@", lastIndexOf gives -1 and d becomes the whole text; the
						// contains("@") test rejects that case.
						if (d.length() < 15
								&& d.length() > 0
								&& countentString.contains("@")
								&& !d.substring(d.length() - 1, d.length())
										.equals(" ")) {
							ArrayList<Contact> contactsfinalArrayList = new ArrayList<Contact>();
							ArrayList<Contact> contacts;
							ArrayList<Contact> contacts2;
							contacts = ContactTable
									.cursor2Contact(db
											.querycontactbypinyin(PingYinUtil
													.getPingYin(d)
													.toLowerCase()));
							contacts2 = ContactTable
									.cursor2Contact(db
											.querycontactbypinyin2(PingYinUtil
													.getPingYin(d)
													.toLowerCase()));
							// Merges the two pinyin lookups, keeping the first list whole and
							// dropping second-list entries whose nickname also appears in the
							// first.
							if (contacts != null && contacts2 != null) {
								for (int i = 0; i < contacts.size(); i++) {
									for (int j = 0; j < contacts2.size(); j++) {
										if (contacts.get(i)
												.getNickName()
												.equals(contacts2.get(j)
														.getNickName())) {
											contacts2.remove(j);
										}
									}
								}
								contactsfinalArrayList.addAll(contacts);
								contactsfinalArrayList.addAll(contacts2);
							} else if (contacts == null && contacts2 != null) {
								contactsfinalArrayList.addAll(contacts2);
							} else if (contacts != null && contacts2 == null) {
								contactsfinalArrayList.addAll(contacts);
							} else {
								// When both lookups return null, the list is hidden below.
								contactsfinalArrayList = null;
							}
							if (contactsfinalArrayList != null
									&& contactsfinalArrayList.size() > 0) {
								contactList = contactsfinalArrayList;
								commentAtListAdapter
										.refresh(contactsfinalArrayList);
								listView.setVisibility(View.VISIBLE);
								contact = true;
							} else {
								listView.setVisibility(View.GONE);
								contact = false;
							}
						}

					} else {
						listView.setVisibility(View.GONE);
						contact = false;
					}
				}
			}
		});
		// Picking a contact rewrites the box as tempString plus nickname plus a space, so "hi @zh"
		// with "Zhang" becomes "hi @Zhang ". The trailing space then keeps the watcher from
		// filtering again. Tapping the last row opens the invite screen instead.
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if ((int) id == contactList.size() - 1) {
					startActivity(new Intent(CommentListAct.this, Invitefriend.class).putExtra("type", "atlist"));
				} else {
				commentEditText.setText(tempString
						+ contactList.get((int) id).getNickName() + " ");
				Editable etext = commentEditText.getText();
				Selection.setSelection(etext, etext.length());
				listView.setVisibility(View.GONE);
				contact = false;
				}
			}
		});

	}

	/**
	 * 初始化数据
	 */
	private void initdata() {

		// Keeps network and database calls off the main thread. Results reach the screen only
		// through friendhandler messages.
		new Thread(new Runnable() {
			public void run() {
				getdata();
			}
		}).start();
	}

	/**
	 * 获取通讯录
	 * 
	 * @return
	 */
	private Cursor getcontactList() {
		// Reads every stored contact, using the same empty filter as the watcher.
		return db.querycontact("");
	}

	/***
	 * 获取通讯录
	 */
	private void getcoutact() {
		// Fetches contacts with the arguments "0" and "9999". On code 1 with a non-empty list, it
		// clears the table and reinserts each contact that has a nickname. It then reloads
		// contactList and sends code 8 to bind the @ adapter. An empty list sends no message.
		IGetContact getContact = new GetContact();
		try {
			contactDTO = getContact.getcontact(Setting.SKEY,
					Setting.COMMUNITY_ID, "0", "9999");
		} catch (Exception e) {

			friendhandler.sendEmptyMessage(2);
		}

		if (contactDTO != null) {
			if (contactDTO.getResult().getCode() == 1) {
				if (contactDTO.getContactList().size() != 0) {
					db.deletecontact();
					for (int i = 0; i < contactDTO.getContactList().size(); i++) {
						if(contactDTO.getContactList().get(i).getNickName()!=null&&contactDTO
								.getContactList().get(i).getNickName().toCharArray().length>0){
						
						// A nickname whose first character is neither a CJK ideograph in U+4E00 to
						// U+9FA5 nor an ASCII letter is stored under "#". Others get the current
						// community id and their nickname's pinyin. For example, "张三" and "Bob"
						// get pinyin keys, while "123" gets "#".
						if (!Character.toString(
								contactDTO.getContactList().get(i)
										.getNickName().toCharArray()[0])
								.matches("[\\u4E00-\\u9FA5]+")
								&& !("abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ")
										.contains(contactDTO
												.getContactList().get(i)
												.getNickName().substring(0, 1))) {
							db.insert(
									"contact",
									ContactTable.makeContentValue(contactDTO
											.getContactList().get(i), "#"));
						} else {
							contactDTO.getContactList().get(i)
									.setCid(Setting.COMMUNITY_ID);
							db.insert(
									"contact",
									ContactTable.makeContentValue(contactDTO
											.getContactList().get(i),
											PingYinUtil.getPingYin(contactDTO
													.getContactList().get(i)
													.getNickName())));
						}}

					}

					contactList = ContactTable
							.cursor2Contact(getcontactList());
					friendhandler.sendEmptyMessage(8);
				}

			} else {
				friendhandler.sendEmptyMessage(2);
			}
		} else {
			friendhandler.sendEmptyMessage(2);
		}

	}

	/**
	 * 获取评论列表
	 */
	private void getdata() {
		// Offline sends code 0, which prompts for network settings. CheckSkey runs before any API
		// call.
		if (online.online()) {
			CheckSkey.checkSkey();
			if (refreshType == NORMAL) {
				// Only on a NORMAL load: the contact table is refetched when it is empty or was
				// filled for a different community. In both cases the current id is stored first.
				// Otherwise the cached rows are reused and code 8 binds them.
				if (ContactTable.cursor2Contact(getcontactList()) == null
						|| ContactTable.cursor2Contact(getcontactList()).size() == 0) {

					SharedPreferences.Editor editor = contactsharedPreferences.edit();
					editor.putString("cid", Setting.COMMUNITY_ID);
					editor.commit();
					getcoutact();
				} else {
					contactList = ContactTable
							.cursor2Contact(db.querycontact(""));
					if (contactsharedPreferences.getString("cid", "0").equals(
							Setting.COMMUNITY_ID)) {
						friendhandler.sendEmptyMessage(8);
					} else {
						SharedPreferences.Editor editor = contactsharedPreferences.edit();
						editor.putString("cid", Setting.COMMUNITY_ID);
						editor.commit();
						getcoutact();
					}

				}
			}

			// Any type other than "activity" loads note details; "activity" loads the activity.
			// The result fills the header in setInfo.
			if (!type.equals("activity")) {
				IQueryNote queryNote = new QueryNote();
				noteInfo = queryNote.queryNote(nidsString, Setting.SKEY);
				if (noteInfo == null) {
					friendhandler.sendEmptyMessage(2);
					return;
				} else {
					// Private and missing targets are recognised by text in the result message,
					// and the screen closes via codes 3 and 4. A null reply sends code 2, which
					// dismisses the progress dialog.
					if (noteInfo.getResult().getMsg().contains("私有")) {
						friendhandler.sendEmptyMessage(3);
						return;
					}
					if (noteInfo.getResult().getMsg().contains("不存在")) {
						friendhandler.sendEmptyMessage(4);
						return;
					}
				}

			} else {
				IGetSingleActivity getSingleActivity = new GetSingleActivity();
				activityInfo = getSingleActivity.getSingleActivity(Setting.SKEY,
						nidsString);
				if (activityInfo == null) {
					friendhandler.sendEmptyMessage(2);
					return;
				} else {
					if (activityInfo.getResult().getMsg().contains("私有")) {
						friendhandler.sendEmptyMessage(3);
						return;
					}
					if (activityInfo.getResult().getMsg().contains("不存在")) {
						friendhandler.sendEmptyMessage(4);
						return;
					}
				}
			}
			// Requests 10 comments. NORMAL starts at maxCid, HEADER at "0" and FOOTER at minCid.
			// Only the NORMAL branch stores the page in the database and sends 5, which dismisses
			// the dialog and shows data. The other branches send 1. An empty page sends 12, which
			// matches no handler case but still runs the handler's pull-completion tail.
			IGetCommentList mCommentList = new GetCommetList();
			if (refreshType == NORMAL) {
				try {
					rsyncCommentDTO = mCommentList.getCommentList(nidsString,
							maxCid, "10", Setting.SKEY, "false");
				} catch (Exception e) {
					friendhandler.sendEmptyMessage(2);
				}
				if (rsyncCommentDTO != null) {
					if (rsyncCommentDTO.getCommentList() == null) {
						friendhandler.sendEmptyMessage(2);
					} else {
						if (rsyncCommentDTO.getCommentList().size() > 0) {
							maxCid = rsyncCommentDTO.getCommentList().get(0)
									.getCommentId();
							minCid = rsyncCommentDTO.getCommentList()
									.get(rsyncCommentDTO.getCommentList().size() - 1)
									.getCommentId();
						} else {
							friendhandler.sendEmptyMessage(12);
						}

						if (rsyncCommentDTO.getResult().getCode() == 1) {
							db.insertCommentList(rsyncCommentDTO
									.getCommentList());
							if (refreshType == NORMAL) {
								friendhandler.sendEmptyMessage(5);
							} else {
								friendhandler.sendEmptyMessage(1);
							}
						} else {
							friendhandler.sendEmptyMessage(10);
						}
					}
				} else {
					friendhandler.sendEmptyMessage(2);
				}
			} else if (refreshType == HEADER) {
				try {
					rsyncCommentDTO = mCommentList.getCommentList(nidsString,
							"0", "10", Setting.SKEY, "false");
				} catch (Exception e) {
					friendhandler.sendEmptyMessage(2);
				}
				if (rsyncCommentDTO != null) {
					if (rsyncCommentDTO.getCommentList() == null) {
						friendhandler.sendEmptyMessage(2);
					} else {

						if (rsyncCommentDTO.getCommentList().size() > 0) {
							maxCid = rsyncCommentDTO.getCommentList().get(0)
									.getCommentId();
							minCid = rsyncCommentDTO.getCommentList()
									.get(rsyncCommentDTO.getCommentList().size() - 1)
									.getCommentId();
						} else {
							friendhandler.sendEmptyMessage(12);
						}
						if (rsyncCommentDTO.getResult().getCode() == 1) {
							if (refreshType == NORMAL) {
								friendhandler.sendEmptyMessage(5);
							} else {
								friendhandler.sendEmptyMessage(1);
							}
						} else {
							friendhandler.sendEmptyMessage(10);
						}
					}
				} else {
					friendhandler.sendEmptyMessage(2);
				}
			} else if (refreshType == FOOTER) {
				try {
					rsyncCommentDTO = mCommentList.getCommentList(nidsString,
							minCid, "10", Setting.SKEY, "false");
				} catch (Exception e) {
					friendhandler.sendEmptyMessage(2);
				}
				if (rsyncCommentDTO != null) {

					if (rsyncCommentDTO.getCommentList() == null) {
						friendhandler.sendEmptyMessage(2);
					} else {
						if (rsyncCommentDTO.getCommentList().size() > 0) {
							maxCid = rsyncCommentDTO.getCommentList().get(0)
									.getCommentId();
							minCid = rsyncCommentDTO.getCommentList()
									.get(rsyncCommentDTO.getCommentList().size() - 1)
									.getCommentId();
						} else {
							friendhandler.sendEmptyMessage(12);
						}
						if (rsyncCommentDTO.getResult().getCode() == 1) {
							if (refreshType == NORMAL) {
								friendhandler.sendEmptyMessage(5);
							} else {
								friendhandler.sendEmptyMessage(1);
							}
						} else {
							friendhandler.sendEmptyMessage(10);
						}
					}
				} else {
					friendhandler.sendEmptyMessage(2);
				}
			}

		} else {
			friendhandler.sendEmptyMessage(0);
		}
	}

	/**
	 * 同步数据完成后设置数据列表
	 */
	private void setdata() {
		// Rebuilds rows from the latest response. Only a header refresh starts from empty lists;
		// other loads append. Each row maps "mid", "name", "msg", "uid", "createTime" and "img",
		// with name and picture looked up by user id.
		if (rsyncCommentDTO != null) {
			if (refreshType == HEADER) {
				data.clear();
				userdata.clear();
			}

			for (int i = 0; i < rsyncCommentDTO.getUserList().size(); i++) {
				HashMap<String, Object> map = new HashMap<String, Object>();
				map.put("userid", rsyncCommentDTO.getUserList().get(i)
						.getUserId());
				map.put("name", rsyncCommentDTO.getUserList().get(i)
						.getNickName());
				map.put("img", rsyncCommentDTO.getUserList().get(i)
						.getPicture());
				userdata.add(map);
			}
			for (int i = 0; i < rsyncCommentDTO.getCommentList().size(); i++) {
				if (rsyncCommentDTO.getCommentList().get(i).getContent()
						.equals(content))
					curPosition = i + 1;
				HashMap<String, Object> map = new HashMap<String, Object>();
				map.put("mid", rsyncCommentDTO.getCommentList().get(i)
						.getCommentId());
				map.put("name", getUserNameOrImg(rsyncCommentDTO
						.getCommentList().get(i).getUserId(), "name"));
				map.put("msg", rsyncCommentDTO.getCommentList().get(i)
						.getContent());
				map.put("uid", rsyncCommentDTO.getCommentList().get(i)
						.getUserId());
				map.put(
						"createTime",
						Utils.formatter(rsyncCommentDTO.getCommentList()
								.get(i).getCreateTime()));
				map.put("img", getUserNameOrImg(rsyncCommentDTO
						.getCommentList().get(i).getUserId(), "img"));
				data.add(map);
			}

			// Removes later rows repeating an earlier "mid". Rows added after sending have no
			// "mid"; for them equals throws, and the catch skips the pair.
			for (int i = 0; i < data.size(); i++) {
				for (int j = 0; j < data.size(); j++) {
					try {
						if (data.get(j).get("mid").equals(data.get(i).get("mid"))) {
							if (j != i)
								data.remove(j);
						}
					} catch (Exception e) {
					}

				}
			}

			// After the rows are refreshed, the header is filled and the send listeners are
			// installed; sending becomes possible only after the first successful load.
			msgListAdapter.refresh(data);
			setInfo();
			setclick();
		}
	}

	/**
	 * Fills the header from activityInfo or noteInfo, matching the branch getdata took. The count
	 * is written as "N条评论"; the back handlers and code 6 parse it by cutting before "条".
	 */
	private void setInfo() {

		if (type.equals("activity")) {
			if (activityInfo.getActivities().getUserId() == null)
				commentListView.picture.setImageResource(R.drawable.default_portrait);
			else{try {
				String uid=activityInfo.getActivities().getUserId();
				String temp1="0";
				String temp2=uid;
				// Splits the user id into a prefix and its last four digits for the avatar path.
				// For example, "1234567" gives "123" and 4567. An id of four or fewer characters
				// gives "0" and the whole id. parseInt drops leading zeros, so "0056" becomes 56.
				if(uid.length()>4){
					temp1=uid.substring(0,uid.length()-4);
					temp2=uid.substring(uid.length()-4);
				}
				imageDownloader.download("http://media.example/static/photo/0/"+temp1+"/"+Integer.parseInt(temp2)+"/"+uid+".jpg",
						commentListView.picture);
			} catch (Exception e) {
			}}
			commentListView.nameTextView.setText(nameString);
			TextPaint tp = commentListView.nameTextView.getPaint();
			tp.setFakeBoldText(true);
			commentListView.titelTextView.setText(activityInfo.getActivities().getTitle());
			commentListView.titelTextView
					.setOnLongClickListener(new View.OnLongClickListener() {

						@Override
						public boolean onLongClick(View v) {

							CustomDialog.showCopyDialog(CommentListAct.this,
									commentListView.titelTextView.getText().toString());
							return false;
						}
					});
			TextPaint tp2 = commentListView.titelTextView.getPaint();
			tp2.setFakeBoldText(true);
			// Strips anything between angle brackets so the description shows as plain text.
			String str = activityInfo.getActivities().getDescription()
					.replaceAll("<[^>]*>", "");
			commentListView.contentTextView.setText(str);
			commentListView.contentTextView.setHint("文章暂无描述");
			commentListView.createtimeTextView.setText(Utils
					.formatter(activityInfo.getActivities().getCreateTime()));
			commentListView.commentcountTextView.setText(activityInfo
					.getActivities().getCommentCount()
					+ "条评论");
			commentListView.commentheadView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					// Records this screen in the application before closing; onDestroy clears it
					// again.
					iKnowingApplication.comAct = CommentListAct.this;
					CommentListAct.this.finish();

				}
			});
		} else {

			if (noteInfo.getRichNote().getUser().getPicture() == null) {
				commentListView.picture.setImageResource(R.drawable.default_portrait);
			} else {
				// A picture value containing "http" is used as a full URL; other values are
				// appended to the media base path.
				if (noteInfo.getRichNote().getUser().getPicture()
						.contains("http")) {
					imageDownloader.download(noteInfo.getRichNote().getUser().getPicture(),
							commentListView.picture);
				} else {
					imageDownloader.download(
							"http://media.example/static/photo"+noteInfo.getRichNote().getUser()
									.getPicture(),commentListView.picture);
				}
			}

			commentListView.nameTextView.setText(noteInfo.getRichNote().getUser().getNickName());
			TextPaint tp = commentListView.nameTextView.getPaint();
			tp.setFakeBoldText(true);
			commentListView.titelTextView.setText(noteInfo.getRichNote().getNote().getTitle());
			commentListView.titelTextView
					.setOnLongClickListener(new View.OnLongClickListener() {

						@Override
						public boolean onLongClick(View v) {

							CustomDialog.showCopyDialog(CommentListAct.this,
									commentListView.titelTextView.getText().toString());
							return false;
						}
					});
			TextPaint tp2 = commentListView.titelTextView.getPaint();
			tp2.setFakeBoldText(true);
			commentListView.contentTextView.setText(noteInfo.getRichNote().getNote()
					.getDescription());
			commentListView.contentTextView.setHint("文章暂无描述");
			commentListView.createtimeTextView.setText(Utils
					.formatter(noteInfo.getRichNote().getNote().getCreateTime()));
			commentListView.commentcountTextView.setText(noteInfo.getRichNote()
					.getNote().getCommentCount()
					+ "条评论");
			commentListView.commentheadView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					iKnowingApplication.comAct = CommentListAct.this;
					startActivity(new Intent(CommentListAct.this, NoteDetailAct.class)
							.putExtra("nid", nidsString));

				}
			});
		}

	}

	/**
	 * 评论逻辑—发送
	 */
	private void setclick() {
		// Limits input to 1000 characters; longer text is cut to its first 999.
		commentEditText.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				if (commentEditText.getText().toString().length() > 1000) {
					displayToast("超过评论最大限制1000字");
					commentEditText.setText(commentEditText.getText().toString().substring(0, 999));
				}
			}
		});

		// Sending shows the dialog and posts from a background thread. sendmsg reports back
		// through codes 0, 6, 7 or 10.
		commentButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				MobclickAgent.onEvent(
						CommentListAct.this, "Comment_send");
				progressDialog.setMessage("评论发送中...");
				progressDialog.show();
				new Thread(new Runnable() {

					@Override
					public void run() {
						sendmsg();
					}
				}).start();
			}
		});
	}

	/**
	 * 发表评论
	 */
	private void sendmsg() {
		// Blank text after trimming sends code 7. Non-blank text is first stored under
		// "comment_content" and then posted as kind "activity" or "note", matching type. Code 1
		// from the server sends 6; any other code sends 10.
		if (!commentEditText.getText().toString().trim().equals("")) {
			SharedPreferences.Editor editor = sharedPreferences
					.edit();
			editor.putString("comment_content",
					commentEditText.getText()
							.toString());
			editor.commit();

			if (online.online()) {

				CheckSkey.checkSkey();
				ApiResult apiResult;
				IPublicComment pComment = new PublicComment();
				if (type.equals("activity")) {
					apiResult = pComment.publicComment(
							nidsString,
							commentEditText.getText()
									.toString(),
							Setting.COMMUNITY_ID, Setting.SKEY, "activity");
				} else {
					apiResult = pComment.publicComment(
							nidsString,
							commentEditText.getText()
									.toString(),
							Setting.COMMUNITY_ID, Setting.SKEY, "note");
				}
				Utils.showMsg(apiResult.getCode());
				Utils.showMsg(apiResult.getMsg());
				if (apiResult.getCode() == 1) {
					friendhandler.sendEmptyMessage(6);
				} else {
					friendhandler.sendEmptyMessage(10);
				}
			} else {
				friendhandler.sendEmptyMessage(0);
			}
		} else {
			friendhandler.sendEmptyMessage(7);
		}
	}

	/**
	 * Linear search of userdata by id. It returns the requested "name" or "img" value, or null
	 * when the user is absent.
	 */
	private String getUserNameOrImg(String userid, String type) {
		for (int i = 0; i < userdata.size(); i++) {
			if (userdata.get(i).get("userid").equals(userid))
				return (String) userdata.get(i).get(type);

		}
		return null;
	}

	/***
	 * 设置网络状态
	 */
	private void setNetworks() {

		CustomDialog.showSetNetWorksDialog(CommentListAct.this);
	}

	/**
	 * 显示一个短对话框
	 * 
	 * @param str
	 *            要显示的字符串
	 */
	public void displayToast(String str) {
		Toast toast = Toast.makeText(CommentListAct.this, str, 1000);
		toast.show();
	}

	/**
	 * Read in getdata, setInfo and sendmsg; only the value "activity" switches them to activity
	 * APIs.
	 */
	private String type=" ";

	/**
	 * COMMENT preferences. Its "comment_content" entry is set before each send and cleared after a
	 * successful one.
	 */
	SharedPreferences sharedPreferences = null;

	/**
	 * Created on the main thread with the activity, so every case may touch views. Codes: 0
	 * offline, 1 and 5 show data, 2 and 10 server failure, 3 private, 4 missing, 6 sent, 7 empty,
	 * 8 contacts ready, 9 open a user.
	 */
	Handler friendhandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0: // 网络未连接提示设置网络
				progressDialog.dismiss();
				setNetworks();
				break;

			case 1: // 将数据显示到界面上
				setdata();
				break;
			case 2:// 连接服务器失败
				progressDialog.dismiss();
				displayToast("暂时连不上服务器，请稍后再试！");
				break;
			case 3:// 私有
				displayToast("该文章为私有文章，无法评论");
				finish();
				break;
			case 4:// 不存在
				displayToast("文章不存在，可能已经被作者删除");
				finish();
				break;
			case 5:// 首次加载完成
				progressDialog.dismiss();
				setdata();
				break;
			case 6:
				MobclickAgent.onEvent(
						CommentListAct.this, "Comment_sent");
				// Builds a local row for the new comment, without a "mid", from the current user's
				// name, id and icon, and puts it at the top.
				HashMap<String, Object> map = new HashMap<String, Object>();
				map.put("name", SpUtils
						.getUserName());
				map.put("uid", Setting.USER_ID);
				map.put("msg", commentEditText.getText()
						.toString());
				map.put("createTime", Utils.formatter(new Date()));
				map.put("img", Setting.USERICON);

				data.add(0, map);
				// Increments the count parsed before "条", so "12条评论" becomes "13条评论".
				commentListView.commentcountTextView.setText(Integer
						.valueOf((String) commentListView.commentcountTextView
								.getText()
								.toString()
								.subSequence(
										0,
										commentListView.commentcountTextView
												.getText().toString()
												.indexOf("条"))) + 1 + "条评论");
				msgListAdapter.refresh(data);
				SpUtils.setcommentData(
						nidsString, "");
				SharedPreferences.Editor editor = sharedPreferences
						.edit();
				editor.putString("comment_content", "");
				editor.commit();
				Comment comment = new Comment();
				comment.setContent(commentEditText.getText().toString());
				ArrayList<Comment> aComments = new ArrayList<Comment>();

				db.insertCommentList(aComments);
				progressDialog.dismiss();
				displayToast("发送评论成功");
				InfoConstants.ISCOMMENT = true;
				// The box is cleared only after its text has been copied into the new row and the
				// Comment.
				commentEditText.setText("");
				InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
				break;
			case 7:
				progressDialog.dismiss();
				displayToast("评论内容不能为空");
				break;
			case 8:
				listView.setAdapter(commentAtListAdapter);
				commentAtListAdapter.refresh(contactList);
				break;
			case 9:
				CommentListAct.this.startActivity(new Intent(CommentListAct.this, FriendCenterAct.class)
						.putExtra("uid", msg.getData().getString("uid")));
				break;
			case 10:
				progressDialog.dismiss();
				displayToast("暂时连不上服务器，请稍后再试！");
				break;
			}
			// Runs after every message. It ends the pull animation for the current mode, or on a
			// NORMAL load selects curPosition.
			if (refreshType == HEADER) {
				mPullToRefreshView.onHeaderRefreshComplete();
			} else if (refreshType == FOOTER) {
				mPullToRefreshView.onFooterRefreshComplete();
			} else if (refreshType == NORMAL) {
				if (curPosition != 7 && curPosition != -1) {

				}
				try {
					commentListView.setSelection(curPosition);
				} catch (Exception e) {
				}
				Utils.showMsg(curPosition);
			}
		}

	};

	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		// refreshType keeps this value until the next pull. Later messages, including send
		// results, also run the footer completion.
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
		// Mirrors the back button: with an empty box the count is returned as the result,
		// otherwise the draft is saved. Other keys fall through with false.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back first closes an open @ contact list. Only a second press leaves the screen.
			// Closing the list consumes the key.
			if (contact) {
				listView.setVisibility(View.GONE);
				contact = false;
				return true;
			} else {
				if (commentEditText.getText().toString().equals("")) {
					try {
						intent.putExtra(
								"count",
								commentListView.commentcountTextView
										.getText()
										.toString()
										.subSequence(
												0,
												commentListView.commentcountTextView
														.getText().toString()
														.indexOf("条")));
						intent.putExtra("aid", nidsString);
						CommentListAct.this.setResult(1, intent);
					} catch (Exception e) {
					}

					finish();
				} else {
					SpUtils.setcommentData(nidsString, commentEditText
							.getText().toString());
					finish();
				}

			}
		}
		return false;
	}

	@Override
	protected void onDestroy() {

		super.onDestroy();
		// Clears the reference that setInfo's header clicks store in the application.
		iKnowingApplication.comAct = null;
	}
}
