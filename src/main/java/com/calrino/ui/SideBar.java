/*
 * onTouchEvent maps the finger's Y to a letter index, stores it in choose and calls showLetter;
 * onDraw then highlights that index. The list and the popup text view are both optional and set
 * after construction; without them, a touch only changes the drawing.
 */
package com.calrino.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SectionIndexer;
import android.widget.TextView;

/**
 * 首字母索引条: draws # and A-Z from top to bottom. Touching a letter shows it in the text view
 * given by setTextView and scrolls the list to the first row of that letter, which the list
 * adapter (a SectionIndexer, possibly wrapped for header views) finds with
 * getPositionForSection(letter).
 */
public class SideBar extends View {

	/**
	 * 27 slots, '#' first; both the touch mapping and onDraw divide the height by this length.
	 */
	private static final char[] LETTERS = { '#', 'A', 'B', 'C', 'D', 'E', 'F', 'G', 'H', 'I',
			'J', 'K', 'L', 'M', 'N', 'O', 'P', 'Q', 'R', 'S', 'T', 'U', 'V', 'W', 'X', 'Y', 'Z' };

	private ListView listView;
	private TextView mDialogText;
	private Paint paint = new Paint();
	/** 当前触摸的字母, -1 表示没有 */
	private int choose = -1;

	public SideBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setAntiAlias(true);
		paint.setTextAlign(Paint.Align.CENTER);
	}

	public void setListView(ListView listView) {
		this.listView = listView;
	}

	public void setTextView(TextView mDialogText) {
		this.mDialogText = mDialogText;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int height = getHeight() - getPaddingTop() - getPaddingBottom();
		int width = getWidth();
		if (height <= 0) {
			return;
		}
		if (choose != -1) {
			// A translucent dark backdrop is drawn only while a finger is down.
			canvas.drawColor(0x40000000);
		}
		// Example: 540 px of height gives 20 px per letter, and a 16 px text size when the bar is
		// at least 20 px wide.
		float singleHeight = (float) height / LETTERS.length;
		paint.setTextSize(Math.min(singleHeight * 0.8f, width * 0.8f));
		for (int i = 0; i < LETTERS.length; i++) {
			paint.setColor(i == choose ? Color.WHITE : 0xFF666666);
			paint.setFakeBoldText(i == choose);
			// Subtracting half of ascent plus descent centers the glyph on the middle of its slot,
			// instead of placing the baseline there.
			float y = getPaddingTop() + singleHeight * i + singleHeight / 2
					- (paint.descent() + paint.ascent()) / 2;
			canvas.drawText(String.valueOf(LETTERS[i]), width / 2f, y, paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_MOVE:
			int height = getHeight() - getPaddingTop() - getPaddingBottom();
			// Example: height 540, no top padding, touch at y=105 gives 105/540*27 = 5.25, so
			// index 5, 'E'. Touches above or below the bar clamp to '#' or 'Z'.
			int idx = height > 0 ? (int) ((event.getY() - getPaddingTop()) / height * LETTERS.length) : 0;
			idx = Math.max(0, Math.min(LETTERS.length - 1, idx));
			// The list moves only when the letter changes, not on every move inside the same slot.
			if (idx != choose) {
				choose = idx;
				showLetter(LETTERS[idx]);
				invalidate();
			}
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Release clears the highlight and hides the popup letter.
			choose = -1;
			if (mDialogText != null) {
				mDialogText.setVisibility(View.INVISIBLE);
			}
			invalidate();
			return true;
		}
		return super.onTouchEvent(event);
	}

	private void showLetter(char letter) {
		if (mDialogText != null) {
			mDialogText.setText(String.valueOf(letter));
			mDialogText.setVisibility(View.VISIBLE);
		}
		if (listView == null) {
			return;
		}
		ListAdapter adapter = listView.getAdapter();
		int headerCount = 0;
		// addHeaderView wraps the adapter; its positions start after the headers.
		if (adapter instanceof HeaderViewListAdapter) {
			headerCount = ((HeaderViewListAdapter) adapter).getHeadersCount();
			adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
		}
		if (adapter instanceof SectionIndexer) {
			// The char is passed as the section number, so the adapter must number its sections by
			// character code. A result of -1 means no row for that letter, and the list stays
			// where it is.
			int position = ((SectionIndexer) adapter).getPositionForSection(letter);
			if (position != -1) {
				// Adding headerCount turns the wrapped adapter's position back into the list's own
				// position.
				listView.setSelection(position + headerCount);
			}
		}
	}
}
