/*
 * While the drawer is closed, touches with a y above noTouchScope or within bottomTouchOffset of
 * its bottom edge are not taken, so they reach the views beneath. Both values are pixels set by
 * callers. Once the drawer is opened, every touch gets the default SlidingDrawer handling.
 */
package com.zaldevo.imooc.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.SlidingDrawer;

/**
 * SlidingDrawer that leaves alone the touches above the no-touch scope (the video) and within the
 * bottom offset (the player's controller).
 */
@SuppressWarnings("deprecation")
public class MySlidingDrawer extends SlidingDrawer {

	private int bottomTouchOffset;
	private int noTouchScope;

	public MySlidingDrawer(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MySlidingDrawer(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setBottomTouchOffset(int px) {
		bottomTouchOffset = px;
	}

	public void setNoTouchScope(int px) {
		noTouchScope = px;
	}

	private boolean outsideScope(MotionEvent event) {
		float y = event.getY();
		// Example: with height 1000, scope 300 and offset 100, only y from 300 to 900 reaches the
		// drawer. Both fields start at 0, so nothing is excluded until they are set.
		return y < noTouchScope || y > getHeight() - bottomTouchOffset;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		if (!isOpened() && outsideScope(event))
			return false;
		return super.onInterceptTouchEvent(event);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Only the down is tested; refusing it means the drawer receives none of that gesture's
		// later events.
		if (!isOpened() && event.getAction() == MotionEvent.ACTION_DOWN && outsideScope(event))
			return false;
		return super.onTouchEvent(event);
	}
}
