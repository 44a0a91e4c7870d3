/*
 * Touch events resize the header's inner container and drive the refresh state, while scroll-state
 * changes and footer taps drive load-more. The flags mPullRefreshing and mPullLoading stay set
 * until the owner calls stopRefresh or stopLoadMore, and while they are set they block a second
 * refresh or load. The header and footer views are built once in initWithContext, and the footer
 * joins the list on the first setAdapter. Every touch event is still passed on to ListView, so
 * ordinary scrolling and clicks keep working.
 */
package com.nordazo.staffoa.view.listview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.nordazo.staffoa.R;

/**
 * A ListView with pull-to-refresh and load-more.
 *
 * The refresh header is the list's first row, so adapter rows start at position 1 (every click
 * handler uses position - 1). Pulling the header down past its full height and letting go calls
 * {@link IXListViewListener#onRefresh()}. The footer "加载更多" calls
 * {@link IXListViewListener#onLoadMore()} when tapped, or when the user scrolls to the end, while
 * load-more is enabled. Header and footer are not selectable, so they never reach the item click
 * listener.
 */
public class XListView extends ListView implements AbsListView.OnScrollListener {

	/** Finger travel is divided by this, so the header follows the finger with some resistance. */
	private static final float OFFSET_RADIO = 1.8f;

	/**
	 * -1 means no finger position is known. onTouchEvent seeds it from whatever event arrives
	 * first, since ACTION_DOWN may not have been seen, and resets it to -1 on up or cancel.
	 */
	private float mLastY = -1;
	private IXListViewListener mListViewListener;

	private LinearLayout mHeaderView;
	private LinearLayout mHeaderContainer;
	private View mHeaderContent;
	private TextView mHeaderHint;
	private TextView mHeaderTime;
	private ProgressBar mHeaderProgress;
	/**
	 * Full header height in pixels, read from resources. Pulling past it arms a refresh, and a
	 * running refresh holds the header at exactly this height.
	 */
	private int mHeaderViewHeight;
	private boolean mEnablePullRefresh = true;
	private boolean mPullRefreshing = false;

	private LinearLayout mFooterView;
	private View mFooterContent;
	private TextView mFooterHint;
	private ProgressBar mFooterProgress;
	private boolean mEnablePullLoad = false;
	private boolean mPullLoading = false;
	private boolean mIsFooterReady = false;

	/**
	 * Set while the user scrolls the list upwards, so only a user's scroll towards the end loads
	 * more (not a layout pass, nor a pull on the header of a short list).
	 */
	private boolean mUserScrolled = false;
	/**
	 * Set by any upward finger move since the last ACTION_DOWN. Together with mUserScrolled, it
	 * means load-more needs a real upward swipe.
	 */
	private boolean mScrolledUp = false;

