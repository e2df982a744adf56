/*
 * Writes notes through CreateNoteAct the way a user does and then inspects what StubServer stored
 * for each note: fields, uploads, attachments and shares. The helpers create the ingredients.
 * create opens a note screen from the home screen's popup menu after registering
 * MediaStoreProvider. picture and file produce image bytes and files for the camera and gallery.
 * Child screens (privacy, category, sharing, attachments, handwriting) are built from the intents
 * CreateNoteAct starts, and their results are handed back with AppTestSupport.answer. Each test
 * ends with AppTestSupport.sendNote, which returns the stored note or null when the screen refuses
 * to send.
 */
package com.calrino.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;

import com.calrino.AppTestSupport;
import com.calrino.android.menu.ListCommunityAct;
import com.calrino.model.Attachment;
import com.calrino.model.Category;
import com.calrino.android.handwrite.HandWriteAct;
import com.calrino.model.GroupAndUser;
import com.calrino.utils.Setting;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.Store;
import stubserver.StubServer;

/** Writing a note from the home screen's create menu, with pictures, sound and attachments. */
@RunWith(RobolectricTestRunner.class)
public class WriteNoteTest {

	/**
	 * The phone's media store as far as Android's own code calls it: starting the camera with a
	 * file output asks it to scan that file, and it answers the file's URI.
	 */
	public static class MediaStoreProvider extends AppTestSupport.ReadOnlyProvider {
		/**
		 * Ignores the method name and answers every call the same way: a file URI for the path
		 * given as arg, under EXTRA_STREAM.
		 */
		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			// A new Bundle each call, so no answer carries over from an earlier scan.
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
			return out;
		}
	}

	/** Opens the create menu's row (R.id.create_note, create_picture_note, …) on the home screen. */
	private static CreateNoteAct create(ListCommunityAct home, int row) throws Exception {
		// Registered on every call, so each note screen finds the provider under
		// MediaStore.AUTHORITY whichever test opens it.
		Robolectric.buildContentProvider(MediaStoreProvider.class).create(MediaStore.AUTHORITY);
		home.createBtn.performClick();
		// The create button shows a popup window; the row is clicked inside its content view, and
		// the activity it starts is the note screen returned.
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(row).performClick();
		return Robolectric.buildActivity(CreateNoteAct.class, AppTestSupport.nextScreen(home))
				.setup().get();
	}

	/** A small picture of one colour, as a camera or the gallery would hold it. */
	private static byte[] picture(Color colour) throws Exception {
		// A 40×30 picture filled with one colour and encoded as PNG, so the same colour always
		// gives the same bytes. Calling it again for blue therefore reproduces the gallery file's
		// digest.
		BufferedImage image = new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		g.setColor(colour);
		g.fillRect(0, 0, 40, 30);
		g.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "png", out);
		return out.toByteArray();
	}

	private static File file(String name, byte[] bytes) throws Exception {
		// Kept in the app's cache directory, where the gallery pick below points its URI.
		File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
		Files.write(f.toPath(), bytes);
		return f;
	}

	@Test
	public void writesNoteWithPhotosSoundAndAttachments() throws Exception {
		ListCommunityAct home = AppTestSupport.aliceHome();
		// a picture note: the screen opens asking for the camera or the gallery
		CreateNoteAct create = create(home, R.id.create_picture_note);
		// The positive button picks the camera, as the ACTION_IMAGE_CAPTURE intent that follows
		// confirms.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Intent camera = AppTestSupport.nextScreen(create);
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// the camera app writes the photo where the screen asked
		Uri out = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		byte[] photo = picture(Color.RED);
		Files.write(new File(out.getPath()).toPath(), photo);
		// The result carries no data: the screen must read the photo from the output path it asked
		// for, which was just written.
		AppTestSupport.answer(create, camera, Activity.RESULT_OK, null);

		// privacy: public
		create.findViewById(R.id.permission).performClick();
		Intent toPrivacy = AppTestSupport.nextScreen(create);
		PrivacyAct privacy = Robolectric.buildActivity(PrivacyAct.class, toPrivacy).setup().get();
		privacy.findViewById(R.id.privacy_o).performClick();
		// Returns PrivacyAct's result to the note screen; the stored note's privacy is checked as
		// "2" at the end.
		AppTestSupport.answer(create, toPrivacy, privacy);

		// the category, picked in the category list
		create.findViewById(R.id.selectcat).performClick();
		CategoryListAct categories = Robolectric.buildActivity(CategoryListAct.class,
				AppTestSupport.nextScreen(create)).setup().get();
		ListView catList = (ListView) categories.findViewById(R.id.main_list);
		// Categories load asynchronously. The matching one is picked by name, so either list order
		// works.
		AppTestSupport.waitFor("the categories", () -> catList.getAdapter().getCount() == 2);
		int reading = ((Category) catList.getAdapter().getItem(0)).getName().equals("读书笔记") ? 0 : 1;
		catList.performItemClick(null, reading, reading);
		// Picking a category closes the list by itself, with no back button needed.
		assertTrue(categories.isFinishing());

		// people and groups to share with: @ → AtAct → ShareListAct (contacts and joined groups)
		create.findViewById(R.id.create_note_type_btn_8).performClick();
		Intent toAt = AppTestSupport.nextScreen(create);
		AtAct at = Robolectric.buildActivity(AtAct.class, toAt).setup().get();
		GridView tiles = (GridView) at.findViewById(R.id.gridview);
		tiles.performItemClick(null, 0, 0);
		Intent toShare = AppTestSupport.nextScreen(at);
		ShareListAct share = Robolectric.buildActivity(ShareListAct.class, toShare).setup().get();
		ListView rows = (ListView) share.findViewById(R.id.listview);
		AppTestSupport.waitFor("contacts and groups", () -> rows.getAdapter().getCount() > 2);
		// The share list mixes contacts and groups, so each name is sought in either a contact's
		// nickname or a group's name.
		for (String name : new String[] { "李四", "写作小组" }) {
			int i = 0;
			while (!name.equals(((GroupAndUser) rows.getAdapter().getItem(i)).getContact().getNickName())
					&& !name.equals(((GroupAndUser) rows.getAdapter().getItem(i)).getGroup().getName())) {
				i++;
			}
			rows.performItemClick(null, i, i);
		}
		share.findViewById(R.id.send_Button).performClick();
		// Results go back in two steps: ShareListAct's to AtAct, then AtAct's to the note screen
		// after its back button.
		AppTestSupport.answer(at, toShare, share);
		at.findViewById(R.id.backButton).performClick();
		AppTestSupport.answer(create, toAt, at);

		// a picture from the gallery
		create.findViewById(R.id.create_note_type_btn_2).performClick();
		Intent gallery = AppTestSupport.nextScreen(create);
		assertEquals(Intent.ACTION_PICK, gallery.getAction());
		// The gallery answer is a file URI to a blue picture in the cache directory.
		AppTestSupport.answer(create, gallery, Activity.RESULT_OK,
				new Intent().setData(Uri.fromFile(file("picked.jpg", picture(Color.BLUE)))));
		// a recording: the recorder leaves its file (the microphone is the device's)
		create.findViewById(R.id.create_note_type_btn_3).performClick();
		// The second click ends the recording the first started. Its file stays empty, which the
		// attachment asserts below rely on.
		create.findViewById(R.id.create_note_type_btn_3).performClick();
		// the attachment list shows the recording and hands the list back
		create.findViewById(R.id.create_note_type_btn_5).performClick();
		Intent toList = AppTestSupport.nextScreen(create);
		AttachmentListAct list = Robolectric.buildActivity(AttachmentListAct.class, toList).setup().get();
		// Only the recording is listed; the two pictures are not attachments.
		assertEquals(1, ((ListView) list.findViewById(R.id.attlist)).getAdapter().getCount());
		list.findViewById(R.id.backButton).performClick();
		AppTestSupport.answer(create, toList, list);

		// sendNote returns the note the server stored, after the success toast.
		Store.Note note = AppTestSupport.sendNote(create, "Holiday", "Pictures of the lake");
		assertEquals("发布成功", ShadowToast.getTextOfLatestToast());
		assertEquals("Holiday", note.title);
		assertEquals("2", note.privacy);
		assertEquals("1001", note.userId);
		assertEquals("8101", note.categoryId);
		// Shares are stored by id, one user and one group, matching the two names picked.
		assertEquals(Arrays.asList("1004"), StubServer.store().sharedUsers(note.noteId));
		assertEquals(Arrays.asList("10102"), StubServer.store().sharedGroups(note.noteId));
		assertTrue(note.content, note.content.startsWith("Pictures of the lake"));
		// the two pictures went up as resources, named by their digest as the text shows them
		String cameraMd5 = Store.md5(photo);
		String galleryMd5 = Store.md5(picture(Color.BLUE));
		// Each picture is referenced in the content by its md5, so the stored text ties to the
		// uploaded bytes.
		assertTrue(note.content, note.content.contains("hzrp://res/" + cameraMd5 + ".jpg")
				&& note.content.contains("hzrp://res/" + galleryMd5 + ".jpg"));
		// Three uploads: two pictures and the recording.
		assertEquals(3, StubServer.store().uploads(note.noteId).size());
		// The camera photo is uploaded byte for byte as written.
		assertTrue(Arrays.equals(photo, StubServer.store().fileByMd5(cameraMd5).bytes));
		// the recording is the note's attachment, with the md5 of what was uploaded
		List<Store.NoteFile> atts = StubServer.store().attachmentsOf(note.noteId);
		assertEquals(1, atts.size());
		assertTrue(atts.get(0).name, atts.get(0).name.endsWith(".amr"));
		// The recording is empty, so its md5 is that of zero bytes and its size is "0.000".
		assertEquals(Store.md5(new byte[0]), atts.get(0).md5);
		assertEquals("0.000", atts.get(0).size);
	}

	@Test
	public void writesHandwriting() throws Exception {
		ListCommunityAct home = AppTestSupport.aliceHome();
		CreateNoteAct create = create(home, R.id.create_hand_note);
		// The handwriting note opens the pad at once, with no button click.
		Intent toPad = AppTestSupport.nextScreen(create);
		HandWriteAct pad = Robolectric.buildActivity(HandWriteAct.class, toPad).setup().get();
		// one stroke; after a pause the pad turns it into a glyph
		View paper = pad.findViewById(R.id.tuya);
		long t = SystemClock.uptimeMillis();
		// Down, move and up, all stamped at time t, so the pad sees one finished stroke.
		int[][] stroke = { { MotionEvent.ACTION_DOWN, 40, 40 }, { MotionEvent.ACTION_MOVE, 80, 90 },
				{ MotionEvent.ACTION_UP, 120, 60 } };
		for (int[] e : stroke) {
			// Arguments are downTime, eventTime, action, x, y and metaState; each event is
			// recycled once dispatched.
			MotionEvent event = MotionEvent.obtain(t, t, e[0], e[1], e[2], 0);
			paper.dispatchTouchEvent(event);
			event.recycle();
		}
		// The glyph is made after a pause, so the test polls until imagesPath holds two entries.
		AppTestSupport.waitFor("the glyph", () -> pad.imagesPath.size() == 2);
		pad.findViewById(R.id.toleft).performClick();
		// The left button composes the page and closes the pad; the page is read from
		// Setting.HANDWRITE_IMG_PATH only after that.
		AppTestSupport.waitFor("the composed page", pad::isFinishing);
		byte[] page = Files.readAllBytes(new File(Setting.HANDWRITE_IMG_PATH).toPath());
		AppTestSupport.answer(create, toPad, pad);

		Store.Note note = AppTestSupport.sendNote(create, "Handwritten", "");
		List<Store.NoteFile> files = StubServer.store().uploads(note.noteId);
		// The composed page is the only upload, identical to the file, and referenced in the
		// content by its md5.
		assertEquals(1, files.size());
		assertTrue(Arrays.equals(page, files.get(0).bytes));
		assertTrue(note.content, note.content.contains("hzrp://res/" + Store.md5(page) + ".jpg"));
	}

	@Test
	public void writesWhatAnotherAppShares() throws Exception {
		AppTestSupport.aliceHome();
		// files on the phone's storage, as the mail app hands them on
		File storage = Environment.getExternalStorageDirectory();
		Files.write(new File(storage, "minutes.txt").toPath(), "Minutes of Friday".getBytes(StandardCharsets.UTF_8));
		Files.write(new File(storage, "plan.txt").toPath(), "Plan for April".getBytes(StandardCharsets.UTF_8));
		// The URIs name /storage/sdcard0; the asserts expect them to reach the files just written
		// under external storage.
		Uri one = Uri.parse("file:///storage/sdcard0/minutes.txt");
		Uri two = Uri.parse("file:///storage/sdcard0/plan.txt");
		// A single shared file arrives as one URI under EXTRA_STREAM and becomes the note's
		// attachment with its own name and bytes.
		Intent send = new Intent(Intent.ACTION_SEND).putExtra(Intent.EXTRA_STREAM, one);
		CreateNoteAct create = Robolectric.buildActivity(CreateNoteAct.class, send).setup().get();
		Store.Note note = AppTestSupport.sendNote(create, "Minutes", "From the mail app");
		assertEquals("minutes.txt", StubServer.store().attachmentsOf(note.noteId).get(0).name);
		assertEquals("Minutes of Friday", new String(StubServer.store().uploads(note.noteId).get(0).bytes,
				StandardCharsets.UTF_8));

		ArrayList<Uri> both = new ArrayList<Uri>(Arrays.asList(one, two));
		// Several files arrive as a list under the same key. The attachments keep that order, and
		// each keeps its own md5.
		send = new Intent(Intent.ACTION_SEND_MULTIPLE).putParcelableArrayListExtra(Intent.EXTRA_STREAM, both);
		create = Robolectric.buildActivity(CreateNoteAct.class, send).setup().get();
		note = AppTestSupport.sendNote(create, "Papers", "Two files");
		List<Store.NoteFile> atts = StubServer.store().attachmentsOf(note.noteId);
		assertEquals("minutes.txt,plan.txt", atts.get(0).name + "," + atts.get(1).name);
		assertEquals(Store.md5("Plan for April".getBytes(StandardCharsets.UTF_8)), atts.get(1).md5);
	}

	@Test
	public void emptyNoteIsRefusedAndFailedUploadStopsTheSend() throws Exception {
		ListCommunityAct home = AppTestSupport.aliceHome();
		CreateNoteAct create = create(home, R.id.create_note);
		// Whitespace-only content counts as empty: sendNote returns null and a toast explains.
		assertNull(AppTestSupport.sendNote(create, "Only a title", "  "));
		assertEquals("笔记内容不能为空", ShadowToast.getTextOfLatestToast());

		// an attachment whose file is gone cannot be uploaded: nothing after it is sent
		create = create(home, R.id.create_audio_note);
		create.findViewById(R.id.create_note_type_btn_3).performClick();
		create.findViewById(R.id.create_note_type_btn_5).performClick();
		Intent toList = AppTestSupport.nextScreen(create);
		AttachmentListAct list = Robolectric.buildActivity(AttachmentListAct.class, toList).setup().get();
		@SuppressWarnings("unchecked")
		List<Attachment> atts = (List<Attachment>) toList.getSerializableExtra("atta_data");
		// Deleting the file after it was recorded makes its upload fail when the note is sent.
		assertTrue(new File(atts.get(0).getClientPath()).delete());
		list.findViewById(R.id.backButton).performClick();
		AppTestSupport.answer(create, toList, list);
		// The failed upload stops the send: no note is returned and a failure toast shows.
		assertNull(AppTestSupport.sendNote(create, "Lost sound", "It was here"));
		assertEquals("发布失败", ShadowToast.getTextOfLatestToast());
	}
}
