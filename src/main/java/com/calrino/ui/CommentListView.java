/*
 * Builds a list with a fixed, non-selectable header row inflated from commentdetial. The header's
 * image and text views are exposed as public fields so the owning screen can fill them once the
 * data arrives.
 */
package com.calrino.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calrino.android.R;

public class CommentListView extends ListView {

	private LayoutInflater inflater;
	/**
	 * Header row created in init; the view fields below all point into it and stay valid for the
	 * list's lifetime.
	 */
	public RelativeLayout commentheadView = null;
	public ImageView picture = null;
	public TextView nameTextView = null;
	public TextView titelTextView = null;
	public TextView contentTextView = null;
	public TextView createtimeTextView = null;
	public TextView commentcountTextView = null;

	
	public CommentListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public CommentListView(Context context) {
		super(context);
		init(context);
	}

	/**
	 * Both constructors funnel here, so the header is attached before any adapter can be set,
	 * which older ListView versions require for addHeaderView.
	 */
	private void init(Context context) {
		// 给listview设置透明色
		this.setCacheColorHint(context.getResources().getColor(
				R.color.transparent));
		inflater = LayoutInflater.from(context);
		commentheadView = (RelativeLayout) inflater.inflate(
				R.layout.commentdetial, null);
		picture = (ImageView) commentheadView.findViewById(R.id.picture);
		nameTextView = (TextView) commentheadView.findViewById(R.id.name);
		titelTextView = (TextView) commentheadView.findViewById(R.id.titel);
		contentTextView = (TextView) commentheadView.findViewById(R.id.content);
		createtimeTextView = (TextView) commentheadView.findViewById(R.id.createtime);
		commentcountTextView = (TextView) commentheadView.findViewById(R.id.commentcount);
		// Passing false for selectable keeps taps on the header out of item clicks, but it still
		// occupies position 0, so item-click positions are one past the adapter index.
		this.addHeaderView(commentheadView, null, false);

	}
}
