/*
 * Shows one user's profile header above a paged list of that user's notes, with the notes loaded
 * from the network in pages. initdata starts a worker thread that runs getdata, which queries the
 * user and one page of notes and posts a numeric code to friendhandler. On the UI thread the
 * handler dismisses the progress dialog or shows an error, then calls setData to merge the notes
 * into the shared data list and setInfo to fill the header. The worker writes userInfo and
 * noteListInfo and the handler reads them. refreshType tells both sides whether this is the
 * initial load, a pull-down refresh that replaces the list, or a footer load that appends to it.
 */
package com.calrino.android.menu;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextPaint;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.calrino.android.MyCategoryAct;
import com.calrino.android.NoteDetailAct;
import com.calrino.android.NoteListAct;
import com.calrino.android.PersionDetialAct;
import com.calrino.android.R;
import com.calrino.android.iKnowingApplication;
import com.calrino.data.NoteListInfo;
import com.calrino.data.UserInfo;
import com.calrino.database.DBHelper;
import com.calrino.model.Contact;
import com.calrino.model.RichNote;
import com.calrino.network.CheckSkey;
import com.calrino.network.api.IQueryFriendNoteList;
import com.calrino.network.api.IQueryUser;
import com.calrino.network.api.impl.QueryFriendNoteList;
import com.calrino.network.api.impl.QueryUser;
import com.calrino.ui.IProgressDialog;
import com.calrino.ui.PullToRefreshView;
import com.calrino.ui.adpter.NoitemAdapter;
import com.calrino.ui.adpter.NoteListAdapter;
import com.calrino.ui.main.adapter.MenuListAdapter;
import com.calrino.utils.CheckNetwork;
import com.calrino.utils.CustomDialog;
import com.calrino.utils.Setting;
import com.calrino.utils.Utils;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Builds on ListBaseAct, which supplies menuList, myListView, titleTv, context and the other views
 * set up in onCreate, and receives pull-to-refresh callbacks through onHeaderRefresh and
 * onFooterRefresh.
 */
public class ListPersionAct extends ListBaseAct {
	PullToRefreshView mPullToRefreshView;
	public RelativeLayout friendheadView = null;
	public RelativeLayout sendLayout = null;
	public RelativeLayout persionLayout = null;
	public ImageView pictureImageView = null;
	public TextView nameTextView = null;
	public TextView contentTextView = null;
	public TableLayout mybookImageView = null;
	public TableLayout bookme = null;
	public ImageView like = null;
	public ImageView mycollect = null;
	public ImageView mycategory = null;
	public TextView mycategorytext = null;
	public TextView mybookcount = null;
	public TextView bookmecount = null;
	public TextView likecount = null;
	public TextView mycollectcoutn = null;
	public RelativeLayout sendmsg = null;
	public RelativeLayout addbook = null;
	public RelativeLayout addfriend = null;
	public ImageButton addbookimg = null;
	public ImageButton addfriendimg = null;
	public TextView addbooktv = null;
	public TextView addfriendtv = null;

