/*
 * Keeps its own click listener on the view and stores any listener set from outside, so each tap
 * first toggles expandState and the line limit, then calls the outside listener.
 */
package com.zaldevo.imooc.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

/**
 * Text that shows a few lines collapsed and all of them once tapped; a second tap collapses it.
 * getExpandState returns STATE_COLLAPSED or STATE_EXPANDED.
 */
public class ExpandableTextView extends TextView {

	public static final int STATE_COLLAPSED = 0;
	public static final int STATE_EXPANDED = 1;
	private static final int COLLAPSED_LINES = 3;

	private int expandState = STATE_COLLAPSED;
	private OnClickListener outerListener;

	public ExpandableTextView(Context context) {
		this(context, null);
	}

	public ExpandableTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Starts collapsed at three lines.
		setMaxLines(COLLAPSED_LINES);
		// Goes through super because this class's own setOnClickListener only stores the listener.
		super.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				expandState = expandState == STATE_COLLAPSED ? STATE_EXPANDED : STATE_COLLAPSED;
				// Integer.MAX_VALUE lifts the line limit while expanded.
				setMaxLines(expandState == STATE_EXPANDED ? Integer.MAX_VALUE : COLLAPSED_LINES);
				if (outerListener != null)
					outerListener.onClick(v);
			}
		});
	}

	@Override
	public void setOnClickListener(OnClickListener l) {
		// Setting a new listener replaces the stored one, and null just removes it; the toggle
		// keeps working.
		outerListener = l;
	}

	public int getExpandState() {
		return expandState;
	}
}
