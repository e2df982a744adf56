/*
 * Drives the app from StartActivity the way a user would, printing each screen's class and the
 * texts it shows. Each pass of the loop in run shows the current screen and then acts on it: it
 * taps the button on LoginActivity, or fills the form on LoginAct. It then waits through
 * AppTestSupport.waitFor until a new screen is started or a toast appears. A toast ends the run;
 * otherwise the Intent that was started is built into the next screen. Reaching ListCommunityAct
 * also ends the run.
 */
package com.calrino;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.calrino.android.LoginAct;
import com.calrino.android.LoginActivity;
import com.calrino.android.R;
import com.calrino.android.StartActivity;
import com.calrino.android.menu.ListCommunityAct;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * Runs the app from its start against the stand-in server, as a user would, and prints each screen
 * it passes through with the texts it shows. Not a test (its name is outside surefire's default
 * includes); run it with
 * mvn -B -ntp test -Dtest=AppRun -Dapp.user=EMAIL -Dapp.password=PASSWORD -Dsurefire.failIfNoSpecifiedTests=false
 * Without an account it stops at the login form.
 */
@RunWith(RobolectricTestRunner.class)
public class AppRun {

	@Test
	public void run() throws Exception {
		// An empty default means no account was given; this is checked only once LoginAct is
		// reached.
		String user = System.getProperty("app.user", "");
		String password = System.getProperty("app.password", "");
		// Puts the server back to its seed state and clears the session values held in Setting
		// before the first screen is built.
		AppTestSupport.freshServer();
		// External storage is reported as mounted, so app code that checks the storage state finds
		// it available.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// setup() runs create, start and resume, so the views are inflated and showing before show
		// reads them.
		Activity screen = Robolectric.buildActivity(StartActivity.class).setup().get();
		// The loop ends only through a break. A screen of another class that starts nothing and
		// shows no toast makes waitFor fail after 15 s.
		while (true) {
			show(screen);
			if (screen instanceof ListCommunityAct) {
				break;
			} else if (screen instanceof LoginActivity) {
				System.out.println("  tap: login_btn");
				screen.findViewById(R.id.login_btn).performClick();
			} else if (screen instanceof LoginAct) {
				if (user.length() == 0) {
					System.out.println("  no account given (-Dapp.user, -Dapp.password): stop");
					break;
				}
				// Each character of the password is printed as a star, so "abc" prints "***"; the
				// user is printed as given.
				System.out.println("  type: " + user + " / " + password.replaceAll(".", "*")
						+ ", tap: login_btn");
				EditText email = (EditText) screen.findViewById(R.id.email);
				// Robolectric's window keeps no focus of its own, so the email field is given
				// focus through the shadow before it is typed into.
				shadowOf(screen).setCurrentFocus(email);
				email.setText(user);
				((EditText) screen.findViewById(R.id.password)).setText(password);
				screen.findViewById(R.id.login_btn).performClick();
			}
			// An effectively final copy for the lambda, since screen is reassigned at the end of
			// each pass.
			final Activity from = screen;
			// Either outcome ends the wait. The toast is checked first below, so a toast ends the
			// run even if a screen was started too.
			AppTestSupport.waitFor("the next screen", () -> shadowOf(from)
					.peekNextStartedActivity() != null || ShadowToast.getTextOfLatestToast() != null);
			// Any toast ends the run, whatever it says.
			if (ShadowToast.getTextOfLatestToast() != null) {
				System.out.println("  toast: " + ShadowToast.getTextOfLatestToast());
				break;
			}
			Intent next = shadowOf(from).getNextStartedActivity();
			// The Intent is passed on to buildActivity so the next screen receives its extras;
			// getNextStartedActivity above also removes it from the queue.
			@SuppressWarnings("unchecked")
			Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(next
					.getComponent().getClassName());
			screen = Robolectric.buildActivity(cls, next).setup().get();
		}
	}

	/** The screen's class and the texts of its visible TextViews (typed fields left out). */
	private static void show(Activity screen) throws InterruptedException {
		// let the screen's own loading finish before reading it
		long end = System.currentTimeMillis() + 1500;
		// waitFor advances the main looper in 20 ms steps until 1.5 s have passed, so the screen's
		// posted and delayed work runs. This wait never hits waitFor's 15 s limit.
		AppTestSupport.waitFor("the screen to settle", () -> System.currentTimeMillis() > end);
		System.out.println("screen: " + screen.getClass().getName());
		// Starts from the decor view so the whole window is walked, not only the content layout.
		texts(screen.getWindow().getDecorView());
	}

	/**
	 * Walks the tree depth first, so texts print in the order the views are laid out in the tree.
	 */
	private static void texts(View v) {
		// isShown is false when this view or any ancestor is hidden, so the whole subtree is
		// skipped.
		if (!v.isShown()) {
			return;
		}
		// EditText extends TextView; typed fields are left out, which keeps the entered password
		// from being printed.
		if (v instanceof TextView && !(v instanceof EditText)) {
			String text = ((TextView) v).getText().toString().trim();
			if (text.length() > 0) {
				// Newlines become spaces so each text stays on one printed line.
				System.out.println("  text: " + text.replace('\n', ' '));
			}
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				texts(((ViewGroup) v).getChildAt(i));
			}
		}
	}
}
