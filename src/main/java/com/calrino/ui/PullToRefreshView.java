/*
 * Touch handling is split between two methods. onInterceptTouchEvent watches the wrapped child's
 * gesture until startPull accepts a direction, and from then on onTouchEvent drives pullTo and
 * settles the pull on release. Every visible move comes down to one number, the header's top
 * margin. The header is the first child of a vertical layout, so lowering or raising that margin
 * shifts the list and the footer with it. mHeaderState and mFooterState hold the label states, and
 * while either is REFRESHING no new pull can start until the matching complete method runs.
 */
package com.calrino.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.calrino.android.R;
import com.calrino.utils.Setting;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 上拉下拉刷新容器. It wraps one list (an AdapterView) or ScrollView from the layout, puts the
 * refresh_header above it and, after addBottomWidget(), the refresh_footer below it.
 * <p>
 * The header starts hidden by a negative top margin. Pulling down at the top of the list moves it
 * in; pulling up at the end of the list moves everything up so the footer shows. The finger
 * distance counts half ({@link #FRICTION}), so a drag down of more than twice the header height
 * (or up more than twice the footer height) and then a release calls
 * {@link OnHeaderRefreshListener#onHeaderRefresh} (or {@link OnFooterRefreshListener#onFooterRefresh}).
 * The move that starts a pull is applied at once, so a plain DOWN, one MOVE past that distance and
 * UP is enough. The caller ends the spinner with onHeaderRefreshComplete()/onFooterRefreshComplete().
 */
public class PullToRefreshView extends LinearLayout {

	/** 手指移动距离与头部移动距离之比 */
	private static final float FRICTION = 0.5f;

	/**
	 * Label states shared by header and footer: PULL_TO_REFRESH while the pull is short,
	 * RELEASE_TO_REFRESH once it is far enough, and REFRESHING from release until the matching
	 * complete call.
	 */
	private static final int PULL_TO_REFRESH = 2;
	private static final int RELEASE_TO_REFRESH = 3;
	private static final int REFRESHING = 4;

	/**
	 * Direction of the current gesture; startPull sets it once, and it goes back to PULL_NONE on
	 * each DOWN and at release.
	 */
	private static final int PULL_NONE = 0;
	private static final int PULL_DOWN_STATE = 1;
	private static final int PULL_UP_STATE = 2;

	private LayoutInflater mInflater;

	private View mHeaderView;
	private View mFooterView;
	/**
	 * Both heights are measured once, when the views are built, and every margin limit below is
	 * computed from them.
	 */
	private int mHeaderViewHeight;
	private int mFooterViewHeight;

	private ImageView mHeaderImageView;
	private ImageView mHolidayImageView;
	private ProgressBar mHeaderProgressBar;
	private TextView mHeaderTextView;
	private TextView mHeaderUpdateTextView;

	private ImageView mFooterImageView;
	private ProgressBar mFooterProgressBar;
	private TextView mFooterTextView;

	/** 被包裹的列表或ScrollView */
	private AdapterView<?> mAdapterView;
	private ScrollView mScrollView;

	private int mHeaderState = PULL_TO_REFRESH;
	private int mFooterState = PULL_TO_REFRESH;
	private int mPullState = PULL_NONE;

	/**
	 * Raw screen Y values, so the ones seen in onInterceptTouchEvent and in onTouchEvent compare
	 * directly; mDownY is the origin of the pull distance.
	 */
	private int mTouchSlop;
	private int mDownY;
	private int mLastMotionY;

	private OnHeaderRefreshListener mOnHeaderRefreshListener;
	private OnFooterRefreshListener mOnFooterRefreshListener;

	public PullToRefreshView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		setOrientation(LinearLayout.VERTICAL);
		mInflater = LayoutInflater.from(context);
		// The system's touch slop; startPull ignores moves no longer than this.
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// The wrapped view comes from the layout; the header goes in front of it.
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child instanceof AdapterView<?>) {
				mAdapterView = (AdapterView<?>) child;
				break;
			}
			if (child instanceof ScrollView) {
				mScrollView = (ScrollView) child;
				break;
			}
		}
		// The header is inserted at index 0 after the scan, so the loop sees only layout children.
		// Only the first AdapterView or ScrollView is kept; with neither, both stay null and
		// isAtTop and isAtBottom always answer true.
		addHeaderView();
	}

	private void addHeaderView() {
		mHeaderView = mInflater.inflate(R.layout.refresh_header, this, false);
		mHeaderImageView = (ImageView) mHeaderView.findViewById(R.id.pull_to_refresh_image);
		mHolidayImageView = (ImageView) mHeaderView.findViewById(R.id.holiday_img);
		mHeaderProgressBar = (ProgressBar) mHeaderView.findViewById(R.id.pull_to_refresh_progress);
		mHeaderTextView = (TextView) mHeaderView.findViewById(R.id.pull_to_refresh_text);
		mHeaderUpdateTextView = (TextView) mHeaderView.findViewById(R.id.pull_to_refresh_updated_at);
		updateHolidayIcon();
		// The header is measured before the first layout pass, so its height is known at once; a
		// negative top margin of the same size keeps it just above the visible area.
		mHeaderViewHeight = measureHeight(mHeaderView);
		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, mHeaderViewHeight);
		params.topMargin = -mHeaderViewHeight;
		addView(mHeaderView, 0, params);
	}

	/**
	 * 添加底部的上拉加载更多. Only after this call can the list be pulled up; calling it again
	 * changes nothing.
	 */
	public void addBottomWidget() {
		if (mFooterView != null) {
			return;
		}
		mFooterView = mInflater.inflate(R.layout.refresh_footer, this, false);
		mFooterImageView = (ImageView) mFooterView.findViewById(R.id.pull_to_load_image);
		mFooterProgressBar = (ProgressBar) mFooterView.findViewById(R.id.pull_to_load_progress);
		mFooterTextView = (TextView) mFooterView.findViewById(R.id.pull_to_load_text);
		mFooterViewHeight = measureHeight(mFooterView);
		// A fixed height, because the list above already takes the whole height of this view.
		addView(mFooterView, new LayoutParams(LayoutParams.MATCH_PARENT, mFooterViewHeight));
	}

	private int measureHeight(View child) {
		// UNSPECIFIED in both directions gives the view's natural size, not one bounded by this
		// layout.
		int spec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		child.measure(spec, spec);
		return child.getMeasuredHeight();
	}

	private void updateHolidayIcon() {
		if (mHolidayImageView != null) {
			// Setting.isShowHolidayIcon is read again each time a header refresh completes, so a
			// change shows after the next refresh.
			mHolidayImageView.setVisibility(Setting.isShowHolidayIcon ? View.VISIBLE : View.GONE);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent e) {
		int y = (int) e.getRawY();
		switch (e.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			// DOWN is never intercepted, so the child keeps scrolling normally; only the origin is
			// recorded here.
			mDownY = y;
			mLastMotionY = y;
			mPullState = PULL_NONE;
			break;
		case MotionEvent.ACTION_MOVE:
			// Returning true makes the framework send CANCEL to the child, which stops scrolling
			// mid-gesture. Once mPullState is no longer PULL_NONE, later moves are not tested
			// again.
			if (mPullState == PULL_NONE && startPull(y - mLastMotionY)) {
				// This move already moves the header, the rest come to onTouchEvent.
				pullTo(y);
				return true;
			}
			break;
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int y = (int) event.getRawY();
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			// Reached only when no child took the touch (e.g. an empty list).
			mDownY = y;
			mLastMotionY = y;
			mPullState = PULL_NONE;
			// Returning true claims the gesture, so the following MOVE and UP events come here.
			return true;
		case MotionEvent.ACTION_MOVE:
			if (mPullState == PULL_NONE) {
				// Same test as in onInterceptTouchEvent, for gestures that reach here without
				// being intercepted; a move that starts nothing is still consumed.
				if (!startPull(y - mLastMotionY)) {
					return true;
				}
			}
			pullTo(y);
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			int topMargin = getHeaderTopMargin();
			if (mPullState == PULL_DOWN_STATE) {
				// Example with H=100: a drag of 220 px gives offset 110 and margin 10, so the
				// header refreshes. A drag of 150 px gives margin -25, and the header snaps back
				// to -100.
				if (topMargin >= 0) {
					headerRefreshing();
				} else {
					setHeaderTopMargin(-mHeaderViewHeight);
				}
			} else if (mPullState == PULL_UP_STATE) {
				// Example with H=100 and F=60: a drag up of 130 px gives offset -65 and margin
				// -165; 165 >= 160, so the footer loads.
				if (Math.abs(topMargin) >= mHeaderViewHeight + mFooterViewHeight) {
					footerRefreshing();
				} else {
					setHeaderTopMargin(-mHeaderViewHeight);
				}
			}
			// CANCEL is handled like UP, so a gesture taken away mid-pull still settles or starts
			// a refresh.
			mPullState = PULL_NONE;
			return true;
		}
		return super.onTouchEvent(event);
	}

	/**
	 * 判断是否开始下拉或上拉: the move must pass the touch slop, no refresh may be running, the
	 * list must be at its top (pull down) or its end with the footer added (pull up), and that
	 * direction needs a listener.
	 */
	private boolean startPull(int deltaY) {
		// Because of the check order, a refresh in progress blocks both directions. A pull up also
		// needs the footer, so without addBottomWidget only pulling down works.
		if (Math.abs(deltaY) <= mTouchSlop) {
			return false;
		}
		if (mHeaderState == REFRESHING || mFooterState == REFRESHING) {
			return false;
		}
		if (deltaY > 0 && mOnHeaderRefreshListener != null && isAtTop()) {
			mPullState = PULL_DOWN_STATE;
			return true;
		}
		if (deltaY < 0 && mFooterView != null && mOnFooterRefreshListener != null && isAtBottom()) {
			mPullState = PULL_UP_STATE;
			return true;
		}
		return false;
	}

	private boolean isAtTop() {
		// An empty list counts as at the top. Otherwise the first adapter item must be shown, and
		// its row must not be scrolled under the top padding.
		if (mAdapterView != null) {
			View child = mAdapterView.getChildAt(0);
			if (child == null) {
				return true;
			}
			return mAdapterView.getFirstVisiblePosition() == 0
					&& child.getTop() >= mAdapterView.getPaddingTop();
		}
		if (mScrollView != null) {
			return mScrollView.getScrollY() <= 0;
		}
		return true;
	}

	private boolean isAtBottom() {
		if (mAdapterView != null) {
			// An empty list counts as at its end. Otherwise the last adapter item must be on
			// screen, with its bottom inside the bottom padding.
			int count = mAdapterView.getChildCount();
			if (count == 0) {
				return true;
			}
			View lastChild = mAdapterView.getChildAt(count - 1);
			return mAdapterView.getLastVisiblePosition() == mAdapterView.getCount() - 1
					&& lastChild.getBottom() <= mAdapterView.getHeight() - mAdapterView.getPaddingBottom();
		}
		if (mScrollView != null) {
			// The ScrollView is at its end when its content's measured height fits within the
			// scrolled window; no content also counts as the end.
			View child = mScrollView.getChildAt(0);
			return child == null
					|| child.getMeasuredHeight() <= mScrollView.getHeight() + mScrollView.getScrollY();
		}
		return true;
	}

	/**
	 * Moves the header (and with it the list and footer) for the finger at y; the distance is
	 * counted from where the finger went down.
	 */
	private void pullTo(int y) {
		// mLastMotionY stays at the DOWN point until a pull starts, so startPull's delta is the
		// whole distance moved since DOWN and slow drags still pass the slop.
		mLastMotionY = y;
		// FRICTION halves the finger distance: 200 px moved gives an offset of 100.
		int offset = (int) ((y - mDownY) * FRICTION);
		int topMargin;
		if (mPullState == PULL_DOWN_STATE) {
			// The margin is clamped at -H, so moving back above the start point cannot push the
			// list up during a pull down. There is no upper limit, so the header can be dragged
			// below its natural place.
			topMargin = Math.max(-mHeaderViewHeight + offset, -mHeaderViewHeight);
			setHeaderTopMargin(topMargin);
			if (topMargin >= 0) {
				// Text and arrow change only when the state flips, not on every move.
				if (mHeaderState != RELEASE_TO_REFRESH) {
					mHeaderTextView.setText(R.string.pull_to_refresh_release_label);
					mHeaderImageView.setRotation(180);
					mHeaderState = RELEASE_TO_REFRESH;
				}
			} else if (mHeaderState != PULL_TO_REFRESH) {
				mHeaderTextView.setText(R.string.pull_to_refresh_pull_label);
				mHeaderImageView.setRotation(0);
				mHeaderState = PULL_TO_REFRESH;
			}
		} else if (mPullState == PULL_UP_STATE) {
			// Mirror of the pull-down clamp: in a pull up the margin never goes above -H, so the
			// header stays hidden.
			topMargin = Math.min(-mHeaderViewHeight + offset, -mHeaderViewHeight);
			setHeaderTopMargin(topMargin);
			if (Math.abs(topMargin) >= mHeaderViewHeight + mFooterViewHeight) {
				if (mFooterState != RELEASE_TO_REFRESH) {
					mFooterTextView.setText(R.string.pull_to_refresh_footer_release_label);
					mFooterImageView.setRotation(180);
					mFooterState = RELEASE_TO_REFRESH;
				}
			} else if (mFooterState != PULL_TO_REFRESH) {
				mFooterTextView.setText(R.string.pull_to_refresh_footer_pull_label);
				mFooterImageView.setRotation(0);
				mFooterState = PULL_TO_REFRESH;
			}
		}
	}

	private void headerRefreshing() {
		// REFRESHING is set first, so startPull refuses new pulls while the listener works; margin
		// 0 holds the header fully in view.
		mHeaderState = REFRESHING;
		setHeaderTopMargin(0);
		mHeaderImageView.setVisibility(View.GONE);
		mHeaderImageView.setRotation(0);
		mHeaderProgressBar.setVisibility(View.VISIBLE);
		mHeaderTextView.setText(R.string.pull_to_refresh_refreshing_label);
		// The listener may have been cleared since the pull began.
		if (mOnHeaderRefreshListener != null) {
			mOnHeaderRefreshListener.onHeaderRefresh(this);
		}
	}

	private void footerRefreshing() {
		mFooterState = REFRESHING;
		// Margin -(H+F) moves the header and an equal height of list out of view at the top,
		// leaving the whole footer visible below.
		setHeaderTopMargin(-(mHeaderViewHeight + mFooterViewHeight));
		mFooterImageView.setVisibility(View.GONE);
		mFooterImageView.setRotation(0);
		mFooterProgressBar.setVisibility(View.VISIBLE);
		mFooterTextView.setText(R.string.pull_to_refresh_footer_refreshing_label);
		if (mOnFooterRefreshListener != null) {
			mOnFooterRefreshListener.onFooterRefresh(this);
		}
	}

	/**
	 * 下拉刷新完成: hides the header again and notes the time of the refresh.
	 */
	public void onHeaderRefreshComplete() {
		// This can be called without a prior refresh, and the view resets either way. The update
		// time is written only when the state was REFRESHING, that is, after a real pull.
		setHeaderTopMargin(-mHeaderViewHeight);
		mHeaderImageView.setVisibility(View.VISIBLE);
		mHeaderImageView.setRotation(0);
		mHeaderProgressBar.setVisibility(View.GONE);
		mHeaderTextView.setText(R.string.pull_to_refresh_pull_label);
		if (mHeaderState == REFRESHING) {
			mHeaderUpdateTextView.setText("最近更新："
					+ new SimpleDateFormat("MM-dd HH:mm", Locale.CHINA).format(new Date()));
			mHeaderUpdateTextView.setVisibility(View.VISIBLE);
		}
		updateHolidayIcon();
		mHeaderState = PULL_TO_REFRESH;
	}

	/**
	 * 上拉加载完成: hides the footer again.
	 */
	public void onFooterRefreshComplete() {
		// The shared margin goes back to the hidden position; the footer views are touched only if
		// addBottomWidget created them.
		setHeaderTopMargin(-mHeaderViewHeight);
		if (mFooterView != null) {
			mFooterImageView.setVisibility(View.VISIBLE);
			mFooterImageView.setRotation(0);
			mFooterProgressBar.setVisibility(View.GONE);
			mFooterTextView.setText(R.string.pull_to_refresh_footer_pull_label);
		}
		mFooterState = PULL_TO_REFRESH;
	}

	private int getHeaderTopMargin() {
		// The header was added with LinearLayout.LayoutParams, so the cast holds. mHeaderView is
		// null until onFinishInflate has run.
		return ((LayoutParams) mHeaderView.getLayoutParams()).topMargin;
	}

	private void setHeaderTopMargin(int topMargin) {
		LayoutParams params = (LayoutParams) mHeaderView.getLayoutParams();
		// Skipping an unchanged value avoids a layout request on moves that leave the margin as it
		// is, such as clamped ones.
		if (params.topMargin != topMargin) {
			params.topMargin = topMargin;
			mHeaderView.setLayoutParams(params);
			invalidate();
		}
	}

	public void setOnHeaderRefreshListener(OnHeaderRefreshListener headerRefreshListener) {
		mOnHeaderRefreshListener = headerRefreshListener;
	}

	public void setOnFooterRefreshListener(OnFooterRefreshListener footerRefreshListener) {
		mOnFooterRefreshListener = footerRefreshListener;
	}

	/**
	 * 下拉刷新监听
	 */
	public interface OnHeaderRefreshListener {
		public void onHeaderRefresh(PullToRefreshView view);
	}

	/**
	 * 上拉加载更多监听
	 */
	public interface OnFooterRefreshListener {
		public void onFooterRefresh(PullToRefreshView view);
	}
}
