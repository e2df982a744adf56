package com.calrino.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.calrino.AppTestSupport;
import com.calrino.android.R;
import com.calrino.android.menu.ListBaseAct;
import com.calrino.android.menu.ListCommunityAct;
import com.calrino.android.menu.ListMsgAct;
import com.calrino.android.menu.ListRemindAct;
import com.calrino.utils.SpUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.Store;
import stubserver.StubServer;

/** What the push SDK delivers, broadcast to the receiver the manifest registers for its action. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

	/**
	 * Robolectric's application, used both to send the broadcast and to look up notifications and
	 * activities.
	 */
	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void logIn() throws Exception {
		AppTestSupport.freshServer();
		AppTestSupport.freshLogin("alice@example.com", "alice123");
	}

	/** Broadcasts a payload as the SDK does; returns the notification then showing, or null. */
	private Notification push(String payload) {
		((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
		// The payload goes as bytes, as the SDK sends it.
		app.sendBroadcast(new Intent("com.igexin.sdk.action.YOUR_GETUI_APP_ID").putExtra("action", 10001)
				.putExtra("payload", payload.getBytes()));
		// Runs everything queued on the main looper, so the receiver and whatever it posts have
		// finished before the notification is read.
		shadowOf(Looper.getMainLooper()).idle();
		// Reads the notification posted with id 0, or null when none is showing; cancelAll above
		// keeps an earlier push from being mistaken for this one.
		return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
				.getNotification(0);
	}

	/** The Intent a tap on the notification starts. */
	private static Intent tap(Notification n) {
		return shadowOf(n.contentIntent).getSavedIntent();
	}

	private String screenFor(Intent intent) {
		// Resolves the intent to the activity that would open; if nothing resolves, this throws a
		// NullPointerException.
		return app.getPackageManager().resolveActivity(intent, 0).activityInfo.name;
	}

	@Test
	public void aMessagePushIsNotifiedAndTheBadgesRefresh() throws Exception {
		// Setting up the home screen starts its unread-count load; the wait polls until the count
		// from the seed, 2, is stored.
		Robolectric.buildActivity(ListCommunityAct.class).setup();
		AppTestSupport.waitFor("the unread counts", () -> SpUtils.getNotifyDataMsg() == 2);
		// A new private message on the server, so the count after the push should be 3, one more
		// than before.
		StubServer.store().addMessage("1002", "1001", "Are you there?");

		Notification n = push("私信#####Bob: Are you there?");
		assertEquals("微部落", shadowOf(n).getContentTitle());
		// The counts in this text come from the server after the message added above, so they are
		// fresh figures, not the ones cached before the push.
		assertEquals("您有4条未读消息和3条未读私信", shadowOf(n).getContentText());
		assertEquals(ListMsgAct.class.getName(), screenFor(tap(n)));
		AppTestSupport.waitFor("the new count", () -> SpUtils.getNotifyDataMsg() == 3);
		AppTestSupport.waitFor("the home screen's button",
				() -> ListCommunityAct.mesageButton.getText().toString().equals("3 条未读私信"));
		// The red dot is a static view of ListBaseAct, shown once there are unread items.
		assertEquals(View.VISIBLE, ListBaseAct.redPointImg.getVisibility());

		// a payload without the type separator shows nothing
		assertNull(push("Bob: Are you there?"));
	}

	@Test
	public void aReminderPushOpensTheRemindersAndRefreshesTheirCounts() throws Exception {
		ListRemindAct act = Robolectric.buildActivity(ListRemindAct.class).setup().get();
		TextView sharecount = (TextView) act.mainView.findViewById(R.id.sharecount);
		// Waits for the seed's three recommendations before the server changes behind the screen's
		// back.
		AppTestSupport.waitFor("the counts", () -> sharecount.getText().toString().equals("3"));
		// read on another device
		for (Store.Remind r : StubServer.store().unreadReminds("1001")) {
			// Marks the type 6 reminds read on the server only, so the app learns of it solely
			// through the refresh the push starts. The wait below expects their count to
			// disappear.
			r.readed = r.readed || r.messageType == 6;
		}

		Notification n = push("通知#####Bob 向你推荐了文章");
		assertEquals(ListRemindAct.class.getName(), screenFor(tap(n)));
		AppTestSupport.waitFor("the recommendations' count to go", () -> sharecount.getVisibility() == View.GONE);

		// A payload of this type opens a web page with ACTION_VIEW instead of a screen of the app.
		Intent web = tap(push("海知#####Tribe news"));
		assertEquals(Intent.ACTION_VIEW, web.getAction());
		assertEquals("https://www.notes-tribe.example", web.getDataString());
	}
}
