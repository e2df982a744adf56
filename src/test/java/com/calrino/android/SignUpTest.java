/*
 * Drives email sign-up through the real activities under Robolectric and checks two things: the
 * screens reached, and what StubServer recorded. Each test starts from AppTestSupport.freshServer,
 * so the recorded sign-up list begins empty. The first test follows the welcome screen's register
 * button into AddCommunityAct and then AddCommunityOKAct, and also uses the resend button. The
 * second opens AddCommunityAct on its own with an address the server already holds.
 */
package com.calrino.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.calrino.AppTestSupport;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** Sign-up by email from the welcome screen, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class SignUpTest {

	@Before
	public void setUp() throws Exception {
		AppTestSupport.freshServer();
	}

	/**
	 * Types the address into R.id.edt and clicks R.id.open. It returns the same activity so a test
	 * can build the screen and send in one expression.
	 */
	private static AddCommunityAct send(AddCommunityAct signUp, String email) {
		((EditText) signUp.findViewById(R.id.edt)).setText(email);
		signUp.findViewById(R.id.open).performClick();
		return signUp;
	}

	@Test
	public void signUpSendsTheEmail() throws Exception {
		LoginActivity welcome = Robolectric.buildActivity(LoginActivity.class).setup().get();
		welcome.findViewById(R.id.register_btn).performClick();
		Intent next = AppTestSupport.nextScreen(welcome);
		assertEquals(AddCommunityAct.class.getName(), next.getComponent().getClassName());
		// Built from the intent the welcome screen started, so AddCommunityAct gets whatever
		// extras LoginActivity put in it.
		AddCommunityAct signUp = send(Robolectric.buildActivity(AddCommunityAct.class, next)
				.setup().get(), "dave@example.com");
		next = AppTestSupport.nextScreen(signUp);
		assertEquals(AddCommunityOKAct.class.getName(), next.getComponent().getClassName());
		AddCommunityOKAct sent = Robolectric.buildActivity(AddCommunityOKAct.class, next).setup().get();
		assertEquals("dave@example.com", ((TextView) sent.findViewById(R.id.emailtv)).getText()
				.toString());
		// Exactly one sign-up is recorded, for the typed address, before the resend.
		assertEquals(Arrays.asList("dave@example.com"), StubServer.store().signUps());

		// the confirmation screen sends the mail again
		sent.findViewById(R.id.resendButton).performClick();
		// The resend finishes asynchronously, so the test polls for its toast before it reads the
		// store. Afterwards the list holds the address twice, once for each send.
		AppTestSupport.waitFor("the resend toast",
				() -> "注册成功，请登陆邮箱查看".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(Arrays.asList("dave@example.com", "dave@example.com"),
				StubServer.store().signUps());
	}

	@Test
	public void usedEmailIsRefused() throws Exception {
		// Built without an intent, straight onto the form, with an address the fresh server
		// already knows.
		AddCommunityAct signUp = send(Robolectric.buildActivity(AddCommunityAct.class).setup()
				.get(), "bob@example.com");
		AppTestSupport.waitFor("a toast", () -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("账号已存在，不能重复开通", ShadowToast.getTextOfLatestToast());
		// The refusal is shown as a toast, the server records no sign-up, and the form stays open
		// for another try.
		assertTrue(StubServer.store().signUps().isEmpty());
		assertFalse(signUp.isFinishing());
	}
}
