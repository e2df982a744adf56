/*
 * Tests the feedback screen, started directly with an ACTION_MAIN Intent. An empty text is refused
 * before anything is sent, the social-account button starts an external ACTION_VIEW screen, and a
 * typed text is stored by the stub server with a platform suffix. The last step then waits until
 * the server has the record and the screen is finishing.
 */
package com.calrino.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.calrino.AppTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubserver.Store;
import stubserver.StubServer;

/** Feedback: nothing in the app starts FeedBackAct, so the test starts it as Android would. */
@RunWith(RobolectricTestRunner.class)
public class FeedbackTest {

	@Test
	public void feedbackIsRecordedAndEmptyTextIsRefused() throws Exception {
		AppTestSupport.freshServer();
		// ACTION_MAIN is how a launcher would start the screen.
		FeedBackAct feedback = Robolectric.buildActivity(FeedBackAct.class,
				new Intent(Intent.ACTION_MAIN)).setup().get();
		EditText content = (EditText) feedback.findViewById(R.id.content);
		((EditText) feedback.findViewById(R.id.phoneOrEmail)).setText("dave@example.com");
		// The contact field is filled but the content is empty, so the refusal comes from the
		// content check alone.
		feedback.findViewById(R.id.send_Button).performClick();
		assertEquals("反馈内容不能为空", ShadowToast.getTextOfLatestToast());

		feedback.findViewById(R.id.weixinme).performClick();
		Intent web = shadowOf(feedback).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW + " http://weixin.qq.com/r/exampleAccountCode",
				web.getAction() + " " + web.getDataString());
		// Neither the refused send nor the external link may have reached the server.
		assertTrue(StubServer.store().feedbacks().isEmpty());

		// the user types the text, so the field has the focus
		shadowOf(feedback).setCurrentFocus(content);
		content.setText("The feed loads slowly.");
		feedback.findViewById(R.id.send_Button).performClick();
		// Both conditions are needed: the toast and finish() follow the server's answer, and the
		// store alone could fill before the screen had reacted.
		AppTestSupport.waitFor("the answer", () -> !StubServer.store().feedbacks().isEmpty()
				&& feedback.isFinishing());
		assertEquals("反馈成功，我们将尽快改善", ShadowToast.getTextOfLatestToast());
		Store.Feedback sent = StubServer.store().feedbacks().get(0);
		// The stored content is the typed text with a newline and a fixed platform suffix
		// appended.
		assertEquals("The feed loads slowly.\n来自微部落【android】版", sent.content);
		// The one contact value is stored as both the email and the phone number.
		assertEquals("dave@example.com dave@example.com", sent.email + " " + sent.tel);
		assertEquals(1, StubServer.store().feedbacks().size());
	}
}
