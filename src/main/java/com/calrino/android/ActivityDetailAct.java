/*
 * Shows the detail screen for one "activity" item whose id and type come from the launching
 * Intent. A background thread fetches the item with the stored session key, and each worker thread
 * reports back only by posting an integer code to the handler. The handler runs on the UI thread,
 * dismisses the progress dialog and updates the views for that code. Code 8 means the data
 * arrived: setactivitydata then fills the counters, rewrites and loads the HTML description into
 * the WebView, and only then attaches the attend, like, comment and detail click listeners. The
 * three counts are kept in int fields and handed back to the caller with result code 2 when the
 * screen is left.
 */
package com.calrino.android;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.calrino.data.ActivityInfo;
import com.calrino.data.ApiResult;
import com.calrino.network.CheckSkey;
import com.calrino.network.api.IGetSingleActivity;
import com.calrino.network.api.IJoinActivity;
import com.calrino.network.api.IlikeActivity;
import com.calrino.network.api.impl.GetSingleActivity;
import com.calrino.network.api.impl.JoinActivity;
import com.calrino.network.api.impl.LikeActivity;
import com.calrino.ui.IProgressDialog;
import com.calrino.utils.CheckNetwork;
import com.calrino.utils.CustomDialog;
import com.calrino.utils.Setting;
import com.calrino.utils.Utils;
import com.umeng.analytics.MobclickAgent;

/**
 * Attend state is drawn on the "like" image and counter, and like state on the "collect" image and
 * counter, so the field names do not match what each view shows.
 */
public class ActivityDetailAct extends Activity {

	private RelativeLayout titlebarLayout = null;
	private RelativeLayout namebarLayout = null;
	private TextView titelTextView = null;
	private TextView lintTv = null;
	private Button detital = null;
	private WebView webView = null;
	private LinearLayout likelayout = null;
	private LinearLayout collectlayout = null;
	private LinearLayout commentlayout = null;

	private ImageView likeImageView = null;
	private ImageView collectImageView = null;
	private ImageView commentImageView = null;

	private TextView likecount = null;
	private TextView collectcount = null;
	private TextView commentcount = null;

	private CheckNetwork online = null;
	private IProgressDialog progressDialog = null;

	private String nidString = null;
	/**
	 * These three hold counts as ints despite their names; the handler increments them after a
	 * successful request and both back paths return them to the caller as strings.
	 */
	private int attendcountString = 0;
	private int likecountString = 0;
	private int commentcountString = 0;
	private String nameString = null;
	private String typeString = null;
	private String starttimeString = null;
	private String endtimeString = null;
	private String attendtimeString = null;
	private String addressString = null;

	/**
	 * Server flags copied in setactivitydata that choose the initial attended and liked images.
	 */
	private boolean attend = false;
	private boolean like = false;

	/**
	 * Written by a worker thread and read on the UI thread only after message 8 has been posted.
	 */
	private ActivityInfo activityInfo = null;

	private TextView toptitle = null;
	private RelativeLayout titlebaRelativeLayout = null;

	/**
	 * A Thread instance can be started only once, so this object serves the single initial fetch
	 * from initdata; any type other than "activity" fetches nothing.
	 */
	Thread dataThread = new Thread(new Runnable() {

		@Override
		public void run() {
			if (typeString.equals("activity")) {
				getactivitydata();
			}
		}
	});

