/*
 * Exercises the contacts screen against the stub server and the local contact table. The first
 * open fetches the contacts and stores them with their pinyin. Opening again in the same community
 * shows the stored rows until a pull-down refreshes them from the server. Names are read from the
 * adapter below the search header at position 0. Side-bar letters are touched at the middle of a
 * computed slot, and search text is set straight on the header's field. The last test inserts rows
 * into the table itself to compare the two pinyin queries without the screen.
 */
package com.calrino.android.menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.calrino.AppTestSupport;
import com.calrino.android.FriendCenterAct;
import com.calrino.android.Invitefriend;
import com.calrino.android.R;
import com.calrino.database.DBHelper;
import com.calrino.database.table.ContactTable;
import com.calrino.model.Contact;
import com.calrino.ui.SideBar;

import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import stubserver.StubServer;

/** 通讯录: the community's contacts, the A-Z side bar and the pinyin search. */
@RunWith(RobolectricTestRunner.class)
public class ContactsTest {

	@Before
	public void logIn() throws Exception {
		AppTestSupport.freshServer();
		AppTestSupport.logIn("alice@example.com", "alice123");
	}

	/** The names the list shows, top to bottom, after the search header. */
	private static String names(ListView list) {
		StringBuilder sb = new StringBuilder();
		// The loop starts at 1 because position 0 is the search header, and the names are joined
		// with commas with no trailing separator.
		for (int i = 1; i < list.getAdapter().getCount(); i++) {
			sb.append(sb.length() == 0 ? "" : ",")
					.append(((Contact) list.getAdapter().getItem(i)).getNickName());
		}
		return sb.toString();
	}

	private static String names(ArrayList<Contact> contacts) {
		StringBuilder sb = new StringBuilder();
		// A null list, which cursor2Contact returns when nothing matches, gives an empty string.
		for (Contact c : contacts == null ? new ArrayList<Contact>() : contacts) {
			sb.append(sb.length() == 0 ? "" : ",").append(c.getNickName());
		}
		return sb.toString();
	}

