/*
 * Checks the 重点关注 list across focus changes made on note pages. keyFollows() opens the list from
 * its menu row and waits until its rows, joined by CategoryNotesTest.rows, equal the expected
 * text. toggleFocus() opens a note and presses its focus button, then waits for the toast naming
 * the new state. The test starts from the seed's focus on note 5003 and makes an already-open
 * screen reread its data with a header refresh.
 */
package com.calrino.android;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.calrino.AppTestSupport;
import com.calrino.android.menu.ListCommunityAct;
import com.calrino.android.menu.ListMyCategoryAct;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** 重点关注: the notes the user focused; focusing and unfocusing on a note's page changes it. */
@RunWith(RobolectricTestRunner.class)
public class KeyFollowsTest {

	/** The 重点关注 screen from the side menu, once it shows its list. */
	private static ListMyCategoryAct keyFollows(String rows) throws Exception {
		ListMyCategoryAct keys = Robolectric.buildActivity(ListMyCategoryAct.class,
				AppTestSupport.menuRow("重点关注")).setup().get();
		// The wait's label is the expected rows, so a timeout names what was awaited.
		AppTestSupport.waitFor(rows, () -> CategoryNotesTest.rows(keys.myListView).equals(rows));
		return keys;
	}

	/** Opens the note, taps its focus button and waits for the message it shows. */
	private static void toggleFocus(Intent open, String title, String toast) throws Exception {
		NoteDetailAct note = Robolectric.buildActivity(NoteDetailAct.class, open).setup().get();
		AppTestSupport.waitFor("the note", () -> ((TextView) note.findViewById(R.id.title))
				.getText().toString().equals(title));
		// Toasts are reset so the wait cannot match a toast left over from an earlier tap.
		ShadowToast.reset();
		// more_layout_3 toggles focus, and its toast tells which way it went.
		note.findViewById(R.id.more_layout_3).performClick();
		AppTestSupport.waitFor(toast, () -> toast.equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void focusedNotesShowUntilUnfocused() throws Exception {
		ListCommunityAct home = AppTestSupport.aliceHome();
		// the seed's focus: a tap opens it; unfocused there, the list is empty
		ListMyCategoryAct keys = keyFollows("Meeting notes");
		ListView list = keys.myListView;
		// A null view is enough, since the list handles the click from position and id.
		list.performItemClick(null, 0, 0);
		Intent open = AppTestSupport.nextScreen(keys);
		assertEquals("5003", open.getStringExtra("nid"));
		toggleFocus(open, "Meeting notes", "已取消重点关注");
		// With nothing focused, the list shows a single 当前无重点关注 row.
		ListMyCategoryAct empty = keyFollows("当前无重点关注");

		// a note focused from the home feed shows, on the empty screen once pulled down
		AppTestSupport.feedRow(home, "Welcome to the tribe").findViewById(R.id.holefeed).performClick();
		toggleFocus(AppTestSupport.nextScreen(home), "Welcome to the tribe",
				"重点关注成功，再次点击取消关注!");
		// The screen that opened empty does not update by itself; onHeaderRefresh reloads it.
		empty.onHeaderRefresh(null);
		AppTestSupport.waitFor("the focused note", () -> CategoryNotesTest.rows(empty.myListView)
				.equals("Welcome to the tribe"));
	}
}
