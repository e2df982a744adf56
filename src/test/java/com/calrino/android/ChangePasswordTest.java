/*
 * Checks changing the password from the settings screen. setUp opens ChangePwdAct from
 * ListSettingAct. send fills the three fields, presses send and returns the toast. login simulates
 * a log-out by saving the account with an empty password, then logs in on LoginAct. It returns
 * null when the home screen opens, or the refusal toast otherwise. The tests check that a change
 * takes effect on the server and that each refused change leaves the old password working.
 */
package com.calrino.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.calrino.AppTestSupport;
import com.calrino.android.menu.ListCommunityAct;
import com.calrino.android.menu.ListSettingAct;
import com.calrino.network.CheckSkey;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** Settings → 修改密码: the password changes on the server and the next log-in uses it. */
@RunWith(RobolectricTestRunner.class)
public class ChangePasswordTest {

	/**
	 * A new ChangePwdAct is built before each test.
	 */
	private ChangePwdAct change;

	@Before
	public void setUp() throws Exception {
		AppTestSupport.freshServer();
		AppTestSupport.saveLogin("bob@example.com", "bob12345");
		CheckSkey.reSetSkey();
		ListSettingAct settings = Robolectric.buildActivity(ListSettingAct.class).setup().get();
		// The row must start ChangePwdAct, checked by class name.
		settings.findViewById(R.id.reset_pwd).performClick();
		Intent next = AppTestSupport.nextScreen(settings);
		assertEquals(ChangePwdAct.class.getName(), next.getComponent().getClassName());
		change = Robolectric.buildActivity(ChangePwdAct.class, next).setup().get();
	}

	private String send(String old, String new1, String new2) throws InterruptedException {
		((EditText) change.findViewById(R.id.old_et)).setText(old);
		((EditText) change.findViewById(R.id.new1_et)).setText(new1);
		((EditText) change.findViewById(R.id.new2_et)).setText(new2);
		change.findViewById(R.id.send_btn).performClick();
		// toast() resets the record after reading, so each send waits for its own toast.
		return AppTestSupport.toast();
	}

	/** After a log-out, logs in on the form; returns the toast, or null when home opens. */
	private static String login(String password) throws InterruptedException {
		// The wait below can end on a toast, so an older one must not count.
		ShadowToast.reset();
		// The account is saved with an empty password, as after a log-out, so the form is what
		// logs in.
		AppTestSupport.saveLogin("bob@example.com", "");
		LoginAct login = Robolectric.buildActivity(LoginAct.class).setup().get();
		EditText email = (EditText) login.findViewById(R.id.email);
		shadowOf(login).setCurrentFocus(email);
		email.setText("bob@example.com");
		((EditText) login.findViewById(R.id.password)).setText(password);
		login.findViewById(R.id.login_btn).performClick();
		// The wait ends on a refusal toast or on a started screen.
		AppTestSupport.waitFor("the answer", () -> ShadowToast.getTextOfLatestToast() != null
				|| shadowOf(login).peekNextStartedActivity() != null);
		Intent next = shadowOf(login).getNextStartedActivity();
		if (next != null) {
			assertEquals(ListCommunityAct.class.getName(), next.getComponent().getClassName());
		}
		// null means the home screen was started.
		return next != null ? null : ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void newPasswordLogsInAndOldOneNoLonger() throws Exception {
		assertEquals("修改成功", send("bob12345", "new-pass-1", "new-pass-1"));
		assertTrue(change.isFinishing());
		// After the change, the old password is refused.
		assertEquals("用户名或密码输错啦，>_<", login("bob12345"));
		assertEquals(null, login("new-pass-1"));
	}

	@Test
	public void refusedChangesShowWhy() throws Exception {
		assertEquals("原密码错误", send("bob12346", "new-pass-1", "new-pass-1"));
		assertEquals("两次输入密码不一致", send("bob12345", "new-pass-1", "new-pass-2"));
		// "short" has 5 characters and "seventeen-chars-x" has 17, each just outside the 6 to 16
		// range.
		assertEquals("密码长度错误，请输入6-16个字符", send("bob12345", "short", "short"));
		assertEquals("密码长度错误，请输入6-16个字符",
				send("bob12345", "seventeen-chars-x", "seventeen-chars-x"));
		// nothing changed: the old password still logs in
		assertEquals(null, login("bob12345"));
	}
}
