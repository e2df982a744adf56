/*
 * Tests the follows list and the fans list. Each test logs in user 1001 on a fresh server. names
 * waits until the shared list view holds the expected number of users and joins their nicknames.
 * Following user 1004 from that user's page must make 1004 appear in 1001's follows and make 1001
 * appear in 1004's fans. Tapping rows opens the tapped user's page, and an unknown uid ends in the
 * connection-error toast.
 */
package com.calrino.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.calrino.AppTestSupport;
import com.calrino.model.User;
import com.calrino.ui.FriendListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Whom a user follows (ListFollowAct) and who follows the user (ListFansAct). */
@RunWith(RobolectricTestRunner.class)
public class FollowsFansTest {

	@Before
	public void logIn() throws Exception {
		AppTestSupport.freshServer();
		AppTestSupport.logIn("alice@example.com", "alice123");
	}

	/** The screen for the uid, once it lists that many users; their names, top to bottom. */
	private static String names(Activity act, int count) throws InterruptedException {
		// Both screens use the same list id, and it has no header rows, so the names start at
		// index 0; for two users the result is "A,B".
		ListView list = (ListView) act.findViewById(R.id.tab01_listview);
		AppTestSupport.waitFor(count + " users", () -> list.getAdapter().getCount() == count);
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < count; i++) {
			sb.append(i == 0 ? "" : ",").append(((User) list.getAdapter().getItem(i)).getNickName());
		}
		return sb.toString();
	}

	@Test
	public void aFollowShowsInBothListsAndOpensThePage() throws Exception {
		FriendCenterAct page = Robolectric.buildActivity(FriendCenterAct.class,
				new Intent().putExtra("uid", "1004")).setup().get();
		FriendListView header = (FriendListView) page.findViewById(R.id.friendlistview);
		// The header becomes visible only once the user's data has loaded, so the follow is tapped
		// after that.
		AppTestSupport.waitFor("李四's page", () -> header.getVisibility() == View.VISIBLE);
		header.addbook.performClick();
		AppTestSupport.waitFor("the follow", () -> "订阅成功".equals(ShadowToast.getTextOfLatestToast()));

		ListFollowAct follows = Robolectric.buildActivity(ListFollowAct.class,
				new Intent().putExtra("uid", "1001")).setup().get();
		// The seed already has 1001 following 1002, so after the follow the list holds two users,
		// in that order.
		assertEquals("Bob,李四", names(follows, 2));
		assertEquals("我订阅的", ((TextView) follows.findViewById(R.id.topbar_title)).getText());
		ListView list = (ListView) follows.findViewById(R.id.tab01_listview);
		// Bob's published notes
		assertEquals("2", ((TextView) list.getAdapter().getView(0, null, list)
				.findViewById(R.id.share_note_count_tv)).getText());
		list.performItemClick(null, 1, 1);
		// Position 1 is the newly followed user, so the screen started from it carries uid 1004.
		assertEquals("1004", shadowOf(follows).getNextStartedActivity().getStringExtra("uid"));

		ListFansAct fans = Robolectric.buildActivity(ListFansAct.class,
				new Intent().putExtra("uid", "1004")).setup().get();
		assertEquals("Alice", names(fans, 1));
		assertEquals("订阅TA的", ((TextView) fans.findViewById(R.id.topbar_title)).getText());
		((ListView) fans.findViewById(R.id.tab01_listview)).performItemClick(null, 0, 0);
		Intent started = shadowOf(fans).getNextStartedActivity();
		assertEquals(FriendCenterAct.class.getName(), started.getComponent().getClassName());
		assertEquals("1001", started.getStringExtra("uid"));
		// Opening a fan's page also finishes the fans list.
		assertTrue(fans.isFinishing());

		ListFansAct mine = Robolectric.buildActivity(ListFansAct.class,
				new Intent().putExtra("uid", "1001")).setup().get();
		// 1001's own fans are the two seeded fans.
		assertEquals("Bob,王芳", names(mine, 2));
	}

	@Test
	public void fansOfAnUnknownUserAreRefused() throws Exception {
		// There is no user 999, so the load fails and the generic connection-error toast is shown.
		Robolectric.buildActivity(ListFansAct.class, new Intent().putExtra("uid", "999")).setup();
		AppTestSupport.waitFor("the refusal",
				() -> "暂时连不上服务器，请稍后再试！".equals(ShadowToast.getTextOfLatestToast()));
	}
}
