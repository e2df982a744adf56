/*
 * Drives the note comment screen through Robolectric against the stub server. openComments taps
 * the comment icon on a feed row of the logged-in home screen and returns the Intent that tap
 * started, and each test builds CommentListAct from that Intent. Loads finish on other threads, so
 * every check polls with AppTestSupport.waitFor instead of asserting at once. texts and rows read
 * the adapter only past its header views, so counts and texts cover comments alone. The second
 * test holds the database helper's monitor so the page's load stays blocked while a send is
 * tapped.
 */
package com.calrino.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.calrino.AppTestSupport;
import com.calrino.android.menu.ListCommunityAct;
import com.calrino.database.DBHelper;
import com.calrino.model.Contact;
import com.calrino.ui.CommentListView;
import com.calrino.ui.PullToRefreshView;

import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubserver.Store;
import stubserver.StubServer;

/**
 * Comments on a note: the list from a feed row, its paging, @ by pinyin, posting one, the empty comment,
 * and a send tapped before the page has loaded.
 */
@RunWith(RobolectricTestRunner.class)
public class CommentTest {

	/** The comment texts the list shows, top to bottom. */
	private static String texts(CommentListView list) {
		// Joins each row's "msg" value with "|" in adapter order, skipping the separator while the
		// builder is still empty; rows "a" and "b" give "a|b", and no rows give "".
		StringBuilder sb = new StringBuilder();
		ListAdapter adapter = list.getAdapter();
		for (int i = list.getHeaderViewsCount(); i < adapter.getCount(); i++) {
			sb.append(sb.length() == 0 ? "" : "|").append(((Map<?, ?>) adapter.getItem(i)).get("msg"));
		}
		return sb.toString();
	}

	/**
	 * The adapter count includes the header views, so they are subtracted; 11 adapter items with
	 * one header give 10 comment rows.
	 */
	private static int rows(CommentListView list) {
		return list.getAdapter().getCount() - list.getHeaderViewsCount();
	}

	/** Alice taps 评论 on the feed row of the seed's note with 12 comments: the screen it starts. */
	private static Intent openComments() throws Exception {
		// The home screen comes back already logged in; the tap on the row's comment icon is what
		// records the started Intent that nextScreen reads.
		ListCommunityAct home = AppTestSupport.aliceHome();
		AppTestSupport.feedRow(home, "Welcome to the tribe").findViewById(R.id.feed_cm_img)
				.performClick();
		return AppTestSupport.nextScreen(home);
	}

