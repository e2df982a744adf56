package com.calrino.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.calrino.AppTestSupport;
import com.calrino.android.menu.ListCommunityAct;
import com.calrino.utils.Setting;
import com.calrino.utils.Utils;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import stubserver.Store;
import stubserver.StubServer;

/** Reading a note from a feed row: its text and counts, info, attachments, share; private and missing notes. */
@RunWith(RobolectricTestRunner.class)
public class ReadNoteTest {

	private static NoteDetailAct openFromFeed(ListCommunityAct home, String title) throws Exception {
		AppTestSupport.feedRow(home, title).findViewById(R.id.holefeed).performClick();
		Intent started = AppTestSupport.nextScreen(home);
		return Robolectric.buildActivity(NoteDetailAct.class, started).setup().get();
	}

	private static String text(android.app.Activity act, int id) {
		return ((TextView) act.findViewById(id)).getText().toString();
	}

	/** Every text the views under root show, in layout order. */
	private static String texts(View root) {
		if (root instanceof TextView) {
			return ((TextView) root).getText() + "\n";
		}
		StringBuilder sb = new StringBuilder();
		for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
			sb.append(texts(((ViewGroup) root).getChildAt(i)));
		}
		return sb.toString();
	}

	/** Taps a button of the note's page and waits for the message it shows. */
	private static void tap(NoteDetailAct note, int id, String toast) throws InterruptedException {
		ShadowToast.reset();
		note.findViewById(id).performClick();
		AppTestSupport.waitFor(toast, () -> toast.equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void readsNoteWithInfoAttachmentAndShare() throws Exception {
		ListCommunityAct home = AppTestSupport.aliceHome();
		// a phone that never downloaded the attachment
		Utils.deleteFile(new File(Setting.ATTACHMENT_DIR_PATH + "5003"));
		// and a note alice has not saved to her notes yet (the seed has her collect it)
		StubServer.store().mark(Store.COLLECT, "1001", "5003", false);
		// the feed row lists the note's attachment: tapping it downloads it (Q1) and opens it
		ViewGroup rowAtts = (ViewGroup) AppTestSupport.feedRow(home, "Meeting notes").findViewById(R.id.feed_atta_ll);
		TextView agenda = (TextView) ((ViewGroup) rowAtts.getChildAt(0)).getChildAt(1);
		assertEquals("agenda.txt", agenda.getText().toString());
		agenda.performClick();
		Intent fromFeed = AppTestSupport.nextScreen(home);
		assertEquals("text/plain", fromFeed.getType());
		assertEquals("Agenda: books, notes, tea.", new String(Files.readAllBytes(
				new File(fromFeed.getData().getPath()).toPath()), StandardCharsets.UTF_8));
		Utils.deleteFile(new File(Setting.ATTACHMENT_DIR_PATH + "5003"));

		NoteDetailAct note = openFromFeed(home, "Meeting notes");
		AppTestSupport.waitFor("the note", () -> text(note, R.id.title).equals("Meeting notes"));
		assertTrue(shadowOf((WebView) note.findViewById(R.id.contentview)).getLastLoadDataWithBaseURL().data
				.contains("Next meetup on Friday."));
		// a link in the text to an event opens the event's page
		WebView web = (WebView) note.findViewById(R.id.contentview);
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web,
				"https://www.iknowing.example/activity/detail/10203.html");
		Intent event = AppTestSupport.nextScreen(note);
		assertEquals(ActivityDetailAct.class.getName(), event.getComponent().getClassName());
		assertEquals("10203", event.getStringExtra("nid"));
		assertEquals("附件数：1个", text(note, R.id.attcount));
		assertEquals("1", text(note, R.id.comment_tv2));

		// its comments: a new one raises the count the page shows when it comes back
		note.findViewById(R.id.comment_layout2).performClick();
		Intent toComments = AppTestSupport.nextScreen(note);
		CommentListAct comments = Robolectric.buildActivity(CommentListAct.class, toComments).setup().get();
		AppTestSupport.waitFor("the comments", () -> ((ListView) comments.findViewById(R.id.commentlistview))
				.getAdapter().getCount() == 2);
		EditText edit = (EditText) comments.findViewById(R.id.sendmsget);
		edit.requestFocus();
		shadowOf(comments).setCurrentFocus(edit);
		edit.setText("Tea for all");
		comments.findViewById(R.id.sendButton).performClick();
		AppTestSupport.waitFor("the sent comment", () -> "发送评论成功".equals(ShadowToast.getTextOfLatestToast()));
		comments.findViewById(R.id.backButton).performClick();
		AppTestSupport.answer(note, toComments, comments);
		assertEquals("2", text(note, R.id.comment_tv2));

		// like, unlike, collect (once only), and the focus the seed holds: unfocus, focus
		Store store = StubServer.store();
		tap(note, R.id.more_layout_1, "喜欢成功，再次点击取消喜欢！");
		assertEquals("喜欢 (1)", text(note, R.id.more_layout_tv_1));
		assertTrue(store.isMarked(Store.LIKE, "1001", "5003"));
		tap(note, R.id.more_layout_1, "已取消喜欢!");
		assertEquals("喜欢", text(note, R.id.more_layout_tv_1));
		assertEquals(0, store.markCount(Store.LIKE, "5003"));
		tap(note, R.id.more_layout_2, "转存成功");
		assertEquals("转存 (1)", text(note, R.id.more_layout_tv_2));
		tap(note, R.id.more_layout_2, "不能重复转存");
		assertEquals(1, store.markCount(Store.COLLECT, "5003"));
		tap(note, R.id.more_layout_3, "已取消重点关注");
		assertFalse(store.isMarked(Store.FOCUS, "1001", "5003"));
		tap(note, R.id.more_layout_3, "重点关注成功，再次点击取消关注!");
		assertTrue(store.isMarked(Store.FOCUS, "1001", "5003"));

		note.findViewById(R.id.detial).performClick();
		NoteInfoDetialAct info = Robolectric.buildActivity(NoteInfoDetialAct.class,
				AppTestSupport.nextScreen(note)).setup().get();
		String shown = texts(info.getWindow().getDecorView());
		assertTrue(shown, shown.contains("Meeting notes") && shown.contains("Bob")
				&& shown.contains("2014-03-05 19:40") && shown.contains("meetup  friday")
				&& shown.contains("1个"));

		// the attachment list, and the download of one by its md5, opened by the viewer for its type
		note.findViewById(R.id.attbar).performClick();
		AttachmentListAct atts = Robolectric.buildActivity(AttachmentListAct.class,
				AppTestSupport.nextScreen(note)).setup().get();
		ListView list = (ListView) atts.findViewById(R.id.attlist);
		AppTestSupport.waitFor("the attachments", () -> list.getAdapter() != null
				&& list.getAdapter().getCount() == 1);
		assertEquals("0.025kb", ((TextView) list.getChildAt(0).findViewById(R.id.size)).getText().toString());
		list.performItemClick(list.getChildAt(0), 0, 0);
		Intent view = AppTestSupport.nextScreen(atts);
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("text/plain", view.getType());
		assertEquals("Agenda: books, notes, tea.", new String(Files.readAllBytes(
				new File(view.getData().getPath()).toPath()), StandardCharsets.UTF_8));

		// share by mail: the mail app gets the note's title and text
		note.findViewById(R.id.share_layout).performClick();
		AlertDialog choose = ShadowAlertDialog.getLatestAlertDialog();
		shadowOf(choose).clickOnItem(2);
		Intent mail = shadowOf(note).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertEquals("Meeting notes", mail.getStringExtra(Intent.EXTRA_SUBJECT));
		assertTrue(mail.getCharSequenceExtra(Intent.EXTRA_TEXT).toString()
				.contains("Next meetup on Friday."));
		// share to WeChat: the server gives the note a public page; WeChat is not on this phone
		note.findViewById(R.id.share_layout).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		AppTestSupport.waitFor("the WeChat answer", () -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& "该设备还没有安装微信".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog())
						.getTitle().toString()));
		assertTrue(StubServer.store().hasPublicLink("5003"));
		// with WeChat on the phone the note's page goes to it (WeChat's stand-in answers false)
		PackageInfo wechat = new PackageInfo();
		wechat.packageName = "com.tencent.mm";
		shadowOf(note.getPackageManager()).installPackage(wechat);
		note.findViewById(R.id.share_layout).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		AppTestSupport.waitFor("the share to WeChat", () -> ShadowLog.getLogsForTag("WXAPI").size() == 1);
		assertTrue(ShadowLog.getLogsForTag("WXAPI").get(0).msg.contains("分享文章：Meeting notes"));
		assertEquals("选择分享方式", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
		try (InputStream in = new URL("http://www.notes-club.example/public/note/5003/index.html")
				.openStream()) {
			String page = new String(in.readAllBytes(), StandardCharsets.UTF_8);
			assertTrue(page, page.contains("Meeting notes") && page.contains("Next meetup on Friday."));
		}
	}

	@Test
	public void privateAndMissingNotesShowTheirMessage() throws Exception {
		ListCommunityAct home = AppTestSupport.aliceHome();
		// Bob makes his note private after the feed showed it, then deletes another one
		StubServer.store().note("5001").privacy = "0";
		openFromFeed(home, "Welcome to the tribe");
		AppTestSupport.waitFor("the private message",
				() -> "此文章为私有，您无权查看!".equals(ShadowToast.getTextOfLatestToast()));
		StubServer.store().note("5003").deleted = "1";
		openFromFeed(home, "Meeting notes");
		AppTestSupport.waitFor("the missing message",
				() -> "此文章不存在，可能已经被作者删除!".equals(ShadowToast.getTextOfLatestToast()));
	}
}
