/*
 * Feeds a wheel from an array. getItem gets a centred single-line TextView from getEmptyItem,
 * reusing one when it can, and sets the item's text. Observers are kept in a DataSetObservable.
 */
package com.jalnorio.imooc.ui.wheelview;

import android.content.Context;
import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Wheel adapter over an array: one centred text row per item (its toString).
 */
public class ArrayWheelAdapter<T> implements WheelViewAdapter {
	private Context context;
	private T[] items;
	private DataSetObservable observable = new DataSetObservable();

	public ArrayWheelAdapter(Context context, T[] items) {
		this.context = context;
		this.items = items;
	}

	@Override
	public int getItemsCount() {
		// A null array counts as empty.
		return items == null ? 0 : items.length;
	}

	@Override
	public View getItem(int index, View convertView, ViewGroup parent) {
		TextView view = (TextView) getEmptyItem(convertView, parent);
		// An out-of-range index gives an empty row, and String.valueOf turns a null item into the
		// text "null".
		view.setText(index >= 0 && index < getItemsCount() ? String.valueOf(items[index]) : "");
		return view;
	}

	@Override
	public View getEmptyItem(View convertView, ViewGroup parent) {
		// Only a TextView is reused, and it is reset to empty text; any other convertView is
		// replaced with a new one.
		TextView view = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
		view.setText("");
		view.setGravity(Gravity.CENTER);
		// The text size is in sp, while the padding below is in pixels.
		view.setTextSize(16);
		view.setSingleLine(true);
		view.setPadding(0, 12, 0, 12);
		return view;
	}

	@Override
	public void registerDataSetObserver(DataSetObserver observer) {
		observable.registerObserver(observer);
	}

	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
		observable.unregisterObserver(observer);
	}
}
