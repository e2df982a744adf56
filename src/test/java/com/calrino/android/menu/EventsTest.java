/*
 * Tests the events list and its API against the stub server, after saving a login and resetting
 * the session key. Rows sit under a search header, so the helpers skip position 0 and wait until
 * the header-wrapped adapter and its inner adapter both hold the expected count. Sign-up and like
 * buttons are clicked on freshly built row views, and each outcome is read from the newest toast
 * before the stub store is checked directly. The last test pages through GetActivity without the
 * screen.
 */
package com.calrino.android.menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.calrino.AppTestSupport;
import com.calrino.android.R;
import com.calrino.data.ActivitiesDTO;
import com.calrino.model.Activities;
import com.calrino.network.CheckSkey;
import com.calrino.network.api.IGetActivity;
import com.calrino.network.api.impl.GetActivity;
import com.calrino.ui.adpter.NoitemAdapter;
import com.calrino.utils.Setting;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** The menu row 活动: my events and all events, sorted, searched, signed up for and liked. */
@RunWith(RobolectricTestRunner.class)
public class EventsTest {

	@Before
	public void setUp() throws Exception {
		AppTestSupport.freshServer();
		AppTestSupport.saveLogin("alice@example.com", "alice123");
		CheckSkey.reSetSkey();
	}

	/** The events' titles, top to bottom, once count rows show (the search bar is a header). */
	static String titles(ListActivitiesAct act, int count) throws Exception {
		// Both counts are polled so that the list has settled under its header with exactly count
		// inner rows; the outer count is always count + 1.
		AppTestSupport.waitFor(count + " events", () -> act.myListView.getAdapter().getCount() == count + 1
				&& ((HeaderViewListAdapter) act.myListView.getAdapter()).getWrappedAdapter()
						.getCount() == count);
		ListAdapter a = act.myListView.getAdapter();
		StringBuilder sb = new StringBuilder();
		for (int i = 1; i < a.getCount(); i++) {
			// The string holds the events' ids rather than their titles, joined by commas, for
			// example "10201,10203,10202".
			sb.append(i == 1 ? "" : ",").append(((Activities) a.getItem(i)).getActivityId());
		}
		return sb.toString();
	}

	static ListActivitiesAct open() throws Exception {
		return Robolectric.buildActivity(ListActivitiesAct.class, AppTestSupport.menuRow("活动"))
				.setup().get();
	}

	/** The row of the event, as the list shows it. */
	private static View row(ListActivitiesAct act, String aid) {
		ListAdapter a = act.myListView.getAdapter();
		for (int i = 1; i < a.getCount(); i++) {
			if (((Activities) a.getItem(i)).getActivityId().equals(aid)) {
				// A fresh view is built from the adapter instead of a visible child, so a row
				// works even when it is scrolled off and shows the adapter's current data.
				return a.getView(i, null, act.myListView);
			}
		}
		throw new AssertionError("no row " + aid);
	}

	/** Taps a button of the event's row and waits for the toast of the answer. */
	private static String tap(ListActivitiesAct act, String aid, int id) throws Exception {
		// The toast count is taken before the tap, so the wait notices a new toast even when its
		// text repeats the previous one.
		int toasts = ShadowToast.shownToastCount();
		row(act, aid).findViewById(id).performClick();
		AppTestSupport.waitFor("the answer", () -> ShadowToast.shownToastCount() > toasts);
		return ShadowToast.getTextOfLatestToast();
	}

	private static String text(ListActivitiesAct act, String aid, int id) {
		return ((TextView) row(act, aid).findViewById(id)).getText().toString();
	}

	@Test
	public void myAndAllEventsSortSignUpAndLike() throws Exception {
		ListActivitiesAct act = open();
		// alice made the new year party
		assertEquals("10202", titles(act, 1));
		act.allGroupBtn.performClick();
		assertEquals("10201,10203,10202", titles(act, 3));
		act.searchheadView.findViewById(R.id.orderbylike).performClick();
		// Switching to the like order swaps 10202 and 10203 compared with the default order.
		assertEquals("10201,10202,10203", titles(act, 3));

		assertEquals("报名 2", text(act, "10201", R.id.join));
		assertEquals("参加活动成功", tap(act, "10201", R.id.joinrl));
		// The sign-up label carries the count, which goes from 2 to 3 after a successful sign-up;
		// a second sign-up is refused.
		assertEquals("已报名 3", text(act, "10201", R.id.join));
		assertEquals("已经报名该活动，不能重复报名", tap(act, "10201", R.id.joinrl));
		// 10202 is past its sign-up deadline, and the store later confirms that user 1001 was not
		// added to it.
		assertEquals("已经过了报名截止时间，不能报名", tap(act, "10202", R.id.joinrl));
		assertEquals("喜欢活动成功", tap(act, "10203", R.id.likerl));
		assertEquals("2", text(act, "10203", R.id.like));
		assertEquals("不能重复喜欢", tap(act, "10203", R.id.likerl));
		assertEquals(3, StubServer.store().event("10201").attendees.size());
		assertTrue(StubServer.store().event("10203").likes.contains("1001"));
		assertTrue(!StubServer.store().event("10202").attendees.contains("1001"));
	}

	@Test
	public void searchFindsTheWordAndNothingShowsTheEmptyRow() throws Exception {
		ListActivitiesAct act = open();
		titles(act, 1);
		act.allGroupBtn.performClick();
		titles(act, 3);
		EditText search = (EditText) act.searchheadView.findViewById(R.id.home_searchbar);
		search.setText("摄影");
		// setText alone does not search; the IME_ACTION_SEARCH editor action is what starts it.
		search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		assertEquals("10203", titles(act, 1));
		search.setText("潜水");
		search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		// With no match, the inner adapter becomes a NoitemAdapter whose row at position 1 holds
		// the empty message.
		AppTestSupport.waitFor("the empty row", () -> ((HeaderViewListAdapter) act.myListView
				.getAdapter()).getWrappedAdapter() instanceof NoitemAdapter);
		assertEquals("当前无活动", ((TextView) act.myListView.getAdapter().getView(1, null, act.myListView)
				.findViewById(R.id.noitemtv)).getText().toString());
	}

	@Test
	public void pagesFollowTheSortOrder() throws Exception {
		IGetActivity api = new GetActivity();
		String[] ids = new String[3];
		for (int pid = 1; pid <= 3; pid++) {
			// The page number goes in the third argument with "1" in the fourth; each of pages 1
			// to 3 returns exactly one event and page 4 returns none.
			ActivitiesDTO page = api.getActivity(Setting.SKEY, Setting.COMMUNITY_ID, String.valueOf(pid),
					"1", "true", "all", "hot", "true", null);
			assertEquals(1, page.getActivitiesList().size());
			ids[pid - 1] = page.getActivitiesList().get(0).getActivityId();
		}
		// Paging in "hot" order gives the same sequence as the like-ordered list in the screen
		// test.
		assertEquals("10201,10202,10203", String.join(",", ids));
		assertEquals(0, api.getActivity(Setting.SKEY, Setting.COMMUNITY_ID, "4", "1", "true", "all",
				"hot", "true", null).getActivitiesList().size());
	}
}
