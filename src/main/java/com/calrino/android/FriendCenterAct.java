/*
 * Shows one user's profile header and a pageable list of that user's notes, with actions to follow
 * the user, send a private message, call a stored phone number and answer a friend request.
 * getdata, sendmsg, addbook, accept and reject each run on a new background thread and report back
 * only through integer codes sent to friendhandler. The handler runs on the main thread, so UI
 * changes that follow a request are made there. The uid extra read in onCreate keys every request,
 * and refreshType, pidString and ps decide which page getdata fetches and whether setData replaces
 * or appends rows. Setting.MOB and Setting.TEL are filled from the local database in onCreate and
 * read later by checkClick and addfriend.
 */
package com.calrino.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextPaint;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.calrino.android.menu.ListActivitiesAct;
import com.calrino.android.menu.ListBaseAct;
import com.calrino.data.ActionInfo;
import com.calrino.data.ApiResult;
import com.calrino.data.NoteListInfo;
import com.calrino.data.UserInfo;
import com.calrino.database.DBHelper;
import com.calrino.model.Contact;
import com.calrino.network.CheckSkey;
import com.calrino.network.api.IAcceptFriends;
import com.calrino.network.api.IFollow;
import com.calrino.network.api.IQueryFriendNoteList;
import com.calrino.network.api.IQueryUser;
import com.calrino.network.api.IRejectFriends;
import com.calrino.network.api.ISendMessage;
import com.calrino.network.api.impl.AcceptFriends;
import com.calrino.network.api.impl.Follow;
import com.calrino.network.api.impl.QueryFriendNoteList;
import com.calrino.network.api.impl.QueryUser;
import com.calrino.network.api.impl.RejectFriends;
import com.calrino.network.api.impl.SendMessage;
import com.calrino.ui.FriendListView;
import com.calrino.ui.IProgressDialog;
import com.calrino.ui.PullToRefreshView;
import com.calrino.ui.adpter.NoitemAdapter;
import com.calrino.ui.adpter.NoteListAdapter;
import com.calrino.utils.CheckNetwork;
import com.calrino.utils.CustomDialog;
import com.calrino.utils.Setting;
import com.calrino.utils.Utils;
import com.calrino.utils.asyncing.ImageDownloader;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Registered as both header and footer listener of the pull view, so pulling down reloads and
 * pulling up loads the next page, both through initdata.
 */
