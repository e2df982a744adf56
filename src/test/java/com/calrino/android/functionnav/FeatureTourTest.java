/*
 * Drives the feature tour under Robolectric by starting NavGroupAct with a main intent, feeding it
 * synthetic swipes and back key presses, and reading the results. The local activity manager
 * support is prepared before the activity is built, because the pages are child activities that
 * the test later fetches by tag. The current page is read from the ScrollLayout's current screen
 * tag. The lit dot is read from the resource each dot's drawable was created from. Queued
 * main-thread work is run with a looper idle before the dots or the finishing state are checked.
 */
package com.calrino.android.functionnav;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.calrino.AppTestSupport;
import com.calrino.android.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** The feature tour: nothing in the app starts NavGroupAct, so the test starts it as Android would. */
@RunWith(RobolectricTestRunner.class)
public class FeatureTourTest {

	/** A quick finger swipe from right to left over the pages. */
	private static void swipeLeft(ScrollLayout pages) {
		// Every event shares down time t and each one is stamped 10 ms after the one before, so
		// the whole gesture spans only 30 ms.
		long t = SystemClock.uptimeMillis();
		float y = pages.getHeight() / 2f;
		// The x positions step from 80% to 20% of the width, so the finger travels right to left
		// over 60% of the page; on a 480 px layout they are 384, 288, 192 and 96.
		float[] xs = { pages.getWidth() * 0.8f, pages.getWidth() * 0.6f, pages.getWidth() * 0.4f,
				pages.getWidth() * 0.2f };
		for (int i = 0; i < xs.length; i++) {
			// The first point is the down, the last is the up and the ones between are moves,
			// which gives DOWN, MOVE, MOVE, UP for four points.
			int action = i == 0 ? MotionEvent.ACTION_DOWN
					: i == xs.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			MotionEvent e = MotionEvent.obtain(t, t + i * 10, action, xs[i], y, 0);
			pages.dispatchTouchEvent(e);
			// MotionEvent.obtain draws from a pool, so each event is recycled once it has been
			// dispatched.
			e.recycle();
		}
	}

	/** The dots, nav_rb_1..4: which one is lit (its own picture) and the others dark (nav_c_0). */
	private static String dots(NavGroupAct tour) {
		int[] ids = { R.id.nav_rb_1, R.id.nav_rb_2, R.id.nav_rb_3, R.id.nav_rb_4 };
		StringBuilder sb = new StringBuilder();
		for (int id : ids) {
			// The shadow records which resource id the drawable was created from, so a dot's state
			// is read from that id rather than from pixels.
			int res = shadowOf(((ImageView) tour.findViewById(id)).getDrawable()).getCreatedFromResId();
			// Any picture other than nav_c_0 counts as lit, which gives one character per dot, for
			// example "o*oo" while the second page shows.
			sb.append(res == R.drawable.nav_c_0 ? "o" : "*");
		}
		return sb.toString();
	}

	private static NavGroupAct start() throws Exception {
		AppTestSupport.hostLocalActivityManager();
		// setup() runs the whole launch lifecycle through resume and makes the window visible, so
		// the pages are attached before any touch is sent.
		return Robolectric.buildActivity(NavGroupAct.class, new Intent(Intent.ACTION_MAIN)).setup()
				.get();
	}

	@Test
	public void swipesMovePageAndDotAndLastPageCloses() throws Exception {
		NavGroupAct tour = start();
		ScrollLayout pages = (ScrollLayout) tour.findViewById(R.id.root);
		assertEquals(4, pages.getChildCount());
		assertEquals("*ooo", dots(tour));
		swipeLeft(pages);
		// The page tag is already updated straight after the swipe is dispatched, but the dots are
		// compared only after the looper has idled.
		assertEquals(NavGroupAct.SECOND_INTENT_TAG, pages.getCurScreen().getTag());
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("o*oo", dots(tour));
		swipeLeft(pages);
		// Two more swipes move from the second page to the fourth, the last one.
		swipeLeft(pages);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(NavGroupAct.FOURTH_INTENT_TAG, pages.getCurScreen().getTag());
		assertEquals("ooo*", dots(tour));
		// the last page finishes; on Android its group goes with it (Activity.finishFromChild), a
		// step Robolectric's finish() leaves out
		Activity last = tour.getLocalActivityManager().getActivity(NavGroupAct.FOURTH_INTENT_TAG);
		assertFalse(last.isFinishing());
		// Finishing is checked on the hosted child activity and not on the tour, because the
		// group's own finish is not reproduced here.
		pages.getCurScreen().findViewById(R.id.back_btn).performClick();
		assertTrue(last.isFinishing());
	}

	@Test
	public void backAsksBeforeLeaving() throws Exception {
		NavGroupAct tour = start();
		// Back is sent as a down followed by an up, as a real key press arrives, and only then is
		// the latest dialog read.
		tour.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		tour.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("确定要退出功能导览？", shadowOf(ask).getMessage().toString());
		assertFalse(tour.isFinishing());
		// Declining dismisses the dialog, and idling afterwards makes sure that no queued finish
		// still happens.
		ask.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(tour.isFinishing());
		tour.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// The newest dialog is fetched again and confirmed, and idling then lets the finish take
		// effect.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(tour.isFinishing());
	}
}
