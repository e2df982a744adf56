/*
 * Checks that logging out from the settings screen forgets the password and turns push off. First
 * the push receiver is handed a client id, and the test waits until the server holds an open
 * binding for user 1001. Then it confirms the quit dialog and checks the result: LoginAct opens
 * with the email kept, the saved password is empty, and the binding is closed but keeps its token.
 * A later start through the splash screen must lead to LoginActivity and leave the binding closed.
 */
package com.calrino.android.menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Environment;
import android.widget.EditText;

import com.calrino.AppTestSupport;
import com.calrino.android.LoginAct;
import com.calrino.android.LoginActivity;
import com.calrino.android.R;
import com.calrino.android.StartActivity;
import com.calrino.android.iKnowingApplication;
import com.calrino.network.CheckSkey;
import com.calrino.push.GexinSdkMsgReceiver;
import com.calrino.utils.InfoConstants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

import stubserver.Store;
import stubserver.StubServer;

/** Log out from the settings screen, then start the app again. */
@RunWith(RobolectricTestRunner.class)
public class LogoutTest {

	@Test
	public void logoutForgetsPasswordAndUnbindsPush() throws Exception {
		AppTestSupport.freshServer();
		AppTestSupport.saveLogin("alice@example.com", "alice123");
		CheckSkey.reSetSkey();
		iKnowingApplication app = iKnowingApplication.getInstance();
		// the push SDK hands over its client id, and the app binds it for alice
		new GexinSdkMsgReceiver().onReceive(app, new Intent().putExtra("action", 10002)
				.putExtra("clientid", "cid-alice"));
		AppTestSupport.waitFor("push bound", () -> {
			Store.PushBinding b = StubServer.store().pushBinding("1001");
			return b != null && b.open;
		});

		ListSettingAct settings = Robolectric.buildActivity(ListSettingAct.class).setup().get();
		settings.findViewById(R.id.quit).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE)
				.performClick();

		Intent next = AppTestSupport.nextScreen(settings);
		assertEquals(LoginAct.class.getName(), next.getComponent().getClassName());
		// The password must be stored as an empty string: a removed key would return the null
		// default and fail this assertion.
		assertEquals("", app.getSharedPreferences(InfoConstants.LOGIN, 0).getString("password", null));
		AppTestSupport.waitFor("push off", () -> !StubServer.store().pushBinding("1001").open);
		// Logout only closes the binding; the client id stays stored on the server.
		assertEquals("cid-alice", StubServer.store().pushBinding("1001").token);
		LoginAct login = Robolectric.buildActivity(LoginAct.class, next).setup().get();
		assertEquals("alice@example.com",
				((EditText) login.findViewById(R.id.email)).getText().toString());

		// the splash screen stops without a storage card
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
		assertEquals(LoginActivity.class.getName(),
				AppTestSupport.nextScreen(start).getComponent().getClassName());
		// The new start does not open the push binding again.
		assertFalse(StubServer.store().pushBinding("1001").open);
	}
}
