/*
 * The child rows are rebuilt from the adapter on every change of adapter, visible count or current
 * item, so the current item always sits in the middle child. Drags and taps both end in
 * setCurrentItem, which checks the range and calls the listeners, and onDraw lines up with that
 * middle child.
 */
package com.jalnorio.imooc.ui.wheelview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Vertical wheel: shows visibleItems rows around the current item, which sits in the middle
 * between two lines. Dragging moves the current item one row per row height; tapping a row
 * selects it. Every change of the current item, set by code or by touch, goes to the changing
 * listeners.
 */
public class WheelView extends LinearLayout {
	private WheelViewAdapter viewAdapter;
	private int visibleItems = 5;
	private int currentItem = 0;
	private List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();
	private Paint linePaint = new Paint();
	private float lastY;
	private float downY;
	/**
	 * Last known row height. It is kept because freshly rebuilt rows report height 0 until they
	 * are laid out.
	 */
	private int itemHeight;

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		// LinearLayout skips onDraw when it has no background, so without this the center lines
		// would not be drawn.
		setWillNotDraw(false);
		linePaint.setColor(Color.GRAY);
		linePaint.setStrokeWidth(2);
	}

	public void setViewAdapter(WheelViewAdapter viewAdapter) {
		this.viewAdapter = viewAdapter;
		currentItem = 0;
		rebuild();
	}

	public void setVisibleItems(int count) {
		visibleItems = count;
		rebuild();
	}

	public int getCurrentItem() {
		return currentItem;
	}

	public void setCurrentItem(int index) {
		// Only a real, in-range change reaches the listeners.
		if (viewAdapter == null || index < 0 || index >= viewAdapter.getItemsCount() || index == currentItem) {
			return;
		}
		int old = currentItem;
		currentItem = index;
		rebuild();
		for (OnWheelChangedListener listener : changingListeners) {
			listener.onChanged(this, old, currentItem);
		}
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	private void rebuild() {
		removeAllViews();
		if (viewAdapter == null) {
			return;
		}
		// With visibleItems 5 and currentItem 0, i runs from -2 to 2: two empty padding rows, then
		// items 0 to 2, with item 0 as child 2.
		int half = visibleItems / 2;
		for (int i = currentItem - half; i < currentItem - half + visibleItems; i++) {
			View item = i >= 0 && i < viewAdapter.getItemsCount() ? viewAdapter.getItem(i, null, this)
					: viewAdapter.getEmptyItem(null, this);
			item.setAlpha(i == currentItem ? 1f : 0.5f);
			addView(item, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		}
	}

	/**
	 * Falls back to 1 so the divisions in onTouchEvent never divide by zero.
	 */
	private int rowHeight() {
		if (getChildCount() > 0 && getChildAt(0).getHeight() > 0) {
			itemHeight = getChildAt(0).getHeight();
		}
		return itemHeight > 0 ? itemHeight : 1;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int mid = visibleItems / 2;
		if (getChildCount() > mid) {
			View center = getChildAt(mid);
			canvas.drawLine(0, center.getTop(), getWidth(), center.getTop(), linePaint);
			canvas.drawLine(0, center.getBottom(), getWidth(), center.getBottom(), linePaint);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Child rows never receive touches, so the wheel handles all input itself.
		return true;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (viewAdapter == null || !isEnabled()) {
			return false;
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			getParent().requestDisallowInterceptTouchEvent(true);
			lastY = event.getY();
			downY = lastY;
			break;
		case MotionEvent.ACTION_MOVE:
			// With rows 40 px high, a 90 px drag down gives steps 2 (the cast truncates) and lastY
			// moves 80 px, so 10 px carry over. Item 7 becomes 5, clamped to the adapter range.
			int steps = (int) ((event.getY() - lastY) / rowHeight());
			if (steps != 0) {
				lastY += steps * rowHeight();
				setCurrentItem(Math.max(0, Math.min(viewAdapter.getItemsCount() - 1, currentItem - steps)));
			}
			break;
		case MotionEvent.ACTION_UP:
			// A release within half a row of the press counts as a tap. With visibleItems 5,
			// current 7, rows 40 px and y 130, the row is 3 and the item is 7 - 2 + 3 = 8. Padding
			// rows give indices that setCurrentItem ignores.
			if (Math.abs(event.getY() - downY) < rowHeight() / 2f) {
				int row = (int) (event.getY() / rowHeight());
				setCurrentItem(currentItem - visibleItems / 2 + row);
			}
			break;
		}
		return true;
	}
}
