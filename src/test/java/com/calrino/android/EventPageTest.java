/*
 * Runs the event screens against the local StubServer under Robolectric, logged in as alice by
 * setUp. Each test opens the 活动 menu row's list, switches it to all events, taps a row and builds
 * ActivityDetailAct by hand from the Intent the list started. Results go back screen by screen
 * through receiveResult, comments page to event page, then event page to list, as the system would
 * deliver them. Each tap that calls the server is checked by the toast it raises.
 */
package com.calrino.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.calrino.AppTestSupport;
import com.calrino.android.menu.ListActivitiesAct;
import com.calrino.android.menu.ListBaseAct;
import com.calrino.model.Activities;
import com.calrino.network.CheckSkey;
import com.calrino.ui.CommentListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** An event's page (ActivityDetailAct) from the list of the menu row 活动: text, counts, sign-up, like, info, comments. */
@RunWith(RobolectricTestRunner.class)
public class EventPageTest {

	/**
	 * freshServer restores the seed and clears the app's session fields. Saving alice's login and
	 * then resetting the skey means the next request logs in afresh with those saved credentials.
	 */
	@Before
	public void setUp() throws Exception {
		AppTestSupport.freshServer();
		AppTestSupport.saveLogin("alice@example.com", "alice123");
		CheckSkey.reSetSkey();
	}

	private static String text(android.app.Activity act, int id) {
		return ((TextView) act.findViewById(id)).getText().toString();
	}

	/** Taps the view and waits for the toast of the answer. */
	private static String tap(View view) throws Exception {
		// Counting the toasts shown, rather than reading the latest text, lets two taps that
		// answer with the same message both be detected. Before the second answer arrives, the
		// latest text would already match.
		int toasts = ShadowToast.shownToastCount();
		view.performClick();
		AppTestSupport.waitFor("the answer", () -> ShadowToast.shownToastCount() > toasts);
		return ShadowToast.getTextOfLatestToast();
	}

	/** The menu row 活动, on its tab of all events. */
	private static ListActivitiesAct allEvents() throws Exception {
		ListActivitiesAct list = Robolectric.buildActivity(ListActivitiesAct.class,
				AppTestSupport.menuRow("活动")).setup().get();
		// Counts include the search bar row, which is why events start at row 1. The list opens on
		// my events and then switches tab: 2 rows become 4.
		AppTestSupport.waitFor("my events", () -> list.myListView.getAdapter().getCount() == 2);
		list.allGroupBtn.performClick();
		AppTestSupport.waitFor("all events", () -> list.myListView.getAdapter().getCount() == 4);
		return list;
	}

