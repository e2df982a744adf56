package com.calrino.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.calrino.AppTestSupport;
import com.calrino.android.menu.ListCommunityAct;
import com.calrino.android.menu.ListPersionAct;
import com.calrino.model.Category;
import com.calrino.model.CommonCategory;
import com.calrino.ui.PullToRefreshView;
import com.calrino.utils.SpUtils;

import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import stubserver.Store;
import stubserver.StubServer;

/** 分类: the user's categories, a category's notes paged both ways, deleting one, the empty list. */
@RunWith(RobolectricTestRunner.class)
public class CategoryNotesTest {

	/** A note of the user in the category, kept by the server as an upload would. */
	static void addNote(String id, String userId, String catId, String privacy, String title) {
		Store.Note n = new Store.Note();
		n.noteId = id;
		n.userId = userId;
		n.title = title;
		n.description = title;
		n.content = "<p>" + title + "</p>";
		n.privacy = privacy;
		n.categoryId = catId;
		n.deleted = "0";
		n.createTime = Store.now();
		n.updateTime = n.createTime;
		StubServer.store().putNote(n);
	}

	/** What a list shows, top to bottom: note titles, category "name count", or its empty row. */
	static String rows(ListView list) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			Object item = list.getAdapter().getItem(i);
			sb.append(i == 0 ? "" : ",").append(item instanceof Map ? ((Map<?, ?>) item).get("title")
					: item instanceof Category ? ((Category) item).getName() + " "
							+ ((Category) item).getNoteCount() : item instanceof CommonCategory
							? ((CommonCategory) item).getCommName() + " "
									+ ((CommonCategory) item).getNoteCount() : item);
		}
		return sb.toString();
	}

	/** The category list from the home screen's create menu (分类). */
	static CategoryListAct fromCreateMenu(ListCommunityAct home) throws Exception {
		home.createBtn.performClick();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.category_list).performClick();
		Intent intent = AppTestSupport.nextScreen(home);
		assertEquals(CategoryListAct.class.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(CategoryListAct.class, intent).setup().get();
	}

	/** Taps the row of the list on the screen, and opens the note list it starts once loaded. */
	static NoteListAct open(android.app.Activity screen, ListView list, int row) throws Exception {
		list.performItemClick(null, row, row);
		NoteListAct notes = Robolectric.buildActivity(NoteListAct.class,
				AppTestSupport.nextScreen(screen)).setup().get();
		AppTestSupport.waitFor("the notes", () -> notes.findViewById(R.id.main_pull_refresh_view)
				.getVisibility() == android.view.View.VISIBLE);
		return notes;
	}

	@Test
	public void categoryNotesArePagedBothWaysAndDeleted() throws Exception {
		ListCommunityAct home = AppTestSupport.aliceHome();
		// 21 more notes in alice's 读书笔记: 23 in all, more than the page of 20
		for (int i = 1; i <= 21; i++) {
			addNote(String.valueOf(8200 + i), "1001", "8101", "0", "Book " + i);
		}
		CategoryListAct categories = fromCreateMenu(home);
		ListView catList = (ListView) categories.findViewById(R.id.main_list);
		AppTestSupport.waitFor("the categories", () -> catList.getAdapter().getCount() == 2);
		assertEquals("默认分类 1,读书笔记 23", rows(catList));

		NoteListAct notes = open(categories, catList, 1);
		ListView list = (ListView) notes.findViewById(R.id.notelistview);
		PullToRefreshView pull = (PullToRefreshView) notes.findViewById(R.id.main_pull_refresh_view);
		assertEquals("读书笔记(23)", ((android.widget.TextView) notes.findViewById(R.id.topbar_title))
				.getText().toString());
		assertEquals(20, list.getAdapter().getCount());
		assertTrue(rows(list), rows(list).startsWith("Book 21,Book 20,"));

		// pull up: the older ones, after the last row
		notes.onFooterRefresh(pull);
		AppTestSupport.waitFor("the older notes", () -> list.getAdapter().getCount() == 23);
		assertTrue(rows(list), rows(list).endsWith(",Book 2,Book 1,Make It Stick,Deep Work"));
		// pull down, twice: the 21 notes added since, on top, each once
		for (int i = 1; i <= 21; i++) {
			addNote(String.valueOf(8230 + i), "1001", "8101", "0", "New " + i);
		}
		notes.onHeaderRefresh(pull);
		AppTestSupport.waitFor("the newer notes", () -> list.getAdapter().getCount() == 43);
		assertTrue(rows(list), rows(list).startsWith("New 20,New 19,"));
		assertTrue(rows(list), rows(list).contains(",New 1,Book 21,"));
		notes.onHeaderRefresh(pull);
		AppTestSupport.waitFor("the newest note", () -> list.getAdapter().getCount() == 44);
		assertTrue(rows(list), rows(list).startsWith("New 21,New 20,"));

		// a long press deletes the note on the server and from the list
		list.getOnItemLongClickListener().onItemLongClick(list, null, 42, 42);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		AppTestSupport.waitFor("the deleted row", () -> list.getAdapter().getCount() == 43);
		assertEquals("1", StubServer.store().note("8112").deleted);
		assertEquals(43, list.getAdapter().getCount());
		assertTrue(rows(list), rows(list).endsWith(",Book 1,Deep Work"));
		// a delete the server refuses (the note is gone there already) keeps the row and says so
		StubServer.store().note("8251").deleted = "1";
		list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		assertEquals("暂时连不上服务器，请稍后再试！", AppTestSupport.toast());
		assertEquals(43, list.getAdapter().getCount());
		assertTrue(rows(list), rows(list).startsWith("New 21,New 20,"));
		StubServer.store().note("8251").deleted = "0";

		// 我的分类 in the personal centre counts what is left, again after a note is added;
		// it asks for the user id that LoginAct keeps at log-in
		SpUtils.setUserId("1001");
		ListPersionAct centre = Robolectric.buildActivity(ListPersionAct.class,
				AppTestSupport.menuRow("个人中心")).setup().get();
		AppTestSupport.waitFor("the header", () -> centre.nameTextView.getText().length() > 0);
		centre.mycategory.performClick();
		ActivityController<MyCategoryAct> mine = Robolectric.buildActivity(MyCategoryAct.class,
				AppTestSupport.nextScreen(centre)).setup();
		ListView myList = (ListView) mine.get().findViewById(R.id.main_list);
		AppTestSupport.waitFor("my categories", () -> rows(myList).equals("默认分类 1,读书笔记 43"));
		addNote("8298", "1001", "7001", "0", "Default two");
		mine.pause().resume();
		AppTestSupport.waitFor("the reload", () -> rows(myList).equals("默认分类 2,读书笔记 43"));
		// with no category it says so, and lists them again once there are some
		Map<String, Store.Category> held = ReflectionHelpers.getField(StubServer.store(), "categories");
		Map<String, Store.Category> kept = new LinkedHashMap<String, Store.Category>(held);
		held.clear();
		mine.pause().resume();
		AppTestSupport.waitFor("the empty row", () -> rows(myList).equals("当前没有分类"));
		held.putAll(kept);
		mine.pause().resume();
		AppTestSupport.waitFor("the categories", () -> rows(myList).equals("默认分类 2,读书笔记 43"));
	}

	@Test
	public void emptyCategoryShowsItsNoItemRow() throws Exception {
		AppTestSupport.freshServer();
		AppTestSupport.logIn("carol@example.com", "carol2014");
		CategoryListAct categories = fromCreateMenu(
				Robolectric.buildActivity(ListCommunityAct.class).setup().get());
		ListView catList = (ListView) categories.findViewById(R.id.main_list);
		AppTestSupport.waitFor("the categories", () -> catList.getAdapter().getCount() == 1);
		assertEquals("默认分类 0", rows(catList));
		NoteListAct notes = open(categories, catList, 0);
		assertEquals("当前无文章", rows((ListView) notes.findViewById(R.id.notelistview)));
	}
}
