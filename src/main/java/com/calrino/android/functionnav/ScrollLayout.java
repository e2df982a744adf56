/*
 * Paging works by scrolling this view rather than moving its children: onMeasure forces every
 * child to the container's full size, so page n starts at scrollX n times the width.
 * onInterceptTouchEvent decides whether a gesture is a horizontal swipe. onTouchEvent then drags
 * the pages and, on release, picks a page by fling speed or by nearest position. snapToScreen
 * animates through the Scroller, which computeScroll advances each frame. mCurScreen changes at
 * once and is reported through onScreenChanged before the slide ends.
 */
package com.calrino.android.functionnav;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

/**
 * 功能导览的翻页容器: lays its children out side by side, one screen wide each, and pages between
 * them by horizontal swipes. Each page change is sent as the page index to
 * {@link NavGroupAct#mHandler} when the container lives in a NavGroupAct, which highlights the
 * matching dot.
 */
public class ScrollLayout extends ViewGroup {

	/** 导览页数, 为4时加入第四页 */
	public static int pageCount = 4;

	/**
	 * A release must exceed this speed, in pixels per second because the velocity is computed over
	 * 1000 ms, to turn a page by fling.
	 */
	private static final int SNAP_VELOCITY = 600;

	private static final int TOUCH_STATE_REST = 0;
	private static final int TOUCH_STATE_SCROLLING = 1;

	private Scroller mScroller;
	private VelocityTracker mVelocityTracker;
	/**
	 * The page shown or being slid to; it is updated before the animation finishes.
	 */
	private int mCurScreen = 0;
	private int mTouchState = TOUCH_STATE_REST;
	/**
	 * How far a finger must move before it counts as a drag, taken from the system's scaled value.
	 */
	private int mTouchSlop;
	private float mLastMotionX;
	private float mLastMotionY;

