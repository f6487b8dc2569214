/*
 * Callback receiving a WheelView and the index of the clicked item.
 */
package com.jalnorio.imooc.ui.wheelview;

public interface OnWheelClickedListener {
	void onItemClicked(WheelView wheel, int itemIndex);
}
