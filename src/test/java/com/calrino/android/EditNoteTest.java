/*
 * Tests editing a note from its detail page. openNote taps the note's feed row, builds
 * NoteDetailAct from the Intent that tap started, and waits until the page shows the title. Each
 * edit goes through a CreateNoteAct built from the Intent that edit_layout starts, and every save
 * passes through AppTestSupport.sendNote, whose result is asserted to be null.
 * AppTestSupport.answer hands the editor's result back to the note page so the page reloads, and
 * the stub server's store is read directly to check what was saved.
 */
package com.calrino.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.calrino.AppTestSupport;
import com.calrino.android.menu.ListCommunityAct;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubserver.Store;
import stubserver.StubServer;

/** Editing one's own note from its page: the server updates it, and the page shows the new text. */
@RunWith(RobolectricTestRunner.class)
public class EditNoteTest {

	/** Opens the note "Reading list for March" from alice's feed, once its page shows it. */
	private static NoteDetailAct openNote(ListCommunityAct home) throws Exception {
		// The whole row (holefeed) is tapped, not one of its icons, so the note page opens.
		AppTestSupport.feedRow(home, "Reading list for March").findViewById(R.id.holefeed)
				.performClick();
		NoteDetailAct note = Robolectric.buildActivity(NoteDetailAct.class,
				AppTestSupport.nextScreen(home)).setup().get();
		TextView title = (TextView) note.findViewById(R.id.title);
		// The page fills in its title after an asynchronous load, so the note is returned only
		// once the title matches.
		AppTestSupport.waitFor("the note", () -> title.getText().toString().equals("Reading list for March"));
		return note;
	}

	@Test
	public void editsOwnNoteAndRefusesEmptyText() throws Exception {
		NoteDetailAct note = openNote(AppTestSupport.aliceHome());
		TextView title = (TextView) note.findViewById(R.id.title);
		// The feed size is taken first, so the test can later show that an edit does not add a
		// second feed entry.
		int feed = StubServer.store().feed().size();

		// emptied text is refused, and the server keeps the note
		note.findViewById(R.id.edit_layout).performClick();
		Intent toEdit = AppTestSupport.nextScreen(note);
		CreateNoteAct edit = Robolectric.buildActivity(CreateNoteAct.class, toEdit).setup().get();
		EditText content = (EditText) edit.findViewById(R.id.content_et);
		assertEquals("Three books on note-taking.", content.getText().toString().trim());
		// The body is cleared and the title is given as " ", so the save is refused with the
		// empty-content toast and the stored title stays unchanged.
		content.setText("");
		assertNull(AppTestSupport.sendNote(edit, "Empty", " "));
		assertEquals("笔记内容不能为空", ShadowToast.getTextOfLatestToast());
		assertEquals("Reading list for March", StubServer.store().note("5002").title);

		// The refused editor is abandoned and a fresh one is started from the page, just as a
		// second tap would do.
		note.findViewById(R.id.edit_layout).performClick();
		toEdit = AppTestSupport.nextScreen(note);
		edit = Robolectric.buildActivity(CreateNoteAct.class, toEdit).setup().get();
		// same note id, no second copy in the feed
		assertNull(AppTestSupport.sendNote(edit, "Reading list for April", "Five books. "));
		assertEquals("发布成功", ShadowToast.getTextOfLatestToast());
		assertEquals(feed, StubServer.store().feed().size());
		Store.Note stored = StubServer.store().note("5002");
		assertEquals("Reading list for April", stored.title);
		assertTrue(stored.content, stored.content.startsWith("Five books. Three books on note-taking."));
		assertEquals("2014-03-04 12:15:00", stored.createTime);

		// The editor's result has to reach the note page before the page reloads and shows the new
		// title and body.
		AppTestSupport.answer(note, toEdit, edit);
		AppTestSupport.waitFor("the new text", () -> title.getText().toString().equals("Reading list for April"));
		// The body is rendered in a WebView, so its text is read from the last loadDataWithBaseURL
		// call that Robolectric recorded.
		assertTrue(shadowOf((WebView) note.findViewById(R.id.contentview)).getLastLoadDataWithBaseURL()
				.data.contains("Five books."));
	}

	@Test
	public void textAddedToAnHtmlNoteKeepsItsBody() throws Exception {
		ListCommunityAct home = AppTestSupport.aliceHome();
		// The stored body is replaced with HTML before the page opens, so both the page and the
		// editor receive an HTML note.
		StubServer.store().note("5002").content = "<html><body><p>Three books on note-taking.</p></body></html>";
		NoteDetailAct note = openNote(home);
		note.findViewById(R.id.edit_layout).performClick();
		CreateNoteAct edit = Robolectric.buildActivity(CreateNoteAct.class,
				AppTestSupport.nextScreen(note)).setup().get();
		// 追加: the new text goes before </body>, a dollar sign included
		edit.findViewById(R.id.rich_btn1).performClick();
		assertNull(AppTestSupport.sendNote(edit, "Reading list for March", "Costs $5"));
		assertEquals("发布成功", ShadowToast.getTextOfLatestToast());
		assertEquals("<html><body><p>Three books on note-taking.</p><div>Costs $5</div><br/></body></html>",
				StubServer.store().note("5002").content);
	}
}
