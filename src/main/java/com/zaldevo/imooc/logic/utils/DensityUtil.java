package com.zaldevo.imooc.logic.utils;

import android.content.Context;

public class DensityUtil {

	/** dp to pixels for the screen of the context, rounded. */
	public static int dip2px(Context context, float dp) {
		float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dp * scale + 0.5f);
	}
}
