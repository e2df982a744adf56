/*
 * Computes the width of each child of the sliding menu view from the container size and the menu
 * button's measured width, which onGlobalLayout must store before getViewSize is called.
 */
package com.calrino.ui.main.callback;

import android.widget.Button;

/**
 * 左划菜单的尺寸回调: tells {@link com.calrino.ui.main.ui.MenuHorizontalScrollView} how wide its
 * children are. The first child (the transparent slot over the menu) is the screen width less the
 * menu button, so the button stays on screen while the menu is out; every other child fills the
 * screen.
 */
public class SizeCallBackForMenu {

	private Button menuBtn;
	private int menuBtnWidth;

	public SizeCallBackForMenu(Button menuBtn) {
		this.menuBtn = menuBtn;
	}

	/**
	 * Called once the views have been laid out, when the button has its width.
	 */
	public void onGlobalLayout() {
		menuBtnWidth = menuBtn.getMeasuredWidth();
	}

	/**
	 * @param idx 子view的序号
	 * @param w 容器宽度
	 * @param h 容器高度
	 * @param dims 输出: dims[0] 宽, dims[1] 高
	 */
	public void getViewSize(int idx, int w, int h, int[] dims) {
		dims[0] = w;
		dims[1] = h;
		if (idx == 0) {
			// Without a measured button a fifth of the screen stays visible.
			int visible = menuBtnWidth > 0 ? menuBtnWidth : w / 5;
			dims[0] = w - visible;
		}
	}
}
