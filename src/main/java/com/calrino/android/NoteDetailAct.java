/*
 * Loads one note from the server on a worker thread, shows it in a WebView, and wires up buttons
 * to like, focus, save a copy, share, comment on and edit it. onCreate builds the views and starts
 * dataThread. That thread calls getNoteUnderCommondata or getdata, depending on the "type" extra.
 * Every network call in this activity runs off the UI thread and reports back only as an integer
 * code posted to handler, which dismisses the progress dialog and updates the views on the UI
 * thread. noteInfo, commonNoteDetail, isLiked, isFocused and shareUrlString are written by one
 * side of that split and read by the other.
 */
package com.calrino.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.calrino.data.ApiResult;
import com.calrino.data.CommonNoteDetail;
import com.calrino.data.NoteInfo;
import com.calrino.network.CheckSkey;
import com.calrino.network.api.ICollect;
import com.calrino.network.api.IFocus;
import com.calrino.network.api.IGetNoteUnderCommon;
import com.calrino.network.api.IPublicShare;
import com.calrino.network.api.IQueryNote;
import com.calrino.network.api.Ilike;
import com.calrino.network.api.impl.Collect;
import com.calrino.network.api.impl.Focus;
import com.calrino.network.api.impl.GetNoteUnderCommon;
import com.calrino.network.api.impl.Like;
import com.calrino.network.api.impl.PublicShare;
import com.calrino.network.api.impl.QueryNote;
import com.calrino.ui.IProgressDialog;
import com.calrino.utils.AttachmentUtil;
import com.calrino.utils.CheckNetwork;
import com.calrino.utils.CustomDialog;
import com.calrino.utils.Setting;
import com.calrino.utils.SpUtils;
import com.calrino.utils.Utils;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXWebpageObject;
import com.tencent.mm.sdk.platformtools.Util;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Activity for a single note; the "nid" extra picks the note, and the optional "type" extra
 * chooses between the two fetch-and-render paths.
 */
