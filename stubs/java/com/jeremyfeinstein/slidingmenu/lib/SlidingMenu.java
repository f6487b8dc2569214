// Stand-in for the SlidingMenu library (com.jeremyfeinstein.slidingmenu.lib.SlidingMenu), which is not served.
// A small working replacement with only the members the app calls: a behind (menu) view under a
// content view; showing the menu slides the content aside, leaving the behind offset visible.
package com.jeremyfeinstein.slidingmenu.lib;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SlidingMenu extends FrameLayout {

	public static final int TOUCHMODE_FULLSCREEN = 1;

	private final FrameLayout behind;
	private final FrameLayout above;
	private final View shadow;
	private int behindOffset;
	private boolean menuShowing;

	public SlidingMenu(Context context) {
		super(context);
		behind = new FrameLayout(context);
		above = new FrameLayout(context) {
			@Override
			public boolean onInterceptTouchEvent(MotionEvent ev) {
				// While the menu shows, a tap on the content closes it.
				if (menuShowing && ev.getAction() == MotionEvent.ACTION_UP) {
					showContent();
					return true;
				}
				return menuShowing || super.onInterceptTouchEvent(ev);
			}
		};
		shadow = new View(context);
		addView(behind, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		addView(above, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		above.addView(shadow, new LayoutParams(0, LayoutParams.MATCH_PARENT));
		behind.setVisibility(View.INVISIBLE);
	}

	public void setContent(View view) {
		above.removeAllViews();
		above.addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		above.addView(shadow, shadow.getLayoutParams());
	}

	public void setMenu(View view) {
		behind.removeAllViews();
		behind.addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public void setShadowWidthRes(int resId) {
		ViewGroup.LayoutParams params = shadow.getLayoutParams();
		params.width = (int) getResources().getDimension(resId);
		shadow.setLayoutParams(params);
		shadow.setTranslationX(-params.width);
	}

	public void setShadowDrawable(int resId) {
		shadow.setBackgroundResource(resId);
	}

	public void setBehindOffsetRes(int resId) {
		behindOffset = (int) getResources().getDimension(resId);
		requestLayout();
	}

	/** The menu shows at once, without a slide to fade. */
	public void setFadeDegree(float degree) {
	}

	/** The app sets full-screen mode, which is the only one here. */
	public void setTouchModeAbove(int mode) {
	}

	public boolean isMenuShowing() {
		return menuShowing;
	}

	public void showMenu() {
		menuShowing = true;
		behind.setVisibility(View.VISIBLE);
		above.setTranslationX(getBehindWidth());
	}

	public void showContent() {
		menuShowing = false;
		behind.setVisibility(View.INVISIBLE);
		above.setTranslationX(0);
	}

	public void toggle() {
		if (menuShowing) {
			showContent();
		} else {
			showMenu();
		}
	}

	private int getBehindWidth() {
		int width = getWidth() > 0 ? getWidth() : getResources().getDisplayMetrics().widthPixels;
		return Math.max(0, width - behindOffset);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		behind.layout(0, 0, getBehindWidth(), bottom - top);
		if (menuShowing) {
			above.setTranslationX(getBehindWidth());
		}
	}
}
