package com.calrino.android.menu;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.calrino.AppTestSupport;
import com.calrino.android.ActivityDetailAct;
import com.calrino.android.CommentListAct;
import com.calrino.android.FriendCenterAct;
import com.calrino.android.ListApproveAct;
import com.calrino.android.NoteDetailAct;
import com.calrino.android.R;
import com.calrino.android.SingleGroup;
import com.calrino.ui.CommentListView;
import com.calrino.ui.FriendListView;
import com.calrino.utils.Setting;
import com.calrino.utils.SpUtils;
import com.calrino.utils.Utils;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubserver.Store;
import stubserver.StubServer;

/** ListRemindAct's four tabs, from the menu row 消息提醒 and the home screen's reminder buttons. */
@RunWith(RobolectricTestRunner.class)
public class RemindersTest {

	@Before
	public void logIn() throws Exception {
		AppTestSupport.freshServer();
		AppTestSupport.freshLogin("alice@example.com", "alice123");
	}

	/** The rows of the tab shown, each as "type name: text", with a * when unread. */
	static List<String> rows(ListView list) {
		return MessagesTest.rows(list, row -> row.get("type") + " " + row.get("name") + ": " + row.get("remind"));
	}

	/** Alice's unread reminders on the server, by tab: "@mentions comments recommendations rest". */
	static String unreadOnServer() {
		int[] n = new int[4];
		for (Store.Remind r : StubServer.store().unreadReminds("1001")) {
			n[r.messageType == 9 ? 0 : r.messageType == 2 ? 1 : r.messageType == 6 ? 2 : 3]++;
		}
		return n[0] + " " + n[1] + " " + n[2] + " " + n[3];
	}

	/** The tabs' unread counts as shown, "-" for a hidden one. */
	static String tabCounts(ListRemindAct act) {
		StringBuilder sb = new StringBuilder();
		for (int id : new int[] { R.id.atcount, R.id.commentcount, R.id.sharecount, R.id.andsocount }) {
			TextView tv = (TextView) act.mainView.findViewById(id);
			sb.append(sb.length() == 0 ? "" : " ").append(tv.getVisibility() == View.VISIBLE ? tv.getText() : "-");
		}
		return sb.toString();
	}

	/** The home screen once its feed and unread counts have loaded (and its database work is done). */
	static ListCommunityAct home() throws Exception {
		ListCommunityAct home = Robolectric.buildActivity(ListCommunityAct.class).setup().get();
		AppTestSupport.waitFor("the feed and the unread counts", () -> SpUtils.getNotifyDataMsg() > 0
				&& home.myListView.getAdapter() != null && home.myListView.getAdapter().getCount() > 1);
		return home;
	}

	/** Taps the tab, then waits until it shows n rows. */
	static void openTab(ListRemindAct act, int tab, int n) throws Exception {
		act.mainView.findViewById(tab).performClick();
		AppTestSupport.waitFor("the tab's rows", () -> rows(act.myListView).size() == n);
	}

	@Test
	public void eachTabListsItsRemindersAndOpeningItReadsThemOnly() throws Exception {
		ListCommunityAct home = home();
		// L3 answers "1;2;3;4": @mentions, comments, recommendations, the rest
		assertEquals("1 条评论提到了我", ListCommunityAct.atmeButton.getText().toString());
		assertEquals("2 条文章评论", ListCommunityAct.commentmeButton.getText().toString());
		assertEquals("3 篇文章推荐", ListCommunityAct.sharemeButton.getText().toString());
		home.menuBtn.performClick();
		View row = AppTestSupport.menuRowView("消息提醒");
		assertEquals("10", ((TextView) row.findViewById(R.id.unread_count_tv)).getText().toString());
		row.performClick();
		ListRemindAct act = Robolectric.buildActivity(ListRemindAct.class,
				shadowOf(home).getNextStartedActivity()).setup().get();

		// the first tab with unread reminders: @mentions; opening it reads them, and them only
		AppTestSupport.waitFor("the @ tab", () -> rows(act.myListView).size() == 2);
		assertEquals("[9 Carol: @Alice which one first?, 9 Bob: @Alice see you there *]",
				rows(act.myListView).toString());
		AppTestSupport.waitFor("the @ reminders read", () -> unreadOnServer().equals("0 2 3 4"));
		assertEquals("- 2 3 4", tabCounts(act));

		openTab(act, R.id.commentrl, 3);
		assertEquals("2 Bob: Nice list! *", rows(act.myListView).get(2));
		AppTestSupport.waitFor("the comments read", () -> unreadOnServer().equals("0 0 3 4"));
		assertEquals("- - 3 4", tabCounts(act));

		// recommendations are read one at a time, by a tap, even after the session expired
		openTab(act, R.id.sharerl, 3);
		Setting.SKEY = "expired";
		assertEquals("6 Bob: Bob 向你推荐了文章 *", rows(act.myListView).get(0));
		MessagesTest.tapRow(act.myListView, 0);
		Intent note = AppTestSupport.nextScreen(act);
		assertEquals(NoteDetailAct.class.getName(), note.getComponent().getClassName());
		assertEquals("5001", note.getStringExtra("nid"));
		AppTestSupport.waitFor("one recommendation read", () -> unreadOnServer().equals("0 0 2 4"));
		AppTestSupport.waitFor("its count", () -> tabCounts(act).equals("- - 2 4"));
		assertEquals("6", ((TextView) AppTestSupport.menuRowView("消息提醒")
				.findViewById(R.id.unread_count_tv)).getText().toString());

		// two new comments counted (as the home screen's unread count keeps them), then loading
		// more on the comments tab, whose rows are all read: the two stay counted
		openTab(act, R.id.commentrl, 3);
		AppTestSupport.waitFor("the tab's reload", () -> !AppTestSupport.appThreadRunning());
		SpUtils.setNotifyData(-1, -1, -1, 2, -1);
		act.onFooterRefresh(null);
		assertEquals(2, SpUtils.getCOMMENTNotifyDataRemind());
	}

