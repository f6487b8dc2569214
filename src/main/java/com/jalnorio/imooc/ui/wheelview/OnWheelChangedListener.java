/*
 * Callback receiving a WheelView with its previous and new item indices.
 */
package com.jalnorio.imooc.ui.wheelview;

public interface OnWheelChangedListener {
	void onChanged(WheelView wheel, int oldValue, int newValue);
}