public class FriendCenterAct extends Activity implements
		PullToRefreshView.OnHeaderRefreshListener, PullToRefreshView.OnFooterRefreshListener {
	PullToRefreshView mPullToRefreshView;
	private File cacheDir;
	public DBHelper db;
	/**
	 * Mode taken from the intent's "type" extra; only "my" (onDestroy) and "add" (setInfo) change
	 * behaviour, and the default "f" matches neither.
	 */
	private String typeString = "f";
	private Button backbButton = null;
	private FriendListView friendListView = null;
	/**
	 * Rows shown by the list, one map per note with keys title, nid, quanxian and createtime;
	 * shared by setData, the adapter and the item click listener, which reads "nid" back by index.
	 */
	private ArrayList<HashMap<String, Object>> data = new ArrayList<HashMap<String, Object>>();
	private UserInfo userInfo = null;
	private NoteListInfo noteListInfo = null;
	private NoteListAdapter noteListAdapter = null;
	private CheckNetwork online = null;
	private IProgressDialog progressDialog = null;
	private String uidString = null;
	private ImageDownloader imageDownloader;
	private RelativeLayout sendmsg = null;
	private EditText sendet = null;
	private Button sendButton = null;
	/**
	 * Page number the next footer load asks for; page 1 comes from the first load, so it starts at
	 * 2.
	 */
	private int pidString = 2;
	/**
	 * Row count a header refresh reloads from page 1, grown by 10 per non-empty footer page and
	 * capped at 30.
	 */
	private int ps = 10;
	private final int NORMAL = 0;
	private final int HEADER = 1;
	private final int FOOTER = 2;
	/**
	 * Chooses the request in getdata, whether setData clears rows first, and which refresh
	 * indicator the handler closes; set just before each initdata call.
	 */
	private int refreshType = NORMAL;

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
	protected void onDestroy() {
		// Profiles opened in "my" mode tell the menu's shared scroll view to toggle its menu as
		// the screen closes.
		if (typeString.equals("my"))
			ListBaseAct.scrollView.clickMenuBtn();
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = false;
		// Back first closes an open message panel and its keyboard; only when the panel is already
		// hidden does it finish the activity. Other keys return false, so they are reported
		// unhandled.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (sendmsg.getVisibility() == View.GONE) {
				finish();
				flag = true;
			} else {
				sendmsg.setVisibility(View.GONE);
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
				flag = true;
			}
		}

		return flag;
	}

	/**
	 * Looks up views and wires the pull view, the message box limit and the back button, then
	 * shows the progress dialog that the first handler message dismisses. onCreate must call it
	 * before initdata, since getdata's messages use these fields.
	 */
	private void init() {
		mPullToRefreshView = (PullToRefreshView) findViewById(R.id.main_pull_refresh_view);
		mPullToRefreshView.setOnHeaderRefreshListener(this);
		mPullToRefreshView.setOnFooterRefreshListener(this);
		imageDownloader = new ImageDownloader(this);
		sendet = (EditText) findViewById(R.id.sendmsget);
		sendet.addTextChangedListener(new TextWatcher() {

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

				// Text over 300 characters is cut back and setText is called again, which
				// re-enters this watcher; the shorter text passes the check, so the recursion
				// stops after one step.
				if (sendet.getText().toString().length() > 300) {
					displayToast("超过私信最大限制300字");
					String strNew = sendet.getText().toString()
							.substring(0, 299);
					sendet.setText(strNew);

				}
			}
		});
		sendButton = (Button) findViewById(R.id.sendButton);
		sendmsg = (RelativeLayout) findViewById(R.id.sendmsglayout);
		backbButton = (Button) findViewById(R.id.backButton);
		backbButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				FriendCenterAct.this.finish();
			}
		});

		friendListView = (FriendListView) findViewById(R.id.friendlistview);
		// The whole list, profile header included, stays hidden until setInfo has filled it with
		// the user's data.
		friendListView.setVisibility(View.GONE);
		online = new CheckNetwork(this);
		if (progressDialog == null)
			progressDialog = new IProgressDialog(this);
		progressDialog.setMessage("努力加载中…");
		progressDialog.show();
		// The adapter is bound to the same data list that setData fills, so refresh(data) is
		// enough to redraw it.
		noteListAdapter = new NoteListAdapter(FriendCenterAct.this, data);
		friendListView.setAdapter(noteListAdapter);
	}

	/**
	 * Runs on a background thread. It fetches the user and one page of notes, then posts 5 for a
	 * first load, 1 for a refresh, 10 when the server returns a code other than 1, 8 on a failure
	 * or null result, and 0 when offline. Each branch reads refreshType once; a successful
	 * response is then handed to setData through the handler.
	 */
	private void getdata() {
		if (online.online()) {
			// Called before every request so that Setting.SKEY is ready for the query.
			CheckSkey.checkSkey();
			IQueryUser queryUser = new QueryUser();
			// The user is fetched in every mode, so a refresh also renews the profile header
			// counts.
			userInfo = queryUser.queryUser(uidString, Setting.SKEY);
			IQueryFriendNoteList queryFriendNoteList = new QueryFriendNoteList();
			if (refreshType == NORMAL) {
				try {
					// First load: page 1 with 10 rows, leaving pidString at 2 for the first footer
					// pull.
					noteListInfo = queryFriendNoteList.queryFriendNotList(
							uidString, "1", "10", Setting.COMMUNITY_ID,
							"false");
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
				try {
					// Header refresh reloads from page 1 as many rows as have been loaded so far
					// (ps), so the list keeps its length after setData clears it.
					noteListInfo = queryFriendNoteList.queryFriendNotList(
							uidString, "1", String.valueOf(ps),
							Setting.COMMUNITY_ID, "false");
				} catch (Exception e) {
					friendhandler.sendEmptyMessage(8);
				}
				if (userInfo != null && noteListInfo != null) {
					if (userInfo.getResult().getCode() == 1
							&& noteListInfo.getResult().getCode() == 1) {
						// Points the footer back past the reloaded rows; with ps 20 this gives 20
						// / 10 + 1 = 3, the first page not yet shown.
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
				try {
					// Footer load asks for page pidString with 10 rows; setData appends them to
					// the existing rows.
					noteListInfo = queryFriendNoteList.queryFriendNotList(
							uidString, String.valueOf(pidString), "10",
							Setting.COMMUNITY_ID, "false");
				} catch (Exception e) {
					friendhandler.sendEmptyMessage(8);
				}
				if (userInfo != null && noteListInfo != null) {
					if (userInfo.getResult().getCode() == 1
							&& noteListInfo.getResult().getCode() == 1) {
						// Paging advances only when the page had notes, so pulling past the end
						// asks for the same page again. From pidString 2 and ps 10, one non-empty
						// page gives 3 and 20, a second gives 4 and 30, and a third leaves ps
						// capped at 30.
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
			// An empty or missing page also sends 12, which only closes the dialog; it may follow
			// a 5 or 1 already queued for the same response.
			if (noteListInfo == null || noteListInfo.getRichNotes() == null
					|| noteListInfo.getRichNotes().size() == 0) {
				friendhandler.sendEmptyMessage(12);
			}
		} else {
			friendhandler.sendEmptyMessage(0);
		}
	}

	/**
	 * Runs on the main thread from handler messages 1 and 5. It turns noteListInfo's notes into
	 * row maps, clearing old rows only for a header refresh, and appends in every other mode. With
	 * no rows at all it swaps in a NoitemAdapter that shows a placeholder message. Otherwise it
	 * rebinds the note adapter, then redraws the profile header through setInfo.
	 */
	private void setData() {
		if (refreshType == HEADER) {
			data.clear();
		}
		for (int i = 0; i < noteListInfo.getRichNotes().size(); i++) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("title", noteListInfo.getRichNotes().get(i).getNote()
					.getTitle());
			map.put("nid", noteListInfo.getRichNotes().get(i).getNote()
					.getNoteId());
			map.put("quanxian", noteListInfo.getRichNotes().get(i).getNote()
					.getPrivacy());
			map.put("createtime", Utils.formatter(noteListInfo.getRichNotes()
					.get(i).getNote().getCreateTime()));
			data.add(map);
		}
		if (data.size() == 0) {
			NoitemAdapter noitemAdapter = new NoitemAdapter(
					FriendCenterAct.this, "当前无文章");
			friendListView.setAdapter(noitemAdapter);
		} else {
			friendListView.setAdapter(noteListAdapter);
			noteListAdapter.refresh(data);
		}
		// setInfo reads userInfo, which getdata set in the same request as noteListInfo.
		setInfo();
	}

	/**
	 * File name is the URL's String.hashCode() as decimal text.
	 */
	private String urlToFileName(String url) {
		return String.valueOf(url.hashCode());
	}

	/**
	 * Returns where the image for a URL would be stored, under ImageCache on external storage when
	 * it is mounted, otherwise in the app's internal cache dir. It creates the folder when absent
	 * and returns the file path without checking that the file exists.
	 */
	public File getFromFileCache(String url) {
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			cacheDir = new File(
					Environment.getExternalStorageDirectory() + "/calrino/attachment/", "ImageCache");
		} else {
			cacheDir = getCacheDir();
		}

		if (!cacheDir.exists()) {
			cacheDir.mkdir();
		}

		String fileName = urlToFileName(url);
		File file = new File(cacheDir, fileName + ".jpg");
		return file;
	}

	/**
	 * Fills the profile header from userInfo in one of two layouts. Viewing your own uid shows the
	 * category button, like and collect counts, and hides the send panel. Viewing anyone else
	 * shows the share count and hides the collect entry. Both paths then wire the detail click and
	 * action buttons, show the pull view, and, in "add" mode, may offer to answer a friend
	 * request.
	 */
	private void setInfo() {
		final String url = userInfo.getUser().getPicture();
		// Own profile is detected by comparing the page's uid with Setting.USER_ID; the same test
		// picks the like or share list in setclick.
		if (uidString.equals(Setting.USER_ID)) {
			friendListView.mycategory.setVisibility(View.VISIBLE);
			friendListView.mycategorytext.setVisibility(View.VISIBLE);
			friendListView.mycategory.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {

					startActivity(new Intent(FriendCenterAct.this,
							MyCategoryAct.class));
				}
			});
			// Dropping the cached portrait on a worker thread while display() starts at once means
			// the picture may still come from the old cache entry on this visit.
			new Thread(new Runnable() {
				
				@Override
				public void run() {
					iKnowingApplication.mPhotoBitmap.clearCache(url);
					iKnowingApplication.mPhotoBitmap.flushCache();
				}
			}).start();			
			iKnowingApplication.mPhotoBitmap.display(
					friendListView.pictureImageView, url,
					iKnowingApplication.loadingPortraitImageBt,
					iKnowingApplication.loadingPortraitImageBt);
			friendListView.nameTextView.setText(userInfo.getUser()
					.getNickName());
			TextPaint tp = friendListView.nameTextView.getPaint();
			tp.setFakeBoldText(true);
			friendListView.contentTextView.setText(userInfo.getUser()
					.getIntroduction());
			TextPaint tp2 = friendListView.contentTextView.getPaint();
			tp2.setFakeBoldText(true);
			friendListView.mybookcount.setText("我订阅的("
					+ userInfo.getUser().getFollowCount() + ")");
			friendListView.bookmecount.setText("订阅我的("
					+ userInfo.getUser().getFansCount() + ")");
			if (userInfo.getUser().getLikeCount() != 0) {
				friendListView.likecount.setText("我喜欢的("
						+ userInfo.getUser().getLikeCount() + ")");
			} else {
				friendListView.likecount.setText("我喜欢的(0)");
			}
			friendListView.mycollectcoutn.setText("我转存的("
					+ userInfo.getUser().getCollectCount() + ")");
			friendListView.sendLayout.setVisibility(View.GONE);
			friendListView.setVisibility(View.VISIBLE);
		} else {
			// Same portrait reload as the own-profile branch; only the captions and which entries
			// are visible differ below.
			new Thread(new Runnable() {
				
				@Override
				public void run() {
					iKnowingApplication.mPhotoBitmap.clearCache(url);
					iKnowingApplication.mPhotoBitmap.flushCache();
				}
			}).start();
			iKnowingApplication.mPhotoBitmap.display(
					friendListView.pictureImageView, url,
					iKnowingApplication.loadingPortraitImageBt,
					iKnowingApplication.loadingPortraitImageBt);
			friendListView.nameTextView.setText(userInfo.getUser()
					.getNickName());
			friendListView.contentTextView.setText(userInfo.getUser()
					.getIntroduction());
			TextPaint tp = friendListView.nameTextView.getPaint();
			tp.setFakeBoldText(true);
			TextPaint tp2 = friendListView.contentTextView.getPaint();
			tp2.setFakeBoldText(true);
			friendListView.mybookcount.setText("TA订阅的("
					+ userInfo.getUser().getFollowCount() + ")");
			friendListView.bookmecount.setText("订阅TA的("
					+ userInfo.getUser().getFansCount() + ")");
			friendListView.likecount.setText("TA的共享("
					+ userInfo.getUser().getShareCount() + ")");
			friendListView.like.setImageResource(R.drawable.person_share);
			friendListView.mycollect.setVisibility(View.GONE);
			friendListView.mycollectcoutn.setVisibility(View.GONE);
			friendListView.setVisibility(View.VISIBLE);
			// Profiles with this one fixed nickname get no send-message area.
			if (userInfo.getUser().getNickName().equals("微部落小秘书")) {
				friendListView.sendLayout.setVisibility(View.GONE);
			}
		}
		// Opens the detail screen with this uid and its introduction text, and records an
		// analytics event.
		friendListView.persionLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				startActivity(new Intent(FriendCenterAct.this,
						PersionDetialAct.class).putExtra("uid", uidString)
						.putExtra("qianming",
								userInfo.getUser().getIntroduction()));
				MobclickAgent.onEvent(FriendCenterAct.this, "Otherprofile_detail");
			}
		});
		setclick();
		checkClick();
		mPullToRefreshView.setVisibility(View.VISIBLE);
		if (typeString.equals("add")) {
			// The request dialog appears only when getIsFriend() returns 2. Either button starts a
			// background call whose result comes back as handler code 13 (accepted) or 14
			// (rejected), or as 10 or 0 on failure.
			if (userInfo.getUser().getIsFriend() == 2) {
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle("好友请求")
						.setMessage("是否接受好友请求")
						.setPositiveButton("确定",
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialog, int which) {
										progressDialog.setMessage("发送中...");
										progressDialog.show();
										new Thread(new Runnable() {

											@Override
											public void run() {
												accept();

											}
										}).start();
									}
								})
						.setNegativeButton("取消",
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialog, int which) {
										progressDialog.setMessage("发送中...");
										progressDialog.show();
										new Thread(new Runnable() {

											@Override
											public void run() {
												reject();
											}
										}).start();
									}
								}).create().show();

			}
		}
	}

	/**
	 * Greys out actions that cannot work, based on values already loaded.
	 */
	private void checkClick() {

		// The call button is disabled only when both stored numbers are null, empty or the text
		// "null".
		if (((Setting.MOB == null) || (Setting.MOB.equals("")) || (Setting.MOB
				.equals("null")))
				&& ((Setting.TEL == null) || (Setting.TEL.equals("")) || (Setting.TEL
						.equals("null")))) {
			friendListView.addfriend.setClickable(false);
			friendListView.addfriendtv.setText("暂无电话");
		}
		// Already-followed users get the follow button disabled and shown in its followed state,
		// matching what handler code 2 sets after a new follow.
		if (userInfo.getUser().getIsFollowed() == 1) {
			friendListView.addbook.setClickable(false);
			friendListView.addbookimg.setImageResource(R.drawable.x2_2);
			friendListView.addbooktv.setText("已订阅");
			friendListView.addbooktv.setTextColor(getResources().getColor(R.color.createTime));
		}

	}

	/**
	 * Wires the action buttons of the header. Each network action shows the progress dialog on the
	 * main thread first, then runs on a new thread so the handler can close it.
	 */
	private void setclick() {
		sendButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				progressDialog.setMessage("发送私信中...");
				progressDialog.show();
				new Thread(new Runnable() {

					@Override
					public void run() {
						sendmsg();

					}
				}).start();

			}
		});
		// The follow and fan entries and their counts are hidden on both layouts, even though
		// setInfo writes their text.
		friendListView.mybookImageView.setVisibility(View.GONE);
		friendListView.bookme.setVisibility(View.GONE);
		friendListView.mybookcount.setVisibility(View.GONE);
		friendListView.bookmecount.setVisibility(View.GONE);
		friendListView.like.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				MobclickAgent.onEvent(FriendCenterAct.this, "Profile_like");
				// The own-profile branch that opens the "like" list depends on getLikeCount(),
				// the other branch on getShareCount().
				if ((uidString.equals(Setting.USER_ID) ? userInfo.getUser().getLikeCount()
						: userInfo.getUser().getShareCount()) > 0) {
					if (uidString.equals(Setting.USER_ID)) {
						startActivity(new Intent(FriendCenterAct.this,
								NoteListAct.class)
								.putExtra("uid", uidString)
								.putExtra("type",
										"like"));
					} else {
						startActivity(new Intent(FriendCenterAct.this,
								NoteListAct.class)
								.putExtra("uid", uidString)
								.putExtra("type",
										"share"));
					}

				} else {
					displayToast("TA还没有共享过文章");
				}

			}
		});
		// Collect list is opened only when the count is above zero; setInfo hides this entry on
		// other users' profiles.
		friendListView.mycollect.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				MobclickAgent.onEvent(FriendCenterAct.this, "Profile_collect");
				if (userInfo.getUser().getCollectCount() > 0) {
					startActivity(new Intent(FriendCenterAct.this,
							NoteListAct.class)
							.putExtra("uid", uidString)
							.putExtra("type",
									"collect"));
				} else {
					displayToast("TA还没有转存过文章");
				}

			}
		});
		// Opens the bottom compose panel and toggles the soft keyboard; onKeyDown and handler code
		// 6 close it again.
		friendListView.sendmsg.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				MobclickAgent.onEvent(FriendCenterAct.this, "Otherprofile_message");
				sendmsg.setVisibility(View.VISIBLE);
				sendet.requestFocus();
				((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE))
						.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);

			}
		});
		// Follow request; the result arrives as handler code 2 on success, 10 on any failure, or 0
		// when offline.
		friendListView.addbook.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				progressDialog.setMessage("发送订阅中...");
				progressDialog.show();
				new Thread(new Runnable() {

					@Override
					public void run() {
						addbook();

					}
				}).start();

			}
		});
		// Calling is handled on the main thread, since it only reads the stored numbers and shows
		// a dialog.
		friendListView.addfriend.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				MobclickAgent.onEvent(FriendCenterAct.this, "Otherprofile_call");
				addfriend();
			}
		});

	}

	/**
	 * Runs on a background thread and reads the text box directly. Empty text gives code 7 without
	 * a request, offline gives 0, a server code of 1 gives 6, another code gives 10 and a null
	 * result gives 8.
	 */
	private void sendmsg() {
		ApiResult apiResult = null;
		if (!(sendet.getText().toString().equals(""))) {
			if (online.online()) {
				try {
					CheckSkey.checkSkey();
					ISendMessage sendMessage = new SendMessage();
					apiResult = sendMessage.sendMessage(uidString,
							Setting.SKEY, sendet.getText().toString(),
							Setting.COMMUNITY_ID);
				} catch (Exception e) {
					friendhandler.sendEmptyMessage(8);
				}
				if (apiResult != null) {
					if (apiResult.getCode() == 1) {
						friendhandler.sendEmptyMessage(6);
					} else {
						friendhandler.sendEmptyMessage(10);
					}
				} else {
					friendhandler.sendEmptyMessage(8);
				}
			} else {
				friendhandler.sendEmptyMessage(0);

			}
		} else {
			friendhandler.sendEmptyMessage(7);
		}
	}

	/**
	 * Same pattern as accept and reject: a null result and a thrown exception both end in code 10,
	 * and only a result code of 1 counts as success.
	 */
	private void addbook() {
		ActionInfo actionInfo = null;
		if (online.online()) {
			try {
				CheckSkey.checkSkey();
				IFollow follow = new Follow();
				actionInfo = follow.follow(Setting.SKEY, uidString);
			} catch (Exception e) {
				friendhandler.sendEmptyMessage(10);
			}
			if (actionInfo != null) {
				if (actionInfo.getResult().getCode() == 1) {
					friendhandler.sendEmptyMessage(2);
				} else {
					friendhandler.sendEmptyMessage(10);
				}
			} else {
				friendhandler.sendEmptyMessage(10);
			}
		} else {
			friendhandler.sendEmptyMessage(0);

		}
	}

	/**
	 * Accepts the friend request from uidString; success sends 13 so the handler shows a
	 * confirmation toast.
	 */
	private void accept() {
		ActionInfo actionInfo = null;
		if (online.online()) {
			try {
				CheckSkey.checkSkey();
				IAcceptFriends acceptFriends = new AcceptFriends();
				actionInfo = acceptFriends.acceptFriends(Setting.SKEY, uidString);
			} catch (Exception e) {
				friendhandler.sendEmptyMessage(10);
			}
			if (actionInfo != null) {
				if (actionInfo.getResult().getCode() == 1) {
					friendhandler.sendEmptyMessage(13);
				} else {
					friendhandler.sendEmptyMessage(10);
				}
			} else {
				friendhandler.sendEmptyMessage(10);
			}
		} else {
			friendhandler.sendEmptyMessage(0);

		}
	}

	/**
	 * Rejects the friend request from uidString; success sends 14, which only closes the progress
	 * dialog.
	 */
	private void reject() {
		ActionInfo actionInfo = null;
		if (online.online()) {
			try {
				CheckSkey.checkSkey();
				IRejectFriends rejectFriends = new RejectFriends();
				actionInfo = rejectFriends.rejectFriends(Setting.SKEY, uidString);
			} catch (Exception e) {
				friendhandler.sendEmptyMessage(10);
			}
			if (actionInfo != null) {
				if (actionInfo.getResult().getCode() == 1) {
					friendhandler.sendEmptyMessage(14);
				} else {
					friendhandler.sendEmptyMessage(10);
				}
			} else {
				friendhandler.sendEmptyMessage(10);
			}
		} else {
			friendhandler.sendEmptyMessage(0);

		}
	}

	/**
	 * Builds the list of numbers to call from Setting.MOB and Setting.TEL and shows it as a
	 * dialog. The click handler below repeats the same nested tests, so an item index maps to the
	 * same number that built the list. With no usable number the list holds one message item that
	 * does nothing.
	 */
	private void addfriend() {
		String[] numberStrings = null;
		// a landline with a mobile lists both, a landline alone lists only it,
		// otherwise only the mobile is listed
		if (((Setting.MOB != null) && (!Setting.MOB.equals("")) && (!Setting.MOB
				.equals("null")))
				|| ((Setting.TEL != null) && (!Setting.TEL.equals("")) && (!Setting.TEL
						.equals("null")))) {
			if (((Setting.MOB == null) || (Setting.MOB.equals("")))
					|| ((Setting.TEL != null) && (!Setting.TEL.equals("")) && (!Setting.TEL.equals("null")))) {
				if (((Setting.MOB != null) && (!Setting.MOB.equals("")))
						|| ((Setting.TEL == null) && (Setting.TEL.equals("")))) {
					if (((Setting.MOB != null) || (!Setting.MOB.equals("")))
							&& ((Setting.TEL != null) || (!Setting.TEL.equals("")))) {
						numberStrings = new String[] { "手机:" + Setting.MOB,
								"座机电话:" + Setting.TEL, "取消" };
					}
				} else {
					numberStrings = new String[] { "座机电话:" + Setting.TEL, "取消" };
				}
			} else {
				numberStrings = new String[] { "手机:" + Setting.MOB, "取消" };
			}
		} else {
			numberStrings = new String[] { "没有登记电话" };
		}

		// Each dialog item dials at once with ACTION_CALL rather than opening the dialer, which
		// Android allows only when the app holds the call-phone permission.
		new AlertDialog.Builder(this)
				.setTitle("请选择您要拨打的电话")
				.setItems(numberStrings,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								if (((Setting.MOB != null)
										&& (!Setting.MOB.equals("")) && (!Setting.MOB
										.equals("null")))
										|| ((Setting.TEL != null)
												&& (!Setting.TEL.equals("")) && (!Setting.TEL
												.equals("null")))) {
									if (((Setting.MOB == null) || (Setting.MOB
											.equals("")))
											|| ((Setting.TEL != null) && (!Setting.TEL
													.equals("")) && (!Setting.TEL
													.equals("null")))) {
										if (((Setting.MOB != null) && (!Setting.MOB
												.equals("")))
												|| ((Setting.TEL == null) && (Setting.TEL
														.equals("")))) {
											if (((Setting.MOB != null) || (!Setting.MOB
													.equals("")))
													&& ((Setting.TEL != null) || (!Setting.TEL
															.equals("")))) {
												// In the two-number list, item 0 dials the mobile
												// and item 1 the landline; the trailing cancel item
												// falls to default and does nothing.
												switch (which) {
												case 0:
													Intent intent = new Intent(
															Intent.ACTION_CALL,
															Uri.parse("tel:" + Setting.MOB));
													startActivity(intent);
													break;
												case 1:
													Intent intent2 = new Intent(
															Intent.ACTION_CALL,
															Uri.parse("tel:" + Setting.TEL));
													startActivity(intent2);
													break;
												default:
													break;
												}
											}
										} else {
											switch (which) {
											case 0:
												Intent intent = new Intent(
														Intent.ACTION_CALL,
														Uri.parse("tel:" + Setting.TEL));
												startActivity(intent);
												break;
											default:
												break;
											}
										}
									} else {
										switch (which) {
										case 0:
											Intent intent = new Intent(
													Intent.ACTION_CALL,
													Uri.parse("tel:" + Setting.MOB));
											startActivity(intent);
											break;
										default:
											break;
										}
									}
								} else {
									// With no usable number the single item does nothing and the
									// dialog just closes.
									switch (which) {
									default:
										break;
									}
								}

							}
						}).show();
	}

	/**
	 * The order matters. The contact numbers must be stored in Setting before setInfo and
	 * addfriend read them. init must bind views and the adapter before initdata's thread can post
	 * results, and the pull view stays hidden until setInfo makes it visible.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		
		// Registers this screen with the application's activity list.
		iKnowingApplication.getInstance().addActivity(FriendCenterAct.this);
		MobclickAgent.onError(this);
		setContentView(R.layout.friendcenter);
		Intent intent = getIntent();
		db = DBHelper.getInstance(getApplicationContext());
		uidString = intent.getStringExtra("uid");
		// The numbers come from the local database row for this uid and replace whatever numbers
		// the shared Setting fields held before.
		Contact contact = db.selectphonenumber(uidString);
		Setting.MOB = contact.getMobileNumber();
		Setting.TEL = contact.getPhoneNumber();
		if (intent.getStringExtra("type") != null) {
			typeString = intent.getStringExtra("type");
		}
		init();
		mPullToRefreshView.setVisibility(View.GONE);
		// The first load uses page 1 with 10 rows and goes through handler code 5, which also
		// closes the progress dialog init opened.
		refreshType = NORMAL;
		initdata();
		registerOnClickListener();
		// Adds the footer widget that lets the user pull up to load more.
		mPullToRefreshView.addBottomWidget();
	}

	/**
	 * Item clicks open the note whose id is stored in the clicked row.
	 */
	public void registerOnClickListener() {
		friendListView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						try {
							// The row is found by the adapter item id, not the position. Any
							// failure, such as a header row or an id outside data, is caught and
							// ignored, so the click does nothing.
							String nidString = (String) data.get(
									Integer.valueOf(String.valueOf(id))).get(
									"nid");

							startActivity(new Intent(FriendCenterAct.this,
									NoteDetailAct.class)
									.putExtra("nid", nidString));
						} catch (Exception e) {

						}
					}
				});

		friendListView
				.setOnItemLongClickListener(new OnItemLongClickListener() {

					@Override
					public boolean onItemLongClick(AdapterView<?> parent,
							View view, int position, long id) {

						// Returning false leaves long clicks unconsumed, so they fall through to
						// normal click handling.
						return false;
					}
				});
	}

	/**
	 * Built during construction on the main thread, so it handles the codes posted by the worker
	 * threads on the main thread. Each code stands for one result: 0 offline, 1 refresh data, 2
	 * followed, 5 first data, 6 message sent, 7 empty message, 8 or 10 server trouble, 12 empty
	 * page, 13 and 14 friend request answered.
	 */
	Handler friendhandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			
			// Offline: closes the dialog and offers the system network settings.
			case 0:
				progressDialog.dismiss();
				setNetworks();
				break;
			// Refresh results do not touch the progress dialog, which is not shown for pulls.
			case 1:
				setData();
				break;
			case 2:
				progressDialog.dismiss();
				displayToast("订阅成功");
				friendListView.addbook.setClickable(false);
				friendListView.addbookimg.setImageResource(R.drawable.x2_2);
				friendListView.addbooktv.setText("已订阅");
				friendListView.addbooktv.setTextColor(Color.rgb(100, 100, 100));
				break;
			case 3:
				progressDialog.dismiss();
				displayToast("好友请求发送成功");
				friendListView.addfriend.setClickable(false);
				friendListView.addfriendimg.setImageResource(R.drawable.x3_2);
				friendListView.addfriendtv.setText("待接受");
				break;
			case 4:
				progressDialog.dismiss();
				ListActivitiesAct.displayLongToast(FriendCenterAct.this,
						"当前无文章");
				break;
			case 5:
					progressDialog.dismiss();
					setData();
				break;
			case 6:
				progressDialog.dismiss();
				displayToast("发送私信成功");
				// After a successful send the panel is closed, its text cleared and the keyboard
				// hidden, the same steps as onKeyDown's back handling.
				sendmsg.setVisibility(View.GONE);
				sendet.setText("");
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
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
			// Empty or missing note page: only the dialog is closed and the current rows are kept.
			case 12:
				progressDialog.dismiss();
				break;
			case 13:
				progressDialog.dismiss();
				displayToast("添加好友成功");
				break;
			case 14:
				progressDialog.dismiss();
				break;
			default:
				break;
			}
			// Whatever the code, the header or footer spinner for the current refresh mode is
			// closed here, so every path through getdata must post at least one message.
			if (refreshType == HEADER) {
				mPullToRefreshView.onHeaderRefreshComplete();
			} else if (refreshType == FOOTER) {
				mPullToRefreshView.onFooterRefreshComplete();
			}
		}
	};

	/**
	 * Each call starts a new thread; nothing stops two pulls from running getdata at the same
	 * time.
	 */
	private void initdata() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				getdata();

			}
		}).start();
	}

	/**
	 * Shown for handler code 0 so the user can turn networking on.
	 */
	private void setNetworks() {
		CustomDialog.showSetNetWorksDialog(this);
	}

	/**
	 * Shows a toast on this activity; it is called only from the main thread, through listeners
	 * and the handler.
	 */
	public void displayToast(String message) {
		Toast toast = Toast.makeText(FriendCenterAct.this, message, 1000);
		toast.show();
	}

	/**
	 * Pull-up sets footer mode before the load so getdata asks for page pidString and setData
	 * appends.
	 */
	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		refreshType = FOOTER;
		initdata();
	}

	/**
	 * Pull-down sets header mode before the load so getdata reloads ps rows from page 1 and
	 * setData replaces the list.
	 */
	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		refreshType = HEADER;
		initdata();
	}
}
