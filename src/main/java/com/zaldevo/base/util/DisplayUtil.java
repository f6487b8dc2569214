/*
 * Converts density-independent pixels to screen pixels using the display density.
 */
package com.zaldevo.base.util;

import android.content.Context;

public class DisplayUtil {

	public static int dipToPx(Context context, float dp) {
		float density = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before the cast rounds to the nearest pixel; for example, 10 dp at density
		// 1.5 gives 15.5, which becomes 15.
		return (int) (dp * density + 0.5f);
	}
}
