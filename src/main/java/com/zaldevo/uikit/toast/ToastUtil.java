package com.zaldevo.uikit.toast;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * Shows one toast at a time: a new message replaces the one on screen. A duration of 0 or 1 is
 * Toast.LENGTH_SHORT or LENGTH_LONG, a larger one is milliseconds.
 */
public class ToastUtil {
	private static final Handler handler = new Handler(Looper.getMainLooper());
	private static Toast toast;

	public static void show(Context context, String message) {
		showToast(context, message, Toast.LENGTH_SHORT);
	}

	public static void showToast(final Context context, final String message, final int duration) {
		if (Looper.myLooper() != Looper.getMainLooper()) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					showToast(context, message, duration);
				}
			});
			return;
		}
		if (toast != null) {
			toast.cancel();
		}
		final Toast current = Toast.makeText(context.getApplicationContext(), message,
				duration >= Toast.LENGTH_LONG ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
		toast = current;
		current.show();
		if (duration > Toast.LENGTH_LONG) {
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					current.cancel();
				}
			}, duration);
		}
	}
}
