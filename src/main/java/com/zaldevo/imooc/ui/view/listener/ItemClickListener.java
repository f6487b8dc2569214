package com.zaldevo.imooc.ui.view.listener;

import android.view.View;

/**
 * Click listener that remembers the position of the item it was set on.
 */
public abstract class ItemClickListener implements View.OnClickListener {

	private final int position;

	public ItemClickListener(int position) {
		this.position = position;
	}

	public int getPosition() {
		return position;
	}
}
