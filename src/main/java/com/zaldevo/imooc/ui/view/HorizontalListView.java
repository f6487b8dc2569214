/*
 * Builds one child view per adapter item in rebuild, which the data set observer reruns on every
 * change or invalidation. onMeasure gives each child its natural width and at most this view's
 * height, and onLayout places the children edge to edge from x 0, recording the first child's
 * width. Touches go through a GestureDetector: drags call the clamped scrollTo, and taps are
 * mapped to the child under the finger and reported through performItemClick. setSelection
 * multiplies the first child's width by the position, so it lands exactly only when all items are
 * equally wide.
 */
package com.zaldevo.imooc.ui.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;

/**
 * Adapter view that lays its items out in one row and scrolls sideways. All items are built; it
 * is meant for short lists such as slide thumbnails.
 */
public class HorizontalListView extends AdapterView<ListAdapter> {

	private ListAdapter adapter;
	/**
	 * Width of the first child at the last layout pass. It stays 0 until a layout has run with at
	 * least one child, and setSelection multiplies it by a position.
	 */
	private int mChildWidth;
	private final GestureDetector gestureDetector;
	private final DataSetObserver observer = new DataSetObserver() {
		@Override
		public void onChanged() {
			rebuild();
		}

		@Override
		public void onInvalidated() {
			rebuild();
		}
	};

	public HorizontalListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				// Returning true claims the ACTION_DOWN, so this view keeps receiving the moves
				// and the up of the same gesture.
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				// distanceX is the finger's travel since the previous scroll event and is positive
				// when the finger moves left, so adding it moves the content with the finger;
				// scrollTo clamps the result.
				scrollTo(getScrollX() + (int) distanceX);
				return true;
			}

			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				// Converts the tap from view to content coordinates, because children keep their
				// unscrolled positions. For example, scrolled by 300, a tap at 50 becomes 350 and
				// hits a child spanning 320 to 480.
				int x = (int) e.getX() + getScrollX();
				for (int i = 0; i < getChildCount(); i++) {
					View child = getChildAt(i);
					if (x >= child.getLeft() && x < child.getRight()) {
						// Child index equals adapter position, because rebuild adds exactly one
						// child per position in order.
						performItemClick(child, i, adapter.getItemId(i));
						return true;
					}
				}
				return false;
			}
		});
	}

	@Override
	public ListAdapter getAdapter() {
		return adapter;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// Unregisters from the old adapter first, so changes to a replaced adapter no longer
		// rebuild this view.
		if (this.adapter != null)
			this.adapter.unregisterDataSetObserver(observer);
		this.adapter = adapter;
		if (adapter != null)
			adapter.registerDataSetObserver(observer);
		rebuild();
	}

	private void rebuild() {
		// Every child is dropped and rebuilt; nothing is recycled, and getView always gets a null
		// convertView.
		removeAllViewsInLayout();
		if (adapter != null) {
			for (int i = 0; i < adapter.getCount(); i++) {
				View child = adapter.getView(i, null, this);
				LayoutParams params = child.getLayoutParams();
				// Items without their own params default to natural width and the full height.
				if (params == null)
					params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
				// Passing true skips a layout request per child; the single requestLayout below
				// follows the loop.
				addViewInLayout(child, -1, params, true);
			}
		}
		requestLayout();
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// super sets this view's own size from the specs; the loop only sizes the children.
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		for (int i = 0; i < getChildCount(); i++) {
			// An UNSPECIFIED width lets each child take its natural width, and AT_MOST caps its
			// height at this view's height.
			getChildAt(i).measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
					MeasureSpec.makeMeasureSpec(height, MeasureSpec.AT_MOST));
		}
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		int x = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			// Every child is top-aligned at y 0; the right edges accumulate, so the last child's
			// right is the total content width.
			child.layout(x, 0, x + child.getMeasuredWidth(), child.getMeasuredHeight());
			x += child.getMeasuredWidth();
			if (i == 0)
				mChildWidth = child.getMeasuredWidth();
		}
	}

	public int getmChildWidth() {
		return mChildWidth;
	}

	public void scrollTo(int x) {
		int max = 0;
		// The maximum scroll is how far the last child's right edge extends past the visible
		// width, and it is 0 when the content fits. For example, content 1000 wide in a view 720
		// wide gives 280.
		if (getChildCount() > 0)
			max = Math.max(0, getChildAt(getChildCount() - 1).getRight() - getWidth());
		// Clamps into 0 to max and pins the vertical scroll to 0.
		super.scrollTo(Math.max(0, Math.min(x, max)), 0);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Events the detector does not consume fall through to the default AdapterView handling.
		return gestureDetector.onTouchEvent(event) || super.onTouchEvent(event);
	}

	@Override
	public View getSelectedView() {
		return null;
	}

	@Override
	public void setSelection(int position) {
		// For example, a child width of 160 and position 3 scroll to 480, which scrollTo then
		// clamps.
		scrollTo(mChildWidth * position);
	}
}
