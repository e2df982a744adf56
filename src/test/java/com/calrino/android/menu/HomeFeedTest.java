/*
 * Drives the home feed screen end to end against a freshly seeded server. It uploads twenty
 * published notes through the same upload call the app makes, then builds ListCommunityAct and
 * checks three things: the first page, the older page after a pull up, and a newer note after a
 * pull down. upload builds a Note wrapped in a RichNote, sends it as XML and parses the server's
 * XML reply. titles turns the feed adapter into one comma-separated string, so assertions can
 * match its head and tail. The test then clicks every side-menu row and checks which activity each
 * one starts.
 */
package com.calrino.android.menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.util.Base64;
import android.view.View;
import android.widget.ListView;

import com.calrino.AppTestSupport;
import com.calrino.android.LoginAct;
import com.calrino.android.R;
import com.calrino.data.Result;
import com.calrino.database.DBHelper;
import com.calrino.model.FeedShow;
import com.calrino.model.Note;
import com.calrino.model.NoteDetail;
import com.calrino.model.RichNote;
import com.calrino.network.CheckSkey;
import com.calrino.network.HttpUtil;
import com.calrino.ui.PullToRefreshView;
import com.calrino.ui.main.ui.MenuHorizontalScrollView;
import com.calrino.utils.Setting;
import com.calrino.utils.Utils;

import java.io.StringReader;
import java.util.Date;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.InputSource;

/** The home screen: the community feed, its paging, and the side menu. */
@RunWith(RobolectricTestRunner.class)
public class HomeFeedTest {

	/** Uploads a published note the way CreateNoteAct.sendnote does; returns the server's note id. */
	private static String upload(String title) throws Exception {
		// One id, generated from the numeric Setting.USER_ID, is shared by the detail and the
		// note. Integer.parseInt throws if the login has not left a numeric user id there.
		long id = Utils.generateID(Integer.parseInt(Setting.USER_ID));
		NoteDetail detail = new NoteDetail();
		detail.setNoteId(id);
		// The body is sent as the Base64 of a one-paragraph HTML string; for example, title "Note
		// 3" becomes the Base64 of "<p>Note 3</p>".
		detail.setContentBase64(Base64.encodeToString(("<p>" + title + "</p>").getBytes(),
				Base64.DEFAULT));
		detail.setCreateTime(new Date());
		detail.setUpdateTime(new Date());
		Note note = new Note();
		note.setNoteDetail(detail);
		note.setNoteId(String.valueOf(id));
		note.setTitle(title);
		note.setDescription(title);
		note.setPrivacy("2");
		note.setUserId(Setting.USER_ID);
		note.setCreateTime(new Date());
		note.setCategoryId(Setting.SELECT_CATEGORY_ID);
		note.setDeleted("0");
		note.setType("1");
		RichNote richNote = new RichNote();
		richNote.setNote(note);
		// The reply must carry code 1 in its first aPIResult element, or the test fails before any
		// screen is built. The returned id is read from the id attribute of the first note
		// element.
		String res = HttpUtil.uploadRichNote(RichNote.outXml(richNote));
		Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(new InputSource(new StringReader(res)));
		assertEquals(1, Result.create((Element) doc.getElementsByTagName("aPIResult").item(0))
				.getCode());
		return ((Element) doc.getElementsByTagName("note").item(0)).getAttribute("id");
	}

	/** The note titles of the feed list, top to bottom (row 0 is the reminder header). */
	private static String titles(ListView list) {
		StringBuilder sb = new StringBuilder();
		// Starting at 1 skips the header row, so an adapter of 21 rows yields 20 titles. The comma
		// is added only before the second and later titles.
		for (int i = 1; i < list.getAdapter().getCount(); i++) {
			FeedShow item = (FeedShow) list.getAdapter().getItem(i);
			sb.append(sb.length() == 0 ? "" : ",").append(item.getNoteTitle());
		}
		return sb.toString();
	}

