/*
 * Covers note lists opened from a user's page: the notes a user shared, liked or collected,
 * including paging. authorPage() taps the portrait on a feed row and waits for that user's page.
 * open() presses a button on that page and builds the NoteListAct it started. tapOnNote() opens a
 * row's note and presses a button there, waiting for its toast. Notes added with
 * CategoryNotesTest.addNote and marks set in the store arrive outside the UI, so lists show them
 * only after loading or a refresh.
 */
package com.calrino.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.calrino.AppTestSupport;
import com.calrino.android.menu.ListCommunityAct;
import com.calrino.android.menu.ListPersionAct;
import com.calrino.ui.FriendListView;
import com.calrino.ui.PullToRefreshView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubserver.Store;
import stubserver.StubServer;

/** A user's shared notes, the notes a user liked, and the notes the user collected (转存). */
@RunWith(RobolectricTestRunner.class)
public class LikedCollectedSharedTest {

	/** The page of the author of the feed's note, from the portrait on its row, once loaded. */
	private static FriendListView authorPage(ListCommunityAct home, String title) throws Exception {
		AppTestSupport.feedRow(home, title).findViewById(R.id.thumb_img).performClick();
		FriendCenterAct act = Robolectric.buildActivity(FriendCenterAct.class,
				AppTestSupport.nextScreen(home)).setup().get();
		FriendListView page = (FriendListView) act.findViewById(R.id.friendlistview);
		// The page view becomes visible only once its data has arrived.
		AppTestSupport.waitFor("the user's page", () -> page.getVisibility() == View.VISIBLE);
		return page;
	}