	public XListView(Context context) {
		super(context);
		initWithContext(context);
	}

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initWithContext(context);
	}

	public XListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initWithContext(context);
	}

	private void initWithContext(Context context) {
		// Registered through super so the list hears its own scroll states. A later
		// setOnScrollListener call from a client replaces this listener, and scroll-triggered
		// load-more then stops.
		super.setOnScrollListener(this);
		LayoutInflater inflater = LayoutInflater.from(context);

		// header: an outer row whose inner container's height is the visible part of the header
		mHeaderView = new LinearLayout(context);
		mHeaderContainer = (LinearLayout) inflater.inflate(R.layout.xlistview_header, null);
		// Height 0 makes the header start closed. All later opening and closing changes only this
		// container's height.
		mHeaderView.addView(mHeaderContainer, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, 0));
		mHeaderContent = mHeaderContainer.findViewById(R.id.xlistview_header_content);
		mHeaderHint = (TextView) mHeaderContainer.findViewById(R.id.xlistview_header_hint_textview);
		mHeaderTime = (TextView) mHeaderContainer.findViewById(R.id.xlistview_header_time);
		mHeaderProgress = (ProgressBar) mHeaderContainer.findViewById(R.id.xlistview_header_progressbar);
		mHeaderViewHeight = context.getResources().getDimensionPixelSize(R.dimen.xlistview_header_height);
		// isSelectable false keeps the header row out of item clicks and selection.
		addHeaderView(mHeaderView, null, false);

		mFooterView = (LinearLayout) inflater.inflate(R.layout.xlistview_footer, null);
		mFooterContent = mFooterView.findViewById(R.id.xlistview_footer_content);
		mFooterHint = (TextView) mFooterView.findViewById(R.id.xlistview_footer_hint_textview);
		mFooterProgress = (ProgressBar) mFooterView.findViewById(R.id.xlistview_footer_progressbar);
		mFooterContent.setVisibility(View.GONE);
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// the footer goes in once, after the header and before the adapter
		if (!mIsFooterReady) {
			// The flag makes repeated setAdapter calls keep a single footer.
			mIsFooterReady = true;
			addFooterView(mFooterView, null, false);
		}
		super.setAdapter(adapter);
	}

	/**
	 * Enables or disables pulling the header down to refresh.
	 */
	public void setPullRefreshEnable(boolean enable) {
		mEnablePullRefresh = enable;
		mHeaderContent.setVisibility(enable ? View.VISIBLE : View.INVISIBLE);
	}

	/**
	 * Shows or hides the "加载更多" footer.
	 */
	public void setPullLoadEnable(boolean enable) {
		mEnablePullLoad = enable;
		if (!mEnablePullLoad) {
			mFooterContent.setVisibility(View.GONE);
			mFooterView.setOnClickListener(null);
		} else {
			// Re-enabling clears any load in progress, so the footer is back at 加载更多 and
			// startLoadMore will run again.
			mPullLoading = false;
			mFooterContent.setVisibility(View.VISIBLE);
			mFooterProgress.setVisibility(View.GONE);
			mFooterHint.setText("加载更多");
			mFooterView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					startLoadMore();
				}
			});
		}
	}

	/**
	 * Ends a refresh: the header closes again.
	 */
	public void stopRefresh() {
		if (mPullRefreshing) {
			mPullRefreshing = false;
		}
		// The header closes even if no refresh was running, so a second call just closes it again.
		mHeaderProgress.setVisibility(View.INVISIBLE);
		mHeaderHint.setText("下拉刷新");
		setVisibleHeaderHeight(0);
	}

	/**
	 * Ends a load-more: the footer shows "加载更多" again.
	 */
	public void stopLoadMore() {
		if (mPullLoading) {
			mPullLoading = false;
		}
		mFooterProgress.setVisibility(View.GONE);
		mFooterHint.setText("加载更多");
	}

	/**
	 * The time of the last refresh, shown in the header.
	 */
	public void setRefreshTime(String time) {
		mHeaderTime.setText(time);
	}

	public void setXListViewListener(IXListViewListener l) {
		mListViewListener = l;
	}

	private int getVisibleHeaderHeight() {
		return mHeaderContainer.getLayoutParams().height;
	}

	private void setVisibleHeaderHeight(int height) {
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mHeaderContainer.getLayoutParams();
		// Clamped at 0, so an upward drag on an open header can close it but never make it
		// negative. For example, 10 plus (int)(-30 / 1.8) = -16 gives -6, which becomes 0.
		lp.height = Math.max(0, height);
		mHeaderContainer.setLayoutParams(lp);
	}

	private void updateHeaderHeight(float delta) {
		setVisibleHeaderHeight(getVisibleHeaderHeight() + (int) delta);
		// The comparison is strict, so a header at exactly full height still shows 下拉刷新, matching
		// the release test in onTouchEvent.
		if (getVisibleHeaderHeight() > mHeaderViewHeight) {
			mHeaderHint.setText("松开刷新数据");
		} else {
			mHeaderHint.setText("下拉刷新");
		}
		// Keeps the list scrolled to position 0, the header row, while its height changes.
		setSelection(0);
	}

	private void startRefresh() {
		mPullRefreshing = true;
		mHeaderHint.setText("正在刷新...");
		mHeaderProgress.setVisibility(View.VISIBLE);
		// Snaps to the full height however far the user pulled. mPullRefreshing stays set until
		// stopRefresh, so further pulls are ignored meanwhile.
		setVisibleHeaderHeight(mHeaderViewHeight);
		if (mListViewListener != null) {
			mListViewListener.onRefresh();
		}
	}

	private void startLoadMore() {
		// Ignores taps and scrolls while load-more is disabled or a load is running. Only
		// stopLoadMore or setPullLoadEnable(true) clears mPullLoading.
		if (!mEnablePullLoad || mPullLoading) {
			return;
		}
		mPullLoading = true;
		mFooterHint.setText("正在加载...");
		mFooterProgress.setVisibility(View.VISIBLE);
		if (mListViewListener != null) {
			mListViewListener.onLoadMore();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mLastY == -1) {
			mLastY = ev.getRawY();
		}
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = ev.getRawY();
			// Each new gesture starts with no upward movement recorded.
			mScrolledUp = false;
			break;
		case MotionEvent.ACTION_MOVE:
			// Raw screen coordinates, so the value is positive when the finger moves down. For
			// example, a 90 px pull grows the header by 50 px after division by OFFSET_RADIO.
			float deltaY = ev.getRawY() - mLastY;
			mLastY = ev.getRawY();
			if (deltaY < 0) {
				mScrolledUp = true;
			}
			// Resizes the header only while the header row is on screen and no refresh is running.
			// An upward move on a closed header (height 0, delta below 0) falls through, so the
			// list scrolls normally.
			if (mEnablePullRefresh && !mPullRefreshing && getFirstVisiblePosition() == 0
					&& (getVisibleHeaderHeight() > 0 || deltaY > 0)) {
				updateHeaderHeight(deltaY / OFFSET_RADIO);
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mLastY = -1;
			// During a refresh the header is left at its snapped height. Otherwise a header beyond
			// full height starts the refresh, and anything shorter, or any pull with refresh
			// disabled, springs shut. With a full height of 60, release at 66 refreshes and
			// release at 60 closes.
			if (!mPullRefreshing && getFirstVisiblePosition() == 0) {
				if (mEnablePullRefresh && getVisibleHeaderHeight() > mHeaderViewHeight) {
					startRefresh();
				} else {
					setVisibleHeaderHeight(0);
				}
			}
			break;
		default:
			break;
		}
		// Always handed to ListView, so scrolling, flinging and clicks keep working alongside the
		// header logic.
		return super.onTouchEvent(ev);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (scrollState == SCROLL_STATE_IDLE) {
			// getCount includes the header and footer, so the last visible position equals
			// getCount() - 1 only when the footer row is on screen. The two flags ensure the user
			// moved the list upward to get there.
			if (mUserScrolled && mScrolledUp && getLastVisiblePosition() == getCount() - 1) {
				startLoadMore();
			}
			mUserScrolled = false;
		} else {
			// Any non-idle state, touch scroll or fling, marks this scroll as the user's until the
			// next idle.
			mUserScrolled = true;
		}
	}

	/**
	 * Required by OnScrollListener; load-more is decided on state changes, not on each scroll
	 * frame.
	 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}

	/**
	 * Told when the user pulls to refresh, or asks for more rows.
	 */
	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();
	}
}
