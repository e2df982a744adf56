/*
 * Slides a row of children horizontally to show or hide a menu list lying beneath it. initViews
 * adds the children and registers a one-time layout listener, which sizes them through
 * SizeCallBackForMenu and scrolls past the first child so the screen starts with the menu closed.
 * clickMenuBtn and the touch handlers then move between scroll 0 (menu out) and menuWidth (menu
 * in), keeping the static menuOut flag in step. While the menu is out, the button set through
 * setMenuBtn stays usable.
 */
package com.calrino.ui.main.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.calrino.ui.main.callback.SizeCallBackForMenu;

/**
 * 左划页面: a HorizontalScrollView laid over the menu list. Its row holds a transparent slot and
 * the main view. Scrolled to the main view the menu is covered; scrolled to 0 the slot lets the
 * menu show (and take touches), and only the menu button part of the main view stays on screen.
 */
public class MenuHorizontalScrollView extends HorizontalScrollView {

	/** 菜单是否已展开 */
	public static boolean menuOut = false;

	private ListView menu;
	private Button menuBtn;
	/** 透明区域的宽度, 即主界面移开的距离 */
	private int menuWidth;
	/** 菜单展开时点在主界面上, 抬起时收起菜单 */
	private boolean closeOnUp = false;

	public MenuHorizontalScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setHorizontalFadingEdgeEnabled(false);
		setHorizontalScrollBarEnabled(false);
	}

	/**
	 * Adds the children side by side (hidden until sized), sizes them through sizeCallBack after
	 * the first layout and then shows the main view with the menu closed.
	 */
	public void initViews(View[] children, SizeCallBackForMenu sizeCallBack, ListView menu) {
		this.menu = menu;
		menuOut = false;
		ViewGroup parent;
		// Reuses a ViewGroup already placed from the layout as the single child. Otherwise it adds
		// a horizontal LinearLayout, since a HorizontalScrollView holds only one direct child.
		if (getChildCount() > 0 && getChildAt(0) instanceof ViewGroup) {
			parent = (ViewGroup) getChildAt(0);
		} else {
			LinearLayout row = new LinearLayout(getContext());
			row.setOrientation(LinearLayout.HORIZONTAL);
			addView(row, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
			parent = row;
		}
		for (int i = 0; i < children.length; i++) {
			// Kept hidden until the listener gives them their real sizes, so no frame shows them
			// at default widths.
			children[i].setVisibility(View.INVISIBLE);
			parent.addView(children[i]);
		}
		getViewTreeObserver().addOnGlobalLayoutListener(
				new MenuOnGlobalLayoutListener(children, sizeCallBack));
	}

	public void setMenuBtn(Button menuBtn) {
		this.menuBtn = menuBtn;
	}

	/**
	 * 打开或收起菜单
	 */
	public void clickMenuBtn() {
		if (menuOut) {
			// Scroll position menuWidth puts the slot off screen and hides the menu; 0 shows it.
			smoothScrollTo(menuWidth, 0);
			menuOut = false;
		} else {
			smoothScrollTo(0, 0);
			menuOut = true;
			if (menu != null) {
				menu.requestFocus();
			}
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// The transparent slot is not ours: a touch there goes on to the menu underneath.
		if (menuOut && (ev.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_DOWN
				&& ev.getX() < menuWidth - getScrollX()) {
			// Returning false declines the gesture, so it goes on to the menu list underneath.
			// menuWidth - getScrollX() is the right edge of the slot on screen: with a slot 900
			// wide at scroll 0, a down at x 500 goes to the menu.
			return false;
		}
		return super.dispatchTouchEvent(ev);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (menuOut && (ev.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_DOWN) {
			// While the menu is out the main view only reacts to its menu button; any other
			// tap on it closes the menu.
			closeOnUp = !isOnMenuBtn(ev);
			if (closeOnUp) {
				// Intercepting takes the gesture away from the main view's children, so the whole
				// tap reaches onTouchEvent.
				return true;
			}
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		int action = ev.getAction() & MotionEvent.ACTION_MASK;
		// The whole intercepted gesture is consumed here without scrolling. Only the up closes the
		// menu, and a cancel just clears the flag.
		if (closeOnUp) {
			if (action == MotionEvent.ACTION_UP) {
				closeOnUp = false;
				clickMenuBtn();
			} else if (action == MotionEvent.ACTION_CANCEL) {
				closeOnUp = false;
			}
			return true;
		}
		boolean handled = super.onTouchEvent(ev);
		if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
			// A drag ends fully open or fully closed, whichever is nearer.
			if (getScrollX() < menuWidth / 2) {
				smoothScrollTo(0, 0);
				menuOut = true;
			} else {
				smoothScrollTo(menuWidth, 0);
				menuOut = false;
			}
		}
		return handled;
	}

	private boolean isOnMenuBtn(MotionEvent ev) {
		if (menuBtn == null || menuBtn.getVisibility() != View.VISIBLE) {
			return false;
		}
		int[] location = new int[2];
		// Both the button's position and getRawX/getRawY are screen coordinates, so scrolling and
		// parent offsets need no conversion.
		menuBtn.getLocationOnScreen(location);
		float x = ev.getRawX();
		float y = ev.getRawY();
		return x >= location[0] && x < location[0] + menuBtn.getWidth()
				&& y >= location[1] && y < location[1] + menuBtn.getHeight();
	}

	/**
	 * Sizes the children once this view has its size, then scrolls the menu out of sight.
	 */
	class MenuOnGlobalLayoutListener implements OnGlobalLayoutListener {
		private View[] children;
		private SizeCallBackForMenu sizeCallBack;

		public MenuOnGlobalLayoutListener(View[] children, SizeCallBackForMenu sizeCallBack) {
			this.children = children;
			this.sizeCallBack = sizeCallBack;
		}

		@Override
		public void onGlobalLayout() {
			int w = getMeasuredWidth();
			int h = getMeasuredHeight();
			// Global layout can fire before this view has a size. The listener then stays
			// registered and tries again on the next layout.
			if (w <= 0 || h <= 0) {
				return;
			}
			// Removed first, so the layout triggered by resizing the children does not run this
			// again.
			getViewTreeObserver().removeOnGlobalLayoutListener(this);
			sizeCallBack.onGlobalLayout();
			int[] dims = new int[2];
			for (int i = 0; i < children.length; i++) {
				sizeCallBack.getViewSize(i, w, h, dims);
				ViewGroup.LayoutParams params = children[i].getLayoutParams();
				params.width = dims[0];
				params.height = dims[1];
				children[i].setLayoutParams(params);
				children[i].setVisibility(View.VISIBLE);
				if (i == 0) {
					// The first child's width is the scroll distance that hides the menu.
					menuWidth = dims[0];
				}
			}
			menuOut = false;
			// After the new sizes are laid out the slot can be scrolled away.
			post(new Runnable() {
				@Override
				public void run() {
					scrollTo(menuWidth, 0);
				}
			});
		}
	}
}
