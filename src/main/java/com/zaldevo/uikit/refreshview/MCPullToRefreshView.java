/*
 * Stacks a hidden header text above a body in which an empty or error text lies over the list, and
 * the footer text sits inside the list after its last row. A header refresh starts from refresh()
 * or from a drag. For a drag, onInterceptTouchEvent takes over the gesture when the list is at its
 * top, onTouchEvent moves and relabels the header, and a release past refreshDistance calls
 * startHeaderRefresh. A footer refresh starts from the scroll listener once the last row shows
 * after a user scroll. Each refreshing flag stays set until the caller reports completion, which
 * blocks repeat calls, and a header refresh also blocks footer refresh.
 */
package com.zaldevo.uikit.refreshview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

/**
 * A list that refreshes when pulled down from its top (header refresh) and loads more when
 * scrolled to its end (footer refresh), with an empty / network-error view in its place.
 */
public class MCPullToRefreshView extends LinearLayout {
	private static final String PULL_TEXT = "下拉刷新";
	private static final String RELEASE_TEXT = "松开刷新";
	private static final String REFRESHING_TEXT = "正在刷新...";
	private static final String LOADING_TEXT = "正在加载...";
	private static final String NETWORK_ERROR_TEXT = "网络连接失败，下拉刷新重试";

	public interface OnHeaderRefreshListener {
		public void onHeaderRefresh(MCPullToRefreshView view);
	}

	public interface OnFooterRefreshListener {
		public void onFooterRefresh(MCPullToRefreshView view);
	}

	private final TextView headerView;
	private final ListView listView;
	private final TextView emptyView;
	private final TextView footerView;
	/**
	 * The minimum downward drag before a pull is recognised, so small jitters still scroll the
	 * list.
	 */
	private final int touchSlop;
	/**
	 * Five times 12 dp, that is 60 dp; for example, density 2 gives 120 px of finger travel needed
	 * to refresh.
	 */
	private final int refreshDistance;
	private OnHeaderRefreshListener headerListener;
	private OnFooterRefreshListener footerListener;
	private boolean headerRefreshing = false;
	private boolean footerRefreshing = false;
	/**
	 * Cleared through setAllowFooterPull(false) and set again by every header refresh.
	 */
	private boolean allowFooterPull = true;
	/**
	 * y of the last ACTION_DOWN seen by onInterceptTouchEvent; every pull distance is measured
	 * from it.
	 */
	private float downY;
	private boolean pulling = false;
	/**
	 * Latched true at the first non-idle scroll state and never reset. A list whose rows all fit
	 * on screen therefore does not load more until the user has scrolled once.
	 */
	private boolean scrolled = false;

	public MCPullToRefreshView(Context context) {
		this(context, null);
	}

	public MCPullToRefreshView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		int padding = (int) (12 * context.getResources().getDisplayMetrics().density);
		refreshDistance = padding * 5;

		headerView = new TextView(context);
		headerView.setGravity(Gravity.CENTER);
		headerView.setVisibility(GONE);
		addView(headerView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

		FrameLayout body = new FrameLayout(context);
		// Zero height with weight 1 gives the body all the height the header leaves.
		addView(body, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
		listView = new ListView(context);
		body.addView(listView, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		emptyView = new TextView(context);
		emptyView.setGravity(Gravity.CENTER);
		emptyView.setVisibility(GONE);
		body.addView(emptyView, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

		footerView = new TextView(context);
		footerView.setGravity(Gravity.CENTER);
		footerView.setPadding(0, padding, 0, padding);
		footerView.setText(LOADING_TEXT);
		footerView.setVisibility(GONE);
		// Added to the list as an unselectable row, so it appears after the last data row.
		listView.addFooterView(footerView, null, false);
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				scrolled = scrolled || scrollState != SCROLL_STATE_IDLE;
			}

			@Override
			public void onScroll(AbsListView view, int first, int visible, int total) {
				// Header and footer rows are counted in total, so total must exceed them for at
				// least one data row to exist. Example: one header and the footer give fixed 2,
				// and total 2 means no data and no load.
				int fixed = listView.getHeaderViewsCount() + listView.getFooterViewsCount();
				// first plus visible reaching total means the last row, the footer included, is on
				// screen.
				if (scrolled && total > fixed && first + visible >= total) {
					startFooterRefresh();
				}
			}
		});
	}

	public void setDataAdapter(ListAdapter adapter) {
		listView.setAdapter(adapter);
	}

