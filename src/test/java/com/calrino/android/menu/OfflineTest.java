/*
 * Exercises the app with no active network. The network info found after login is kept, and online
 * switches it on or off through the shadow ConnectivityManager. online then broadcasts
 * CONNECTIVITY_ACTION and idles the main looper, so receivers have run before any assertion.
 * receivers lists both manifest-declared and dynamically registered receivers of that broadcast.
 * One test follows the home screen's no-network icon to the wireless settings; the other checks
 * that messages and reminders loaded online come back from the database once the in-memory lists
 * are cleared and the network is gone.
 */
package com.calrino.android.menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;

import com.calrino.AppTestSupport;
import com.calrino.android.CreateNoteAct;
import com.calrino.android.NoWirelessAct;
import com.calrino.android.R;
import com.calrino.android.receiver.ConnectionChangeReceiver;
import com.calrino.utils.InfoConstants;
import com.calrino.utils.Setting;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** No network: the home screen's icon, the network dialog, and the lists kept in the database. */
@RunWith(RobolectricTestRunner.class)
public class OfflineTest {

	/**
	 * These fields are set per test instance, after the test runner has created the application.
	 */
	private final Application app = RuntimeEnvironment.getApplication();
	private final ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
	private NetworkInfo network;

	@Before
	public void logIn() throws Exception {
		AppTestSupport.freshServer();
		AppTestSupport.freshLogin("alice@example.com", "alice123");
		// Kept so online(true) restores exactly this info; if it were null here, on and off would
		// be the same state.
		network = cm.getActiveNetworkInfo();
	}

	/** Takes the network away or gives it back, and broadcasts the change as the system does. */
	private void online(boolean on) {
		shadowOf(cm).setActiveNetworkInfo(on ? network : null);
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		// Broadcasts are delivered on the main looper, so idling it makes every receiver run
		// before the caller asserts.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Who gets the connectivity broadcast: the manifest's receivers and the screens' own. */
	private List<String> receivers() {
		List<String> names = new ArrayList<String>();
		Intent change = new Intent(ConnectivityManager.CONNECTIVITY_ACTION);
		// Manifest receivers are reported by class name. Registered ones are instances, and
		// cutting the name at the first $ maps an inner class to its outer one, e.g.
		// CreateNoteAct$1 to CreateNoteAct.
		app.getPackageManager().queryBroadcastReceivers(change, 0).forEach(r -> names.add(r.activityInfo.name));
		for (BroadcastReceiver r : shadowOf(app).getReceiversForIntent(change)) {
			names.add(r.getClass().getName().replaceAll("\\$.*", ""));
		}
		return names;
	}

	@Test
	public void homeShowsTheNoNetworkIconThatLeadsToTheWirelessSettings() throws Exception {
		ListCommunityAct home = Robolectric.buildActivity(ListCommunityAct.class).setup().get();
		online(false);
		assertEquals(View.VISIBLE, home.noWirelessImg.getVisibility());
		home.noWirelessImg.performClick();
		NoWirelessAct noWireless = Robolectric.buildActivity(NoWirelessAct.class,
				AppTestSupport.nextScreen(home)).setup().get();
		noWireless.findViewById(R.id.network_btn).performClick();
		assertEquals(Settings.ACTION_WIRELESS_SETTINGS, AppTestSupport.nextScreen(noWireless).getAction());

		// Building CreateNoteAct registers its receiver, which the last assertion expects to find
		// among the broadcast's receivers.
		Robolectric.buildActivity(CreateNoteAct.class).setup();
		online(true);
		assertEquals(View.GONE, home.noWirelessImg.getVisibility());
		List<String> receivers = receivers();
		assertTrue(receivers.toString(), receivers.contains(ConnectionChangeReceiver.class.getName()));
		assertTrue(receivers.toString(), receivers.contains(CreateNoteAct.class.getName()));
	}

	@Test
	public void messagesAndRemindersShowWhatTheDatabaseHolds() throws Exception {
		ListMsgAct msgs = Robolectric.buildActivity(ListMsgAct.class).setup().get();
		// Loading both lists online first fills the database that the offline screens will read.
		AppTestSupport.waitFor("the conversations", () -> MessagesTest.rows(msgs.myListView).size() == 2);
		ListRemindAct reminds = Robolectric.buildActivity(ListRemindAct.class).setup().get();
		AppTestSupport.waitFor("the @ tab", () -> RemindersTest.rows(reminds.myListView).size() == 2);

		// the app starts again, with no network
		online(false);
		// Clearing these statics leaves the new screens nothing in memory, so any rows they show
		// must come from the database.
		Setting.messagesdata = null;
		Setting.remeindArrayList = null;
		ListMsgAct offMsgs = Robolectric.buildActivity(ListMsgAct.class).setup().get();
		AppTestSupport.waitFor("the network dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
		// The offline list must equal the online one row for row, unread stars included.
		assertEquals(MessagesTest.rows(msgs.myListView), MessagesTest.rows(offMsgs.myListView));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(InfoConstants.NETWORK_PROMPT, shadowOf(dialog).getMessage().toString());
		dialog.dismiss();
		// Dismissing alone leaves the shadow's record of the latest dialog. reset clears it, so
		// the next wait sees only the reminders screen's own dialog.
		ShadowAlertDialog.reset();

		ListRemindAct offReminds = Robolectric.buildActivity(ListRemindAct.class).setup().get();
		AppTestSupport.waitFor("the network dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
		// it opens on the comments, now the first tab with unread reminders, of which none is kept
		assertEquals("[]", RemindersTest.rows(offReminds.myListView).toString());
		// atrl switches to the @ tab. Its two reminders were read when that tab was opened online,
		// so neither carries a star now.
		offReminds.mainView.findViewById(R.id.atrl).performClick();
		// kept as read, since opening the tab read them
		assertEquals("[9 Carol: @Alice which one first?, 9 Bob: @Alice see you there]",
				RemindersTest.rows(offReminds.myListView).toString());
	}
}
