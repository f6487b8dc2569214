/*
 * Supplies a list with one text row per MyCourseType, showing the type's name. The row whose
 * position equals selectedIndex gets a fixed opaque highlight background and white text, and every
 * other row gets a transparent background and black text. getView reads the index on each bind and
 * setSelectedIndex does not notify the list, so a new selection shows only once rows are bound
 * again.
 */
package com.zaldevo.imooc.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.com.zaldevo.mooc.R;

import com.zaldevo.base.model.MyCourseType;

import java.util.List;

public class CourseTypeAdapter extends BaseAdapter {
	private Context context;
	private List<MyCourseType> courses;
	private int selectedIndex = 0;

	public CourseTypeAdapter(Context context, List<MyCourseType> courses, int selectedIndex) {
		this.context = context;
		this.courses = courses;
		this.selectedIndex= selectedIndex;
	}

	public void setSelectedIndex(int selectedIndex){
		this.selectedIndex=selectedIndex;
	}
	@Override
	public int getCount() {
		return this.courses.size();
	}

	@Override
	public Object getItem(int position) {
		return this.courses.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getViewTypeCount() {
		return 1;
	}

	@Override
	public int getItemViewType(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = null;
		if (position < 0) {
			view = null;
		} else {
			view = convertView;
			if (view == null) {
				try {
					LayoutInflater inflater = LayoutInflater.from(this.context);
					view = inflater.inflate(R.layout.dialog_list_item, null);
				} catch (Exception e) {
					view = new View(this.context);
					return view;
				}
			}
			TextView tv = (TextView) view.findViewById(R.id.tv_item);
			tv.setText(this.courses.get(position).name);
			// Both branches set background and text colour because a reused row may still carry
			// the highlight from the position it showed before.
			if(selectedIndex==position){
				tv.setBackgroundColor(0xFF4CADEC);
				tv.setTextColor(0xFFFFFFFF);
			}else{
				tv.setBackgroundColor(0x00000000);
				tv.setTextColor(0xFF000000);
			}
		}
		return view;
	}
}
