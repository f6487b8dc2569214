/*
 * Callback pair marking when a WheelView starts and stops scrolling.
 */
package com.jalnorio.imooc.ui.wheelview;

public interface OnWheelScrollListener {
	void onScrollingStarted(WheelView wheel);

	void onScrollingFinished(WheelView wheel);
}
