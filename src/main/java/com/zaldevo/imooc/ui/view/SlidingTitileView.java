/*
 * Builds all its children in code: a horizontal group centred in the bar, holding white 18 sp
 * title text and an arrow image, plus an image pinned to the right edge. The arrow and the right
 * image start GONE and appear only through their setters. Clicks on the whole centre group or on
 * the right image go to whichever listener is set at click time, so listeners can be set or
 * replaced after construction. With no listener set, a click does nothing.
 */
package com.zaldevo.imooc.ui.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * Title bar of the main screen: a centre title with an arrow (tapping it calls the mid listener)
 * and a right image (tapping it calls the right listener).
 */
public class SlidingTitileView extends RelativeLayout {

	private TextView midView;
	private ImageView arrowImageView;
	private ImageView rightView;
	private OnRightListener onRightListener;
	private OnMidListener onMidListener;

	public SlidingTitileView(Context context) {
		this(context, null);
	}

	public SlidingTitileView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Wrapping the title and the arrow in one group makes them a single tap target and keeps
		// the arrow beside the text as the title length changes.
		LinearLayout mid = new LinearLayout(context);
		mid.setGravity(Gravity.CENTER_VERTICAL);
		midView = new TextView(context);
		// setTextSize with a bare number uses sp units.
		midView.setTextSize(18);
		midView.setTextColor(Color.WHITE);
		arrowImageView = new ImageView(context);
		arrowImageView.setVisibility(View.GONE);
		mid.addView(midView);
		mid.addView(arrowImageView);
		LayoutParams midParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
		midParams.addRule(CENTER_IN_PARENT);
		addView(mid, midParams);
		rightView = new ImageView(context);
		rightView.setVisibility(View.GONE);
		LayoutParams rightParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
		rightParams.addRule(ALIGN_PARENT_RIGHT);
		rightParams.addRule(CENTER_VERTICAL);
		addView(rightView, rightParams);
		mid.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (onMidListener != null)
					onMidListener.onMidListener();
			}
		});
		rightView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (onRightListener != null)
					onRightListener.onRightListener();
			}
		});
	}

	public void setMidViewText(String text) {
		midView.setText(text);
	}

	public void setRightViewVisibility(boolean visible) {
		rightView.setVisibility(visible ? View.VISIBLE : View.GONE);
	}

	public void setRightViewImage(int resId) {
		// A resource id of 0 clears the image instead of being passed to setImageResource.
		if (resId == 0)
			rightView.setImageDrawable(null);
		else
			rightView.setImageResource(resId);
	}

	public void setArrowImageVisibility(boolean visible) {
		arrowImageView.setVisibility(visible ? View.VISIBLE : View.GONE);
	}

	/**
	 * Exposes the arrow view itself, so callers can change its image or transform directly.
	 */
	public ImageView getArrowImageView() {
		return arrowImageView;
	}

	public void setOnRightListener(OnRightListener listener) {
		onRightListener = listener;
	}

	public void setOnMidListener(OnMidListener listener) {
		onMidListener = listener;
	}

	/**
	 * Called on taps of the right image; the method shares the interface's name.
	 */
	public interface OnRightListener {
		void onRightListener();
	}

	public interface OnMidListener {
		void onMidListener();
	}
}
