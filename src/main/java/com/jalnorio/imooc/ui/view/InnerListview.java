/*
 * ListView that, as soon as a touch goes down on it, asks its parent to stop intercepting the
 * gesture. It lets the parent intercept again on release or cancel, so an enclosing scrolling
 * container does not take over the list's drag.
 */
package com.jalnorio.imooc.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;

public class InnerListview extends ListView {

	public InnerListview(Context context) {
		super(context);
	}

	public InnerListview(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public InnerListview(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				setParentScrollAble(false);
				break;
			case MotionEvent.ACTION_UP:
				setParentScrollAble(true);
				break;
			case MotionEvent.ACTION_CANCEL:
				setParentScrollAble(true);
				break;
		}
		return super.onInterceptTouchEvent(ev);
	}


	private void setParentScrollAble(boolean flag) {
		// The flag is inverted because the platform call takes "disallow", while this method takes
		// "scrollable".
		getParent().requestDisallowInterceptTouchEvent(!flag);
	}
}