	public ImageView arrow = null;
	public ImageView mybook1 = null;
	public ImageView mybook2 = null;
	public ImageView mybook3 = null;
	public ImageView mybook4 = null;
	public ImageView mybook5 = null;
	public ImageView mybook6 = null;
	public ImageView bookme1 = null;
	public ImageView bookme2 = null;
	public ImageView bookme3 = null;
	public ImageView bookme4 = null;
	public ImageView bookme5 = null;
	public ImageView bookme6 = null;
	/**
	 * Replaced by the "type" intent extra when one is present; otherwise it keeps "f".
	 */
	private String typeString = "f";
	/**
	 * Rows behind noteListAdapter, one map per note with keys title, nid, quanxian and createtime;
	 * setData changes it on the UI thread and the item click listener reads it by index.
	 */
	private ArrayList<HashMap<String, Object>> data = new ArrayList<HashMap<String, Object>>();
	private UserInfo userInfo = null;
	private NoteListInfo noteListInfo = null;
	private NoteListAdapter noteListAdapter = null;
	private CheckNetwork online = null;
	private IProgressDialog progressDialog = null;
	public DBHelper db;
	/**
	 * User whose profile is shown, taken from the "uid" intent extra; it is used for the contact
	 * lookup, every query and the intents started from the header.
	 */
	private String uidString = null;
	/**
	 * Next page number for a footer load. Page 1 comes from the initial load, so this starts at 2
	 * and advances when a footer load returns at least one note. A header refresh sets it to the
	 * page after the notes it re-fetched.
	 */
	private int pidString = 2;
	/**
	 * Page size for a pull-down refresh: it starts at 10, grows by 10 after each footer load that
	 * returns notes, and is capped at 30, so a refresh re-fetches at most 30 notes as one page.
	 */
	private int ps = 10;
	// Refresh modes: initial load, pull-down refresh, load more
	private final int NORMAL = 0;
	private final int HEADER = 1;
	private final int FOOTER = 2;
	/**
	 * Set before each background load; getdata reads it to pick the query and friendhandler reads
	 * it to end the matching refresh animation.
	 */
	private int refreshType = NORMAL;
	private LayoutInflater inflater;
	private File cacheDir;
	@Override
	public void onResume() {
		super.onResume();
		// Setting.isedit marks a profile edit made elsewhere; name and introduction come from
		// Setting, and the flag is cleared so the update happens once per edit.
		if (Setting.isedit==true) {
			try{
				// Any exception is swallowed, for example when userInfo is still null because the
				// first load has not finished.
				iKnowingApplication.mPhotoBitmap.display(pictureImageView,userInfo.getUser().getPicture(), iKnowingApplication.loadingPortraitImageBt, iKnowingApplication.loadingPortraitImageBt);
			}catch(Exception e){
				
			}
		
			nameTextView.setText(Setting.USERNAME);
			contentTextView.setText(Setting.USERQIANMING);
			Setting.isedit=false;
		}
		MobclickAgent.onResume(ListPersionAct.this);
	}
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(ListPersionAct.this);
	}
	/**
	 * True while the list shows the NoitemAdapter placeholder instead of noteListAdapter.
	 */
	private boolean noitem=false;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		iKnowingApplication.getInstance().addActivity(this);
		menuListAdapter = new MenuListAdapter(ListPersionAct.this, MenuListAdapter.PERSION,
				handler);
		menuList.setAdapter(menuListAdapter);
		MobclickAgent.onError(this);
		titleTv.setText("个人中心");
		createBtn.setVisibility(View.GONE);
		createimg.setVisibility(View.GONE);
		groupRelativeLayout.setBackgroundDrawable(null);
		joinedGroupBtn.setBackgroundDrawable(null);
		allGroupBtn.setBackgroundDrawable(null);
		Intent intent = this.getIntent();
		db = DBHelper.getInstance(getApplicationContext());
		uidString = intent.getStringExtra("uid");
		// The contact is dereferenced directly, so selectphonenumber must return an object for
		// this uid; its numbers are stored in the global Setting fields.
		Contact contact = db.selectphonenumber(uidString);
		Setting.MOB = contact.getMobileNumber();
		Setting.TEL = contact.getPhoneNumber();
		if (intent.getStringExtra("type") != null) {
			typeString = intent.getStringExtra("type");
		}
		init();
		// Stays hidden until setInfo fills the header after the first successful load.
		mPullToRefreshView.setVisibility(View.GONE);
		refreshType = NORMAL;
		initdata();
		registerOnClickListener();
		mPullToRefreshView.addBottomWidget();
	}

	/**
	 * Wires the pull view, creates the adapter over data and shows the progress dialog that
	 * friendhandler dismisses when the first load ends.
	 */
	private void init() {
		mPullToRefreshView = (PullToRefreshView) findViewById(R.id.main_pull_refresh_view);
		mPullToRefreshView.setOnHeaderRefreshListener(this);
		mPullToRefreshView.setOnFooterRefreshListener(this);
		online = new CheckNetwork(ListPersionAct.this);
		if (progressDialog == null) {
			progressDialog = new IProgressDialog(ListPersionAct.this);
		}
		progressDialog.setMessage("努力加载中…");
		progressDialog.show();
		noteListAdapter = new NoteListAdapter(this, data);
		addheard();
		// The header has to be added before setAdapter, because ListView on older Android versions
		// rejects addHeaderView once an adapter is set.
		myListView.addHeaderView(friendheadView);
		myListView.setAdapter(noteListAdapter);
	}

	/**
	 * Runs on the worker thread and touches no views; it hands results over through userInfo,
	 * noteListInfo and messages: 0 no network, 1 refresh data ready, 5 first page ready, 8 no
	 * reply or an exception, 10 a result code other than 1, 12 an empty page.
	 */
	private void getdata() {
		if (online.online()) {
			CheckSkey.checkSkey();
			IQueryUser queryUser = new QueryUser();
			// The user is queried on every load, refreshes included, so the header counts are
			// renewed each time.
			userInfo = queryUser.queryUser(uidString, Setting.SKEY);
			IQueryFriendNoteList queryFriendNoteList = new QueryFriendNoteList();
			// Initial load always asks for page 1 with ten notes, and it succeeds only when both
			// result codes equal 1.
			if (refreshType == NORMAL) {
				try {
					noteListInfo = queryFriendNoteList.queryFriendNotList(
							uidString, "1", "10",
							Setting.COMMUNITY_ID, "false");
				} catch (Exception e) {
					friendhandler.sendEmptyMessage(8);
				}
				if (userInfo != null && noteListInfo != null) {
					if (userInfo.getResult().getCode() == 1
							&& noteListInfo.getResult().getCode() == 1) {
						friendhandler.sendEmptyMessage(5);
					} else {
						friendhandler.sendEmptyMessage(10);
					}
				} else {
					friendhandler.sendEmptyMessage(8);
				}
			} else if (refreshType == HEADER) {
				// Pull-down refresh asks for page 1 with ps notes, so the rebuilt list covers as
				// many notes as ps allows.
				try {
					noteListInfo = queryFriendNoteList.queryFriendNotList(
							uidString, "1", String.valueOf(ps),
							Setting.COMMUNITY_ID, "false");
				} catch (Exception e) {
					noteListInfo = null;
				}
				if (userInfo != null && noteListInfo != null) {
					if (userInfo.getResult().getCode() == 1
							&& noteListInfo.getResult().getCode() == 1) {
						// Points the next footer load past the notes just fetched: with ps 30 the
						// refresh covers notes 1 to 30 and pidString becomes 30 / 10 + 1 = 4, so
						// the footer then asks for page 4, notes 31 to 40.
						pidString = ps / 10 + 1;
						if (refreshType == NORMAL) {
							friendhandler.sendEmptyMessage(5);
						} else {
							friendhandler.sendEmptyMessage(1);
						}

					} else {
						friendhandler.sendEmptyMessage(10);
					}
				} else {
					friendhandler.sendEmptyMessage(8);
				}
			} else if (refreshType == FOOTER) {
				// Footer load asks for page pidString with ten notes.
				try {
					noteListInfo = queryFriendNoteList.queryFriendNotList(
							uidString, String.valueOf(pidString), "10",
							Setting.COMMUNITY_ID, "false");
				} catch (Exception e) {
					noteListInfo = null;
				}
				if (userInfo != null && noteListInfo != null) {
					if (userInfo.getResult().getCode() == 1
							&& noteListInfo.getResult().getCode() == 1) {
						// The counters move only when the page has notes, so an empty last page is
						// requested again on the next pull. From pidString 2 and ps 10, one
						// non-empty page gives 3 and 20, the next gives 4 and 30, and ps stays at
						// 30 after that.
						if (noteListInfo.getRichNotes().size() > 0) {
							pidString++;
							ps += 10;
							if (ps > 30) {
								ps = 30;
							}
						}
						if (refreshType == NORMAL) {
							friendhandler.sendEmptyMessage(5);
						} else {
							friendhandler.sendEmptyMessage(1);
						}

					} else {
						friendhandler.sendEmptyMessage(10);
					}
				} else {
					friendhandler.sendEmptyMessage(8);
				}
			}
			// This check runs after any earlier message was posted, so code 12 is handled after
			// setData; a null noteListInfo throws here and the exception is ignored.
			try {
				if (noteListInfo.getRichNotes().size() == 0) {
					friendhandler.sendEmptyMessage(12);
				}
			} catch (Exception e) {

			}
		} else {
			// When offline, message 0 opens the network settings dialog.
			friendhandler.sendEmptyMessage(0);
		}
	}

	// Applies the results of the background load on the UI thread
	Handler friendhandler = new Handler() {
		// Runs on the main thread, because the Handler is created during activity construction and
		// takes that thread's looper.
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				progressDialog.dismiss();
				setNetworks();
				break;
			// Refresh results need no dismiss, because the progress dialog from init only covers
			// the first load.
			case 1:
				setData();
				break;
			case 4:
				progressDialog.dismiss();
				ListActivitiesAct.displayLongToast(ListPersionAct.this, "当前无文章");
				break;
			case 5:
				progressDialog.dismiss();
				setData();
				break;
			case 7:
				progressDialog.dismiss();
				displayToast("私信内容不能为空");
				break;
			case 8:
				progressDialog.dismiss();
				displayToast("暂时连不上服务器，请稍后再试！");
				break;
			case 10:
				progressDialog.dismiss();
				displayToast("暂时连不上服务器，请稍后再试！");
				break;
			// On a successful load this follows message 1 or 5, so the list is already updated and
			// only the dialog is closed.
			case 12:
				progressDialog.dismiss();
				break;
			default:
				break;
			}
			// Ends the current pull animation after every message, so a failed refresh also stops
			// spinning.
			if (refreshType == HEADER) {
				mPullToRefreshView.onHeaderRefreshComplete();
			} else if (refreshType == FOOTER) {
				mPullToRefreshView.onFooterRefreshComplete();
			}
		};
	};

	/**
	 * Copies the notes of noteListInfo into data; a header refresh replaces the rows, while
	 * initial and footer loads append to them.
	 */
	private void setData() {
		if (refreshType == HEADER) {
			data.clear();
		}
		for (int i = 0; i < noteListInfo.getRichNotes().size(); i++) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("title", ((RichNote) noteListInfo.getRichNotes().get(i)).getNote()
					.getTitle());
			map.put("nid", ((RichNote) noteListInfo.getRichNotes().get(i)).getNote()
					.getNoteId());
			map.put("quanxian", ((RichNote) noteListInfo.getRichNotes().get(i)).getNote()
					.getPrivacy());
			map.put("createtime", Utils.formatter(((RichNote) noteListInfo.getRichNotes().get(i))
					.getNote().getCreateTime()));
			data.add(map);
		}
		// With no rows, the placeholder adapter replaces the note adapter; the next load that
		// brings rows sets the note adapter back before refreshing it.
		if(data.size()==0){
			NoitemAdapter noitemAdapter=new NoitemAdapter(this,"当前无文章");
			myListView.setAdapter(noitemAdapter);
			noitem=true;
		}else{
			if(noitem==true){
				myListView.setAdapter(noteListAdapter);
				noitem=false;
			}
			noteListAdapter.refresh(data);
		}
		// The header is refilled on every load because userInfo was queried again.
		setInfo();
	}

	/**
	 * Inflates friend_header once and keeps its views in the public fields; it must run before
	 * setInfo, setclick or onResume use them.
	 */
	private void addheard() {
		inflater = LayoutInflater.from(context);
		friendheadView = (RelativeLayout) inflater.inflate(
				R.layout.friend_header, null);
		persionLayout = (RelativeLayout) friendheadView
				.findViewById(R.id.persion);
		pictureImageView = (ImageView) friendheadView
				.findViewById(R.id.picture);
		nameTextView = (TextView) friendheadView.findViewById(R.id.name);
		contentTextView = (TextView) friendheadView.findViewById(R.id.content);
		mybookImageView = (TableLayout) friendheadView.findViewById(R.id.mybook);
		bookme = (TableLayout) friendheadView.findViewById(R.id.bookme);
		like = (ImageView) friendheadView.findViewById(R.id.like);
		mycollect = (ImageView) friendheadView.findViewById(R.id.myCollect);
		mybookcount = (TextView) friendheadView.findViewById(R.id.mybookcount);
		bookmecount = (TextView) friendheadView.findViewById(R.id.bookmecount);
		likecount = (TextView) friendheadView.findViewById(R.id.likecount);
		mycollectcoutn = (TextView) friendheadView
				.findViewById(R.id.mycollectcount);
		mycategory=(ImageView) friendheadView.findViewById(R.id.mycategory);
		mycategorytext=(TextView) friendheadView.findViewById(R.id.mycategorycount);
		mycategory.setVisibility(View.VISIBLE);
		mycategorytext.setVisibility(View.VISIBLE);
		sendmsg = (RelativeLayout) friendheadView.findViewById(R.id.s1);
		addbook = (RelativeLayout) friendheadView.findViewById(R.id.s2);
		addfriend = (RelativeLayout) friendheadView.findViewById(R.id.s3);
		addbookimg = (ImageButton) friendheadView.findViewById(R.id.addbook);
		addfriendimg = (ImageButton) friendheadView.findViewById(R.id.addfriend);
		addbooktv = (TextView) friendheadView.findViewById(R.id.addbook_tv);
		addfriendtv = (TextView) friendheadView.findViewById(R.id.addfriend_tv);
		arrow = (ImageView) friendheadView.findViewById(R.id.arrow);
		sendLayout = (RelativeLayout) friendheadView.findViewById(R.id.send);

		mybook1 = (ImageView) friendheadView.findViewById(R.id.like_1);
		mybook2 = (ImageView) friendheadView.findViewById(R.id.like_2);
		mybook3 = (ImageView) friendheadView.findViewById(R.id.like_3);
		mybook4 = (ImageView) friendheadView.findViewById(R.id.like_4);
		mybook5 = (ImageView) friendheadView.findViewById(R.id.like_5);
		mybook6 = (ImageView) friendheadView.findViewById(R.id.like_6);

		bookme1 = (ImageView) friendheadView.findViewById(R.id.bookme_1);
		bookme2 = (ImageView) friendheadView.findViewById(R.id.bookme_2);
		bookme3 = (ImageView) friendheadView.findViewById(R.id.bookme_3);
		bookme4 = (ImageView) friendheadView.findViewById(R.id.bookme_4);
		bookme5 = (ImageView) friendheadView.findViewById(R.id.bookme_5);
		bookme6 = (ImageView) friendheadView.findViewById(R.id.bookme_6);

	}

	/**
	 * The file name is the decimal String.hashCode of the URL, which can be negative, with no
	 * extension.
	 */
	private String urlToFileName(String url) {
		return String.valueOf(url.hashCode());
	}

	/**
	 * Builds the cache path for a URL: ImageCache under calrino/attachment when external storage
	 * is mounted, otherwise the app's internal cache directory.
	 */
	public File getFromFileCache(String url) {
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			cacheDir = new File(Environment.getExternalStorageDirectory()
					+ "/calrino/attachment/", "ImageCache");
		} else {
			cacheDir = getCacheDir();
		}
		// mkdir creates only the final directory level, not missing parents.
		if (!cacheDir.exists()) {
			cacheDir.mkdir();
		}
		String fileName = urlToFileName(url);
		// Returned whether or not the file exists yet.
		final File file = new File(cacheDir, fileName + ".jpg");
		return file;
	}

	/**
	 * Needs a non-null userInfo and the UI thread; it fills the header, wires its click handlers
	 * and then shows the pull view hidden in onCreate.
	 */
	private void setInfo() {
		final String url=userInfo.getUser().getPicture();
		// Drop the cached portrait so the current one is fetched again
		new Thread(new Runnable() {
			@Override
			public void run() {
				iKnowingApplication.mPhotoBitmap.clearCache(url);
				iKnowingApplication.mPhotoBitmap.flushCache();
			}
		}).start();
		// display is called right after the clearing thread starts, without waiting for it to
		// finish.
		iKnowingApplication.mPhotoBitmap.display(pictureImageView,url, iKnowingApplication.loadingPortraitImageBt, iKnowingApplication.loadingPortraitImageBt);
		nameTextView.setText(userInfo.getUser().getNickName());
		contentTextView.setText(userInfo.getUser().getIntroduction());
		TextPaint tp = nameTextView.getPaint();
		tp.setFakeBoldText(true);
		TextPaint tp2 = contentTextView.getPaint();
		tp2.setFakeBoldText(true);
		mybookcount.setText("我订阅的(" + userInfo.getUser().getFollowCount() + ")");
		bookmecount.setText("订阅我的(" + userInfo.getUser().getFansCount() + ")");
		if (userInfo.getUser().getLikeCount() != 0) {
			likecount.setText("我喜欢的(" + userInfo.getUser().getLikeCount() + ")");
		} else {
			likecount.setText("我喜欢的(0)");
		}
		mycollectcoutn.setText("我转存的("
				+ userInfo.getUser().getCollectCount() + ")");
		sendLayout.setVisibility(View.GONE); 
		// The introduction is passed along with the uid, so the detail screen receives both.
		persionLayout.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				startActivity(new Intent(ListPersionAct.this,
						PersionDetialAct.class).putExtra("uid", uidString)
						.putExtra("qianming",
								userInfo.getUser().getIntroduction()));
				MobclickAgent.onEvent(ListPersionAct.this, "Profile_detail");
			}
		});
		setclick();
		mPullToRefreshView.setVisibility(View.VISIBLE);
	}

	/**
	 * Hides the following and fans sections and wires the like, collect and category entries;
	 * because this runs on every load, each call replaces the earlier listeners.
	 */
	private void setclick() {
		mybookImageView.setVisibility(View.GONE);
		bookme.setVisibility(View.GONE);
		mybookcount.setVisibility(View.GONE);
		bookmecount.setVisibility(View.GONE);
		like.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				MobclickAgent.onEvent(ListPersionAct.this, "Profile_like");
				// With zero likes, only a toast is shown.
				if (userInfo.getUser().getLikeCount() > 0) {
					// The viewer's own profile opens the liked notes with type "like", and any
					// other profile uses type "share".
					if (uidString.equals(Setting.USER_ID)) {
						startActivity(new Intent(ListPersionAct.this,
								NoteListAct.class).putExtra("uid", uidString)
								.putExtra("type", "like"));
					} else {
						startActivity(new Intent(ListPersionAct.this,
								NoteListAct.class).putExtra("uid", uidString)
								.putExtra("type", "share"));
					}
				} else {
					displayToast("您还没有喜欢过文章");
				}
			}
		});
		mycollect.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				MobclickAgent.onEvent(ListPersionAct.this, "Profile_collect");
				// A collect count of zero shows a toast instead of opening the list.
				if (userInfo.getUser().getCollectCount() > 0) {
					startActivity(new Intent(ListPersionAct.this,
							NoteListAct.class).putExtra("uid", uidString)
							.putExtra("type", "collect"));
				} else {
					displayToast("您还没有转存过文章");
				}
			}
		});
		mycategory.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				startActivity(new Intent(ListPersionAct.this, MyCategoryAct.class));
			}
		});

	}

	public void registerOnClickListener() {
		myListView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// The header row reports id -1 through ListView's header wrapper, so id >=
						// 0 skips it, and the empty data of the placeholder state ignores those
						// taps too. The id serves as an index into data, so the note adapter must
						// report the row index as its id.
						if (data.size() > 0 && id >= 0) {
							String nidString = (String) data.get(
									Integer.valueOf(String.valueOf(id)))
									.get("nid");
							startActivity(new Intent(ListPersionAct.this,
									NoteDetailAct.class).putExtra("nid",
									nidString));
						}
					}
				});
		myListView
				.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
					@Override
					public boolean onItemLongClick(AdapterView<?> arg0,
							View arg1, int arg2, long arg3) {
						 // Returning false leaves the long press unhandled.
						 return false;
					}
				});
	}

	/**
	 * Each call starts a new thread, and getdata reads refreshType when that thread runs.
	 */
	private void initdata() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				getdata();
			}
		}).start();
	}

	private void setNetworks() {
		CustomDialog.showSetNetWorksDialog(ListPersionAct.this);
	}

	public void displayToast(String str) {
		Toast toast = Toast.makeText(ListPersionAct.this, str, 1000);
		toast.show();
	}

	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		// The mode must be set before the thread starts, so getdata picks the footer query.
		refreshType = FOOTER;
		initdata();
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		// Set before the thread starts, so getdata re-fetches page 1 and setData clears the list.
		refreshType = HEADER;
		initdata();
	}

}