public class NoteDetailAct extends Activity {
	private RelativeLayout titlebarLayout = null, namebarLayout = null;
	private TextView titelTextView = null, lintTv = null;
	private Button detital = null;
	private WebView webView = null;
	private RelativeLayout myTitlebar = null;
	private LinearLayout editLayout = null, commentlayout = null,
			sharelayout = null;
	private RelativeLayout otherTitlebar = null;
	private LinearLayout commentlayout2 = null, morelayout = null,
			morebarlayout = null, likelayout = null, collectlayout = null,
			focuslayout = null, sharelayout2 = null;
	/**
	 * Current like and focus state shown to the user. Seeded from the server flags in setdata and
	 * flipped by handler codes 2/14 and 15/16. The click listeners read it to decide whether to
	 * call the on or the off API.
	 */
	private boolean isLiked = false, isFocused = false;
	private TextView likeTv = null, collectTv = null, commentTv1 = null,
			commentTv2 = null;
	private CheckNetwork online = null;
	private IProgressDialog progressDialog = null;
	private NoteInfo noteInfo = null;
	private CommonNoteDetail commonNoteDetail = null;
	private String nidString = null;
	private RelativeLayout attLayout = null;
	private TextView attachmentcountTextView = null;
	/**
	 * Stays "note" unless the intent supplies a type; "common" switches fetching, rendering and
	 * the portrait layout in onConfigurationChanged to the common-note branch.
	 */
	private String typeString = "note";
	private ImageView likeImg = null, collectImg = null, focusImg = null;
	private TextView toptitle = null;
	/**
	 * Set by the share dialog and read in handler case 8 once the public URL has arrived: true
	 * sends to a single chat (scene 0), false posts to the timeline (scene 1).
	 */
	private boolean shareToWeixinFriend = false;
	/**
	 * A Thread object can be started only once, so this one serves only the first load; the reload
	 * after editing in onActivityResult creates a new thread instead.
	 */
	Thread dataThread = new Thread(new Runnable() {

		@Override
		public void run() {
			if (typeString.equals("common")) {
				getNoteUnderCommondata();
			} else {
				getdata();
			}

		}
	});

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
		setContentView(R.layout.notedetial);
		// The WeChat API object must be registered here before sendToWeixin can use it.
		api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID");
		api.registerApp("YOUR_WX_APP_ID");
		setGuide();
		// init must run before initdata: the worker thread reads nidString and typeString, and the
		// handler writes to the views that init looks up.
		init();
		initdata();
		// Created after the worker starts, but the handler runs on this main thread, so no result
		// can be handled until onCreate returns and the dialog exists.
		progressDialog = new IProgressDialog(this);
		progressDialog.setMessage("努力加载中…");
		progressDialog.show();
	}

	private void setGuide() {
		final RelativeLayout img5 = (RelativeLayout) findViewById(R.id.guide5);
		img5.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				SpUtils.setGuide("complate5", true);
				img5.setVisibility(View.GONE);
			}
		});
		// The guide overlay is hidden straight away, and its background is cleared so the drawable
		// is no longer referenced.
		img5.setVisibility(View.GONE);
		img5.setBackgroundDrawable(null);
	}

	private void init() {
		// Not checked for null; whatever the intent carries is sent to the server as the note id.
		nidString = this.getIntent().getStringExtra("nid");
		if (this.getIntent().getStringExtra("type") != null) {
			typeString = this.getIntent().getStringExtra("type");
		}
		toptitle = (TextView) findViewById(R.id.topbar_title);

		online = new CheckNetwork(this);
		findViewById(R.id.backButton).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}

				});
		if (typeString.equals("common")) {
		}
		titelTextView = (TextView) findViewById(R.id.title);
		// Long-pressing the title offers to copy its text. Returning false leaves the long click
		// unconsumed.
		titelTextView.setOnLongClickListener(new OnLongClickListener() {

			@Override
			public boolean onLongClick(View arg0) {

				CustomDialog.showCopyDialog(NoteDetailAct.this,
						titelTextView.getText().toString());
				return false;
			}
		});
		lintTv = (TextView) findViewById(R.id.line_tv);
		detital = (Button) findViewById(R.id.detial);
		webView = (WebView) findViewById(R.id.contentview);
		// Zoom, JavaScript and a wide viewport let the viewport meta tag appended to the note HTML
		// control the initial scale.
		webView.getSettings().setSupportZoom(true);
		webView.getSettings().setBuiltInZoomControls(true);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setSaveFormData(false);
		webView.getSettings().setUseWideViewPort(true);

		webView.setHorizontalScrollBarEnabled(false);// 水平不显示
		webView.setVerticalScrollBarEnabled(false); // 垂直不显示
		attLayout = (RelativeLayout) findViewById(R.id.attbar);
		attachmentcountTextView = (TextView) findViewById(R.id.attcount);
		// The attachment bar opens the attachment list for the same note id.
		attLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(new Intent(NoteDetailAct.this,
						AttachmentListAct.class).putExtra("nid", nidString));

			}
		});

		myTitlebar = (RelativeLayout) findViewById(R.id.mytitle_bar);
		editLayout = (LinearLayout) findViewById(R.id.edit_layout);
		commentlayout = (LinearLayout) findViewById(R.id.comment_layout);
		sharelayout = (LinearLayout) findViewById(R.id.share_layout);
		otherTitlebar = (RelativeLayout) findViewById(R.id.other_bar);
		commentlayout2 = (LinearLayout) findViewById(R.id.comment_layout2);

		morelayout = (LinearLayout) findViewById(R.id.more_layout);
		morebarlayout = (LinearLayout) findViewById(R.id.more_bar);

		likelayout = (LinearLayout) findViewById(R.id.more_layout_1);
		collectlayout = (LinearLayout) findViewById(R.id.more_layout_2);
		focuslayout = (LinearLayout) findViewById(R.id.more_layout_3);
		sharelayout2 = (LinearLayout) findViewById(R.id.more_layout_4);

		likeImg = (ImageView) findViewById(R.id.more_layout_img_1);
		collectImg = (ImageView) findViewById(R.id.more_layout_img_2);
		focusImg = (ImageView) findViewById(R.id.more_layout_img_3);

		likeTv = (TextView) findViewById(R.id.more_layout_tv_1);
		collectTv = (TextView) findViewById(R.id.more_layout_tv_2);

		commentTv1 = (TextView) findViewById(R.id.comment_tv);
		commentTv2 = (TextView) findViewById(R.id.comment_tv2);

		titlebarLayout = (RelativeLayout) findViewById(R.id.titlebar);
		// Forced visible here; onConfigurationChanged hides it in landscape and shows it again in
		// portrait.
		titlebarLayout.setVisibility(View.VISIBLE);
		namebarLayout = (RelativeLayout) findViewById(R.id.namebar);
	}

	private void initdata() {

		dataThread.start();
	}

	/**
	 * Runs on a worker thread. Posts 0 if offline, 6 on an exception or no result, 9 on success,
	 * 11 if the server message contains "私有" (private), 13 if it contains "不存在" (does not exist),
	 * and 10 otherwise. The message checks are ordered, so text containing both words yields 11.
	 */
	private void getNoteUnderCommondata() {
		if (online.online()) {
			try {
				// Runs before Setting.SKEY is read for the request, so the request uses whatever
				// key this call leaves behind.
				CheckSkey.checkSkey();
				IGetNoteUnderCommon getNoteUnderCommon = new GetNoteUnderCommon();
				commonNoteDetail = getNoteUnderCommon.getCommonNoteDetail(
						nidString, Setting.SKEY);
			} catch (Exception e) {
				handler.sendEmptyMessage(6);
			}
			if (commonNoteDetail != null) {
				if (commonNoteDetail.getResult().getCode() == 1) {
					handler.sendEmptyMessage(9);
				} else {
					if (commonNoteDetail.getResult().getMsg().contains("私有")) {
						handler.sendEmptyMessage(11);
					} else if (commonNoteDetail.getResult().getMsg().contains("不存在")) {
						handler.sendEmptyMessage(13);
					} else {
						handler.sendEmptyMessage(10);
					}
				}
			} else {
				handler.sendEmptyMessage(6);
			}
		} else {
			handler.sendEmptyMessage(0);
		}
	}

	/**
	 * Same result-to-code mapping as getNoteUnderCommondata, except that success posts 1, which
	 * makes the handler call setdata.
	 */
	private void getdata() {
		if (online.online()) {
			try {
				CheckSkey.checkSkey();
				IQueryNote queryNote = new QueryNote();
				noteInfo = queryNote.queryNote(nidString, Setting.SKEY);
			} catch (Exception e) {
				handler.sendEmptyMessage(6);
			}
			if (noteInfo != null) {
				if (noteInfo.getResult().getCode() == 1) {
					handler.sendEmptyMessage(1);
				} else {
					if (noteInfo.getResult().getMsg().contains("私有")) {
						handler.sendEmptyMessage(11);
					} else if (noteInfo.getResult().getMsg().contains("不存在")) {
						handler.sendEmptyMessage(13);
					} else {
						handler.sendEmptyMessage(10);
					}
				}
			} else {
				handler.sendEmptyMessage(6);
			}
		} else {
			handler.sendEmptyMessage(0);
		}
	}

	/**
	 * Runs on the UI thread for code 9. The detail button is hidden because its listener reads
	 * noteInfo, which this path never fills.
	 */
	private void setNoteUnderCommondata() {
		titelTextView.setText(commonNoteDetail.getRichNote().getNote()
				.getTitle());
		detital.setVisibility(View.GONE);

		if (commonNoteDetail.getRichNote().getNote().getAttachmentCount() > 0) {
			attLayout.setVisibility(View.VISIBLE);

			lintTv.setVisibility(View.GONE);
			attachmentcountTextView.setText("附件数："
					+ commonNoteDetail.getRichNote().getNote().getAttachmentCount()
					+ "个");
		}
		String originStr = "IKNOWING_RESOURCE_HOST/";
		String targetStr = "file://" + Setting.RESOURCE_DIR_PATH + "/"
				+ commonNoteDetail.getRichNote().getNote().getNoteId() + "/";
		String imgStr = "<img";
		String imgStrTemp = "";
		Utils.showMsg("Setting.disD ->" + Setting.disD);
		// When disD is 2, images are capped at 320px wide; otherwise at 300px. The style is
		// injected into every "<img" opening tag.
		if (Setting.disD == 2) {
			imgStrTemp = "<img  style = \"max-width:320px;height:auto\"";
		} else {
			imgStrTemp = "<img  style = \"max-width:300px;height:auto\"";
		}

		String htmlHeader = "<body <style=\"word-break: break-all\" width=\"100\"> ";
		String htmlend = "<meta  name=\"viewport\"content=\"minimum-scale=0.1; maximum-scale=5;  initial-scale=1\"> </body>";
		// replace here and replaceAll in setdata give the same result for "<img", because that
		// string contains no regex metacharacters.
		String htmlbody = htmlHeader
				+ commonNoteDetail.getRichNote().getNote().getContent()
						.toString().replaceAll(originStr, targetStr)
						.replace(imgStr, imgStrTemp)
						+ htmlend;
		webView.loadDataWithBaseURL(null, htmlbody, "text/html", "utf-8", null);
		webView.setHorizontalScrollBarEnabled(false);// 水平不显示
		webView.setHorizontalFadingEdgeEnabled(false);// 水平不显示
		// Link taps go to webViewClient instead of navigating inside this WebView.
		webView.setWebViewClient(new webViewClient());
		setclick();
	}

	/**
	 * Runs on the UI thread for code 1. Counts of 100 or more show as "99+"; for example, 150
	 * gives "喜欢 (99+)", 7 gives "喜欢 (7)" and 0 gives the bare label.
	 */
	private void setdata() {
		titelTextView.setText(noteInfo.getRichNote().getNote().getTitle());
		if (Integer.valueOf(noteInfo.getRichNote().getNote().getLikeCount()) > 0) {
			if (Integer.valueOf(noteInfo.getRichNote().getNote().getLikeCount()) >= 100) {
				likeTv.setText("喜欢 (99+)");
			} else {
				likeTv.setText("喜欢 ("
						+ String.valueOf(noteInfo.getRichNote().getNote()
								.getLikeCount()) + ")");
			}
		} else {
			likeTv.setText("喜欢");
		}
		if (Integer.valueOf(noteInfo.getRichNote().getNote().getCollectCount()) > 0) {
			if (Integer.valueOf(noteInfo.getRichNote().getNote()
					.getCollectCount()) >= 100) {
				collectTv.setText("转存 (99+)");
			} else {
				collectTv.setText("转存 ("
						+ String.valueOf(noteInfo.getRichNote().getNote()
								.getCollectCount()) + ")");
			}
		} else {
			collectTv.setText("转存");
		}
		// With zero comments both badges are hidden; onActivityResult can make them visible again
		// after the comment screen returns.
		if (noteInfo.getRichNote().getNote().getCommentCount() > 0) {
			if (noteInfo.getRichNote().getNote().getCommentCount() >= 100) {
				commentTv1.setText("99+");
				commentTv2.setText("99+");
			} else {
				commentTv1.setText(String.valueOf(noteInfo.getRichNote()
						.getNote().getCommentCount()));
				commentTv2.setText(String.valueOf(noteInfo.getRichNote()
						.getNote().getCommentCount()));
			}
		} else {
			commentTv1.setVisibility(View.GONE);
			commentTv2.setVisibility(View.GONE);
		}
		// These flags are only ever set to true here. Saving a copy has no off switch, so only its
		// icon changes.
		if (noteInfo.getRichNote().getNote().isLiked()) {
			isLiked = true;
			likeImg.setImageResource(R.drawable.ns_like2);
		}
		if (noteInfo.getRichNote().getNote().isHasCollected()) {
			collectImg.setImageResource(R.drawable.ns_save2);
		}

		if (noteInfo.getRichNote().getNote().isFocus()) {
			isFocused = true;
			focusImg.setImageResource(R.drawable.ns_focus2);
		}

		if (noteInfo.getRichNote().getNote().getAttachmentCount() > 0) {
			attLayout.setVisibility(View.VISIBLE);

			lintTv.setVisibility(View.GONE);
			attachmentcountTextView.setText("附件数："
					+ noteInfo.getRichNote().getNote().getAttachmentCount()
					+ "个");
		}
		String originStr = "IKNOWING_RESOURCE_HOST/";
		String targetStr = "file://" + Setting.RESOURCE_DIR_PATH + "/"
				+ noteInfo.getRichNote().getNote().getNoteId() + "/";
		String imgStr = "<img";
		String imgStrTemp = "";
		Utils.showMsg("Setting.disD ->" + Setting.disD);
		if (Setting.disD == 2) {
			imgStrTemp = "<img  style = \"max-width:320px;height:auto\"";
		} else {
			imgStrTemp = "<img  style = \"max-width:300px;height:auto\"";
		}

		String htmlHeader = "<body style=\"word-break: break-all\" width=\"320px\"> ";
		String htmlend = "<meta  name=\"viewport\"content=\"minimum-scale=0.1; maximum-scale=5;  initial-scale=1\"> </body>";
		String htmlbody;
		// An exception while building or loading the HTML is swallowed, so the listeners and title
		// bar selection below still run.
		try {
			htmlbody = htmlHeader
					+ noteInfo.getRichNote().getNote().getContent().toString()
							.replaceAll(originStr, targetStr)
							.replaceAll(imgStr, imgStrTemp) + htmlend;

			webView.loadDataWithBaseURL(null, htmlbody, "text/html", "utf-8",
					null);
		} catch (Exception e) {
		}

		webView.setHorizontalScrollBarEnabled(false);// 水平不显示
		webView.setHorizontalFadingEdgeEnabled(false);// 水平不显示
		webView.setWebViewClient(new webViewClient());
		setclick();
		// The owner sees myTitlebar with edit, comment and share. Everyone else sees
		// otherTitlebar, whose "more" menu holds like, save, focus and share.
		if (noteInfo.getRichNote().getUser().getUserId()
				.equals(Setting.USER_ID)) {
			otherTitlebar.setVisibility(View.GONE);
			myTitlebar.setVisibility(View.VISIBLE);
		} else {
			otherTitlebar.setVisibility(View.VISIBLE);
			myTitlebar.setVisibility(View.GONE);
		}

	}

	/**
	 * Called after each successful load; calling it again replaces the listeners rather than
	 * adding more.
	 */
	private void setclick() {
		morelayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				titlebarLayout.setVisibility(View.VISIBLE);
				// The "more" button toggles the action bar between GONE and VISIBLE.
				if (morebarlayout.getVisibility() == View.GONE) {
					morebarlayout.setVisibility(View.VISIBLE);
				} else {
					morebarlayout.setVisibility(View.GONE);
				}
			}
		});
		likelayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				progressDialog.setMessage("发送中...");
				progressDialog.show();
				// The network call runs off the UI thread. isLiked is read when the thread runs,
				// and the outcome comes back through handler codes.
				new Thread(new Runnable() {
					@Override
					public void run() {
						if (!isLiked) {
							like();
						} else {
							unLike();
						}

					}
				}).start();
			}
		});
		focuslayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				progressDialog.setMessage("发送中...");
				progressDialog.show();
				new Thread(new Runnable() {
					@Override
					public void run() {
						if (!isFocused) {
							focus();
						} else {
							unFocus();
						}

					}
				}).start();
			}
		});
		collectlayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				progressDialog.setMessage("发送中...");
				progressDialog.show();
				// Saving a copy has no undo, so every tap calls collect; the server's message
				// decides between success, "own note" and "already saved".
				new Thread(new Runnable() {
					@Override
					public void run() {
						collect();
					}
				}).start();
			}
		});
		sharelayout.setOnClickListener(new shareOcl());
		sharelayout2.setOnClickListener(new shareOcl());
		commentlayout.setOnClickListener(new commentOcl());
		commentlayout2.setOnClickListener(new commentOcl());
		// Reads noteInfo, so it is meaningful only on the getdata path; the common path hides this
		// button.
		detital.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				MobclickAgent.onEvent(NoteDetailAct.this, "Note_detail");
				Intent intent = new Intent(NoteDetailAct.this,
						NoteInfoDetialAct.class);
				intent.putExtra("title", noteInfo.getRichNote().getNote()
						.getTitle());
				intent.putExtra("name", noteInfo.getRichNote().getUser()
						.getNickName());
				intent.putExtra("ctime",
						Utils.formatter(noteInfo.getRichNote().getNote()
								.getCreateTime()));
				intent.putExtra("utime",
						Utils.formatter(noteInfo.getRichNote().getNote()
								.getUpdateTime()));

				intent.putExtra("tags", noteInfo.getRichNote().getNote()
						.getTagList());
				intent.putExtra("acount", noteInfo.getRichNote().getNote()
						.getAttachmentCount());
				startActivity(intent);
			}
		});
		editLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(NoteDetailAct.this,
						CreateNoteAct.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("richnote", noteInfo.getRichNote());
				bundle.putSerializable("sharelist",
						noteInfo.getContactAndGroup());
				intent.putExtras(bundle);
				// Edit uses request code 1199; onActivityResult reloads the note only when the
				// result code is also 1199.
				startActivityForResult(intent, 1199);
			}
		});
	}

	/**
	 * Written by the getInviteUrl worker thread; read by sendToWeixin after handler code 8.
	 */
	private String shareUrlString = "";

	/**
	 * Asks the server for a public link, which comes back in the result message when the code is
	 * 1. An exception posts 6. A failure code or a null result posts 10, because the null
	 * dereference in the second try is caught.
	 */
	private void getInviteUrl() {
		progressDialog.show();
		new Thread(new Runnable() {
			@Override
			public void run() {
				ApiResult apiResult = null;
				try {
					IPublicShare publicShare = new PublicShare();
					apiResult = publicShare.publicSshare(noteInfo
							.getRichNote().getNote().getNoteId(), Setting.SKEY);
				} catch (Exception e) {
					handler.sendEmptyMessage(6);
					return;
				}
				try {
					if (apiResult.getCode() == 1) {
						shareUrlString = apiResult.getMsg();
						handler.sendEmptyMessage(8);
					} else {
						handler.sendEmptyMessage(10);
					}
				} catch (Exception e) {
					handler.sendEmptyMessage(10);
				}
			}
		}).start();
	}

	/**
	 * Builds a message/rfc822 send intent with empty To and Cc fields, the note title as subject,
	 * and the body as styled text: images are first turned into links by gethtml, then
	 * Html.fromHtml converts the HTML.
	 */
	public void mailShare() {
		Intent it = new Intent(Intent.ACTION_SEND);
		ArrayList<String> addresses = new ArrayList<String>();
		List<ResolveInfo> mApps = getPackageManager().queryIntentActivities(it,
				0);

		for (int i = 0; i < mApps.size(); i++) {
			ResolveInfo info = mApps.get(i);
		}

		String tos[] = { "" };

		String ccs[] = { "" };
		it.putExtra(Intent.EXTRA_EMAIL, tos);
		it.putExtra(Intent.EXTRA_CC, ccs);
		it.putExtra(
				Intent.EXTRA_TEXT,
				Html.fromHtml(gethtml(noteInfo.getRichNote().getNote()
						.getContent())));
		it.putExtra(Intent.EXTRA_SUBJECT, noteInfo.getRichNote().getNote()
				.getTitle());

		it.setType("message/rfc822");
		// startActivity throws when nothing can handle the intent; the launch is tried once more
		// before the fallback below.
		try {
			startActivity(it);
		} catch (Exception e) {
			try {
				startActivity(it);
			} catch (Exception e1) {

				Intent it1 = new Intent(Intent.ACTION_SEND);
				ArrayList<String> addresses1 = new ArrayList<String>();
				List<ResolveInfo> mApps1 = getPackageManager()
						.queryIntentActivities(it1, 0);

				for (int i = 0; i < mApps1.size(); i++) {
					ResolveInfo info = mApps1.get(i);
				}

				String tos1[] = { "" };

				String ccs1[] = { "" };
				it1.putExtra(Intent.EXTRA_EMAIL, tos1);
				it1.putExtra(Intent.EXTRA_CC, ccs1);
				it.putExtra(
						Intent.EXTRA_TEXT,
						Html.fromHtml(gethtml(noteInfo.getRichNote().getNote()
								.getContent())));
				it.putExtra(Intent.EXTRA_SUBJECT, noteInfo.getRichNote()
						.getNote().getTitle());

				it.setType("message/rfc822");
				startActivity(it1);

			}
		}

	}

	/**
	 * The lazy regex matches each self-closing img tag with a double-quoted src. For example, <img
	 * class="x" src="a.png" /> becomes <a href="a.png">a.png</a>. Tags without "/>" or with
	 * single-quoted src stay as they are.
	 */
	public String gethtml(String aContent) {
		try {
			Pattern p = Pattern.compile("<img.*?src=\"(.*?)\".*?/>",
					Pattern.DOTALL);
			Matcher m = p.matcher(aContent);
			// replace each image tag with a plain link to its source
			while (m.find()) {
				aContent = m.replaceFirst("<a href=\"" + m.group(1) + "\">"
						+ m.group(1) + "</a>");

				// replaceFirst returns a new string, so the matcher is reset onto it and the
				// search restarts from the beginning; each pass removes one matched tag.
				m.reset(aContent);
			}
		} catch (Exception e) {
		}

		return (aContent);
	}

	/**
	 * Created during construction on the main thread, so handleMessage runs on the UI thread. All
	 * view updates from worker results happen here, keyed by the integer codes the workers post.
	 */
	Handler handler = new Handler() {

		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			int likeCount = 0;
			switch (msg.what) {
			case 1:
				progressDialog.dismiss();
				setdata();
				break;
			case 0:
				progressDialog.dismiss();
				setNetworks();
				break;
			case 2:
				progressDialog.dismiss();
				isLiked = true;
				likeImg.setImageResource(R.drawable.ns_like2);
				// Shown count after liking. Start from the server count, drop the user's own like
				// if the server already had it, then add one. Server count 5 with liked true gives
				// 4 + 1 = 5; with liked false it gives 5 + 1 = 6. There is no "99+" cap here.
				likeCount = noteInfo.getRichNote().getNote().getLikeCount();
				if (noteInfo.getRichNote().getNote().isLiked()) {
					likeCount--;
				}
				likeTv.setText("喜欢 (" + String.valueOf(likeCount + 1) + ")");
				displayToast("喜欢成功，再次点击取消喜欢！");
				break;
			case 3:
				progressDialog.dismiss();
				collectImg.setImageResource(R.drawable.ns_save2);
				// Shows the server save count plus one; it is not capped at "99+".
				collectTv
						.setText("转存 ("
								+ String.valueOf(noteInfo.getRichNote()
										.getNote().getCollectCount() + 1) + ")");
				displayToast("转存成功");
				break;
			case 4:
				progressDialog.dismiss();
				likeImg.setImageResource(R.drawable.ns_like2);
				displayToast("不能重复喜欢");
				break;
			case 5:
				progressDialog.dismiss();
				collectImg.setImageResource(R.drawable.ns_save2);
				displayToast("不能重复转存");
				break;
			case 6:
				progressDialog.dismiss();
				displayToast("暂时连不上服务器，请稍后再试！");
				break;
			case 7:
				progressDialog.dismiss();
				displayToast("自己的文章不能转存");
				break;
			case 8:
				progressDialog.dismiss();
				// Reached after getInviteUrl succeeds. Needs the network and an installed WeChat;
				// otherwise the user is offered a download page.
				if (online.online()) {
					if (Utils.checkwx(NoteDetailAct.this)) {
						if (shareToWeixinFriend) {
							sendToWeixin(0);

						} else {
							sendToWeixin(1);
						}

					} else {
						new AlertDialog.Builder(NoteDetailAct.this)
								.setTitle("该设备还没有安装微信")
								.setMessage(
										"您还没有安装微信，无法使用此功能。现在就去安装微信，把您喜欢的作品分享给好友。")
								.setPositiveButton("下载",
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int which) {

												Intent webintentIntent = new Intent(
														"android.intent.action.VIEW",
														Uri.parse("http://weixin.qq.com/"));
												startActivity(webintentIntent);
											}
										})
								.setNegativeButton("取消",
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int which) {

											}
										}).create().show();
					}

				} else {
					setNetworks();
				}
				break;
			case 9:
				progressDialog.dismiss();
				setNoteUnderCommondata();
				break;
			case 10:
				progressDialog.dismiss();
				displayToast("暂时连不上服务器，请稍后再试！");
				break;
			case 11:
				progressDialog.dismiss();
				displayToast("此文章为私有，您无权查看!");
				// Private (11) and missing (13) notes close the activity after the toast.
				finish();
				break;
			case 12:
				if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
				}
				break;
			case 13:
				progressDialog.dismiss();
				displayToast("此文章不存在，可能已经被作者删除!");
				finish();
				break;
			case 14:
				progressDialog.dismiss();
				isLiked = false;
				likeImg.setImageResource(R.drawable.ns_like1);
				// Shown count after unliking: the server count without the user's like. Server 5
				// with liked true gives 4. A result of 0 shows the bare label.
				likeCount = noteInfo.getRichNote().getNote().getLikeCount();
				if (noteInfo.getRichNote().getNote().isLiked()) {
					likeCount--;
				}
				if (likeCount == 0) {
					likeTv.setText("喜欢");
				} else {
					likeTv.setText("喜欢 (" + String.valueOf(likeCount) + ")");
				}

				displayToast("已取消喜欢!");
				break;
			case 15:
				progressDialog.dismiss();
				isFocused = true;
				focusImg.setImageResource(R.drawable.ns_focus2);
				displayToast("重点关注成功，再次点击取消关注!");
				break;
			case 16:
				progressDialog.dismiss();
				isFocused = false;
				focusImg.setImageResource(R.drawable.ns_focus1);
				displayToast("已取消重点关注");
				break;
			default:
				break;
			}
		}
	};

	private IWXAPI api;
	/**
	 * Appends the current epoch milliseconds to the type, for example "webpage" followed by those
	 * digits, so each request gets a distinct transaction tag.
	 */
	private String buildTransaction(final String type) {
		return (type == null) ? String.valueOf(System.currentTimeMillis())
				: type + System.currentTimeMillis();
	}

	/**
	 * where 0 targets a single chat and 1 the timeline; any other value leaves req.scene at its
	 * default. The thumbnail is decoded with inSampleSize 2, which halves each dimension and keeps
	 * a quarter of the pixels.
	 */
	private void sendToWeixin(int where) {

		WXWebpageObject webpage = new WXWebpageObject();
		webpage.webpageUrl = shareUrlString;
		WXMediaMessage msg = new WXMediaMessage(webpage);
		msg.title = Setting.USERNAME + "分享文章："
				+ noteInfo.getRichNote().getNote().getTitle();
		msg.description = noteInfo.getRichNote().getNote().getDescription();
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inSampleSize = 2;
		Bitmap thumb = BitmapFactory.decodeResource(getResources(),
				R.drawable.toweixinlogo, options);
		msg.thumbData = Util.bmpToByteArray(thumb, true);
		com.tencent.mm.sdk.openapi.SendMessageToWX.Req req = new SendMessageToWX.Req();

		req.transaction = buildTransaction("webpage");
		req.message = msg;

		switch (where) {
		case 0:// 微信
			req.scene = SendMessageToWX.Req.WXSceneSession;
			break;
		case 1:// 微信朋友圈
			req.scene = SendMessageToWX.Req.WXSceneTimeline;
			break;
		default:

			break;
		}
		// The boolean from sendReq is only logged; a false result gives the user no feedback.
		boolean b = api.sendReq(req);
		if (b) {
			Utils.showMsg("open");
		}
	}

	/**
	 * Share dialog items map to: 0 WeChat chat, 1 WeChat timeline, 2 email; 3 ("取消", cancel) falls
	 * to default and does nothing.
	 */
	class shareOcl implements OnClickListener {

		@Override
		public void onClick(View arg0) {
			MobclickAgent.onEvent(NoteDetailAct.this, "Note_share");
			String[] shareTypeStrings = { "发给微信好友", "分享到微信朋友圈", "通过邮件分享", "取消" };
			new AlertDialog.Builder(NoteDetailAct.this)
					.setTitle("选择分享方式")
					.setItems(shareTypeStrings,
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									switch (which) {
									case 0:

										// The flag is set after the thread starts, but it is read
										// only in handler case 8. That case cannot run until this
										// UI-thread click handler has returned.
										getInviteUrl();
										shareToWeixinFriend = true;
										break;

									case 1:
										getInviteUrl();
										shareToWeixinFriend = false;
										break;
									case 2:
										mailShare();
										break;

									default:
										break;
									}
								}
							}).show();
		}
	}

	/**
	 * Worker-thread result mapping: null gives 10, code 1 gives 3, a message containing "自己"
	 * (self) gives 7, then "不能" (cannot) gives 5, and anything else gives 10, checked in that
	 * order.
	 */
	private void collect() {
		if (online.online()) {
			ICollect collect = new Collect();
			ApiResult apiResult = collect.collect(nidString, Setting.SKEY);
			if (apiResult == null) {
				handler.sendEmptyMessage(10);
			} else if (apiResult.getCode() == 1) {
				handler.sendEmptyMessage(3);
			} else {
				if (apiResult.getMsg().contains("自己")) {
					handler.sendEmptyMessage(7);
				} else if (apiResult.getMsg().contains("不能")) {
					handler.sendEmptyMessage(5);
				} else {
					handler.sendEmptyMessage(10);
				}
			}
		} else {
			handler.sendEmptyMessage(0);
		}
	}

	/**
	 * Null gives 10, code 1 gives 2, a message containing "不能" gives 4 (already liked), and
	 * anything else gives 10.
	 */
	private void like() {
		MobclickAgent.onEvent(NoteDetailAct.this, "Note_Like");
		if (online.online()) {
			Ilike like = new Like();
			ApiResult apiResult = like.like(nidString, Setting.SKEY,
					Setting.COMMUNITY_ID);
			if (apiResult == null) {
				handler.sendEmptyMessage(10);
			} else if (apiResult.getCode() == 1) {
				handler.sendEmptyMessage(2);
			} else {
				if (apiResult.getMsg().contains("不能")) {
					handler.sendEmptyMessage(4);
				} else {
					handler.sendEmptyMessage(10);
				}
			}
		} else {
			handler.sendEmptyMessage(0);
		}
	}

	/**
	 * unLike, focus and unFocus post only their success code (14, 15, 16) or 10; no server message
	 * text is inspected.
	 */
	private void unLike() {
		MobclickAgent.onEvent(NoteDetailAct.this, "Note_UNLike");
		if (online.online()) {
			Ilike like = new Like();
			ApiResult apiResult = like.unLike(nidString, Setting.SKEY,
					Setting.COMMUNITY_ID);
			if (apiResult != null && apiResult.getCode() == 1) {
				handler.sendEmptyMessage(14);
			} else {
				handler.sendEmptyMessage(10);
			}
		} else {
			handler.sendEmptyMessage(0);
		}
	}

	private void focus() {
		MobclickAgent.onEvent(NoteDetailAct.this, "Note_FOCUS");
		if (online.online()) {
			IFocus focus = new Focus();
			ApiResult apiResult = focus.focus(nidString, Setting.SKEY,
					Setting.COMMUNITY_ID);
			if (apiResult != null && apiResult.getCode() == 1) {
				handler.sendEmptyMessage(15);
			} else {
				handler.sendEmptyMessage(10);
			}
		} else {
			handler.sendEmptyMessage(0);
		}
	}

	private void unFocus() {
		MobclickAgent.onEvent(NoteDetailAct.this, "Note_UNFOCUS");
		if (online.online()) {
			IFocus focus = new Focus();
			ApiResult apiResult = focus.unFocus(nidString, Setting.SKEY,
					Setting.COMMUNITY_ID);
			if (apiResult != null && apiResult.getCode() == 1) {
				handler.sendEmptyMessage(16);
			} else {
				handler.sendEmptyMessage(10);
			}
		} else {
			handler.sendEmptyMessage(0);
		}
	}

	/**
	 * When the application's comAct is null, stores this activity as noteAct and opens the comment
	 * list with request code 1, passing author and note fields from noteInfo. Otherwise this
	 * activity simply finishes.
	 */
	class commentOcl implements OnClickListener {
		@Override
		public void onClick(View arg0) {
			MobclickAgent.onEvent(NoteDetailAct.this, "Note_comment");
			if (iKnowingApplication.comAct == null) {
				iKnowingApplication.noteAct = NoteDetailAct.this;
				Intent intent = new Intent();
				intent.setClass(NoteDetailAct.this, CommentListAct.class);
				intent.putExtra("nid", nidString);
				intent.putExtra("picture", noteInfo.getRichNote().getUser()
						.getPicture());
				intent.putExtra("name", noteInfo.getRichNote().getUser()
						.getNickName());
				intent.putExtra("titel", noteInfo.getRichNote().getNote()
						.getTitle());
				intent.putExtra("createtime",
						Utils.formatter(noteInfo.getRichNote().getNote()
								.getCreateTime()));
				intent.putExtra("content", noteInfo.getRichNote().getNote()
						.getContent());
				intent.putExtra("position", -1);
				startActivityForResult(intent, 1);

			} else {
				finish();
			}
		}
	}

	private void setNetworks() {
		CustomDialog.showSetNetWorksDialog(NoteDetailAct.this);
	}

	public void displayToast(String message) {
		Toast toast = Toast.makeText(this, message, 1000);
		toast.show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		// Comment-list result: the "count" string extra uses the same "99+" rule as setdata.
		// Missing data or a non-numeric count throws, and the exception is ignored, leaving the
		// badges as they were.
		case 1:
			try {

				if (Integer.valueOf(data.getStringExtra("count")) > 0) {
					commentTv1.setVisibility(View.VISIBLE);
					commentTv2.setVisibility(View.VISIBLE);
					if (Integer.valueOf(data.getStringExtra("count")) >= 100) {
						commentTv1.setText("99+");
						commentTv2.setText("99+");
					} else {
						commentTv1.setText(data.getStringExtra("count"));
						commentTv2.setText(data.getStringExtra("count"));
					}
				} else {
					commentTv1.setVisibility(View.GONE);
					commentTv2.setVisibility(View.GONE);
				}
			} catch (Exception e) {
			}
			break;
		case 1199:
			if (resultCode == 1199) {
				// A new thread is needed because dataThread has already run. The reload goes
				// through the handler again, so setdata or setNoteUnderCommondata reapplies the
				// views and listeners.
				new Thread(new Runnable() {
					@Override
					public void run() {

						try {
							if (typeString.equals("common")) {
								getNoteUnderCommondata();
							} else {
								getdata();
							}

						} catch (Exception e) {
						}

					}
				}).start();

			}
			break;
		default:
			break;
		}

	}

	@Override
	public boolean onKeyDown(final int keyCode, final KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			finish();
			break;
		default:
			break;
		}
		return false;
	}

	protected void onDestroy() {
		super.onDestroy();
		// Clears the application's static noteAct reference that commentOcl stores.
		iKnowingApplication.noteAct = null;
	}

	/**
	 * Handles link taps inside the note. Returning true for every URL means the WebView never
	 * navigates by itself.
	 */
	class webViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			try {
				String[] idString1;
				String idString;
				// Links containing either host marker are parsed from their path segments: the
				// last segment minus its extension is the id, the second-to-last is the kind, and
				// the third-to-last is the context. ".../group/note/12.html" opens the group list
				// with gid 12. ".../x/note/55.html" opens note 55. ".../activity/detail/9.html"
				// opens activity 9. A last segment without "." makes substring throw, the
				// exception is swallowed, and nothing opens.
				if (url.contains("iknowing") || url.contains("vbuluo")) {
					idString1 = url.split("/");
					idString = idString1[idString1.length - 1].substring(0,
							idString1[idString1.length - 1].lastIndexOf("."));
					String type = idString1[idString1.length - 2];

					if (type.equals("note")) {
						if (idString1[idString1.length - 3].equals("group")) {

							startActivity(new Intent(NoteDetailAct.this,
									NoteListAct.class).putExtra("type", "g")
									.putExtra("gid", idString));
						} else {
							startActivity(new Intent(NoteDetailAct.this,
									NoteDetailAct.class).putExtra("type",
									"note").putExtra("nid", idString));
						}

					} else if (type.equals("detail")
							&& idString1[idString1.length - 3]
									.equals("activity")) {
						startActivity(new Intent(NoteDetailAct.this,
								ActivityDetailAct.class).putExtra("type",
								"activity").putExtra("nid", idString));
					}

				} else {
					// URI路径
					if (url.contains("hzrp")) {
						AttachmentUtil util = new AttachmentUtil(
								NoteDetailAct.this);
						util.showAttachment(Long.parseLong(noteInfo
								.getRichNote().getNote().getNoteId()), url
								.replace("hzrp://res/", ""));
					} else {
						// Any other link is handed to whichever app handles ACTION_VIEW for it.
						Intent intent = new Intent(Intent.ACTION_VIEW,
								android.net.Uri.parse(url));

						startActivity(intent);
					}
				}
			} catch (Exception e) {
			}

			return true;
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Landscape hides all the bars so the content fills the screen; portrait restores them.
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			// 横屏
			Log.i("info", "landscape");
			morebarlayout.setVisibility(View.GONE);
			titlebarLayout.setVisibility(View.GONE);
			namebarLayout.setVisibility(View.GONE);
			attLayout.setVisibility(View.GONE);
			lintTv.setVisibility(View.GONE);
		} else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
			// 竖屏
			if (!typeString.equals("common")) {
				Log.i("info", "portrait");
				titlebarLayout.setVisibility(View.VISIBLE);
				namebarLayout.setVisibility(View.VISIBLE);
				// Before the note has loaded, noteInfo is null and the attachment bar and
				// separator are left as they are.
				if (noteInfo != null) {
					if (noteInfo.getRichNote().getNote().getAttachmentCount() > 0) {
						attLayout.setVisibility(View.VISIBLE);
						lintTv.setVisibility(View.GONE);
						attachmentcountTextView.setText("附件数："
								+ noteInfo.getRichNote().getNote()
										.getAttachmentCount() + "个");
					} else {
						attLayout.setVisibility(View.GONE);
						lintTv.setVisibility(View.VISIBLE);

					}

				}
			} else {
				// The common branch shows the separator but leaves the attachment bar untouched.
				titlebarLayout.setVisibility(View.VISIBLE);
				namebarLayout.setVisibility(View.VISIBLE);
				lintTv.setVisibility(View.VISIBLE);
			}
		}
	}
}
