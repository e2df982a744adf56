/*
 * Drives the group screens under Robolectric against a freshly reset stub server, logged in as
 * user 1001. The static helpers chain together. groups() starts the group list from its menu row
 * and waits for its adapter. open() finds a row by group name, taps it and builds the SingleGroup
 * screen from the intent that tap started. text() and list() read that screen's header fields and
 * its shared list. Each test waits for background loads before asserting, then checks both the UI
 * and what the stub store holds after the UI actions.
 */
package com.calrino.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.calrino.AppTestSupport;
import com.calrino.android.menu.ListGroupAct;
import com.calrino.model.Group;
import com.calrino.model.User;
import com.calrino.network.CheckSkey;
import com.calrino.utils.Setting;
import com.calrino.ui.adpter.NoitemAdapter;

import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** A group's page (SingleGroup) opened from the menu row 小组: header, notes, members, info, joining. */
@RunWith(RobolectricTestRunner.class)
public class GroupPageTest {

	@Before
	public void setUp() throws Exception {
		// The server is reset before the login is saved, so each test starts from the seeded data
		// and not from what an earlier test changed.
		AppTestSupport.freshServer();
		AppTestSupport.saveLogin("alice@example.com", "alice123");
		// Clears the cached session key, so the next request logs in again with the saved
		// credentials.
		CheckSkey.reSetSkey();
	}

	/** Taps the list's row at that adapter position, as a finger does. */
	static void tap(ListView list, int position) {
		ListAdapter a = list.getAdapter();
		// The row view comes fresh from the adapter and not from the list's children, so the tap
		// does not depend on which rows are currently attached.
		list.performItemClick(a.getView(position, null, list), position, a.getItemId(position));
	}

	/** The group list of the menu row 小组, on the tab asked for, loaded. */
	static ListGroupAct groups(boolean all, int rows) throws Exception {
		ListGroupAct act = Robolectric.buildActivity(ListGroupAct.class,
				AppTestSupport.menuRow("小组")).setup().get();
		// Waits until the "my groups" tab shows exactly one row. The rows argument only matters
		// for the all-groups tab, so the seed must give the user one own group.
		AppTestSupport.waitFor("my groups", () -> act.myListView.getAdapter() != null
				&& act.myListView.getAdapter().getCount() == 1);
		if (all) {
			act.allGroupBtn.performClick();
			// rows is the expected row count of the all-groups tab, 4 in the seeded data.
			AppTestSupport.waitFor("all groups", () -> act.myListView.getAdapter().getCount() == rows);
		}
		return act;
	}

	/** Taps the group's row and opens the SingleGroup it starts, loaded. */
	static SingleGroup open(ListGroupAct list, String name) throws Exception {
		ListAdapter a = list.myListView.getAdapter();
		int at = 0;
		// Linear search by name; if no row matches, getItem runs past the adapter's end and
		// throws, which fails the test.
		while (!((Group) a.getItem(at)).getName().equals(name)) {
			at++;
		}
		tap(list.myListView, at);
		// The page is built from the intent the list started, so it receives the extras the tap
		// set.
		SingleGroup page = Robolectric.buildActivity(SingleGroup.class,
				AppTestSupport.nextScreen(list)).setup().get();
		// The page counts as loaded once the header's name field equals the group name.
		AppTestSupport.waitFor("the group page", () -> text(page, R.id.name).equals(name));
		return page;
	}

	static String text(SingleGroup page, int id) {
		// Header fields are looked up inside groupheadView.
		return ((TextView) page.groupheadView.findViewById(id)).getText().toString();
	}

	static ListView list(SingleGroup page) {
		return (ListView) page.findViewById(R.id.notelistview);
	}