	/** Opens the note from the list's row, taps the button of its page and waits for the message. */
	private static void tapOnNote(NoteListAct list, int row, int button, String toast)
			throws Exception {
		ListView rows = (ListView) list.findViewById(R.id.notelistview);
		// A null view, with the row index as position and id, is enough for the list's click
		// handler.
		rows.performItemClick(null, row, row);
		NoteDetailAct note = Robolectric.buildActivity(NoteDetailAct.class,
				AppTestSupport.nextScreen(list)).setup().get();
		AppTestSupport.waitFor("the note", () -> ((TextView) note.findViewById(R.id.title))
				.getText().length() > 0);
		// The reset makes only the toast from this press count.
		ShadowToast.reset();
		note.findViewById(button).performClick();
		AppTestSupport.waitFor(toast, () -> toast.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** The note list the page's button opens, once loaded. */
	private static NoteListAct open(FriendListView page, View button) throws Exception {
		button.performClick();
		NoteListAct list = Robolectric.buildActivity(NoteListAct.class,
				AppTestSupport.nextScreen((android.app.Activity) page.getContext())).setup().get();
		// The pull view becomes visible once the list has loaded.
		AppTestSupport.waitFor("the list", () -> list.findViewById(R.id.main_pull_refresh_view)
				.getVisibility() == View.VISIBLE);
		return list;
	}

	private static void assertShows(NoteListAct list, String title, String rows) {
		assertEquals(title, ((TextView) list.findViewById(R.id.topbar_title)).getText().toString());
		assertEquals(rows, CategoryNotesTest.rows((ListView) list.findViewById(R.id.notelistview)));
	}

	@Test
	public void sharedNotesOfAUserAndANoteLikedThereInTheLikedList() throws Exception {
		ListCommunityAct home = AppTestSupport.aliceHome();
		FriendListView bob = authorPage(home, "Meeting notes");
		// On another user's page the like button opens that user's shared notes, titled TA的共享. On
		// the user's own page the same button opens 我喜欢的.
		NoteListAct shared = open(bob, bob.like);
		assertShows(shared, "TA的共享", "Meeting notes,Welcome to the tribe");
		// more_layout_1 likes the note in row 0.
		tapOnNote(shared, 0, R.id.more_layout_1, "喜欢成功，再次点击取消喜欢！");

		// on her own page the same button lists what she liked: the seed's and this one
		FriendListView alice = authorPage(home, "Reading list for March");
		// Two notes are listed: the one liked in the seed and the one liked just above.
		assertShows(open(alice, alice.like), "我喜欢的", "Meeting notes,Welcome to the tribe");
	}

	@Test
	public void sharedNotesArePagedWithoutAGap() throws Exception {
		ListCommunityAct home = AppTestSupport.aliceHome();
		// 23 more published notes of bob: 25 in all, the second page from the 21st on
		for (int i = 1; i <= 23; i++) {
			// Adds notes 8201 to 8223 by user 1002, titled Bob 1 to Bob 23. With the two seeded
			// notes that makes 25.
			CategoryNotesTest.addNote(String.valueOf(8200 + i), "1002", "7002", "2", "Bob " + i);
		}
		FriendListView bob = authorPage(home, "Meeting notes");
		NoteListAct shared = open(bob, bob.like);
		ListView list = (ListView) shared.findViewById(R.id.notelistview);
		// The first page holds 20 rows.
		assertEquals(20, list.getAdapter().getCount());
		// The footer refresh asks for the next page. The remaining 5 rows must follow the 20th
		// with none missing or repeated: Bob 4 down to Bob 1, then the two seeded notes.
		shared.onFooterRefresh((PullToRefreshView) shared.findViewById(R.id.main_pull_refresh_view));
		AppTestSupport.waitFor("the next page", () -> list.getAdapter().getCount() == 25);
		assertTrue(CategoryNotesTest.rows(list), CategoryNotesTest.rows(list).endsWith(
				",Bob 4,Bob 3,Bob 2,Bob 1,Meeting notes,Welcome to the tribe"));
	}

	@Test
	public void collectedNotesArePagedByTheCursorAndANewCollectShowsOnTop() throws Exception {
		ListCommunityAct home = AppTestSupport.aliceHome();
		// 22 published notes of bob that alice collected, and the seed's Meeting notes: 23
		for (int i = 1; i <= 22; i++) {
			CategoryNotesTest.addNote(String.valueOf(8200 + i), "1002", "7002", "2", "Bob " + i);
			// Each note is also marked in the store as collected by user 1001; with the seeded
			// collect that gives 23.
			StubServer.store().mark(Store.COLLECT, "1001", String.valueOf(8200 + i), true);
		}
		// 我转存的 in the personal centre
		ListPersionAct centre = Robolectric.buildActivity(ListPersionAct.class,
				AppTestSupport.menuRow("个人中心")).setup().get();
		AppTestSupport.waitFor("the header", () -> centre.nameTextView.getText().length() > 0);
		// The personal centre's label shows the collected count: 22 + 1 = 23.
		assertEquals("我转存的(23)", centre.mycollectcoutn.getText().toString());
		centre.mycollect.performClick();
		NoteListAct collected = Robolectric.buildActivity(NoteListAct.class,
				AppTestSupport.nextScreen(centre)).setup().get();
		ListView list = (ListView) collected.findViewById(R.id.notelistview);
		PullToRefreshView pull = (PullToRefreshView) collected.findViewById(
				R.id.main_pull_refresh_view);
		AppTestSupport.waitFor("the first page", () -> list.getAdapter().getCount() == 20);
		// Rows run newest first, so the highest-numbered note leads.
		assertTrue(CategoryNotesTest.rows(list), CategoryNotesTest.rows(list).startsWith(
				"Bob 22,Bob 21,"));
		collected.onFooterRefresh(pull);
		// The older page adds the last 3 rows: 20 + 3 = 23.
		AppTestSupport.waitFor("the older ones", () -> list.getAdapter().getCount() == 23);
		assertTrue(CategoryNotesTest.rows(list), CategoryNotesTest.rows(list).endsWith(
				",Bob 3,Bob 2,Bob 1,Meeting notes"));

		// a note bob shares since, collected from its page, shows on top after a pull down
		CategoryNotesTest.addNote("8299", "1002", "7002", "2", "Bob new");
		FriendListView bob = authorPage(home, "Meeting notes");
		// more_layout_2 collects. Row 0 of the shared list is the newest note, 8299.
		tapOnNote(open(bob, bob.like), 0, R.id.more_layout_2, "转存成功");
		// A header refresh puts the newly collected note on top and keeps the older rows: 23 + 1 =
		// 24.
		collected.onHeaderRefresh(pull);
		AppTestSupport.waitFor("the new one", () -> list.getAdapter().getCount() == 24);
		assertTrue(CategoryNotesTest.rows(list), CategoryNotesTest.rows(list).startsWith(
				"Bob new,Bob 22,Bob 21,"));
	}
}
