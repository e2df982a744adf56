/*
 * Hosts the tour pages as embedded activities whose decor views are stacked in a ScrollLayout,
 * with a row of indicator images showing the current page. onCreate fetches the
 * LocalActivityManager and indicator views before initView starts each page and adds its view in
 * page order. Messages whose what is a page index reach mHandler and repaint the indicators.
 * onResume always returns to the first page. Back asks for confirmation before finishing, and
 * other keys are forwarded to the visible page.
 */
package com.calrino.android.functionnav;

import android.app.ActivityGroup;
import android.app.AlertDialog;
import android.app.LocalActivityManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;

import com.calrino.android.R;
import com.umeng.analytics.MobclickAgent;

/**
 * 功能导览容器
 */
public class NavGroupAct extends ActivityGroup {
	/* 各页面的标记值 */
	public static final int FIRST_VIEW = 0;
	/**
	 * Values 0 to 3 match the order initView adds pages to mRoot; mHandler has cases for only
	 * these four, so SIXTH_VIEW or FINAL_VIEW messages change nothing.
	 */
	public static final int SECOND_VIEW = 1;
	public static final int THIRD_VIEW = 2;
	public static final int FOURTH_VIEW = 3;
	public static final int SIXTH_VIEW = 5;
	public static final int FINAL_VIEW = 99;
	/* 分别代表6个页面的Activity tag */
	public static final String FIRST_INTENT_TAG = "first";
	/**
	 * Each tag is both the id a page activity is started under in mLocalActivityManager and the
	 * tag set on that page's decor view.
	 */
	public static final String SECOND_INTENT_TAG = "second";
	public static final String THIRD_INTENT_TAG = "third";
	public static final String FOURTH_INTENT_TAG = "four";
	public static final String FIFTH_INTENT_TAG = "five";
	public static final String SIXTH_INTENT_TAG = "six";
	private View mSecondView;
	/**
	 * onResume looks this view up in mRoot to find the first page's position.
	 */
	private View mFirstView;
	private View mThirdView;
	private View mFifthView;
	private View mSixthView;
	private View mFourthView;
	public LocalActivityManager mLocalActivityManager; // 内嵌activity管理容器，只能放activity
	ScrollLayout mRoot; // 此容器用来嵌入布局，子布局通过内嵌activity获得
	/**
	 * Indicator images; each setFocus method gives one of them its numbered image and sets the
	 * rest to nav_c_0.
	 */
	private ImageView navRb1;
	private ImageView navRb2;
	private ImageView navRb3;
	private ImageView navRb4;
	private ImageView navRb5;
	private ImageView navRb6;