	public void addHeaderView(View view) {
		listView.addHeaderView(view);
	}

	public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
		listView.setOnItemClickListener(listener);
	}

	public void setOnHeaderRefreshListener(OnHeaderRefreshListener listener) {
		this.headerListener = listener;
	}

	public void setOnFooterRefreshListener(OnFooterRefreshListener listener) {
		this.footerListener = listener;
	}

	public void setAllowFooterPull(boolean allow) {
		this.allowFooterPull = allow;
		if (!allow) {
			hideFooterView();
		}
	}

	/** Starts a header refresh as if the list had been pulled. */
	public void refresh() {
		startHeaderRefresh();
	}

	public void onHeaderRefreshComplete() {
		headerRefreshing = false;
		headerView.setVisibility(GONE);
	}

	public void onFooterRefreshComplete() {
		// The footer stays visible after completion; hideFooterView or setAllowFooterPull(false)
		// hides it.
		footerRefreshing = false;
	}

	public void hideFooterView() {
		footerView.setVisibility(GONE);
	}

	public void showContent() {
		emptyView.setVisibility(GONE);
		listView.setVisibility(VISIBLE);
	}

	public void showEmptyView(int drawableRes, String text) {
		emptyView.setCompoundDrawablesWithIntrinsicBounds(0, drawableRes, 0, 0);
		emptyView.setText(text);
		emptyView.setVisibility(VISIBLE);
		listView.setVisibility(GONE);
	}

	public void showNetworkError() {
		emptyView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
		emptyView.setText(NETWORK_ERROR_TEXT);
		emptyView.setVisibility(VISIBLE);
		listView.setVisibility(GONE);
	}

	private void startHeaderRefresh() {
		if (headerRefreshing) {
			return;
		}
		headerRefreshing = true;
		// A header refresh reloads from the start, so loading more is allowed again.
		allowFooterPull = true;
		headerView.setText(REFRESHING_TEXT);
		// Clears the top padding left over from the drag.
		headerView.setPadding(0, 0, 0, 0);
		headerView.setVisibility(VISIBLE);
		if (headerListener != null) {
			headerListener.onHeaderRefresh(this);
		}
	}

	private void startFooterRefresh() {
		// Footer loads wait for any running header refresh and need a listener; the footer stays
		// hidden in those cases.
		if (footerRefreshing || headerRefreshing || !allowFooterPull || footerListener == null) {
			return;
		}
		footerRefreshing = true;
		footerView.setVisibility(VISIBLE);
		footerListener.onFooterRefresh(this);
	}

	private boolean atTop() {
		// A hidden or empty list counts as at the top, so a pull over the empty or network-error
		// view can still retry.
		if (listView.getVisibility() != VISIBLE || listView.getChildCount() == 0) {
			return true;
		}
		// At the top only when the first row is shown and its top has not scrolled above the
		// list's top padding.
		return listView.getFirstVisiblePosition() == 0 && listView.getChildAt(0).getTop() >= listView.getPaddingTop();
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downY = ev.getY();
			pulling = false;
			break;
		case MotionEvent.ACTION_MOVE:
			// Only a downward drag beyond the slop counts. Returning true takes the rest of the
			// gesture from the list, and later moves arrive in onTouchEvent.
			if (headerListener != null && !headerRefreshing && ev.getY() - downY > touchSlop && atTop()) {
				pulling = true;
				return true;
			}
			break;
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (!pulling) {
			// Without a pull in progress, events get the default LinearLayout handling.
			return super.onTouchEvent(ev);
		}
		float distance = ev.getY() - downY;
		switch (ev.getAction()) {
		case MotionEvent.ACTION_MOVE:
			headerView.setVisibility(VISIBLE);
			// Example: with refreshDistance 120, a 150 px drag shows the release text and a 100 px
			// drag the pull text.
			headerView.setText(distance > refreshDistance ? RELEASE_TEXT : PULL_TEXT);
			// The header's top padding is half the drag, so it grows slower than the finger; a 150
			// px drag gives 75 px, and an upward drag gives 0.
			headerView.setPadding(0, (int) Math.max(0, distance / 2), 0, 0);
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			pulling = false;
			// Only a release past the threshold refreshes; a cancel or a short release hides the
			// header.
			if (ev.getAction() == MotionEvent.ACTION_UP && distance > refreshDistance) {
				startHeaderRefresh();
			} else {
				headerView.setVisibility(GONE);
			}
			return true;
		}
		// Any other action during a pull is consumed so the list does not react.
		return true;
	}
}
