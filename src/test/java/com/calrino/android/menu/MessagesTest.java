/*
 * Tests the private-message list, ListMsgAct, opened from the home screen's menu. The rows helpers
 * flatten the adapter's HashMap rows into strings, adding a trailing " *" to unread ones;
 * OfflineTest and RemindersTest reuse them with their own formats. openFromMenu checks the menu
 * badge, then builds the activity from the intent the menu row started. tapRow clicks a list
 * position through its visible child view. One test checks the conversations, their copy in the
 * database and the read mark set by a tap; the other pages newer and older messages, including a
 * second login after the session key has expired.
 */
package com.calrino.android.menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.calrino.AppTestSupport;
import com.calrino.android.R;
import com.calrino.android.chat.ChatAct;
import com.calrino.database.DBHelper;
import com.calrino.database.table.MessageTable;
import com.calrino.model.Message;
import com.calrino.ui.PullToRefreshView;
import com.calrino.utils.Setting;
import com.calrino.utils.SpUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.function.Function;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;

/** The private-message list: from the menu row 私信, its conversations, paging and read marks. */
@RunWith(RobolectricTestRunner.class)
public class MessagesTest {

	@Before
	public void logIn() throws Exception {
		// Every test starts from a freshly seeded server and a new login, so badge counts such as
		// 2 never carry over from another test.
		AppTestSupport.freshServer();
		AppTestSupport.freshLogin("alice@example.com", "alice123");
	}

	/** The rows of the list, each as "name: last message" with a * when unread. */
	static List<String> rows(ListView list) {
		return rows(list, row -> row.get("name") + ": " + row.get("msg"));
	}

	/** The rows of a list of HashMaps, each as show makes it, with a * when unread. */
	static List<String> rows(ListView list, Function<HashMap<?, ?>, String> show) {
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Items that are not HashMaps are skipped, so the result counts only data rows.
			if (list.getAdapter().getItem(i) instanceof HashMap) {
				HashMap<?, ?> row = (HashMap<?, ?>) list.getAdapter().getItem(i);
				// A row is unread only when its readed value equals the string "0"; any other
				// value, or no such key, adds no star.
				rows.add(show.apply(row) + ("0".equals(row.get("readed")) ? " *" : ""));
			}
		}
		return rows;
	}

	/** Opens the home screen, then ListMsgAct from its menu row, whose badge must read badge. */
	static ListMsgAct openFromMenu(String badge) throws Exception {
		// home() waits until the feed and the unread counts have loaded, so the badge read below
		// is already drawn.
		ListCommunityAct home = RemindersTest.home();
		home.menuBtn.performClick();
		View row = AppTestSupport.menuRowView("私信");
		assertEquals(badge, ((TextView) row.findViewById(R.id.unread_count_tv)).getText().toString());
		row.performClick();
		Intent intent = shadowOf(home).getNextStartedActivity();
		return Robolectric.buildActivity(ListMsgAct.class, intent).setup().get();
	}

	static void tapRow(ListView list, int position) {
		// The child view is taken at the offset from the first visible position; a position off
		// screen gives a null child.
		list.performItemClick(list.getChildAt(position - list.getFirstVisiblePosition()), position,
				list.getItemIdAtPosition(position));
	}

	@Test
	public void conversationsShowAndATapMarksOneRead() throws Exception {
		ListMsgAct act = openFromMenu("2");
		ListView list = act.myListView;
		AppTestSupport.waitFor("the conversations", () -> rows(list).size() == 2);
		assertEquals("[Carol: Welcome to the tribe!, Bob: Bring the book, please. *]", rows(list).toString());
		// kept in the app's database
		ArrayList<Message> kept = MessageTable.cursor2Message(DBHelper.getInstance(act).querymessage("999"));
		assertEquals(2, kept.size());

		tapRow(list, 1);
		Intent chat = AppTestSupport.nextScreen(act);
		assertEquals(ChatAct.class.getName(), chat.getComponent().getClassName());
		assertEquals("8001", chat.getStringExtra("msgId"));
		assertEquals("Bob", chat.getStringExtra("name"));
		assertEquals("Bob: Bring the book, please.", rows(list).get(1));
		// The row loses its star right after the tap. The badge and the server's unread list
		// change later, so they are polled.
		AppTestSupport.waitFor("the badge to fall", () -> SpUtils.getNotifyDataMsg() == 0);
		assertTrue(StubServer.store().unreadMessages("1001").isEmpty());
		// The tapped conversation, index 1 in the database as in the list, now has readed "1".
		assertEquals("1", MessageTable.cursor2Message(DBHelper.getInstance(act).querymessage("999"))
				.get(1).getReaded());
	}

	@Test
	public void pullDownLoadsNewerAndPullUpOlderMessages() throws Exception {
		for (int i = 1; i <= 20; i++) {
			// Twenty new messages from user 1003 fill the first page of 20, so one conversation
			// shows. The badge becomes 22: the 2 seeded unread plus these 20.
			StubServer.store().addMessage("1003", "1001", "Carol " + i);
		}
		ListMsgAct act = openFromMenu("22");
		ListView list = act.myListView;
		PullToRefreshView pull = (PullToRefreshView) act.mainView.findViewById(R.id.main_pull_refresh_view);
		// the newest 20 messages are all Carol's
		AppTestSupport.waitFor("the first page", () -> rows(list).size() == 1);
		assertEquals("[Carol: Carol 20 *]", rows(list).toString());

		StubServer.store().addMessage("1003", "1001", "Carol newest");
		// meanwhile the server forgot the session: the app logs in again and asks once more
		Setting.SKEY = "expired";
		AppTestSupport.drag(pull, 100, 600);
		AppTestSupport.waitFor("the newer message", () -> rows(list).get(0).equals("Carol: Carol newest *"));

		// Selecting the last row puts the list at its end, so the drag from y 600 to y 100 loads
		// the older page with the second conversation.
		list.setSelection(list.getAdapter().getCount() - 1);
		AppTestSupport.drag(pull, 600, 100);
		AppTestSupport.waitFor("the older page", () -> rows(list).size() == 2);
		assertEquals("Bob: Bring the book, please. *", rows(list).get(1));
	}
}