	/**
	 * Created with the activity on the main thread, so handleMessage runs there and may touch the
	 * indicator views; msg.what selects the page to highlight.
	 */
	public Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case FIRST_VIEW:
				setFocus1();
				break;
			case SECOND_VIEW:
				setFocus2();
				break;
			case THIRD_VIEW:
				setFocus3();
				break;
			case FOURTH_VIEW:
				setFocus4();
				break;
			}
		}
	};

	public NavGroupAct(boolean singleActivityMode) {
	}

	/**
	 * The platform creates activities through this no-argument constructor.
	 */
	public NavGroupAct() {
		this(true);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Must be set before initView, which starts every page through it.
		mLocalActivityManager = getLocalActivityManager();
		// Window features must be requested before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.nav_group_page);
		mRoot = (ScrollLayout) findViewById(R.id.root);
		navRb1 = (ImageView) findViewById(R.id.nav_rb_1);
		navRb2 = (ImageView) findViewById(R.id.nav_rb_2);
		navRb3 = (ImageView) findViewById(R.id.nav_rb_3);
		navRb4 = (ImageView) findViewById(R.id.nav_rb_4);
		// Hides the fourth indicator under the same pageCount test that initView uses before
		// adding the fourth page.
		if (ScrollLayout.pageCount == 4)
			navRb4.setVisibility(View.VISIBLE);
		else
			navRb4.setVisibility(View.GONE);

		initView();
	}

	public void initView() {
		// Clearing first keeps a repeated call from adding the pages twice.
		mRoot.removeAllViews();
		Intent firstIntent = new Intent(this, NavFirstPageAct.class);
		// Add order fixes screen indexes: first is 0, second 1, third 2, fourth 3, matching the
		// *_VIEW message codes.
		mFirstView = activityToView(this, firstIntent, FIRST_INTENT_TAG);
		mFirstView.setTag(FIRST_INTENT_TAG);
		mRoot.addView(mFirstView);
		Intent secondIntent = new Intent(this, NavSecondPageAct.class);
		mSecondView = activityToView(this, secondIntent, SECOND_INTENT_TAG);
		mSecondView.setTag(SECOND_INTENT_TAG);
		mRoot.addView(mSecondView);
		Intent thirdIntent = new Intent(this, NavThirdPageAct.class);
		mThirdView = activityToView(this, thirdIntent, THIRD_INTENT_TAG);
		mThirdView.setTag(THIRD_INTENT_TAG);
		mRoot.addView(mThirdView);
		// The fourth page exists only in the four-page tour; otherwise mFourthView stays null.
		if (ScrollLayout.pageCount == 4) {
			Intent fourthIntent = new Intent(this, NavFourthPageAct.class);
			mFourthView = activityToView(this, fourthIntent, FOURTH_INTENT_TAG);
			mFourthView.setTag(FOURTH_INTENT_TAG);
			mRoot.addView(mFourthView);
		}
	}

	/**
	 * activity的viewtag标识，跳到该view(tag)。
	 */
	public View activityToView(Context parent, Intent intent, String viewtag) {
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// Starts the activity registered under viewtag inside this group and returns its window;
		// the decor view of that window becomes the page view.
		Window w = mLocalActivityManager.startActivity(viewtag, intent);
		View wd = w != null ? w.getDecorView() : null;

		// FOCUS_AFTER_DESCENDANTS lets widgets inside the page take focus before the decor view
		// itself.
		if (wd != null) {
			wd.setVisibility(View.VISIBLE);
			wd.setFocusableInTouchMode(true);
			((ViewGroup) wd)
					.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
		}
		return wd;
	}

	protected void onResume() {
		super.onResume();
		// Each resume scrolls back to the first page and resets the indicators to match.
		int index = mRoot.indexOfChild(mFirstView);
		// Reads the tag of child 0, so mRoot must already hold a page here.
		Log.d("onClick", "index = " + index + "; first = "
				+ mRoot.getChildAt(0).getTag());
		mRoot.setToScreen(index);
		setFocus1();
		// MobclickAgent.onResume and onPause are called as a pair so the analytics session follows
		// this activity.
		MobclickAgent.onResume(this);
	};

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	/*
	 * 此处一定要转发事件才可以编辑输入框
	 */
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Back goes to onKeyDown below, which asks before leaving; other keys go to the current page.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			return event.dispatch(this, null, this);
		}
		// Returns the page view's result without calling super, so keys the page ignores never
		// reach this activity's own key handlers.
		return mRoot.getCurScreen().dispatchKeyEvent(event);
	}

	private void setFocus1() {
		navRb1.setImageResource(R.drawable.nav_c_1);
		navRb2.setImageResource(R.drawable.nav_c_0);
		navRb3.setImageResource(R.drawable.nav_c_0);
		navRb4.setImageResource(R.drawable.nav_c_0);
	}

	private void setFocus2() {
		navRb1.setImageResource(R.drawable.nav_c_0);
		navRb2.setImageResource(R.drawable.nav_c_2);
		navRb3.setImageResource(R.drawable.nav_c_0);
		navRb4.setImageResource(R.drawable.nav_c_0);
	}

	private void setFocus3() {
		navRb1.setImageResource(R.drawable.nav_c_0);
		navRb2.setImageResource(R.drawable.nav_c_0);
		navRb3.setImageResource(R.drawable.nav_c_3);
		navRb4.setImageResource(R.drawable.nav_c_0);
	}

	private void setFocus4() {
		navRb1.setImageResource(R.drawable.nav_c_0);
		navRb2.setImageResource(R.drawable.nav_c_0);
		navRb3.setImageResource(R.drawable.nav_c_0);
		navRb4.setImageResource(R.drawable.nav_c_4);
	}

	/**
	 * Sets every indicator to nav_c_0, so no page appears highlighted; setFocus5 does the same.
	 */
	private void setFocus6() {
		navRb1.setImageResource(R.drawable.nav_c_0);
		navRb2.setImageResource(R.drawable.nav_c_0);
		navRb3.setImageResource(R.drawable.nav_c_0);
		navRb4.setImageResource(R.drawable.nav_c_0);
	}

	private void setFocus5() {
		navRb1.setImageResource(R.drawable.nav_c_0);
		navRb2.setImageResource(R.drawable.nav_c_0);
		navRb3.setImageResource(R.drawable.nav_c_0);
		navRb4.setImageResource(R.drawable.nav_c_0);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = false;
		// Acting only on the first event keeps a held back key from opening several dialogs.
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& event.getRepeatCount() == 0) {
			new AlertDialog.Builder(this).setTitle("温馨提示")
					.setMessage("确定要退出功能导览？")
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Finishing the group closes the whole tour.
							finish();
						}
					}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {

						}
					}).create().show();
			// Returning true consumes back, so the default handling that would finish the activity
			// does not run.
			ret = true;
		} else {
			ret = super.onKeyDown(keyCode, event);
		}
		return ret;
	}
}
