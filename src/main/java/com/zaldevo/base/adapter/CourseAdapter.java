/*
 * An abstract list adapter that keeps its own item list and builds each row from one layout.
 * getView gets an AdapterViewHolder for the position and leaves filling the row to the subclass's
 * convert. addAll, removeAll and clear each change the list and then refresh the attached list
 * view.
 */
package com.zaldevo.base.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * List adapter over one row layout: each row's views are bound in convert through an
 * AdapterViewHolder that knows the row's position.
 */
public abstract class CourseAdapter<T> extends BaseAdapter {
	protected final Context context;
	protected final int layoutId;
	/**
	 * The only store of items; getCount and getItem read it directly, so positions are indexes
	 * into this list.
	 */
	private final List<T> data = new ArrayList<T>();

	public CourseAdapter(Context context, int layoutId) {
		this.context = context;
		this.layoutId = layoutId;
	}

	/**
	 * Subclasses fill the row's views from item; it is called for every getView, so it must set
	 * every view again and not rely on what a recycled row still shows.
	 */
	protected abstract void convert(AdapterViewHolder viewHolder, T item);

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public T getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids are not stable once items are added or removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The recycled convertView and the position go to AdapterViewHolder.get; the returned
		// holder's convert view is the row given back to the list.
		AdapterViewHolder viewHolder = AdapterViewHolder.get(context, convertView, parent, layoutId, position);
		convert(viewHolder, getItem(position));
		return viewHolder.getConvertView();
	}

	public List<T> getAdapterList() {
		// Returns the live list; changes made through it skip notifyDataSetChanged, so the view is
		// not refreshed until another call notifies.
		return data;
	}

	public void addAll(List<T> items) {
		data.addAll(items);
		notifyDataSetChanged();
	}

	public void removeAll(List<T> items) {
		// Items are matched by their equals, and every matching entry is removed.
		data.removeAll(items);
		notifyDataSetChanged();
	}

	public void clear() {
		data.clear();
		notifyDataSetChanged();
	}
}
