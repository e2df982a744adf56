/*
 * Builds a paged intro from four layouts. onCreate inflates each one into the ViewAnimator and
 * adds one dot ImageView per page to the dot row. A GestureDetector, fed by the pager's touch
 * listener, turns horizontal flings into page changes. setDots repaints the dots from the
 * displayed child after every change. Both the login button and a forward fling on the last page
 * go through openLogin.
 */
package com.calrino.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ViewAnimator;

import com.umeng.analytics.MobclickAgent;

/**
 * Welcome screen shown while nobody is signed in (StartActivity without a saved password, or the
 * action com.calrino.android.LOGIN from the login screen's back button). Four swipeable intro
 * pages with page dots; the login button (or a swipe past the last page) goes to LoginAct and the
 * register button opens AddCommunityAct.
 */
public class LoginActivity extends Activity {

	private static final int[] PAGES = { R.layout.login_page_1, R.layout.login_page_2,
			R.layout.login_page_3, R.layout.login_page_4 };

	private ViewAnimator pager = null;
	private LinearLayout dotLayout = null;
	/**
	 * One dot per page. Sizing the array from PAGES keeps it in step with the inflate loop and
	 * with setDots.
	 */
	private ImageView[] dots = new ImageView[PAGES.length];
	private GestureDetector gestureDetector = null;

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MobclickAgent.onError(this);
		iKnowingApplication.getInstance().addActivity(this);
		setContentView(R.layout.start_page);

		pager = (ViewAnimator) findViewById(R.id.vPager);
		dotLayout = (LinearLayout) findViewById(R.id.ll);
		LayoutInflater inflater = LayoutInflater.from(this);
		// The dot row is cleared first so that it holds exactly the dots created below.
		dotLayout.removeAllViews();
		for (int i = 0; i < PAGES.length; i++) {
			pager.addView(inflater.inflate(PAGES[i], null));
			dots[i] = new ImageView(this);
			dots[i].setPadding(5, 0, 5, 0);
			dotLayout.addView(dots[i]);
		}
		setDots();

		// A horizontal fling moves one page; the pages do not wrap around.
		gestureDetector = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				// Returning true on the down event is needed for the detector to follow the rest
				// of the gesture and report the fling.
				return true;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				// A fling that is more vertical than horizontal is ignored; for example, 40 px
				// across and 120 px down returns false.
				if (e1 == null || Math.abs(e2.getX() - e1.getX()) < Math.abs(e2.getY() - e1.getY())) {
					return false;
				}
				// A right-to-left fling moves forward until the last page, index 3.
				if (e2.getX() < e1.getX() && pager.getDisplayedChild() < PAGES.length - 1) {
					pager.showNext();
				} else if (e2.getX() < e1.getX()) {
					// Swiping on past the last page goes on to the login form.
					openLogin();
				} else if (e2.getX() > e1.getX() && pager.getDisplayedChild() > 0) {
					pager.showPrevious();
				}
				setDots();
				return true;
			}
		});
		pager.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				return gestureDetector.onTouchEvent(event);
			}
		});

		findViewById(R.id.login_btn).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				openLogin();
			}
		});
		findViewById(R.id.register_btn).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				startActivity(new Intent(LoginActivity.this, AddCommunityAct.class));
			}
		});
	}

	/**
	 * LoginAct's back button comes back here through the LOGIN action, so this screen does not
	 * stay underneath it.
	 */
	private void openLogin() {
		startActivity(new Intent(LoginActivity.this, LoginAct.class));
		finish();
	}

	private void setDots() {
		for (int i = 0; i < dots.length; i++) {
			// The displayed page gets the highlighted dot and every other page the plain one.
			dots[i].setImageResource(i == pager.getDisplayedChild() ? R.drawable.welcome_dot_2
					: R.drawable.welcome_dot);
		}
	}
}