	/**
	 * Every worker thread posts one of these codes instead of touching views itself; almost every
	 * branch first dismisses the progress dialog shown before the request.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			
			// Code 0 is posted when the device is offline and opens the network settings dialog.
			case 0:
				progressDialog.dismiss();
				setNetworks();
				break;
			case 3:
				progressDialog.dismiss();
				displayToast("暂时连不上服务器，请稍后再试！");
				break;
			case 4:
				progressDialog.dismiss();
				likeImageView.setImageResource(R.drawable.detail_like_3);
				displayToast("不能重复喜欢");
				break;
			case 5:
				progressDialog.dismiss();
				collectImageView.setImageResource(R.drawable.detail_collect_3);
				displayToast("不能重复转存");
				break;
			case 6:
				progressDialog.dismiss();
				displayToast("暂时连不上服务器，请稍后再试！");
				break;
				
			// Code 8 is the only path that fills the screen and enables its buttons.
			case 7:
				progressDialog.dismiss();
				displayToast("自己的文章不能转存");
				break;
			case 8:
				progressDialog.dismiss();
				setactivitydata();
				break;
				
			case 10:
				progressDialog.dismiss();
				displayToast("暂时连不上服务器，请稍后再试！");
				break;
			// Codes 11 and 13 end the screen: the bar images are made unclickable and the activity
			// finishes after the toast.
			case 11:
				progressDialog.dismiss();
				commentImageView.setClickable(false);
				likeImageView.setClickable(false);
				collectImageView.setClickable(false);
				displayToast("此文章为私有，您无权查看!");
				finish();
				break;
			case 12:
				
				if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
				}
				break;
			case 13:
				progressDialog.dismiss();
				commentImageView.setClickable(false);
				likeImageView.setClickable(false);
				collectImageView.setClickable(false);
				displayToast("此文章不存在，可能已经被作者删除!");
				finish();
				break;
				
			case 14:
				progressDialog.dismiss();
				likeImageView.setImageResource(R.drawable.huodong_attended);
				displayToast("已经报名该活动，不能重复报名");
				break;
				
			// Code 16 follows a successful join; the count is raised by one and shown as a plain
			// number, so 99 becomes "100" here instead of the "99+" used when the data loads.
			case 15:
				progressDialog.dismiss();
				displayToast("已经过了报名截止时间，不能报名");
				break;
			case 16:
				progressDialog.dismiss();
				likeImageView.setImageResource(R.drawable.huodong_attended);
				{
					attendcountString = attendcountString + 1;
					likecount.setVisibility(View.VISIBLE);
					likecount.setText(String.valueOf(attendcountString));
					displayToast("参加活动成功");

				}
				break;
			// Code 17 follows a successful like and updates the like counter, which is displayed
			// in the collect slot.
			case 17:
				progressDialog.dismiss();
				displayToast("喜欢活动成功");
				likecountString = likecountString + 1;
				collectcount.setVisibility(View.VISIBLE);
				collectcount.setText(String.valueOf(likecountString));
				collectImageView.setImageResource(R.drawable.detail_like_3);
				break;
			case 18:
				progressDialog.dismiss();
				collectImageView.setImageResource(R.drawable.detail_like_3);
				displayToast("不能重复喜欢");
				break;
			
			default:

				break;
			}

		};
	};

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

	/**
	 * init must run before initdata because it reads the "nid" and "type" extras that the fetch
	 * thread uses.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		iKnowingApplication.getInstance().addActivity(this);
		MobclickAgent.onError(this);
		setContentView(R.layout.activitydetial);
		init();
		initdata();
		progressDialog = new IProgressDialog(this);
		progressDialog.setMessage("努力加载中…");
		progressDialog.show();
	}

	/**
	 * typeString stays null when the Intent has no "type" extra.
	 */
	private void init() {
		nidString = getIntent().getStringExtra("nid");
		if (getIntent().getStringExtra("type") != null) {
			typeString = getIntent().getStringExtra("type");
		}
		
		toptitle = (TextView) findViewById(R.id.topbar_title);
		if (typeString.equals("activity")) {
			toptitle.setText("活动");
		}
		
		online = new CheckNetwork(this);
		// Returns the current counts and the id with result code 2 so the caller can refresh its
		// list entry; onKeyDown builds the same result.
		findViewById(R.id.backButton).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.putExtra("attendcout", String.valueOf(attendcountString));
				intent.putExtra("likecout", String.valueOf(likecountString));
				intent.putExtra("count", String.valueOf(commentcountString));
				intent.putExtra("aid", nidString);
				ActivityDetailAct.this.setResult(2, intent);
				ActivityDetailAct.this.finish();
			}
		});
		titlebaRelativeLayout = (RelativeLayout) findViewById(R.id.likebar);
		// For the "common" type the like/attend bar is hidden.
		if (typeString.equals("common")) {
			titlebaRelativeLayout.setVisibility(View.GONE);
		}
		
		titelTextView = (TextView) findViewById(R.id.title);
		titelTextView.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				CustomDialog.showCopyDialog(ActivityDetailAct.this,
						titelTextView.getText().toString());
				// Returning false leaves the long click unconsumed.
				return false;
			}
		});
		lintTv = (TextView) findViewById(R.id.line_tv);
		detital = (Button) findViewById(R.id.detial);
		webView = (WebView) findViewById(R.id.contentview);
		webView.getSettings().setSupportZoom(true);
		// 设置显示缩放按钮
		webView.getSettings().setBuiltInZoomControls(true);
		// 支持javascript
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setSaveFormData(false);
		webView.getSettings().setUseWideViewPort(true);
		// 不显示滚动条
		webView.setHorizontalScrollBarEnabled(false);
		webView.setVerticalScrollBarEnabled(false);
		likeImageView = (ImageView) findViewById(R.id.likeimg);
		collectImageView = (ImageView) findViewById(R.id.collectimg);
		commentImageView = (ImageView) findViewById(R.id.commentimg);
		likelayout = (LinearLayout) findViewById(R.id.like);
		collectlayout = (LinearLayout) findViewById(R.id.collect);
		commentlayout = (LinearLayout) findViewById(R.id.comment);
		likecount = (TextView) findViewById(R.id.likecounte);
		collectcount = (TextView) findViewById(R.id.colectcount);
		commentcount = (TextView) findViewById(R.id.commentcount);

		titlebarLayout = (RelativeLayout) findViewById(R.id.titlebar);
		namebarLayout = (RelativeLayout) findViewById(R.id.namebar);

	}

	private void initdata() {
		dataThread.start();
	}

	/**
	 * getdata from sever
	 */
	private void getactivitydata() {
		if (online.online()) {
			try {
				CheckSkey.checkSkey();
				IGetSingleActivity getSingleActivity = new GetSingleActivity();
				activityInfo = getSingleActivity.getSingleActivity(
						Setting.SKEY, nidString);
			} catch (Exception e) {
				handler.sendEmptyMessage(6);
			}

			if (activityInfo != null) {
				if (activityInfo.getResult().getCode() == 1) {
					handler.sendEmptyMessage(8);
				} else {
					handler.sendEmptyMessage(10);
				}
			} else {
				handler.sendEmptyMessage(6);
			}
		} else {
			handler.sendEmptyMessage(0);
		}
	}

	/**
	 * Runs on the UI thread in response to message 8. It copies the counts, sponsor, flags and
	 * formatted times into fields for later clicks, sets the images from the server flags, and
	 * renders each counter by one rule: over zero shows the number, 100 or more shows "99+", and
	 * zero or less hides it. For example, 150 comments shows "99+" and 0 hides the comment badge.
	 */
	private void setactivitydata() {
		titelTextView.setText(activityInfo.getActivities().getTitle());
		attendcountString = Integer.valueOf(activityInfo.getActivities()
				.getAttendCount());
		likecountString = Integer.valueOf(activityInfo.getActivities()
				.getLikeCount());
		commentcountString = Integer.valueOf(activityInfo.getActivities()
				.getCommentCount());
		nameString = activityInfo.getActivities().getSponsor();
		attend = activityInfo.getActivities().isHasAttend();
		like = activityInfo.getActivities().isHasLike();
		starttimeString = Utils.formatter(activityInfo.getActivities()
				.getStartTime());
		endtimeString = Utils.formatter(activityInfo.getActivities()
				.getEndTime());
		attendtimeString = Utils.formatter(activityInfo.getActivities()
				.getAttendTime());
		addressString = activityInfo.getActivities().getAddress();
		if (attend) {
			likeImageView.setImageResource(R.drawable.huodong_attended);
		} else {
			likeImageView.setImageResource(R.drawable.huodong_attend);
		}

		if (like) {
			collectImageView.setImageResource(R.drawable.detail_like_3);
		} else {
			collectImageView.setImageResource(R.drawable.detail_like_1);
		}

		if (Integer.valueOf(attendcountString) > 0) {
			if (Integer.valueOf(attendcountString) >= 100) {
				likecount.setText("99+");
			} else {
				likecount.setText(String.valueOf(attendcountString));
			}
		} else {
			likecount.setVisibility(View.GONE);
		}

		if (Integer.valueOf(likecountString) > 0) {
			if (Integer.valueOf(likecountString) >= 100) {
				collectcount.setText("99+");
			} else {
				collectcount.setText(String.valueOf(likecountString));
			}
		} else {
			collectcount.setVisibility(View.GONE);
		}

		if (Integer.valueOf(commentcountString) > 0) {
			if (Integer.valueOf(commentcountString) >= 100) {
				commentcount.setText("99+");
			} else {
				commentcount.setText(String.valueOf(commentcountString));
			}
		} else {
			commentcount.setVisibility(View.GONE);
		}
		lintTv.setVisibility(View.VISIBLE);
		
		// The description refers to local resources through this placeholder prefix, which is
		// replaced with a file URL under the resource directory for this activity id, e.g.
		// RESOURCE_DIR_PATH/<activityId>/.
		String resourceTag = "IKNOWING_RESOURCE_HOST/";
		String resourcePath = "file://" + Setting.RESOURCE_DIR_PATH + "/"
				+ activityInfo.getActivities().getActivityId() + "/";
		
		String imgTag = "<img";
		String imgTagFinal = null;
		Utils.showMsg("Setting.disD ->" + Setting.disD);
		// Images get a max width of 320px when Setting.disD is exactly 2.0 and 300px for every
		// other value; the style is injected by replacing each "<img" opening.
		if (Setting.disD == 2.0f) {
			imgTagFinal = "<img  style = \"max-width:320px;height:auto\"";
		} else {
			imgTagFinal = "<img  style = \"max-width:300px;height:auto\"";
		}
		
		// The description is wrapped in a body that breaks long words, and a viewport meta tag
		// allowing zoom from 0.1 to 5 is appended before the closing body tag.
		String startTag = "<body style=\"word-break: break-all\" width=\"100\"> ";
		String endTag = "<meta  name=\"viewport\"content=\"minimum-scale=0.1; maximum-scale=5;  initial-scale=1\"> </body>";
		String contentStr = startTag
				+ activityInfo.getActivities()
						.getDescription().toString()
				.replaceAll(resourceTag, resourcePath)
				.replaceAll(imgTag, imgTagFinal) + endTag;
		// A null base URL is passed, so relative links in the content have no base to resolve
		// against; resources work only through the rewritten file paths.
		webView.loadDataWithBaseURL(null, contentStr, "text/html",
				"utf-8", null);
		
		// 不显示滚动条
		webView.setHorizontalScrollBarEnabled(false);
		webView.setHorizontalFadingEdgeEnabled(false);
		// Installs the link handler below so clicks inside the description are routed by this
		// activity.
		webView.setWebViewClient(new webViewClient());
		// Listeners are attached only after the data has loaded, so taps on the bar do nothing
		// earlier.
		setactivityclick();
	}

	/**
	 * Runs on a worker thread started from the attend click. Code 1 posts 16; code 0 is told apart
	 * by the server message text ("already registered" posts 14, "registration time passed" posts
	 * 15, anything else posts 3). Codes other than 0 and 1 post no message.
	 */
	private void adding(String aid) {
		if (online.online()) {

			ApiResult apiResult = null;
			try {
				CheckSkey.checkSkey();
				IJoinActivity joinActivity = new JoinActivity();
				apiResult = joinActivity.joinActivity(Setting.SKEY, aid);
			} catch (Exception e) {
				handler.sendEmptyMessage(3);
			}
			if (apiResult != null) {
				switch (apiResult.getCode()) {
				case 0:
					if (apiResult.getMsg().contains("已经报过名")) {
						handler.sendEmptyMessage(14);
					} else if (apiResult.getMsg().contains("已经过了报名时间")) {
						handler.sendEmptyMessage(15);
					} else {
						handler.sendEmptyMessage(3);
					}
					break;
				case 1:
					handler.sendEmptyMessage(16);
					break;

				}
			} else {
				handler.sendEmptyMessage(3);
			}
		} else {
			handler.sendEmptyMessage(0);
		}
	}

	/**
	 * Same pattern as adding for the like request: code 1 posts 17, code 0 with the "can't like
	 * twice" message posts 18, and other code-0 messages post 3.
	 */
	private void likeing(String aid) {
		if (online.online()) {
			ApiResult apiResult = null;
			try {
				CheckSkey.checkSkey();
				IlikeActivity likeActivity = new LikeActivity();
				apiResult = likeActivity.likeActivity(Setting.SKEY, aid);
			} catch (Exception e) {
				handler.sendEmptyMessage(3);
			}
			if (apiResult != null) {
				switch (apiResult.getCode()) {
				case 0:
					if (apiResult.getMsg().contains("不能重复喜欢")) {
						handler.sendEmptyMessage(18);
					} else {
						handler.sendEmptyMessage(3);
					}
					break;
				case 1:
					handler.sendEmptyMessage(17);
					break;

				}
			} else {
				handler.sendEmptyMessage(3);
			}
		} else {
			handler.sendEmptyMessage(0);
		}
	}

	private void setactivityclick() {
		likelayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The dialog is shown on the UI thread before the request thread starts, and the
				// handler dismisses it when a code arrives.
				progressDialog.setMessage("发送参加请求");
				progressDialog.show();
				new Thread(new Runnable() {
					@Override
					public void run() {
						adding(nidString);
					}
				}).start();

			}
		});

		collectlayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				progressDialog.setMessage("发送喜欢请求");
				progressDialog.show();
				new Thread(new Runnable() {
					@Override
					public void run() {
						likeing(nidString);
					}
				}).start();

			}
		});
		
		commentlayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// While iKnowingApplication.comAct is null, the comment list is opened for result
				// with request code 1 and this screen is registered as noteAct; otherwise this
				// screen just finishes.
				if (iKnowingApplication.comAct == null) {
					iKnowingApplication.noteAct = ActivityDetailAct.this;
					Intent intent = new Intent();
					intent.setClass(ActivityDetailAct.this,
							CommentListAct.class);
					intent.putExtra("nid", nidString);
					intent.putExtra("type", "activity");
					intent.putExtra("name", nameString);
					intent.putExtra("commentcount",
							String.valueOf(commentcountString));
					// A position of -1 is passed along with the current comment count.
					intent.putExtra("position", -1);
					ActivityDetailAct.this.startActivityForResult(intent, 1);
				} else {
					ActivityDetailAct.this.finish();
				}
			}
		});
		// The detail screen receives the fields saved in setactivitydata plus the title and fee
		// read directly from activityInfo.
		detital.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ActivityDetailAct.this,
						ActivityInfoDetialAct.class);
				intent.putExtra("title", activityInfo.getActivities()
						.getTitle());
				intent.putExtra("name", nameString);
				intent.putExtra("starttime", starttimeString);
				intent.putExtra("endtime", endtimeString);
				intent.putExtra("attendtime", attendtimeString);
				intent.putExtra("address", addressString);
				intent.putExtra("feiyong", activityInfo.getActivities()
						.getFee());
				startActivity(intent);
			}
		});
	}

	private void setNetworks() {
		CustomDialog.showSetNetWorksDialog(this);
	}

	/**
	 * Provide a way to display messages
	 * 
	 * @param str
	 */
	public void displayToast(String str) {
		Toast toast = Toast.makeText(this, str, 1000);
		toast.show();

	}

	/**
	 * Request code 1 is the comment list. Its "count" extra is parsed as an int; a null Intent or
	 * a non-numeric value throws and is ignored, leaving the badge unchanged. Only a positive
	 * count is stored, so a returned 0 hides the badge but keeps the previous commentcountString.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 1:
			try {
				if (Integer.valueOf(data.getStringExtra("count")) > 0) {
					commentcount.setVisibility(View.VISIBLE);
					if (Integer.valueOf(data.getStringExtra("count")) >= 100) {
						commentcount.setText("99+");
					} else {
						commentcount.setText(data.getStringExtra("count"));
					}

					commentcountString = Integer.valueOf(data.getStringExtra("count"));
				} else {
					commentcount.setVisibility(View.GONE);
				}
			} catch (Exception e) {
			}
			break;
		}
	}

	/**
	 * Back first walks the WebView's own history; only when there is none does it return the
	 * counts with result code 2 and finish. false is returned for every key, so default key
	 * handling still runs.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (this.webView.canGoBack()) {
				this.webView.goBack(); // goBack()表示返回WebView的上一页面
			} else {
				Intent intent = new Intent();
				intent.putExtra("attendcout", String.valueOf(attendcountString));
				intent.putExtra("likecout", String.valueOf(likecountString));
				intent.putExtra("count", String.valueOf(commentcountString));
				intent.putExtra("aid", nidString);
				ActivityDetailAct.this.setResult(2, intent);
				ActivityDetailAct.this.finish();
			}

		}
		return false;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		iKnowingApplication.noteAct = null;
	}

	/**
	 * Landscape hides the title bar, name bar and separator line to give the content more room.
	 * Portrait shows both bars again, and restores the separator only for the "common" type.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// 如果是横屏
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			Log.i("info", "landscape");
			titlebarLayout.setVisibility(View.GONE);
			namebarLayout.setVisibility(View.GONE);
			lintTv.setVisibility(View.GONE);

		} else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
			if (!typeString.equals("common")) {
				Log.i("info", "portrait");
				titlebarLayout.setVisibility(View.VISIBLE);
				namebarLayout.setVisibility(View.VISIBLE);
			} else {
				titlebarLayout.setVisibility(View.VISIBLE);
				namebarLayout.setVisibility(View.VISIBLE);
				lintTv.setVisibility(View.VISIBLE);
			}

		}
	}

	/**
	 * Links without "iknowing" or "vbuluo" in the URL open in an external viewer. Others are split
	 * on "/": the last segment minus its extension is the id, and the one before it is the type.
	 * For example, a path ending in group/note/42.html opens NoteListAct with gid "42", and one
	 * ending in activity/detail/7.html opens a new detail screen for nid "7".
	 */
	class webViewClient extends WebViewClient {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			if (!(url.contains("iknowing") || url.contains("vbuluo") )) {
				Intent intent = new Intent(Intent.ACTION_VIEW,
						Uri.parse(url));
				startActivity(intent);
			} else {
				// 说明 是文档链接
				try {
					// If the last segment has no ".", lastIndexOf returns -1 and substring throws;
					// that exception and any short-path index error are swallowed, so the click
					// does nothing.
					String[] idString1 = url.split("/");
					// 取出文档 nid
					String idString = idString1[idString1.length - 1].substring(
							0,
							idString1[idString1.length - 1].lastIndexOf("."));
					// 取出文章类型
					String type = idString1[idString1.length - 2];
					if (type.equals("note")) {
						// 说明小组里的 文章连接
						if (idString1[idString1.length - 3].equals("group")) {
							
							startActivity(new Intent(ActivityDetailAct.this,
									NoteListAct.class).putExtra("type", "g")
									.putExtra("gid", idString));
						}
						// 个人文章
						else {
							startActivity(new Intent(ActivityDetailAct.this,
									NoteDetailAct.class).putExtra("type",
									"note").putExtra("nid", idString));
						}

					}
					// 活动链接
					else if (type.equals("detail")) {
						if (idString1[idString1.length - 3].equals("activity")) {
							startActivity(new Intent(ActivityDetailAct.this,
									ActivityDetailAct.class).putExtra("type",
									"activity").putExtra("nid", idString));
						}
					}
				} catch (Exception e) {
				}
			}
			// Always returns true, so the WebView itself never navigates to a clicked link.
			return true;
		}

	}

}
