package com.calrino;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.os.Parcel;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.calrino.android.CreateNoteAct;
import com.calrino.android.R;
import com.calrino.android.iKnowingApplication;
import com.calrino.android.menu.ListBaseAct;
import com.calrino.android.menu.ListCommunityAct;
import com.calrino.database.DBHelper;
import com.calrino.model.FeedShow;
import com.calrino.network.CheckSkey;
import com.calrino.utils.InfoConstants;
import com.calrino.utils.MD5Util;
import com.calrino.utils.Setting;
import com.calrino.utils.SpUtils;
import com.calrino.utils.Utils;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers.ClassParameter;
import org.robolectric.util.ReflectionHelpers;

import stubserver.Store;
import stubserver.StubServer;

/** Shared steps of the tests that run the app against the stand-in server. */
public final class AppTestSupport {


	/** A content provider of the phone's that answers only what a test gives it: nothing else is stored. */
	public abstract static class ReadOnlyProvider extends ContentProvider {
		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args,
				String sortOrder) {
			return null;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	private AppTestSupport() {
	}

	/** Starts the server with its seed state, and forgets any session of the app. */
	public static void freshServer() throws Exception {
		settleEarlierScreens();
		StubServer.ensureStarted();
		StubServer.reset();
		Setting.SKEY = "";
		Setting.USER_ID = "0";
		// a join result another screen left for the group list (SingleGroup, NoteListAct)
		Setting.ADDGROUP = "a";
	}

	/**
	 * Waits until no thread of the app that an earlier test's screens started is running, then drops
	 * what those threads posted to the main looper, which would otherwise reach this test's screens.
	 */
	private static void settleEarlierScreens() throws InterruptedException {
		long end = System.currentTimeMillis() + 15000;
		while (System.currentTimeMillis() < end && appThreadRunning()) {
			Thread.sleep(20);
		}
		shadowOf(Looper.getMainLooper().getQueue()).reset();
	}

	/** Whether a thread that the app's code started is still running. */
	public static boolean appThreadRunning() {
		for (Map.Entry<Thread, StackTraceElement[]> t : Thread.getAllStackTraces().entrySet()) {
			for (StackTraceElement frame : t.getKey() == Thread.currentThread()
					? new StackTraceElement[0] : t.getValue()) {
				if (frame.getClassName().startsWith("com.calrino.")) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Saves an account as LoginAct does after a successful log-in: the password as its MD5 ("" for
	 * no saved password).
	 */
	public static void saveLogin(String name, String password) {
		iKnowingApplication.getInstance().getSharedPreferences(InfoConstants.LOGIN, 0).edit()
				.putString("name", name).putString("password", password.isEmpty() ? ""
						: MD5Util.encrypt(password)).commit();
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

	/** Logs the account in as a fresh start of the app does, with no database of an earlier test. */
	public static void logIn(String name, String password) {
		saveLogin(name, password);
		CheckSkey.reSetSkey();
		ReflectionHelpers.setStaticField(DBHelper.class, "helper", null);
	}

	/** Opens the home screen, taps the side menu's row with that title and returns the Intent it starts. */
	public static Intent menuRow(String title) throws InterruptedException {
		ListCommunityAct home = Robolectric.buildActivity(ListCommunityAct.class).setup().get();
		// the home screen's loading threads write the database, which the next screen reads
		waitFor("the home screen to load", () -> !appThreadRunning());
		home.menuBtn.performClick();
		menuRowView(title).performClick();
		return nextScreen(home);
	}

	/** The side menu's row with that title, scrolled into view; the screen's menu must be out. */
	public static View menuRowView(String title) throws InterruptedException {
		ListView menu = ListBaseAct.menuList;
		int position = 0;
		while (!menu.getAdapter().getItem(position).equals(title)) {
			position++;
		}
		int at = position;
		menu.setSelection(at);
		waitFor("menu row " + title, () -> at >= menu.getFirstVisiblePosition()
				&& at <= menu.getLastVisiblePosition());
		return menu.getChildAt(at - menu.getFirstVisiblePosition());
	}

	/** Logs in as logIn does, with no feed, messages or reminders kept in memory by an earlier test. */
	public static void freshLogin(String name, String password) {
		Setting.feedShowList = null;
		Setting.messagesdata = null;
		Setting.remeindArrayList = null;
		logIn(name, password);
	}

	/**
	 * Logs alice in and opens a fresh home screen (no feed kept in memory or in the database by an
	 * earlier test) with the seed's three notes in its feed.
	 */
	public static ListCommunityAct aliceHome() throws Exception {
		freshServer();
		saveLogin("alice@example.com", "alice123");
		CheckSkey.reSetSkey();
		Setting.feedShowList = null;
		ReflectionHelpers.setStaticField(DBHelper.class, "helper", null);
		ListCommunityAct home = Robolectric.buildActivity(ListCommunityAct.class).setup().get();
		// the screen size, as StartActivity keeps it when the app starts
		Utils.setBaseInfo(home);
		waitFor("the feed", () -> home.myListView.getAdapter() != null
				&& home.myListView.getAdapter().getCount() == 4);
		return home;
	}

	/** The feed row (scrolled into view) that shows the note with this title. */
	public static View feedRow(ListCommunityAct home, String title) throws InterruptedException {
		ListView list = home.myListView;
		int position = 0;
		while (!(list.getAdapter().getItem(position) instanceof FeedShow) || !title.equals(
				((FeedShow) list.getAdapter().getItem(position)).getNoteTitle())) {
			position++;
		}
		int at = position;
		list.setSelection(at);
		waitFor("the row of " + title, () -> at >= list.getFirstVisiblePosition()
				&& at <= list.getLastVisiblePosition());
		return list.getChildAt(at - list.getFirstVisiblePosition());
	}

	/** Waits for a toast, returns its text and forgets it, so the next call waits for a new one. */
	public static String toast() throws InterruptedException {
		waitFor("a toast", () -> ShadowToast.getTextOfLatestToast() != null);
		String text = ShadowToast.getTextOfLatestToast();
		ShadowToast.reset();
		return text;
	}

	/** Waits for an AlertDialog, returns it and forgets it, so the next call waits for a new one. */
	public static AlertDialog dialog() throws InterruptedException {
		waitFor("a dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		ShadowAlertDialog.reset();
		return d;
	}

	/**
	 * NavGroupAct embeds its pages through LocalActivityManager, which asks the host's
	 * ActivityThread for a system context (unset under Robolectric) and that context's package
	 * manager for the SDK sandbox's package (not answered by Robolectric): give it both.
	 */
	public static void hostLocalActivityManager() throws Exception {
		Class<?> pmClass = Class.forName("android.content.pm.IPackageManager");
		Context base = RuntimeEnvironment.getApplication().getBaseContext();
		final Object pm = ReflectionHelpers.getField(base.getPackageManager(), "mPM");
		Object answering = Proxy.newProxyInstance(pmClass.getClassLoader(),
				new Class<?>[] { pmClass }, (proxy, method, args) -> {
					if (method.getName().equals("getSdkSandboxPackageName")) {
						return "com.android.sdksandbox";
					}
					try {
						return method.invoke(pm, args);
					} catch (InvocationTargetException e) {
						throw e.getCause();
					}
				});
		Class<?> threadClass = Class.forName("android.app.ActivityThread");
		Object thread = ReflectionHelpers.callStaticMethod(threadClass, "currentActivityThread");
		Class<?> contextImpl = Class.forName("android.app.ContextImpl");
		Context system = ReflectionHelpers.callStaticMethod(contextImpl, "createSystemContext",
				ClassParameter.from(threadClass, thread));
		ReflectionHelpers.setField(system, "mPackageManager", ReflectionHelpers.callConstructor(
				Class.forName("android.app.ApplicationPackageManager"),
				ClassParameter.from(contextImpl, system), ClassParameter.from(pmClass, answering)));
		ReflectionHelpers.setField(thread, "mSystemContext", system);
	}

	/** A finger drag over the view from y0 to y1 (DOWN, MOVE, UP), as a pull to refresh or load more. */
	public static void drag(View view, float y0, float y1) {
		long t = SystemClock.uptimeMillis();
		for (float[] step : new float[][] { { MotionEvent.ACTION_DOWN, y0 },
				{ MotionEvent.ACTION_MOVE, y1 }, { MotionEvent.ACTION_UP, y1 } }) {
			MotionEvent e = MotionEvent.obtain(t, t + 100, (int) step[0], view.getWidth() / 2f,
					step[1], 0);
			view.dispatchTouchEvent(e);
			e.recycle();
		}
	}

	/** Hands the result the screen started for back to it, as the system does: a parceled copy. */
	public static void answer(Activity from, Intent started, int code, Intent data) {
		Parcel parcel = Parcel.obtain();
		if (data != null) {
			data.writeToParcel(parcel, 0);
			parcel.setDataPosition(0);
			data = Intent.CREATOR.createFromParcel(parcel);
		}
		parcel.recycle();
		shadowOf(from).receiveResult(started, code, data);
	}

	/** Answers the screen from with what the activity it started finished with. */
	public static void answer(Activity from, Intent started, Activity done) {
		assertTrue(done.isFinishing());
		answer(from, started, shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
	}

	/** Types into the screen's fields and presses send; the note the server then holds. */
	public static Store.Note sendNote(CreateNoteAct create, String title, String text) throws Exception {
		EditText content = (EditText) create.findViewById(R.id.content_et);
		((EditText) create.findViewById(R.id.title_et)).setText(title);
		content.requestFocus();
		// Robolectric's window keeps no focus of its own
		shadowOf(create).setCurrentFocus(content);
		content.setText(text + content.getText());
		int before = StubServer.store().feed().size();
		ShadowToast.reset();
		// a returning user: the first-send guide was seen before
		SpUtils.setGuide("complate3", true);
		create.findViewById(R.id.send_Button).performClick();
		waitFor("the send", () -> create.isFinishing()
				|| "发布失败".equals(ShadowToast.getTextOfLatestToast())
				|| "笔记内容不能为空".equals(ShadowToast.getTextOfLatestToast()));
		List<Store.FeedItem> feed = StubServer.store().feed();
		return feed.size() == before ? null : StubServer.store().note(feed.get(feed.size() - 1).objectId);
	}
}
