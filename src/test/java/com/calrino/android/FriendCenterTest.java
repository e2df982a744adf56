/*
 * Tests a user's page, FriendCenterAct: its header, paged public notes, subscribing, private
 * messages, calling and friend requests. open builds the page from an Intent and waits until its
 * list view becomes visible, which happens only after the user has loaded. Each test logs in user
 * 1001 on a fresh server, and results are checked through the UI, toasts and the stub server's
 * store. titles reads the note rows past the header, and the paging test seeds extra notes so that
 * the private one is left out and the second page is needed.
 */
package com.calrino.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.calrino.AppTestSupport;
import com.calrino.android.menu.ListCommunityAct;
import com.calrino.android.menu.ListFriendAct;
import com.calrino.network.api.impl.QueryUser;
import com.calrino.ui.FriendListView;
import com.calrino.ui.PullToRefreshView;
import com.calrino.utils.Setting;

import java.util.HashMap;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.Store;
import stubserver.StubServer;

/** A user's page: header, public notes, subscribe, private message, call, friend requests. */
@RunWith(RobolectricTestRunner.class)
public class FriendCenterTest {

	@Before
	public void logIn() throws Exception {
		AppTestSupport.freshServer();
		AppTestSupport.logIn("alice@example.com", "alice123");
	}

	/** Opens the page of the uid as the app does from that screen's Intent, once it is loaded. */
	private static FriendCenterAct open(Intent intent) throws InterruptedException {
		// The list view is hidden until the load finishes, so waiting for VISIBLE means the header
		// fields are filled.
		FriendCenterAct act = Robolectric.buildActivity(FriendCenterAct.class, intent).setup().get();
		FriendListView view = (FriendListView) act.findViewById(R.id.friendlistview);
		AppTestSupport.waitFor("the user's page", () -> view.getVisibility() == View.VISIBLE);
		return act;
	}

	/** The titles of the notes the page lists, after its header. */
	private static String titles(ListView list) {
		// Index 0 is the header, and rows that are not maps are skipped, so only note titles are
		// joined with commas.
		StringBuilder sb = new StringBuilder();
		for (int i = 1; i < list.getAdapter().getCount(); i++) {
			Object row = list.getAdapter().getItem(i);
			if (row instanceof HashMap) {
				sb.append(sb.length() == 0 ? "" : ",").append(((HashMap<?, ?>) row).get("title"));
			}
		}
		return sb.toString();
	}

