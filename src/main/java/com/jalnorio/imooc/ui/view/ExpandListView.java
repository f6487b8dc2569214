/*
 * ListView variant that ignores the parent's height limit and measures against a very large
 * AT_MOST height, so it sizes itself to hold all of its rows instead of scrolling inside a bounded
 * box. Width is measured as the parent requests.
 */
package com.jalnorio.imooc.ui.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

public class ExpandListView extends ListView {
	public ExpandListView(Context context) {
		super(context);
	}

	public ExpandListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Four-argument constructor, available from API 21, that passes a default style resource
	 * through to ListView.
	 */
	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public ExpandListView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
	}

	public ExpandListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Largest size a MeasureSpec can carry, so the list shows all its rows
		int expandSpec = View.MeasureSpec.makeMeasureSpec(
				Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, expandSpec);
	}
}