	/** A finger down on the side bar's letter, as a user touches it. */
	private static void touchLetter(SideBar bar, int index) {
		long t = SystemClock.uptimeMillis();
		// The bar is split into 27 equal slots and the touch lands in the middle of the chosen
		// one; on a 540 px tall bar, index 3 gives (3 + 0.5) × 540 / 27 = 70. Index 3 shows C and
		// index 24 shows X in these tests.
		MotionEvent e = MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, bar.getWidth() / 2f,
				(index + 0.5f) * bar.getHeight() / 27, 0);
		bar.dispatchTouchEvent(e);
		e.recycle();
	}

	@Test
	public void contactsAreListedByLetterSearchedAndOpened() throws Exception {
		// a member with a Latin name is sorted by it as by pinyin, in lower case
		StubServer.store().user("1005").nickName = "Mia";
		Intent intent = AppTestSupport.menuRow("通讯录");
		ListFriendAct act = Robolectric.buildActivity(ListFriendAct.class, intent).setup().get();
		ListView list = act.myListView;
		String all = "Bob,Carol,陈静,李四,刘洋,Mia,张伟,赵磊";
		AppTestSupport.waitFor("the contacts",
				() -> list.getAdapter() != null && list.getAdapter().getCount() == 9);
		assertEquals(all, names(list));
		// stored with their pinyin
		assertEquals("lisi", DBHelper.getInstance(act).selectphonenumber("1004").getPinyin());

		// C on the side bar moves the list to Carol, under the search header, and shows the letter
		touchLetter(act.sideBar, 3);
		// Position 2 is the second contact below the header, the first name that starts with C.
		AppTestSupport.waitFor("Carol at the top", () -> list.getFirstVisiblePosition() == 2);
		// mDialogText is a private field, so it is read by reflection.
		TextView letter = ReflectionHelpers.getField(act, "mDialogText");
		assertEquals("C", letter.getText().toString());

		// search by a Chinese name, by initials, with no match, then clear it
		EditText search = (EditText) act.searchheadView.findViewById(R.id.home_searchbar);
		// Each setText filters at once without a search action: a Chinese name, then initials,
		// then a query with no match give one name, one name and none.
		search.setText("张伟");
		assertEquals("张伟", names(list));
		search.setText("lyang");
		assertEquals("刘洋", names(list));
		search.setText("qx");
		assertEquals("", names(list));
		act.searchheadView.findViewById(R.id.deletbtn).performClick();
		assertEquals(all, names(list));

		// a tap opens the user's page; 邀请 opens the invitation
		list.performItemClick(null, 4, list.getItemIdAtPosition(4));
		Intent page = shadowOf(act).getNextStartedActivity();
		assertEquals(FriendCenterAct.class.getName(), page.getComponent().getClassName());
		assertEquals("1004", page.getStringExtra("uid"));
		act.createBtn.performClick();
		assertEquals(Invitefriend.class.getName(),
				shadowOf(act).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void sideBarLooksPastANameWithAnAccent() throws Exception {
		StubServer.store().user("1005").nickName = "Émilie";
		ListFriendAct act = Robolectric.buildActivity(ListFriendAct.class,
				AppTestSupport.menuRow("通讯录")).setup().get();
		ListView list = act.myListView;
		AppTestSupport.waitFor("the contacts",
				() -> list.getAdapter() != null && list.getAdapter().getCount() == 9);
		// no name starts with X, so the bar looks at every name, Émilie's too, and the list stays
		int top = list.getFirstVisiblePosition();
		touchLetter(act.sideBar, 24);
		TextView letter = ReflectionHelpers.getField(act, "mDialogText");
		assertEquals("X", letter.getText().toString());
		// An unchanged first visible position shows that the letter without a match did not scroll
		// the list.
		assertEquals(top, list.getFirstVisiblePosition());
	}

	@Test
	public void storedContactsAreShownUntilPulledDown() throws Exception {
		Intent intent = AppTestSupport.menuRow("通讯录");
		ListView first = Robolectric.buildActivity(ListFriendAct.class, intent).setup().get().myListView;
		AppTestSupport.waitFor("the contacts",
				() -> first.getAdapter() != null && first.getAdapter().getCount() == 9);
		// The server-side rename happens after the database has been filled, so only a refresh can
		// bring it in.
		StubServer.store().user("1006").nickName = "张伟伟";
		// opened again in the same community: the database's contacts, without asking the server
		ListFriendAct act = Robolectric.buildActivity(ListFriendAct.class, intent).setup().get();
		ListView list = act.myListView;
		// No wait is needed here, because the stored contacts are shown as soon as setup returns
		// and they still carry the old name.
		assertEquals("Bob,Carol,陈静,李四,刘洋,王芳,张伟,赵磊", names(list));
		list.setSelection(0);
		AppTestSupport.waitFor("the top of the list", () -> list.getFirstVisiblePosition() == 0);
		View pull = act.mainView.findViewById(R.id.main_pull_refresh_view);
		// Dragging the pull view down from the top asks the server again, after which the new name
		// appears.
		AppTestSupport.drag(pull, 100, 600);
		AppTestSupport.waitFor("the new name", () -> names(list).contains("张伟伟"));
	}

	@Test
	public void pinyinQueriesMatchPrefixesAndInitials() throws Exception {
		DBHelper db = DBHelper.getInstance(RuntimeEnvironment.getApplication());
		String[][] rows = { { "1", "李四", "lisi" }, { "2", "刘洋", "liuyang" },
				{ "3", "赵磊", "zhaolei" }, { "4", "张伟", "zhangwei" } };
		for (String[] row : rows) {
			Contact c = new Contact();
			c.setUserId(row[0]);
			c.setNickName(row[1]);
			// Each row is stored with its pinyin given explicitly, so the queries are tested apart
			// from how the app computes pinyin.
			db.insert("contact", ContactTable.makeContentValue(c, row[2]));
		}
		// For "li" the first query returns only names whose pinyin starts with it, while the
		// second also returns zhaolei. Only the second matches "zw" to zhangwei, and the first
		// yields null for it rather than an empty list.
		assertEquals("李四,刘洋", names(ContactTable.cursor2Contact(db.querycontactbypinyin("li"))));
		assertEquals("李四,刘洋,赵磊",
				names(ContactTable.cursor2Contact(db.querycontactbypinyin2("li"))));
		assertEquals("张伟", names(ContactTable.cursor2Contact(db.querycontactbypinyin2("zw"))));
		assertNull(ContactTable.cursor2Contact(db.querycontactbypinyin("zw")));
	}
}