	public ScrollLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		mScroller = new Scroller(context);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		int childWidthSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
		int childHeightSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).measure(childWidthSpec, childHeightSpec);
		}
		// Keeps the current page in place when the size changes, unless it is moving.
		if (mScroller.isFinished() && mTouchState == TOUCH_STATE_REST) {
			scrollTo(mCurScreen * width, 0);
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int childLeft = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			// GONE children are skipped and take no horizontal space.
			if (child.getVisibility() != View.GONE) {
				int childWidth = child.getMeasuredWidth();
				child.layout(childLeft, 0, childLeft + childWidth, child.getMeasuredHeight());
				childLeft += childWidth;
			}
		}
	}

	/**
	 * 直接跳到某页, without animation.
	 */
	public void setToScreen(int whichScreen) {
		// The index is clamped to the existing pages: with 4 children, 7 becomes 3 and -1 becomes
		// 0.
		whichScreen = Math.max(0, Math.min(whichScreen, getChildCount() - 1));
		mCurScreen = whichScreen;
		if (!mScroller.isFinished()) {
			mScroller.abortAnimation();
		}
		// getWidth is 0 before the first layout, so this then scrolls to 0. onMeasure later moves
		// to mCurScreen times the width.
		scrollTo(whichScreen * getWidth(), 0);
		onScreenChanged();
	}

	/**
	 * 滑动到某页
	 */
	public void snapToScreen(int whichScreen) {
		whichScreen = Math.max(0, Math.min(whichScreen, getChildCount() - 1));
		// The slide lasts twice the distance in ms: from scrollX 100 to page 1 of width 480, delta
		// is 380 and the slide takes 760 ms.
		int delta = whichScreen * getWidth() - getScrollX();
		if (delta != 0) {
			mScroller.startScroll(getScrollX(), 0, delta, 0, Math.abs(delta) * 2);
			invalidate();
		}
		// The page index is sent only on a real page change, not on a snap back to the same page.
		if (mCurScreen != whichScreen) {
			mCurScreen = whichScreen;
			onScreenChanged();
		}
	}

	private void snapToDestination() {
		int screenWidth = getWidth();
		// This guard prevents a division by zero before layout.
		if (screenWidth == 0) {
			return;
		}
		// The result is rounded to the nearest page: with width 480, scrollX 250 gives (250 + 240)
		// / 480 = 1, and scrollX 230 gives 470 / 480 = 0.
		snapToScreen((getScrollX() + screenWidth / 2) / screenWidth);
	}

	/**
	 * 当前显示的页
	 */
	public View getCurScreen() {
		return getChildAt(mCurScreen);
	}

	private void onScreenChanged() {
		// The page index is sent as the message's what, and only when the view's context is a
		// NavGroupAct.
		if (getContext() instanceof NavGroupAct) {
			((NavGroupAct) getContext()).mHandler.sendEmptyMessage(mCurScreen);
		}
	}

	@Override
	public void computeScroll() {
		// computeScrollOffset is true while the slide runs; each step scrolls and requests another
		// frame until the Scroller finishes.
		if (mScroller.computeScrollOffset()) {
			scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
			postInvalidate();
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		int action = ev.getAction() & MotionEvent.ACTION_MASK;
		// Once a swipe is under way, later moves are taken by this view without being checked
		// again.
		if (action == MotionEvent.ACTION_MOVE && mTouchState != TOUCH_STATE_REST) {
			return true;
		}
		float x = ev.getX();
		float y = ev.getY();
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			mLastMotionX = x;
			mLastMotionY = y;
			// A finger landing on a page that is still sliding catches it as a swipe straight
			// away.
			mTouchState = mScroller.isFinished() ? TOUCH_STATE_REST : TOUCH_STATE_SCROLLING;
			break;
		case MotionEvent.ACTION_MOVE:
			// Only a mostly horizontal move turns pages; the pages keep their own taps.
			float dx = Math.abs(x - mLastMotionX);
			if (dx > mTouchSlop && dx > Math.abs(y - mLastMotionY)) {
				mTouchState = TOUCH_STATE_SCROLLING;
				mLastMotionX = x;
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mTouchState = TOUCH_STATE_REST;
			break;
		}
		// Returning true hands the rest of the gesture to onTouchEvent.
		return mTouchState != TOUCH_STATE_REST;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The tracker is obtained lazily and recycled on release, so each gesture gets a fresh
		// one.
		if (mVelocityTracker == null) {
			mVelocityTracker = VelocityTracker.obtain();
		}
		mVelocityTracker.addMovement(event);
		float x = event.getX();
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			if (!mScroller.isFinished()) {
				mScroller.abortAnimation();
			}
			mLastMotionX = x;
			break;
		case MotionEvent.ACTION_MOVE:
			// A finger moving left gives a positive deltaX and scrolls toward later pages.
			int deltaX = (int) (mLastMotionX - x);
			mLastMotionX = x;
			// The drag is kept between the first and last page: with 4 pages of width 480, scrollX
			// stays within 0 to 1440.
			int maxScroll = Math.max(0, (getChildCount() - 1) * getWidth());
			int target = Math.max(0, Math.min(getScrollX() + deltaX, maxScroll));
			scrollTo(target, 0);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mVelocityTracker.computeCurrentVelocity(1000);
			int velocityX = (int) mVelocityTracker.getXVelocity();
			// A positive velocity is a rightward fling and goes back one page. A fling moves at
			// most one page, and a slow release snaps to the nearest page.
			if (velocityX > SNAP_VELOCITY && mCurScreen > 0) {
				snapToScreen(mCurScreen - 1);
			} else if (velocityX < -SNAP_VELOCITY && mCurScreen < getChildCount() - 1) {
				snapToScreen(mCurScreen + 1);
			} else {
				snapToDestination();
			}
			mVelocityTracker.recycle();
			mVelocityTracker = null;
			mTouchState = TOUCH_STATE_REST;
			break;
		}
		// Every event is consumed, so this view keeps receiving the gesture after ACTION_DOWN.
		return true;
	}
}