	@Test
	public void ownGroupShowsHeaderNotesInfoAndClearsUnread() throws Exception {
		ListGroupAct groups = groups(false, 1);
		SingleGroup page = open(groups, "写作小组");
		assertEquals("一起练习写作，加入需要组长审核。", text(page, R.id.content));
		assertEquals("2", text(page, R.id.membercount));
		assertEquals("2", text(page, R.id.likecount));
		assertEquals("已加入", text(page, R.id.addgroup));
		assertEquals(View.VISIBLE, page.groupheadView.findViewById(R.id.approveCount).getVisibility());
		// the notes, newest first (row 0 is the header); a tap opens the note
		ListView notes = list(page);
		// A count of 3 is the header row plus two notes.
		AppTestSupport.waitFor("the notes", () -> notes.getAdapter().getCount() == 3);
		assertEquals("Meeting notes", ((Map<?, ?>) notes.getAdapter().getItem(1)).get("title"));
		assertEquals("Reading list for March", ((Map<?, ?>) notes.getAdapter().getItem(2)).get("title"));
		// both were shared since her last visit: marked unread
		assertEquals("1", ((Map<?, ?>) notes.getAdapter().getItem(2)).get("unreadstate"));
		tap(notes, 1);
		Intent note = AppTestSupport.nextScreen(page);
		assertEquals(NoteDetailAct.class.getName(), note.getComponent().getClassName());
		assertEquals("5003", note.getStringExtra("nid"));
		// the visit is recorded: no unread notes left
		assertEquals(0, StubServer.store().unreadCount(StubServer.store().group("10102"), "1001"));

		// the group's info
		page.groupheadView.findViewById(R.id.persion).performClick();
		GroupInfoDetialAct info = Robolectric.buildActivity(GroupInfoDetialAct.class,
				AppTestSupport.nextScreen(page)).setup().get();
		assertEquals("写作小组", ((TextView) info.findViewById(R.id.title)).getText().toString());
		assertEquals("Alice", ((TextView) info.findViewById(R.id.zuozhe)).getText().toString());
		assertEquals("2", ((TextView) info.findViewById(R.id.updatetime)).getText().toString());
		assertEquals("公开", ((TextView) info.findViewById(R.id.attachmentCounnt)).getText().toString());
		assertTrue(((TextView) info.findViewById(R.id.groupctime)).getText().toString()
				.startsWith("2014-02-05"));

		// back in the list, the group's unread mark is gone, and so is the menu's group count
		page.findViewById(R.id.backButton).performClick();
		// GROUPUNREAD is a static counter that must drop to 0 as soon as the page is left.
		assertEquals(0, Setting.GROUPUNREAD);
		// Robolectric does not deliver the page's result to the list on its own, so it is replayed
		// with the page's result code and intent.
		shadowOf(groups).receiveResult(new Intent(groups, SingleGroup.class),
				shadowOf(page).getResultCode(), shadowOf(page).getResultIntent());
		View row = groups.myListView.getAdapter().getView(0, null, groups.myListView);
		// Once the group's unread notes are cleared, the row hides joined_count_img.
		assertEquals(View.GONE, row.findViewById(R.id.joined_count_img).getVisibility());
	}

	@Test
	public void membersOfAPublicGroupAndAPrivateGroupShowsNothingUntilJoined() throws Exception {
		ListGroupAct groups = groups(true, 4);
		SingleGroup page = open(groups, "读书会");
		page.groupheadView.findViewById(R.id.membercount).performClick();
		ListView members = list(page);
		// Three rows: the header plus two members.
		AppTestSupport.waitFor("the members", () -> members.getAdapter().getCount() == 3);
		assertEquals("Carol", ((User) members.getAdapter().getItem(1)).getNickName());
		// Row 2 is the second member, whose page intent carries uid 1002.
		tap(members, 2);
		Intent friend = AppTestSupport.nextScreen(page);
		assertEquals(FriendCenterAct.class.getName(), friend.getComponent().getClassName());
		assertEquals("1002", friend.getStringExtra("uid"));

		// a private group alice is not in: no notes, and joining waits for its creator
		SingleGroup secret = open(groups, "核心成员");
		// With no notes to show, the list's adapter is a HeaderViewListAdapter wrapping
		// NoitemAdapter.
		assertTrue(list(secret).getAdapter() instanceof android.widget.HeaderViewListAdapter);
		assertTrue(((android.widget.HeaderViewListAdapter) list(secret).getAdapter())
				.getWrappedAdapter() instanceof NoitemAdapter);
		assertEquals("加入小组", text(secret, R.id.addgroup));
		secret.groupheadView.findViewById(R.id.addgroup).performClick();
		// The button reads 待审核 only after the server has answered the join request.
		AppTestSupport.waitFor("the join answer", () -> text(secret, R.id.addgroup).equals("待审核"));
		assertEquals("申请发送成功，待审核", ShadowToast.getTextOfLatestToast());
		// Group 10103's pending requests are keyed by the requesting user id, 1001.
		assertTrue(StubServer.store().group("10103").requests.containsKey("1001"));
		// the list shows the new state when the user comes back to it
		groups.onResume();
		// Row 2 of the all-groups tab is the private group's row.
		View row = groups.myListView.getAdapter().getView(2, null, groups.myListView);
		assertEquals("待审核", ((TextView) row.findViewById(R.id.group_state)).getText().toString());
	}

	@Test
	public void membersRefreshAsksOnlyForMembersSinceTheNewest() throws Exception {
		SingleGroup page = open(groups(true, 4), "读书会");
		page.groupheadView.findViewById(R.id.membercount).performClick();
		ListView members = list(page);
		AppTestSupport.waitFor("the members", () -> members.getAdapter().getCount() == 3);
		// alice joins meanwhile; a pull at the top adds her first, and nobody twice
		StubServer.store().joinGroup(StubServer.store().group("10101"), "1001");
		// Header refresh with a null view. The expected order puts the newest member first and
		// repeats no member already shown.
		page.onHeaderRefresh(null);
		AppTestSupport.waitFor("the new member", () -> members.getAdapter().getCount() == 4);
		assertEquals("Alice", ((User) members.getAdapter().getItem(1)).getNickName());
		assertEquals("Carol", ((User) members.getAdapter().getItem(2)).getNickName());
		assertEquals("Bob", ((User) members.getAdapter().getItem(3)).getNickName());
	}
}