	@Test
	public void eventPageSignsUpLikesShowsInfoAndCommentsUpdateTheList() throws Exception {
		ListActivitiesAct list = allEvents();
		ListAdapter rows = list.myListView.getAdapter();
		// row 1 (after the search bar) is the newest event
		assertEquals("10201", ((Activities) rows.getItem(1)).getActivityId());
		// The position and id of row 1 are passed so that the list's click listener gets the event
		// the adapter holds there.
		list.myListView.performItemClick(rows.getView(1, null, list.myListView), 1, rows.getItemId(1));
		Intent open = AppTestSupport.nextScreen(list);
		ActivityDetailAct page = Robolectric.buildActivity(ActivityDetailAct.class, open).setup().get();
		AppTestSupport.waitFor("the event", () -> text(page, R.id.title).equals("春季读书分享会"));
		assertTrue(shadowOf((WebView) page.findViewById(R.id.contentview)).getLastLoadDataWithBaseURL()
				.data.contains("每人带一本书，分享五分钟。"));
		// Before any tap the page shows 2 sign-ups, hides the like count and shows 1 comment.
		assertEquals("2", text(page, R.id.likecounte));
		assertEquals(View.GONE, page.findViewById(R.id.colectcount).getVisibility());
		assertEquals("1", text(page, R.id.commentcount));

		// The button with id like signs the user up: the count goes from 2 to 3, and a second tap
		// is refused without changing it. The collect button likes the event, which makes the
		// hidden count appear as 1.
		assertEquals("参加活动成功", tap(page.findViewById(R.id.like)));
		assertEquals("3", text(page, R.id.likecounte));
		assertEquals("已经报名该活动，不能重复报名", tap(page.findViewById(R.id.like)));
		assertEquals("喜欢活动成功", tap(page.findViewById(R.id.collect)));
		assertEquals("1", text(page, R.id.colectcount));
		assertEquals("不能重复喜欢", tap(page.findViewById(R.id.collect)));

		page.findViewById(R.id.detial).performClick();
		ActivityInfoDetialAct info = Robolectric.buildActivity(ActivityInfoDetialAct.class,
				AppTestSupport.nextScreen(page)).setup().get();
		assertEquals("读书会", text(info, R.id.zuozhe));
		// The times are checked with startsWith, so anything the field shows after the minute does
		// not matter.
		assertTrue(text(info, R.id.createtime).startsWith("2099-04-10 14:00"));
		assertTrue(text(info, R.id.tag).startsWith("2099-04-08 23:59"));
		assertEquals("城东图书馆二楼", text(info, R.id.attachmentCounnt));
		assertEquals("免费", text(info, R.id.feiyong));

		// the comments of the event: carol's, then alice's new one
		page.findViewById(R.id.comment).performClick();
		Intent comments = AppTestSupport.nextScreen(page);
		assertEquals("activity", comments.getStringExtra("type"));
		CommentListAct act = Robolectric.buildActivity(CommentListAct.class, comments).setup().get();
		CommentListView view = (CommentListView) act.findViewById(R.id.commentlistview);
		// The comment list counts its header views as adapter items, so subtracting them leaves
		// only carol's comment: 1.
		AppTestSupport.waitFor("the comments", () -> view.getAdapter().getCount()
				- view.getHeaderViewsCount() == 1);
		assertEquals("1条评论", view.commentcountTextView.getText().toString());
		EditText edit = (EditText) act.findViewById(R.id.sendmsget);
		edit.requestFocus();
		shadowOf(act).setCurrentFocus(edit);
		edit.setText("我也去");
		// Sending goes through the server, and the header count rises from 1条评论 to 2条评论. The store
		// then holds both comments for activity 10201.
		assertEquals("发送评论成功", tap(act.findViewById(R.id.sendButton)));
		assertEquals("2条评论", view.commentcountTextView.getText().toString());
		assertEquals(2, StubServer.store().comments("activity", "10201").size());

		// back through the page to the list: its row shows the new counts
		act.findViewById(R.id.backButton).performClick();
		// Back finishes the comments screen with a result. The page's comment count changes from 1
		// to 2 when that result is delivered here.
		shadowOf(page).receiveResult(comments, shadowOf(act).getResultCode(), shadowOf(act).getResultIntent());
		assertEquals("2", text(page, R.id.commentcount));
		page.findViewById(R.id.backButton).performClick();
		// After the page's result reaches the list, getView rebuilds row 1. It shows 3 sign-ups, 1
		// like and 2 comments.
		shadowOf(list).receiveResult(open, shadowOf(page).getResultCode(), shadowOf(page).getResultIntent());
		View row = list.myListView.getAdapter().getView(1, null, list.myListView);
		assertEquals("已报名 3", ((TextView) row.findViewById(R.id.join)).getText().toString());
		assertEquals("1", ((TextView) row.findViewById(R.id.like)).getText().toString());
		assertEquals("2", ((TextView) row.findViewById(R.id.comment)).getText().toString());
	}

