/*
 * Drives the app's start-up, log-in and forgotten-password screens under Robolectric against
 * StubServer, and checks which screen each step starts and which toast or dialog it shows. Before
 * every test, setUp resets the server to its seed, clears the app's session and marks external
 * storage as mounted, so the tests don't depend on their order. Robolectric only records a started
 * Intent and launches nothing, so each test builds the next screen itself from that Intent.
 */
package com.calrino.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Environment;
import android.widget.EditText;

import com.calrino.AppTestSupport;
import com.calrino.android.menu.ListCommunityAct;
import com.calrino.utils.InfoConstants;
import com.calrino.utils.MD5Util;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** The app's start, log-in and forgotten password, on its real screens against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class StartAndLoginTest {

	@Before
	public void setUp() throws Exception {
		// This must run before any screen is built, because it waits for app threads left by
		// earlier tests and drops what they queued on the main looper.
		AppTestSupport.freshServer();
		// the splash screen stops without a storage card
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	/**
	 * The started Intent only carries a component name, not a running activity, so the check
	 * compares class names.
	 */
	private static void assertScreen(Class<?> expected, Intent started) {
		assertEquals(expected.getName(), started.getComponent().getClassName());
	}

	/**
	 * The form is filled in but not submitted; each caller presses login_btn or forgetpasswordtv
	 * itself.
	 */
	private static LoginAct loginForm(String email, String password) {
		LoginAct login = Robolectric.buildActivity(LoginAct.class).setup().get();
		EditText emailField = (EditText) login.findViewById(R.id.email);
		// the user types into the field, so it has the focus (Robolectric keeps the activity's own)
		shadowOf(login).setCurrentFocus(emailField);
		emailField.setText(email);
		((EditText) login.findViewById(R.id.password)).setText(password);
		return login;
	}

	/**
	 * Unlike AppTestSupport.toast, this leaves the toast recorded, and each test here reads only
	 * one toast.
	 */
	private static String toast() throws InterruptedException {
		AppTestSupport.waitFor("a toast", () -> ShadowToast.getTextOfLatestToast() != null);
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void startWithoutSavedLoginReachesLoginForm() throws Exception {
		StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
		// nextScreen runs the main looper until StartActivity has started something, so a start
		// that follows posted or delayed steps is still caught.
		Intent next = AppTestSupport.nextScreen(start);
		assertScreen(LoginActivity.class, next);
		LoginActivity welcome = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
		welcome.findViewById(R.id.login_btn).performClick();
		assertScreen(LoginAct.class, AppTestSupport.nextScreen(welcome));
	}

	@Test
	public void newerRequiredVersionStopsAtForcedUpdate() throws Exception {
		// With the server offering release 1.1, the start stops at an update dialog whose title
		// names that version, and assertNull confirms that no screen was started behind it.
		StubServer.store().setRelease("1.1", "1.1");
		StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
		AppTestSupport.waitFor("the update dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("升级提示（新版本：1.1）", shadowOf(dialog).getTitle().toString());
		assertNull(shadowOf(start).getNextStartedActivity());
	}

	@Test
	public void startWithSavedLoginGoesHome() throws Exception {
		// saveLogin stores the password's MD5 as LoginAct would, so StartActivity logs bob in
		// without showing the form.
		AppTestSupport.saveLogin("bob@example.com", "bob12345");
		StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
		assertScreen(ListCommunityAct.class, AppTestSupport.nextScreen(start));
	}

	@Test
	public void startWithSavedLoginOfAFirstTimerGoesToTheLoginScreens() throws Exception {
		// carol has never signed in, so the login screens take her through her first steps
		AppTestSupport.saveLogin("carol@example.com", "carol2014");
		StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
		assertScreen(LoginActivity.class, AppTestSupport.nextScreen(start));
	}

	@Test
	public void loginGoesHome() throws Exception {
		LoginAct login = loginForm("alice@example.com", "alice123");
		login.findViewById(R.id.login_btn).performClick();
		assertScreen(ListCommunityAct.class, AppTestSupport.nextScreen(login));
		// the password is kept as its MD5, not as typed, and the next start logs in with it
		assertEquals(MD5Util.encrypt("alice123"), login.getSharedPreferences(InfoConstants.LOGIN, 0)
				.getString("password", null));
		// A second start after the log-in shows that the saved name and MD5 alone are enough to
		// reach the home screen.
		StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
		assertScreen(ListCommunityAct.class, AppTestSupport.nextScreen(start));
	}

	@Test
	public void wrongPasswordIsShown() throws Exception {
		loginForm("alice@example.com", "alice124").findViewById(R.id.login_btn).performClick();
		assertEquals("用户名或密码输错啦，>_<", toast());
	}

	@Test
	public void emptyPasswordSendsNothing() throws Exception {
		loginForm("alice@example.com", "").findViewById(R.id.login_btn).performClick();
		assertEquals("密码不能为空，你懂的", toast());
		// Because loginAttempts stays at 0, the empty password was rejected inside the app before
		// any request was sent.
		assertEquals(0, StubServer.store().loginAttempts());
	}

	@Test
	public void forgottenPasswordSendsResetMail() throws Exception {
		LoginAct login = loginForm("bob@example.com", "");
		login.findViewById(R.id.forgetpasswordtv).performClick();
		AppTestSupport.waitFor("the reset dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
		// The positive button sends the address typed into the form, which is the one the server
		// lists in passwordResets.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertEquals("请到您的电子邮件收取密码重设指示!", toast());
		assertEquals(Arrays.asList("bob@example.com"), StubServer.store().passwordResets());
	}
}