	@Test
	public void listPagesPostsAndRefusesEmptyComment() throws Exception {
		Intent started = openComments();
		// setup() runs create, start and resume, which is what starts the page's first load.
		CommentListAct act = Robolectric.buildActivity(CommentListAct.class, started).setup().get();
		CommentListView list = (CommentListView) act.findViewById(R.id.commentlistview);
		// the seed's 12 comments: the newest 10 first, then the older ones from the footer
		AppTestSupport.waitFor("the first page", () -> rows(list) == 10);
		assertEquals("12条评论", list.commentcountTextView.getText().toString());
		assertEquals("Welcome to the tribe", list.titelTextView.getText().toString());
		assertEquals("Great, see you all.", texts(list).split("\\|")[0]);
		// Position 1 is the first comment after the single header row, so this checks the author
		// of the newest comment.
		assertEquals("Bob", ((Map<?, ?>) list.getAdapter().getItem(1)).get("name"));
		PullToRefreshView pull = (PullToRefreshView) act.findViewById(R.id.main_pull_refresh_view);
		// The footer load is triggered by calling the listener directly rather than by dragging
		// the view.
		act.onFooterRefresh(pull);
		AppTestSupport.waitFor("the older page", () -> rows(list) == 12);
		// the cursor moved past the last page: another footer load adds nothing and repeats nothing
		act.onFooterRefresh(pull);
		// An empty page changes nothing that could be polled, so the test simply waits 1.5 seconds
		// and then checks that the count is still 12.
		long later = System.currentTimeMillis() + 1500;
		AppTestSupport.waitFor("the empty page", () -> System.currentTimeMillis() > later);
		assertEquals(12, rows(list));
		// Paging is newest first, so the two oldest comments end the list.
		assertTrue(texts(list), texts(list).endsWith("Glad to be here.|Hello everyone!"));

		EditText edit = (EditText) act.findViewById(R.id.sendmsget);
		// the user taps the field (Robolectric's window keeps no focus of its own) and types
		edit.requestFocus();
		// Without this the activity reports no current focus, and the "@" handling and the send
		// read the focused field.
		shadowOf(act).setCurrentFocus(edit);
		// "@" lists the contacts, the last row invites more people
		ListView atList = (ListView) act.findViewById(R.id.contactlist);
		edit.setText("@");
		assertEquals(View.VISIBLE, atList.getVisibility());
		// The invite row is last, so its index is count - 1; tapping it must start a
		// contact-picking screen whose "type" extra is "atlist".
		int last = atList.getAdapter().getCount() - 1;
		atList.performItemClick(null, last, last);
		assertEquals("atlist", AppTestSupport.nextScreen(act).getStringExtra("type"));
		// pinyin initials find 张伟 (zhangwei) alone; choosing the row writes the name
		edit.setText("@zw");
		assertEquals("张伟,邀请成员", ((Contact) atList.getAdapter().getItem(0)).getNickName() + ","
				+ ((Contact) atList.getAdapter().getItem(1)).getNickName());
		assertEquals(2, atList.getAdapter().getCount());
		// Choosing row 0 replaces the typed "@zw" with "@" plus the name and a space, so the
		// appended text produces "@张伟 Nice thread".
		atList.performItemClick(null, 0, 0);
		edit.append("Nice thread");
		act.findViewById(R.id.sendButton).performClick();
		AppTestSupport.waitFor("the sent comment",
				() -> "发送评论成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("@张伟 Nice thread", texts(list).split("\\|")[0]);
		assertEquals("13条评论", list.commentcountTextView.getText().toString());
		// The store lists comments newest first, so index 0 is the one just sent, and 1001 is the
		// logged-in user's id.
		List<Store.Comment> comments = StubServer.store().comments("note", "5001");
		assertEquals(13, comments.size());
		assertEquals("@张伟 Nice thread", comments.get(0).content);
		assertEquals("1001", comments.get(0).userId);
		// pulling down reloads the newest page in place of the list
		act.onHeaderRefresh(pull);
		AppTestSupport.waitFor("the newest page", () -> rows(list) == 10);
		assertTrue(texts(list), texts(list).startsWith("@张伟 Nice thread|Great, see you all."));

		// an empty comment is refused on the phone and nothing is sent
		edit.setText("   ");
		act.findViewById(R.id.sendButton).performClick();
		AppTestSupport.waitFor("the refusal",
				() -> "评论内容不能为空".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(13, StubServer.store().comments("note", "5001").size());
	}

	@Test
	public void sendDoesNothingUntilThePageHasLoaded() throws Exception {
		Intent started = openComments();
		CommentListView list;
		EditText edit;
		// the page's load reads the app's database first, so holding it keeps the page loading
		synchronized (DBHelper.getInstance(RuntimeEnvironment.getApplication())) {
			CommentListAct act = Robolectric.buildActivity(CommentListAct.class, started).setup().get();
			list = (CommentListView) act.findViewById(R.id.commentlistview);
			edit = (EditText) act.findViewById(R.id.sendmsget);
			edit.setText("First!");
			act.findViewById(R.id.sendButton).performClick();
			// The fixed one-second wait gives a send that was wrongly accepted time to change the
			// screen before the count is checked as still blank.
			long later = System.currentTimeMillis() + 1000;
			AppTestSupport.waitFor("a second", () -> System.currentTimeMillis() > later);
			assertEquals("", list.commentcountTextView.getText().toString());
		}
		// the count loads, the text waits in the box, and nothing was sent
		AppTestSupport.waitFor("the count",
				() -> "12条评论".equals(list.commentcountTextView.getText().toString()));
		assertEquals("First!", edit.getText().toString());
		assertEquals(12, StubServer.store().comments("note", "5001").size());
	}
}