	@Test
	public void anEndedSessionWhosePasswordChangedElsewhereEndsInAMessage() throws Exception {
		// the server no longer knows the skey, and the saved password was changed on another phone
		Setting.SKEY = "ended";
		AppTestSupport.saveLogin("alice@example.com", "alice-before");
		Robolectric.buildActivity(FriendCenterAct.class,
				new Intent().putExtra("uid", "1004").putExtra("type", "add")).setup();
		AppTestSupport.waitFor("the message",
				() -> "暂时连不上服务器，请稍后再试！".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void contactsPageSubscribesSendsAMessageAndCalls() throws Exception {
		ListFriendAct contacts = Robolectric.buildActivity(ListFriendAct.class,
				AppTestSupport.menuRow("通讯录")).setup().get();
		ListView list = contacts.myListView;
		// The adapter is set only after the load, so it is checked for null before its count of 9
		// is read.
		AppTestSupport.waitFor("the contacts",
				() -> list.getAdapter() != null && list.getAdapter().getCount() == 9);
		// 李四, the fourth contact
		list.performItemClick(null, 4, list.getItemIdAtPosition(4));
		FriendCenterAct act = open(AppTestSupport.nextScreen(contacts));
		FriendListView page = (FriendListView) act.findViewById(R.id.friendlistview);
		assertEquals("李四", page.nameTextView.getText().toString());
		assertEquals("读万卷书", page.contentTextView.getText().toString());
		assertEquals("TA订阅的(0)", page.mybookcount.getText().toString());

		// subscribe: the server records the follow
		page.addbook.performClick();
		AppTestSupport.waitFor("the follow", () -> "已订阅".equals(page.addbooktv.getText().toString()));
		assertEquals("订阅成功", ShadowToast.getTextOfLatestToast());
		// The follow is checked on the server: 1001 now follows 1002 and 1004, and a direct
		// QueryUser call shows 1004 has one fan.
		assertEquals(List.of("1002", "1004"), StubServer.store().follows("1001", false));
		assertEquals(1, new QueryUser().queryUser("1004", Setting.SKEY).getUser().getFansCount());

		// a private message: an empty one is refused, a long one is cut, a typed one arrives
		page.sendmsg.performClick();
		assertEquals(View.VISIBLE, act.findViewById(R.id.sendmsglayout).getVisibility());
		EditText text = (EditText) act.findViewById(R.id.sendmsget);
		// the panel took the focus; Robolectric's activity reports it only when told
		assertTrue(text.hasFocus());
		shadowOf(act).setCurrentFocus(text);
		act.findViewById(R.id.sendButton).performClick();
		AppTestSupport.waitFor("the refusal",
				() -> "私信内容不能为空".equals(ShadowToast.getTextOfLatestToast()));
		// The field's length limit cuts 301 characters to 300.
		text.setText("x".repeat(301));
		assertEquals(300, text.getText().length());
		text.setText("周五一起去读书会吗？");
		act.findViewById(R.id.sendButton).performClick();
		AppTestSupport.waitFor("the message", () -> "发送私信成功".equals(ShadowToast.getTextOfLatestToast()));
		List<Store.PrivateMessage> inbox = StubServer.store().unreadMessages("1004");
		assertEquals(1, inbox.size());
		assertEquals("周五一起去读书会吗？", inbox.get(0).content);
		assertEquals("1001", inbox.get(0).fromUserId);

		// call: the numbers the contacts database holds
		page.addfriend.performClick();
		AlertDialog numbers = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("座机电话:0571-88880004", numbers.getListView().getAdapter().getItem(1));
		shadowOf(numbers).clickOnItem(0);
		Intent call = shadowOf(act).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:13900001004", call.getDataString());

		// the header opens the profile
		page.persionLayout.performClick();
		Intent profile = shadowOf(act).getNextStartedActivity();
		assertEquals(PersionDetialAct.class.getName(), profile.getComponent().getClassName());
		assertEquals("1004", profile.getStringExtra("uid"));
	}

	@Test
	public void publicNotesArePagedAndSharedOnesLinked() throws Exception {
		ListCommunityAct home = AppTestSupport.aliceHome();
		// Ten notes by user 1002 are added, each newer than the last; only note 10 has privacy "0"
		// and is meant to stay off the page.
		for (int i = 1; i <= 10; i++) {
			Store.Note n = new Store.Note();
			n.noteId = String.valueOf(9100 + i);
			n.userId = "1002";
			n.title = "Bob " + i;
			n.description = n.title;
			n.content = "<p>" + n.title + "</p>";
			n.privacy = i == 10 ? "0" : "2";
			n.categoryId = "7002";
			n.deleted = "0";
			n.createTime = "2014-04-" + (10 + i) + " 10:00:00";
			n.updateTime = n.createTime;
			StubServer.store().putNote(n);
		}
		// the author's portrait on a feed row
		AppTestSupport.feedRow(home, "Meeting notes").findViewById(R.id.thumb_img).performClick();
		FriendCenterAct act = open(AppTestSupport.nextScreen(home));
		FriendListView page = (FriendListView) act.findViewById(R.id.friendlistview);
		AppTestSupport.waitFor("the first page", () -> page.getAdapter().getCount() == 11);
		// Nine of the new notes are public and the seed adds two, so the share count is 11, and
		// the first page shows 10 of them after the header.
		assertEquals("TA的共享(11)", page.likecount.getText().toString());
		assertTrue(titles(page), titles(page).startsWith("Bob 9,Bob 8,"));

		// pull up at the end of the list for the next page; the private note stays out
		page.setSelection(page.getAdapter().getCount() - 1);
		AppTestSupport.waitFor("the end of the list",
				() -> page.getLastVisiblePosition() == page.getAdapter().getCount() - 1);
		PullToRefreshView pull = (PullToRefreshView) act.findViewById(R.id.main_pull_refresh_view);
		// The drag moves up the screen, which is the pull-up gesture that asks for the next page;
		// the one remaining note brings the adapter to 12.
		AppTestSupport.drag(pull, 600, 100);
		AppTestSupport.waitFor("the next page", () -> page.getAdapter().getCount() == 12);
		assertTrue(titles(page), titles(page).endsWith(",Bob 1,Meeting notes,Welcome to the tribe"));

		// The share-count view opens the user's shared notes in NoteListAct with type "share".
		page.like.performClick();
		Intent shared = shadowOf(act).getNextStartedActivity();
		assertEquals(NoteListAct.class.getName(), shared.getComponent().getClassName());
		assertEquals("share", shared.getStringExtra("type"));
	}

	@Test
	public void friendRequestIsAcceptedOrRejected() throws Exception {
		// 李四's request of the seed
		open(new Intent().putExtra("uid", "1004").putExtra("type", "add"));
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		AppTestSupport.waitFor("the answer", () -> "添加好友成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(1, StubServer.store().friendState("1001", "1004"));

		// A second request is added to the store, so the negative button has a request to reject,
		// after which none remain and the state stays 0.
		StubServer.store().addFriendRequest("1005", "1001");
		open(new Intent().putExtra("uid", "1005").putExtra("type", "add"));
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		AppTestSupport.waitFor("the refusal", () -> StubServer.store().friendRequests().isEmpty());
		assertEquals(0, StubServer.store().friendState("1001", "1005"));
	}
}
