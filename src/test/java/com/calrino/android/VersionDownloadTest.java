/*
 * Exercises the update check and APK downloads on three screens: settings, AppsAct and the start
 * screen. Each download is followed through to the install intent it starts. settings() reaches
 * the settings screen the way a user does: it logs in, waits for the home screen's own version
 * check, then clicks the settings row of the side menu. installs() then accepts an offer dialog
 * and verifies the downloaded file's location and contents against the server's latest version.
 * Release settings placed on StubServer before a screen opens decide whether that screen offers,
 * forces or skips an update.
 */
package com.calrino.android;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Environment;
import android.widget.ListView;
import android.widget.TextView;

import com.calrino.AppTestSupport;
import com.calrino.android.menu.ListBaseAct;
import com.calrino.android.menu.ListCommunityAct;
import com.calrino.android.menu.ListSettingAct;
import com.calrino.network.CheckSkey;
import com.calrino.utils.SpUtils;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

import stubserver.StubServer;

/** The version check in settings, and the APK downloads of settings, AppsAct and the start. */
@RunWith(RobolectricTestRunner.class)
public class VersionDownloadTest {

	@Before
	public void setUp() throws Exception {
		AppTestSupport.freshServer();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	/** Settings, from the side menu of the home screen. */
	private static ListSettingAct settings() throws Exception {
		AppTestSupport.saveLogin("alice@example.com", "alice123");
		// Run after the login is saved and before the home screen is created.
		CheckSkey.reSetSkey();
		ListCommunityAct home = Robolectric.buildActivity(ListCommunityAct.class).setup().get();
		// the home screen's own check of the release, which settings shows
		AppTestSupport.waitFor("the version check", () -> SpUtils.getVersionData("update").length() > 0);
		// Opening the side menu fills the static ListBaseAct.menuList, which the lines below read.
		home.menuBtn.performClick();
		ListView menu = ListBaseAct.menuList;
		// Scans the adapter's items for the settings label. The loop has no bound, so the row must
		// be there.
		int row = 0;
		while (!menu.getAdapter().getItem(row).equals("设置")) {
			row++;
		}
		// A copy that is not reassigned, because the lambda below cannot capture row, which the
		// loop changes.
		int at = row;
		menu.setSelection(at);
		// Child views exist only for visible rows, so the test waits until the scroll brings the
		// row into view.
		AppTestSupport.waitFor("the settings row", () -> at >= menu.getFirstVisiblePosition()
				&& at <= menu.getLastVisiblePosition());
		// getChildAt counts from the first visible row. For example, row 5 with row 3 first
		// visible is child 2.
		menu.getChildAt(at - menu.getFirstVisiblePosition()).performClick();
		Intent next = shadowOf(home).getNextStartedActivity();
		assertEquals(ListSettingAct.class.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(ListSettingAct.class, next).setup().get();
	}

	/** Accepts the download dialog and checks the install the screen starts: file name and bytes. */
	private static void installs(Activity screen, AlertDialog offer, String file, String apk)
			throws Exception {
		// Accepting starts the download; the screen then starts the install itself, which is the
		// next started intent.
		offer.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Intent install = AppTestSupport.nextScreen(screen);
		assertEquals(Intent.ACTION_VIEW + " application/vnd.android.package-archive",
				install.getAction() + " " + install.getType());
		// The install URI is a file path on external storage under the name given by the caller.
		File apkFile = new File(install.getData().getPath());
		assertEquals(new File(Environment.getExternalStorageDirectory(), file), apkFile);
		// The contents must name both the APK requested and the server's latest version, so a
		// download of a different file or release fails.
		assertEquals("stand-in " + apk + " " + StubServer.store().latestVersion(),
				new String(Files.readAllBytes(apkFile.toPath()), StandardCharsets.UTF_8));
	}

	@Test
	public void versionCheckOffersANewerReleaseAndInstallsIt() throws Exception {
		ListSettingAct settings = settings();
		settings.findViewById(R.id.v_check).performClick();
		// With the release untouched, the check finds nothing newer and says so in a toast.
		assertEquals("当前已是最新版本！", AppTestSupport.toast());

		// an image's download offered and declined first
		settings.findViewById(R.id.i1).performClick();
		AppTestSupport.dialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		// A newer release that is not required, so the check now offers it instead of the toast.
		StubServer.store().setRelease("1.1", "1.0");
		settings.findViewById(R.id.v_check).performClick();
		AlertDialog offer = AppTestSupport.dialog();
		assertEquals("升级提示（新版本：1.1）", shadowOf(offer).getTitle().toString());
		// The settings version download saves under the same local name as the start screen's,
		// though it fetches a different APK.
		installs(settings, offer, "微部落.apk", "AppEnterprise.apk");
	}

	@Test
	public void releaseFoundAtHomeDownloadsFromSettingsAtOnce() throws Exception {
		// Set before settings() so that the home screen's check finds the release. Settings then
		// opens with the offer dialog already shown and the check row relabelled.
		StubServer.store().setRelease("1.1", "1.0");
		ListSettingAct settings = settings();
		assertEquals("升级提示（新版本：1.1）", shadowOf(AppTestSupport.dialog()).getTitle().toString());
		TextView check = (TextView) settings.findViewById(R.id.v_check);
		assertEquals("检测出最新版本,立即升级", check.getText().toString());
		settings.findViewById(R.id.i1).performClick();
		// The image dialog is declined so that the next dialog comes from the check row.
		AppTestSupport.dialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		check.performClick();
		// Clicking the relabelled row brings a dialog with a different title from the offer.
		// Accepting it still downloads the release.
		AlertDialog mobile = AppTestSupport.dialog();
		assertEquals("您正在使用移动网络", shadowOf(mobile).getTitle().toString());
		installs(settings, mobile, "微部落.apk", "AppEnterprise.apk");
		// Once the download is done the row goes back to its plain label asynchronously, hence the
		// wait.
		AppTestSupport.waitFor("the check row back", () -> check.getText().toString().equals("新版本检测"));
	}

	@Test
	public void settingsImagesAndAppsDownloadTheirApks() throws Exception {
		ListSettingAct settings = settings();
		// The second image row offers its own APK with no check involved, and accepting installs
		// that file.
		settings.findViewById(R.id.i2).performClick();
		installs(settings, AppTestSupport.dialog(), "手迹.apk", "handwrite_normal.apk");

		settings.findViewById(R.id.feedback).performClick();
		Intent next = AppTestSupport.nextScreen(settings);
		assertEquals(AppsAct.class.getName(), next.getComponent().getClassName());
		AppsAct apps = Robolectric.buildActivity(AppsAct.class, next).setup().get();
		ListView list = (ListView) apps.findViewById(R.id.list);
		// Clicks the third row (position 2). getChildAt needs that row laid out, and the title
		// asserted next names the app offered.
		list.performItemClick(list.getChildAt(2), 2, 2);
		AlertDialog offer = AppTestSupport.dialog();
		assertEquals("是否下载【海知笔记】", shadowOf(offer).getTitle().toString());
		installs(apps, offer, "海知笔记.apk", "notes.apk");
	}

	@Test
	public void forcedUpdateAtStartDownloadsTheApp() throws Exception {
		// Required equals latest, so the start screen offers a forced update. Its download fetches
		// a different APK from settings' but saves under the same local name.
		StubServer.store().setRelease("1.1", "1.1");
		StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
		AlertDialog offer = AppTestSupport.dialog();
		assertEquals("升级提示（新版本：1.1）", shadowOf(offer).getTitle().toString());
		installs(start, offer, "微部落.apk", "TribeEnterprise.apk");
	}

	@Test
	public void olderRequiredReleaseIsNoUpdate() throws Exception {
		// compared as numbers part by part: 0.9 is older than the installed 1.0, though it differs
		StubServer.store().setRelease("1.0", "0.9");
		StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
		Intent next = AppTestSupport.nextScreen(start);
		assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
		// An older required version means no dialog at all, and the start goes on to the welcome
		// screen.
		assertEquals(null, ShadowAlertDialog.getLatestAlertDialog());
	}
}
