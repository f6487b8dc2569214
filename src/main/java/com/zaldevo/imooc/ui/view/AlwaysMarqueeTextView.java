/*
 * A TextView that reports itself as focused at all times, so a marquee set on it keeps scrolling
 * while other views hold focus.
 */
package com.zaldevo.imooc.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class AlwaysMarqueeTextView extends TextView {
	public AlwaysMarqueeTextView(Context context) {
		// Reads no XML attributes, so a marquee ellipsize must be set in code for this
		// constructor.
		super(context);
	}

	/**
	 * @see android.widget.TextView#TextView(Context, AttributeSet)
	 */
	public AlwaysMarqueeTextView(Context context,AttributeSet attrs){
		super(context,attrs);
	}

	/**
	 * @see android.widget.TextView#TextView(Context, AttributeSet, int)
	 */
	public AlwaysMarqueeTextView(Context context,AttributeSet attrs,int defStyleAttr){
		super(context, attrs, defStyleAttr);
	}

	/**
	 * 永远返回true,即跑马灯效果一直进行
	 *
	 *@return true
	 */
	public boolean isFocused() {
		return true;
	}
}