	@Test
	public void aTapOpensWhatTheReminderIsAbout() throws Exception {
		ListCommunityAct home = home();
		ListCommunityAct.commentmeButton.performClick();
		ListRemindAct act = Robolectric.buildActivity(ListRemindAct.class,
				AppTestSupport.nextScreen(home)).setup().get();
		AppTestSupport.waitFor("the comments tab", () -> rows(act.myListView).size() == 3);
		MessagesTest.tapRow(act.myListView, 1);
		Intent comments = AppTestSupport.nextScreen(act);
		assertEquals(CommentListAct.class.getName(), comments.getComponent().getClassName());
		assertEquals("5002", comments.getStringExtra("nid"));
		assertEquals("I have the second one.", comments.getStringExtra("content"));

		openTab(act, R.id.andsorl, 8);
		assertEquals("[11 Bob: Bob 邀请你参加活动：春季读书分享会, 21 Bob: Bob 邀请你加入小组：核心成员, "
				+ "22 Carol: Carol 申请加入小组：写作小组, 4 Bob: Alice 你好,Bob 接受了你的好友请求, "
				+ "10 Bob: Alice 你好,Bob 订阅了你 *, 0 Bob: Alice 你好,Bob 喜欢了你的文章：Reading list for March *, "
				+ "39 dave@example.com: 您邀请了dave@example.com,对方还未有回应! *, "
				+ "3 李四: Alice 你好,李四 请求加你为好友 *]", rows(act.myListView).toString());
		String[][] screens = { { ActivityDetailAct.class.getName(), "nid", "10201" },
				{ SingleGroup.class.getName(), "gid", "10103" }, { ListApproveAct.class.getName(), "gid", "10102" } };
		for (int i = 0; i < screens.length; i++) {
			MessagesTest.tapRow(act.myListView, i);
			Intent started = AppTestSupport.nextScreen(act);
			assertEquals(screens[i][0], started.getComponent().getClassName());
			assertEquals(screens[i][2], started.getStringExtra(screens[i][1]));
		}
		MessagesTest.tapRow(act.myListView, 5);
		Intent liked = AppTestSupport.nextScreen(act);
		assertEquals(NoteDetailAct.class.getName(), liked.getComponent().getClassName());
		assertEquals("5002", liked.getStringExtra("nid"));

		// the invitation not answered yet: sent again
		MessagesTest.tapRow(act.myListView, 6);
		AlertDialog again = AppTestSupport.dialog();
		assertEquals("是否重新发送邀请？", shadowOf(again).getMessage().toString());
		again.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertEquals("邀请发送成功！", AppTestSupport.toast());
		assertEquals("dave@example.com", StubServer.store().invitations().get(0).email);

		// the friend request: the user's page, which asks to accept it
		MessagesTest.tapRow(act.myListView, 7);
		Intent friend = AppTestSupport.nextScreen(act);
		assertEquals(FriendCenterAct.class.getName(), friend.getComponent().getClassName());
		assertEquals("1004", friend.getStringExtra("uid"));
		assertEquals("add", friend.getStringExtra("type"));
		Robolectric.buildActivity(FriendCenterAct.class, friend).setup();
		assertEquals("是否接受好友请求", shadowOf(AppTestSupport.dialog()).getMessage().toString());
	}

