/*
 * Tests the personal centre (ListPersionAct), the full profile (PersionDetialAct) and the edit
 * screen (EditPersionDetialAct) for logged-in user 1001. profile builds the detail screen from an
 * intent and waits until its name field is filled, because the profile arrives asynchronously. The
 * first test checks the centre's counts and the profile fields, then saves an edit and checks both
 * the server store and the centre after a resume. The second test uploads a portrait twice: first
 * a text file that must be refused with nothing changed, then a 40 by 30 JPEG whose exact bytes
 * must reach the server. pickPortrait opens the picker and returns the ACTION_PICK intent that
 * receiveResult answers.
 */
package com.calrino.android.menu;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.calrino.AppTestSupport;
import com.calrino.android.EditPersionDetialAct;
import com.calrino.android.PersionDetialAct;
import com.calrino.android.R;
import com.calrino.android.iKnowingApplication;
import com.calrino.data.FullUser;
import com.calrino.data.UserInfo;
import com.calrino.network.api.impl.QueryUser;
import com.calrino.utils.Setting;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.Store;
import stubserver.StubServer;

/** 个人中心, the full profile, and editing one's own profile and portrait. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

	@Before
	public void logIn() throws Exception {
		AppTestSupport.freshServer();
		AppTestSupport.logIn("alice@example.com", "alice123");
	}

	private static String text(Activity act, int id) {
		// Throws ClassCastException if the view is not a TextView, and NullPointerException if the
		// id is not found in the activity.
		return ((TextView) act.findViewById(id)).getText().toString();
	}

	/** PersionDetialAct, once it shows the profile the server holds. */
	private static PersionDetialAct profile(Intent intent) throws InterruptedException {
		PersionDetialAct act = Robolectric.buildActivity(PersionDetialAct.class, intent).setup().get();
		AppTestSupport.waitFor("the profile", () -> text(act, R.id.name_tv).length() > 0);
		return act;
	}

	@Test
	public void personalCentreShowsTheProfileThatIsEditedAndSaved() throws Exception {
		// One like and one collect are marked on the server first, so the centre's two counters
		// must each read (1).
		StubServer.store().mark(Store.LIKE, "1001", "5001", true);
		StubServer.store().mark(Store.COLLECT, "1001", "5003", true);
		ActivityController<ListPersionAct> screen = Robolectric.buildActivity(ListPersionAct.class,
				AppTestSupport.menuRow("个人中心")).setup();
		ListPersionAct centre = screen.get();
		AppTestSupport.waitFor("the header", () -> centre.nameTextView.getText().length() > 0);
		assertEquals("Alice", centre.nameTextView.getText().toString());
		assertEquals("爱读书，爱记笔记", centre.contentTextView.getText().toString());
		assertEquals("我喜欢的(1)", centre.likecount.getText().toString());
		assertEquals("我转存的(1)", centre.mycollectcoutn.getText().toString());
		// The adapter's rows are HashMaps whose title key holds the note title; position 1 is
		// checked.
		assertEquals("Reading list for March",
				((HashMap<?, ?>) centre.myListView.getAdapter().getItem(1)).get("title"));
		centre.like.performClick();
		// Both buttons start the same kind of screen, told apart only by the type extra.
		assertEquals("like", shadowOf(centre).getNextStartedActivity().getStringExtra("type"));
		centre.mycollect.performClick();
		assertEquals("collect", shadowOf(centre).getNextStartedActivity().getStringExtra("type"));

		centre.persionLayout.performClick();
		PersionDetialAct detail = profile(shadowOf(centre).getNextStartedActivity());
		// shown[0][i] is the expected text of the view ids[i]; the two arrays must stay in the
		// same order.
		String[][] shown = { { "女", "北京", "1990-05-12", "10001001", "爱读书，爱记笔记",
				"alice@example.com", "13800001001", "北京大学", "中文系" } };
		int[] ids = { R.id.sex_tv, R.id.diqu_tv, R.id.shengri_tv, R.id.qq_tv, R.id.qianming_tv,
				R.id.email_tv, R.id.tel_tv, R.id.school_tv, R.id.yuanxi_tv };
		for (int i = 0; i < ids.length; i++) {
			assertEquals(shown[0][i], text(detail, ids[i]));
		}
		assertEquals(View.VISIBLE, detail.findViewById(R.id.edit).getVisibility());

		// edit: sex from the dialog, the signature with XML's own characters, a new region
		detail.findViewById(R.id.edit).performClick();
		EditPersionDetialAct edit = Robolectric.buildActivity(EditPersionDetialAct.class,
				shadowOf(detail).getNextStartedActivity()).setup().get();
		edit.findViewById(R.id.sex_tv).performClick();
		// Item 2 of the sex dialog is the choice saved as 保密, as checked after the save.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
		((TextView) edit.findViewById(R.id.qianming_tv)).setText("读书 & 笔记 <2014> \"好\"");
		((TextView) edit.findViewById(R.id.diqu_tv)).setText("深圳");
		// The signature holds &, < and " so the save must escape them for XML and the profile must
		// read them back unchanged.
		edit.findViewById(R.id.edit).performClick();
		AppTestSupport.waitFor("the save", () -> "保存成功".equals(ShadowToast.getTextOfLatestToast()));
		// The screen started after saving must show the new values, and the last assertion checks
		// the region on the server as well.
		PersionDetialAct saved = profile(shadowOf(edit).getNextStartedActivity());
		assertEquals("保密", text(saved, R.id.sex_tv));
		assertEquals("读书 & 笔记 <2014> \"好\"", text(saved, R.id.qianming_tv));
		assertEquals("深圳", text(saved, R.id.diqu_tv));
		assertEquals("北京大学", text(saved, R.id.school_tv));
		// The region is stored in the server profile's address field.
		assertEquals("深圳", StubServer.store().profile("1001").address);
		// back in the personal centre, the header has the new signature
		screen.pause().resume();
		assertEquals("读书 & 笔记 <2014> \"好\"", centre.contentTextView.getText().toString());
	}

	@Test
	public void newPortraitIsUploadedAndShown() throws Exception {
		File jpg = new File(RuntimeEnvironment.getApplication().getCacheDir(), "me.jpg");
		// An all-black 40 by 30 JPEG. Its width of 40 later tells the new portrait apart on the
		// profile screen.
		ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "jpg", jpg);
		// The edit screen gets the profile object in its profile extra, fetched with the current
		// session key.
		FullUser me = new com.calrino.network.api.impl.QueryUserInfo().queryUserInfo(Setting.SKEY,
				"1001");
		EditPersionDetialAct edit = Robolectric.buildActivity(EditPersionDetialAct.class,
				new Intent().putExtra("profile", me)).setup().get();
		Store.User alice = StubServer.store().user("1001");
		String oldPicture = alice.picture;
		// The old path and bytes are kept to prove the refused upload changes neither.
		byte[] oldPhoto = StubServer.store().photo(oldPicture);
		ImageView portrait = (ImageView) edit.findViewById(R.id.touxiang);
		// The placeholder bitmap shows until the old portrait has loaded, so only the drawable
		// after that is kept for the identity check.
		AppTestSupport.waitFor("the old portrait", () -> ((BitmapDrawable) portrait.getDrawable())
				.getBitmap() != iKnowingApplication.loadingPortraitImageBt);
		Drawable shown = portrait.getDrawable();

		// a file that is not a picture: the server refuses it, and the page keeps the old portrait
		File txt = new File(RuntimeEnvironment.getApplication().getCacheDir(), "notes.txt");
		Files.write(txt.toPath(), "not a picture".getBytes("UTF-8"));
		Intent pick = pickPortrait(edit);
		shadowOf(edit).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(txt)));
		AppTestSupport.waitFor("the refusal",
				() -> "头像上传失败，请稍后再试！".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(oldPicture, alice.picture);
		assertArrayEquals(oldPhoto, StubServer.store().photo(oldPicture));
		// assertSame requires the very same Drawable object, so the refusal must not replace the
		// image at all.
		assertSame(shown, portrait.getDrawable());

		pick = pickPortrait(edit);
		shadowOf(edit).receiveResult(pick, Activity.RESULT_OK,
				new Intent().setData(Uri.fromFile(jpg)));
		AppTestSupport.waitFor("the upload", () -> "头像已更新".equals(ShadowToast.getTextOfLatestToast()));
		// The first upload for user 1001 is stored under the path "/0/1001-1.jpg".
		assertEquals("/0/1001-1.jpg", alice.picture);
		// The stored bytes must equal the file's bytes exactly, so the upload sends the file
		// unchanged.
		assertArrayEquals(Files.readAllBytes(jpg.toPath()), StubServer.store().photo(alice.picture));

		// the profile shows the new portrait as the server serves it
		PersionDetialAct detail = profile(new Intent().putExtra("uid", "1001"));
		ImageView picture = (ImageView) detail.findViewById(R.id.picture);
		// Waiting for width 40 ensures the new picture, not the old one, has been drawn.
		AppTestSupport.waitFor("the portrait", () -> picture.getDrawable() instanceof BitmapDrawable
				&& ((BitmapDrawable) picture.getDrawable()).getBitmap().getWidth() == 40);
		UserInfo info = new QueryUser().queryUser("1001", Setting.SKEY);
		// The user query returns the picture as a full URL ending with the stored path.
		assertEquals("http://photos.example/static/photo/0/1001-1.jpg", info.getUser().getPicture());
	}

	private static Intent pickPortrait(EditPersionDetialAct edit) {
		edit.findViewById(R.id.changepicture).performClick();
		// Item 1 of the change-picture dialog leads to the picker, and its intent must be
		// ACTION_PICK.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		Intent pick = shadowOf(edit).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		return pick;
	}
}
