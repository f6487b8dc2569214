/*
 * Runs a countdown on the main thread's Handler. It calls onTick each interval and onFinish once
 * the total time is used up.
 */
package com.zaldevo.imooc.logic.utils;

import android.os.Handler;
import android.os.Looper;

/**
 * Ticks every interval until the total time has passed, then finishes. start() after cancel()
 * or after the end counts the whole time again.
 */
public class CountdownTimer {

	public interface CountdownListener {
		void onTick();

		void onFinish();
	}

	private final long totalMillis;
	private final long intervalMillis;
	private long remaining;
	private CountdownListener listener;
	private final Handler handler = new Handler(Looper.getMainLooper());

	private final Runnable tick = new Runnable() {
		@Override
		public void run() {
			// Decrements before checking: with total 3000 and interval 1000 this gives two onTick
			// calls and then onFinish at 3 seconds. onTick never runs on the last step.
			remaining -= intervalMillis;
			if (remaining <= 0) {
				if (listener != null) {
					listener.onFinish();
				}
				return;
			}
			if (listener != null) {
				listener.onTick();
			}
			handler.postDelayed(this, intervalMillis);
		}
	};

	public CountdownTimer(long totalMillis, long intervalMillis) {
		this.totalMillis = totalMillis;
		this.intervalMillis = intervalMillis;
	}

	public void setListener(CountdownListener listener) {
		this.listener = listener;
	}

	public void start() {
		// Removing a pending tick first keeps two tick chains from running at once.
		handler.removeCallbacks(tick);
		remaining = totalMillis;
		handler.postDelayed(tick, intervalMillis);
	}

	public void cancel() {
		handler.removeCallbacks(tick);
	}
}
