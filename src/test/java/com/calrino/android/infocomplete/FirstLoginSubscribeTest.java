/*
 * Robolectric tests drive the first-login guide against the stub server, logged in as lisi. Each
 * test builds Bookfriend and waits for its eight people to load. It then builds BookGroup from the
 * intent Bookfriend started, which carries on whatever Bookfriend chose. The test taps through
 * that screen and finally checks the follows and joined groups that the store holds for user 1004.
 */
package com.calrino.android.infocomplete;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;

import com.calrino.AppTestSupport;
import com.calrino.android.R;
import com.calrino.android.iKnowingApplication;
import com.calrino.android.menu.ListCommunityAct;
import com.calrino.model.Group;
import com.calrino.model.User;
import com.calrino.utils.Setting;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubserver.Store;
import stubserver.StubServer;

/** The first-login guide: subscribe to people (Bookfriend), then join public groups (BookGroup). */
@RunWith(RobolectricTestRunner.class)
public class FirstLoginSubscribeTest {

	@Before
	public void logIn() throws Exception {
		// The server is reset before logging in, so the follows and groups checked at the end come
		// only from this test's taps.
		AppTestSupport.freshServer();
		AppTestSupport.logIn("lisi@example.com", "member123");
		// nothing chosen yet in this run of the app
		Setting.BOOKUID = null;
	}

	/** The list of the screen once it shows that many rows. */
	private static AdapterView<?> rows(Activity act, int id, int count) throws InterruptedException {
		// Waiting for an exact count, not just an adapter, means callers read rows only after the
		// server's answer has filled the list.
		AdapterView<?> view = (AdapterView<?>) act.findViewById(id);
		AppTestSupport.waitFor(count + " rows",
				() -> view.getAdapter() != null && view.getAdapter().getCount() == count);
		return view;
	}

	/** Taps the row whose user or group has that name. */
	private static void tap(AdapterView<?> view, String name) {
		for (int i = 0; i < view.getAdapter().getCount(); i++) {
			Object row = view.getAdapter().getItem(i);
			// Any row that is not a User is cast to Group, so one helper serves both the people
			// grid and the group list.
			String rowName = row instanceof User ? ((User) row).getNickName() : ((Group) row).getName();
			if (rowName.equals(name)) {
				// Passing a null view, with the position as the id, still fires the list's click
				// listener, which toggles that row's choice.
				view.performItemClick(null, i, i);
				return;
			}
		}
		// Fails the test when no row carries the name.
		throw new AssertionError(name + " is not listed");
	}

	private static List<String> groupIds(List<Store.Group> groups) {
		List<String> ids = new ArrayList<String>();
		for (Store.Group g : groups) {
			ids.add(g.groupId);
		}
		return ids;
	}

	@Test
	public void chosenPeopleAreFollowedAndChosenGroupsJoined() throws Exception {
		Bookfriend people = Robolectric.buildActivity(Bookfriend.class).setup().get();
		AdapterView<?> grid = rows(people, R.id.gridview, 8);
		// each one's portrait, as the server serves it
		ImageView portrait = (ImageView) grid.getAdapter().getView(0, null, grid).findViewById(R.id.picture);
		// The first portrait starts as the shared loading bitmap, and the wait ends once the image
		// served by the stub server has replaced it.
		AppTestSupport.waitFor("the portrait", () -> ((BitmapDrawable) portrait.getDrawable()).getBitmap()
				!= iKnowingApplication.loadingPortraitImageBt);
		Button all = (Button) people.findViewById(R.id.selectall);
		Button next = (Button) people.findViewById(R.id.newBtn);
		// select all, then none again
		all.performClick();
		assertEquals("取消全选", all.getText().toString());
		assertEquals("继续", next.getText().toString());
		// A second tap clears every choice, so the next button falls back to 跳过; the taps below
		// then choose only Alice and 王芳.
		all.performClick();
		assertEquals("跳过", next.getText().toString());
		tap(grid, "Alice");
		tap(grid, "王芳");
		assertEquals("继续", next.getText().toString());
		next.performClick();

		BookGroup groups = Robolectric.buildActivity(BookGroup.class,
				shadowOf(people).getNextStartedActivity()).setup().get();
		AdapterView<?> list = rows(groups, R.id.listview, 3);
		tap(list, "读书会");
		tap(list, "摄影小组");
		groups.findViewById(R.id.newBtn).performClick();
		Intent home = AppTestSupport.nextScreen(groups);
		assertEquals(ListCommunityAct.class.getName(), home.getComponent().getClassName());
		// Alice and 王芳 show up as follows of 1001 and 1005, and 读书会 and 摄影小组 as groups 10101 and
		// 10104.
		assertEquals(List.of("1001", "1005"), StubServer.store().follows("1004", false));
		assertEquals(List.of("10101", "10104"), groupIds(StubServer.store().joinedGroups("1004")));
	}

	@Test
	public void skippingFollowsNobodyAndJoinsNothing() throws Exception {
		Bookfriend people = Robolectric.buildActivity(Bookfriend.class).setup().get();
		rows(people, R.id.gridview, 8);
		// all chosen and on to the groups, then back, none chosen, and skipped
		Button all = (Button) people.findViewById(R.id.selectall);
		all.performClick();
		people.findViewById(R.id.newBtn).performClick();
		// The first started intent is taken off and dropped, so the next call returns the intent
		// started after the choice was cleared.
		shadowOf(people).getNextStartedActivity();
		all.performClick();
		people.findViewById(R.id.newBtn).performClick();
		BookGroup groups = Robolectric.buildActivity(BookGroup.class,
				shadowOf(people).getNextStartedActivity()).setup().get();
		rows(groups, R.id.listview, 3);
		groups.findViewById(R.id.newBtn).performClick();
		AppTestSupport.nextScreen(groups);
		// Empty lists show that neither the earlier select-all nor the skipped group screen sent
		// anything to the server.
		assertEquals(List.of(), StubServer.store().follows("1004", false));
		assertEquals(List.of(), StubServer.store().joinedGroups("1004"));
	}
}
