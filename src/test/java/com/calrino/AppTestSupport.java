package com.calrino;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.calrino.android.iKnowingApplication;
import com.calrino.utils.InfoConstants;
import com.calrino.utils.Setting;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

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
}
