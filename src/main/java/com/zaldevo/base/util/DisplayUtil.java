package com.zaldevo.base.util;

import android.content.Context;

public class DisplayUtil {

	public static int dp2px(Context context, float dp) {
		float density = context.getResources().getDisplayMetrics().density;
		return (int) (dp * density + 0.5f);
	}

	public static int dpToPx(Context context, int dp) {
		return dp2px(context, dp);
	}

	public static int dipToPx(Context context, int dp) {
		return dp2px(context, dp);
	}
}