	@Test
	public void aCommentWithAnAtAndAFollowRemindTheUsersTheyName() throws Exception {
		// carol comments on bob's note from its feed row, naming him through the @ list
		AppTestSupport.freshLogin("carol@example.com", "carol2014");
		ListCommunityAct home = Robolectric.buildActivity(ListCommunityAct.class).setup().get();
		Utils.setBaseInfo(home);
		AppTestSupport.waitFor("the feed", () -> home.myListView.getAdapter() != null
				&& home.myListView.getAdapter().getCount() == 4);
		AppTestSupport.feedRow(home, "Meeting notes").findViewById(R.id.feed_cm_img).performClick();
		CommentListAct comment = Robolectric.buildActivity(CommentListAct.class,
				AppTestSupport.nextScreen(home)).setup().get();
		CommentListView list = (CommentListView) comment.findViewById(R.id.commentlistview);
		AppTestSupport.waitFor("the comments",
				() -> "1条评论".equals(list.commentcountTextView.getText().toString()));
		EditText edit = (EditText) comment.findViewById(R.id.sendmsget);
		edit.requestFocus();
		shadowOf(comment).setCurrentFocus(edit);
		edit.setText("@Bob");
		ListView atList = (ListView) comment.findViewById(R.id.contactlist);
		atList.performItemClick(null, 0, 0);
		assertEquals("@Bob ", edit.getText().toString());
		edit.append("周五我带茶点");
		comment.findViewById(R.id.sendButton).performClick();
		assertEquals("发送评论成功", AppTestSupport.toast());
		// and subscribes to him from his page (通讯录: Alice, Bob, ...)
		home.menuBtn.performClick();
		AppTestSupport.menuRowView("通讯录").performClick();
		ListFriendAct contacts = Robolectric.buildActivity(ListFriendAct.class,
				AppTestSupport.nextScreen(home)).setup().get();
		AppTestSupport.waitFor("the contacts", () -> contacts.myListView.getAdapter() != null
				&& contacts.myListView.getAdapter().getCount() == 9);
		contacts.myListView.performItemClick(null, 2, contacts.myListView.getItemIdAtPosition(2));
		FriendCenterAct act = Robolectric.buildActivity(FriendCenterAct.class,
				AppTestSupport.nextScreen(contacts)).setup().get();
		FriendListView page = (FriendListView) act.findViewById(R.id.friendlistview);
		AppTestSupport.waitFor("bob's page", () -> "Bob".equals(page.nameTextView.getText().toString()));
		page.addbook.performClick();
		assertEquals("订阅成功", AppTestSupport.toast());

		// bob: the counts (L3) and the reminders, one of each
		AppTestSupport.freshLogin("bob@example.com", "bob12345");
		ListCommunityAct bobs = Robolectric.buildActivity(ListCommunityAct.class).setup().get();
		// the counts are stored off the main thread, then drawn by the screen's handler; the feed
		// comes last, and its database work must be done before the next screen reads the database
		AppTestSupport.waitFor("bob's counts and feed", () -> SpUtils.getAndsoNotifyDataRemind() == 1
				&& "1 条评论提到了我".equals(ListCommunityAct.atmeButton.getText().toString())
				&& bobs.myListView.getAdapter() != null && bobs.myListView.getAdapter().getCount() > 1);
		assertEquals("1 条文章评论", ListCommunityAct.commentmeButton.getText().toString());
		bobs.menuBtn.performClick();
		View row = AppTestSupport.menuRowView("消息提醒");
		assertEquals("3", ((TextView) row.findViewById(R.id.unread_count_tv)).getText().toString());
		row.performClick();
		ListRemindAct reminds = Robolectric.buildActivity(ListRemindAct.class,
				AppTestSupport.nextScreen(bobs)).setup().get();
		AppTestSupport.waitFor("the @ tab", () -> rows(reminds.myListView).size() == 1);
		assertEquals("[9 Carol: @Bob 周五我带茶点 *]", rows(reminds.myListView).toString());
		openTab(reminds, R.id.commentrl, 1);
		assertEquals("[2 Carol: @Bob 周五我带茶点 *]", rows(reminds.myListView).toString());
		openTab(reminds, R.id.andsorl, 1);
		assertEquals("[10 Carol: Bob 你好,Carol 订阅了你 *]", rows(reminds.myListView).toString());
		StringBuilder held = new StringBuilder();
		for (Store.Remind r : StubServer.store().remindsOf("1002")) {
			held.append(r.messageId).append(' ').append(r.messageType).append(' ').append(r.fromUserId)
					.append(' ').append(r.noteId).append(';');
		}
		assertEquals("11118 10 1003 null;11117 9 1003 5003;11116 2 1003 5003;", held.toString());

		// a friend request meanwhile, counted under 其他 by a pull down on the home screen: 其他
		// opened again lists it and takes its count off
		StubServer.store().addRemind("1003", "1002", 3, null, null, null, null);
		bobs.onHeaderRefresh(null);
		AppTestSupport.waitFor("the count of 其他", () -> SpUtils.getAndsoNotifyDataRemind() == 1);
		openTab(reminds, R.id.commentrl, 1);
		openTab(reminds, R.id.andsorl, 2);
		AppTestSupport.waitFor("其他 read", () -> SpUtils.getAndsoNotifyDataRemind() == 0);
		assertEquals("- - - -", tabCounts(reminds));
	}
}
