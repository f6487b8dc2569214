package com.zaldevo.uikit.screen;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.util.DisplayMetrics;

/**
 * Screen sizes and sizes scaled from the 720 px wide design to this screen. Scaled images keep
 * a 4:3 width to height ratio.
 */
public class ScreenUtils {
	private static final int DESIGN_WIDTH = 720;
	private static final float IMAGE_RATIO = 0.75f;
	private static ScreenUtils instance;
	private final DisplayMetrics metrics;

	private ScreenUtils(Context context) {
		metrics = context.getApplicationContext().getResources().getDisplayMetrics();
	}

	public static synchronized ScreenUtils getInstance(Context context) {
		if (instance == null) {
			instance = new ScreenUtils(context);
		}
		return instance;
	}

	/** "width*height" in pixels. */
	public String getScreenSize() {
		return metrics.widthPixels + "*" + metrics.heightPixels;
	}

	public int getScreenWidth(Activity activity) {
		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		return dm.widthPixels;
	}

	public int getScreenHeight(Activity activity) {
		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		return dm.heightPixels;
	}

	public int getStatusBarHeight(Activity activity) {
		Rect frame = new Rect();
		activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
		if (frame.top > 0) {
			return frame.top;
		}
		int id = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
		return id > 0 ? activity.getResources().getDimensionPixelSize(id) : 0;
	}

	public int dpToPx(int dp) {
		return (int) (dp * metrics.density + 0.5f);
	}

	/** A design width (px of the 720 px design) on this screen. */
	public int getScaledWidth(int designWidth) {
		return designWidth * metrics.widthPixels / DESIGN_WIDTH;
	}

	/** The image height for a scaled width. */
	public int getScaledHeight(int width) {
		return (int) (width * IMAGE_RATIO);
	}
}
