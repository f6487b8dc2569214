/*
 * Compound view that inflates teacher_layout and adds it as a child, so it can be declared in XML
 * or built in code.
 */
package com.zaldevo.imooc.ui.showmooc;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import cn.com.zaldevo.mooc.R;

/**
 * 显示老师布局
 */
public class TeacherLayout extends LinearLayout {

	public TeacherLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		inflateLayout(context);
	}

	private void inflateLayout(Context context) {
		LayoutInflater inflater = LayoutInflater.from(context);
		// With a null root, the layout attributes on the inflated root are not applied. addView
		// then gives it LinearLayout's default parameters.
		View v = inflater.inflate(R.layout.teacher_layout, null);
		addView(v);
	}

  public TeacherLayout(Context context) {
    super(context);
    inflateLayout(context);
  }

}
