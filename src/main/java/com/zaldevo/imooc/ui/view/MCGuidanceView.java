/*
 * Shows an image above a line of centred text in a vertical column. Both are set from resource
 * ids, and the top padding pushes the column down.
 */
package com.zaldevo.imooc.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Placeholder shown instead of content (no network, empty list): a picture above a line of text.
 */
public class MCGuidanceView extends LinearLayout {

	private ImageView imageView;
	private TextView textView;

	public MCGuidanceView(Context context) {
		this(context, null);
	}

	public MCGuidanceView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		// Centring is only horizontal; vertically the children start at the top, offset only by
		// the top padding.
		setGravity(Gravity.CENTER_HORIZONTAL);
		imageView = new ImageView(context);
		textView = new TextView(context);
		textView.setGravity(Gravity.CENTER);
		addView(imageView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		addView(textView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
	}

	public void setGuidanceBitmap(int resId) {
		imageView.setImageResource(resId);
	}

	public void setGuidanceText(int resId) {
		textView.setText(resId);
	}

	/**
	 * Uses top padding rather than a margin, so the offset lies inside this view's bounds and the
	 * other three paddings are kept.
	 */
	public void setLayoutMarginTop(int px) {
		setPadding(getPaddingLeft(), px, getPaddingRight(), getPaddingBottom());
	}
}
