package com.calrino;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.calrino.android.iKnowingApplication;
import com.calrino.android.menu.ListBaseAct;
import com.calrino.database.DBHelper;
import com.calrino.network.CheckSkey;
import com.calrino.utils.InfoConstants;
import com.calrino.utils.Setting;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.util.ReflectionHelpers;
import stubserver.StubServer;

/** Shared steps of the tests that run the app against the stand-in server. */
public final class AppTestSupport {

	private AppTestSupport() {
	}

	/** Starts the server with its seed state, and forgets any session of the app. */
	public static void freshServer() throws Exception {
		StubServer.ensureStarted();
		StubServer.reset();
		Setting.SKEY = "";
		Setting.USER_ID = "0";
	}

	/** A fresh start of the app (freshApp) logged in with that account. */
	public static void freshLogin(String name, String password) throws Exception {
		freshApp();
		saveLogin(name, password);
		CheckSkey.reSetSkey();
	}

	/** Saves an account as LoginAct does after a successful log-in. */
	public static void saveLogin(String name, String password) {
		iKnowingApplication.getInstance().getSharedPreferences(InfoConstants.LOGIN, 0).edit()
				.putString("name", name).putString("password", password).commit();
	}

	/**
	 * Runs the main looper until the condition holds: the app's screens load their data on
	 * threads of their own and hand the result to the main thread.
	 */
	public static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
		long end = System.currentTimeMillis() + 15000;
		while (System.currentTimeMillis() < end) {
			// the looper's clock moves on with the wait, so the app's postDelayed steps run too
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			if (condition.getAsBoolean()) {
				return;
			}
			Thread.sleep(20);
		}
		fail("timed out waiting for " + what);
	}

	/** Waits until the screen starts another one, and returns the Intent it started. */
	public static Intent nextScreen(Activity from) throws InterruptedException {
		waitFor("a screen started by " + from.getClass().getSimpleName(),
				() -> shadowOf(from).peekNextStartedActivity() != null);
		return shadowOf(from).getNextStartedActivity();
	}

	/** A fresh start of the app: no lists kept in memory or in the database by an earlier test. */
	public static void freshApp() {
		Setting.messagesdata = null;
		Setting.remeindArrayList = null;
		ReflectionHelpers.setStaticField(DBHelper.class, "helper", null);
	}

	/** The side menu's row with that text, scrolled into view; the screen's menu must be out. */
	public static View menuRow(String text) throws InterruptedException {
		ListView menu = ListBaseAct.menuList;
		int position = 0;
		while (!menu.getAdapter().getItem(position).equals(text)) {
			position++;
		}
		int at = position;
		menu.setSelection(at);
		waitFor("menu row " + text, () -> at >= menu.getFirstVisiblePosition()
				&& at <= menu.getLastVisiblePosition());
		return menu.getChildAt(at - menu.getFirstVisiblePosition());
	}

	/** A finger drag over the view, from y0 to y1, as DOWN, MOVE and UP. */
	public static void drag(View view, float y0, float y1) {
		long t = SystemClock.uptimeMillis();
		float x = view.getWidth() / 2f;
		for (int[] step : new int[][] { { MotionEvent.ACTION_DOWN, 0 },
				{ MotionEvent.ACTION_MOVE, 1 }, { MotionEvent.ACTION_UP, 1 } }) {
			MotionEvent e = MotionEvent.obtain(t, t + step[1] * 100, step[0], x,
					step[1] == 0 ? y0 : y1, 0);
			view.dispatchTouchEvent(e);
			e.recycle();
		}
	}
}