	@Test
	public void feedListsNotesPagesAndMenuOpensScreens() throws Exception {
		AppTestSupport.freshServer();
		AppTestSupport.saveLogin("alice@example.com", "alice123");
		CheckSkey.reSetSkey();
		// a fresh start of the app: no feed kept in memory or in the database by an earlier test
		Setting.feedShowList = null;
		ReflectionHelpers.setStaticField(DBHelper.class, "helper", null);
		// The 3 seeded notes and 20 uploaded ones make more than the first page of 20.
		for (int i = 1; i <= 20; i++) {
			upload("Note " + i);
		}
		ListCommunityAct home = Robolectric.buildActivity(ListCommunityAct.class).setup().get();
		ListView list = home.myListView;
		// 21 rows are the header plus one page of 20 notes. Newest come first, so the page runs
		// from Note 20 down to Note 1, and none of the three seeded notes is on it yet.
		AppTestSupport.waitFor("the first page",
				() -> list.getAdapter() != null && list.getAdapter().getCount() == 21);
		assertTrue(titles(list), titles(list).startsWith("Note 20,Note 19,"));
		assertTrue(titles(list), titles(list).endsWith(",Note 1"));
		// unread counts of the seed: one @mention and one private message
		assertEquals(View.VISIBLE, ListCommunityAct.atmeButton.getVisibility());
		assertEquals(View.VISIBLE, ListCommunityAct.mesageButton.getVisibility());
		// and the community notice of the seed
		AppTestSupport.waitFor("the notice",
				() -> home.noticeRelativeLayout.getVisibility() == View.VISIBLE);

		PullToRefreshView pull = (PullToRefreshView) home.mainView
				.findViewById(R.id.main_pull_refresh_view);
		// load more: at the end of the list, pull up
		list.setSelection(list.getAdapter().getCount() - 1);
		AppTestSupport.waitFor("the end of the list", () -> list.getLastVisiblePosition()
				== list.getAdapter().getCount() - 1);
		AppTestSupport.drag(pull, 600, 100);
		// 24 rows: the header, 20 uploaded notes and the 3 seeded ones appended after Note 1.
		AppTestSupport.waitFor("the older page", () -> list.getAdapter().getCount() == 24);
		assertTrue(titles(list), titles(list).endsWith(
				",Note 1,Meeting notes,Reading list for March,Welcome to the tribe"));

		// pull to refresh at the top shows a note uploaded since
		upload("Latest note");
		list.setSelection(0);
		// Dragging from y 100 down to y 600 at the top is a pull down. One note was uploaded
		// since, so the count goes from 24 to 25 with that note first.
		AppTestSupport.waitFor("the top of the list", () -> list.getFirstVisiblePosition() == 0);
		AppTestSupport.drag(pull, 100, 600);
		AppTestSupport.waitFor("the newer note", () -> list.getAdapter().getCount() == 25);
		assertTrue(titles(list), titles(list).startsWith("Latest note,Note 20,"));

		// the side menu: each row opens its screen
		home.menuBtn.performClick();
		assertTrue(MenuHorizontalScrollView.menuOut);
		// menuList is a static field of ListBaseAct, shared by every screen that shows the menu.
		ListView menu = ListBaseAct.menuList;
		// Each entry pairs a menu label with the class its click must start. null marks the row of
		// the screen already showing, and the logout row goes through a confirmation dialog first.
		String[][] rows = { { "个人中心", ListPersionAct.class.getName() },
				{ "消息提醒", ListRemindAct.class.getName() },
				{ "私信", ListMsgAct.class.getName() },
				{ "重点关注", ListMyCategoryAct.class.getName() },
				{ "小组", ListGroupAct.class.getName() },
				{ "活动", ListActivitiesAct.class.getName() },
				{ "通讯录", ListFriendAct.class.getName() },
				{ "公共知识库", ListCommonCategoryAct.class.getName() },
				{ "设置", ListSettingAct.class.getName() },
				{ "社区动态", null },
				{ "退出登录", LoginAct.class.getName() } };
		for (String[] row : rows) {
			int position = 0;
			// The row is found by its label, so the test does not rely on row order. A missing
			// label would run past the adapter's end and throw.
			while (!menu.getAdapter().getItem(position).equals(row[0])) {
				position++;
			}
			int at = position;
			menu.setSelection(at);
			AppTestSupport.waitFor("menu row " + row[0], () -> at >= menu.getFirstVisiblePosition()
					&& at <= menu.getLastVisiblePosition());
			// Only rows on screen have a child view, so the child index is the adapter position
			// minus the first visible position.
			menu.getChildAt(at - menu.getFirstVisiblePosition()).performClick();
			// The positive button confirms the logout. Idling the main looper runs what that click
			// posted before the started intent is read.
			if (row[0].equals("退出登录")) {
				ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE)
						.performClick();
				shadowOf(Looper.getMainLooper()).idle();
			}
			// getNextStartedActivity removes the intent it returns, so each row sees only what its
			// own click started.
			Intent started = shadowOf(home).getNextStartedActivity();
			if (row[1] == null) {
				// the screen that is showing only slides the menu back
				assertNull(started);
				assertFalse(MenuHorizontalScrollView.menuOut);
				// The menu is opened again so the next row in the table can be clicked.
				home.menuBtn.performClick();
			} else {
				assertEquals(row[0], row[1], started.getComponent().getClassName());
			}
		}
	}
}
