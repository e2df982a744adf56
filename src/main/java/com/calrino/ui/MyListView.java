/*
 * A ListView with no behavior of its own, built from layout XML through the two-argument
 * constructor.
 */
package com.calrino.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * 主界面的文章列表. A plain ListView used inside {@link PullToRefreshView}, which does the pulling.
 */
public class MyListView extends ListView {

	public MyListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
