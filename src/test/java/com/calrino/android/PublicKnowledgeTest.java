/*
 * Tests the 公共知识库 screen. The first test follows the category list from its menu row into a
 * category's notes, pulls past the last note and opens a note's text. The second checks the single
 * no-item row shown when the store has no public category. Both tests log in anew against a fresh
 * stub server and read lists through CategoryNotesTest.rows.
 */
package com.calrino.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.calrino.AppTestSupport;
import com.calrino.android.menu.ListCommonCategoryAct;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import stubserver.StubServer;

/** 公共知识库: the community's public categories, their notes, and a note's text. */
@RunWith(RobolectricTestRunner.class)
public class PublicKnowledgeTest {

	@Test
	public void publicCategoryListsItsNotesAndOpensOne() throws Exception {
		AppTestSupport.freshServer();
		AppTestSupport.logIn("alice@example.com", "alice123");
		ListCommonCategoryAct kb = Robolectric.buildActivity(ListCommonCategoryAct.class,
				AppTestSupport.menuRow("公共知识库")).setup().get();
		ListView list = kb.myListView;
		AppTestSupport.waitFor("the categories", () -> CategoryNotesTest.rows(list).equals(
				"读书方法 1,社区指南 2"));

		// Row 1 is the second category, 社区指南, which has 2 notes.
		NoteListAct notes = CategoryNotesTest.open(kb, list, 1);
		assertEquals("社区指南", ((TextView) notes.findViewById(R.id.topbar_title)).getText().toString());
		ListView noteList = (ListView) notes.findViewById(R.id.notelistview);
		assertEquals("Meeting notes,Welcome to the tribe", CategoryNotesTest.rows(noteList));
		// a pull up past the last note finds no older one, and the list is ready for the next pull
		View pull = notes.findViewById(R.id.main_pull_refresh_view);
		TextView footer = (TextView) pull.findViewById(R.id.pull_to_load_text);
		// The drag pulls up past the last row. The footer first shows 努力加载中… and returns to 上拉加载更多
		// once the empty answer arrives, leaving the rows unchanged.
		AppTestSupport.drag(pull, 600, 100);
		assertEquals("努力加载中…", footer.getText().toString());
		AppTestSupport.waitFor("the end of the pull", () -> footer.getText().toString()
				.equals("上拉加载更多"));
		assertEquals("Meeting notes,Welcome to the tribe", CategoryNotesTest.rows(noteList));

		noteList.performItemClick(null, 1, 1);
		Intent open = AppTestSupport.nextScreen(notes);
		// Notes opened from a public category carry the type "common".
		assertEquals("common", open.getStringExtra("type"));
		NoteDetailAct note = Robolectric.buildActivity(NoteDetailAct.class, open).setup().get();
		TextView title = (TextView) note.findViewById(R.id.title);
		AppTestSupport.waitFor("the note", () -> title.getText().toString().equals(
				"Welcome to the tribe"));
		// The note's text goes into the WebView through loadDataWithBaseURL, so its shadow holds
		// the loaded data.
		assertTrue(shadowOf((WebView) note.findViewById(R.id.contentview))
				.getLastLoadDataWithBaseURL().data.contains("Say hello and share what you read."));
	}

	@Test
	public void noPublicCategoryShowsItsNoItemRow() throws Exception {
		AppTestSupport.freshServer();
		AppTestSupport.logIn("alice@example.com", "alice123");
		// a community whose knowledge base has no category yet
		ReflectionHelpers.<Map<?, ?>>getField(StubServer.store(), "commonCategories").clear();
		ListCommonCategoryAct kb = Robolectric.buildActivity(ListCommonCategoryAct.class,
				AppTestSupport.menuRow("公共知识库")).setup().get();
		AppTestSupport.waitFor("the empty row", () -> CategoryNotesTest.rows(kb.myListView)
				.equals("当前无公共知识库"));
	}
}