	@Test
	public void commentsLeftWithoutPostingKeepTheCount() throws Exception {
		ListActivitiesAct list = allEvents();
		ListAdapter rows = list.myListView.getAdapter();
		list.myListView.performItemClick(rows.getView(1, null, list.myListView), 1, rows.getItemId(1));
		Intent open = AppTestSupport.nextScreen(list);
		ActivityDetailAct page = Robolectric.buildActivity(ActivityDetailAct.class, open).setup().get();
		AppTestSupport.waitFor("the event", () -> text(page, R.id.commentcount).equals("1"));
		page.findViewById(R.id.comment).performClick();
		Intent comments = AppTestSupport.nextScreen(page);
		CommentListAct act = Robolectric.buildActivity(CommentListAct.class, comments).setup().get();
		CommentListView view = (CommentListView) act.findViewById(R.id.commentlistview);
		AppTestSupport.waitFor("the comments", () -> "1条评论".equals(view.commentcountTextView.getText().toString()));
		act.findViewById(R.id.backButton).performClick();
		shadowOf(page).receiveResult(comments, shadowOf(act).getResultCode(), shadowOf(act).getResultIntent());
		page.findViewById(R.id.backButton).performClick();
		// Even though nothing was posted, the page returns a count extra, and it is the unchanged
		// "1".
		assertEquals("1", shadowOf(page).getResultIntent().getStringExtra("count"));
	}

	@Test
	public void groupLinkInTheTextOpensTheGroupWithItsJoinButton() throws Exception {
		ListActivitiesAct list = allEvents();
		ListAdapter rows = list.myListView.getAdapter();
		assertEquals("10203", ((Activities) rows.getItem(2)).getActivityId());
		list.myListView.performItemClick(rows.getView(2, null, list.myListView), 2, rows.getItemId(2));
		ActivityDetailAct page = Robolectric.buildActivity(ActivityDetailAct.class,
				AppTestSupport.nextScreen(list)).setup().get();
		AppTestSupport.waitFor("the event", () -> text(page, R.id.title).equals("城市摄影行"));
		// the user taps the group's link in the text
		WebView web = (WebView) page.findViewById(R.id.contentview);
		String html = shadowOf(web).getLastLoadDataWithBaseURL().data;
		// The start index skips the 6 characters of href=" and the end index keeps the 5
		// characters of .html but drops the closing quote. For example, href="a.html" yields
		// a.html.
		String url = html.substring(html.indexOf("href=\"") + 6, html.indexOf(".html\"") + 5);
		// Calling the WebViewClient directly stands in for a tap on the link. The page answers by
		// starting NoteListAct with type "g".
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, url);
		Intent open = AppTestSupport.nextScreen(page);
		assertEquals("g", open.getStringExtra("type"));
		NoteListAct group = Robolectric.buildActivity(NoteListAct.class, open).setup().get();
		TextView name = (TextView) group.groupheadView.findViewById(R.id.name);
		AppTestSupport.waitFor("the group", () -> name.getText().toString().equals("摄影小组"));
		TextView join = (TextView) group.groupheadView.findViewById(R.id.addgroup);
		assertEquals("加入小组", join.getText().toString());
		ListAdapter notes = ((android.widget.ListView) group.findViewById(R.id.notelistview)).getAdapter();
		assertEquals("Welcome to the tribe", ((java.util.Map<?, ?>) notes.getItem(1)).get("title"));
		// Joining goes through the server. The button then reads 已加入, and the group's members on
		// the server include alice's id 1001.
		assertEquals("申请加入小组成功", tap(join));
		assertEquals("已加入", join.getText().toString());
		assertTrue(StubServer.store().group("10104").members.containsKey("1001"));
		// back, in a process whose menu screens were never opened, so their menu adapter is not there
		ListBaseAct.menuListAdapter = null;
		// The back key must still finish the group screen when the menu adapter is null.
		group.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(group.isFinishing());
		// a link to a member's own note opens the note's page
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web,
				"https://www.iknowing.example/user/note/5001.html");
		Intent note = AppTestSupport.nextScreen(page);
		assertEquals(NoteDetailAct.class.getName(), note.getComponent().getClassName());
		assertEquals("5001", note.getStringExtra("nid"));
	}
}
