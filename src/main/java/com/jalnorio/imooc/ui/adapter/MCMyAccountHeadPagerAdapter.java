/*
 * Pages through a fixed list of prebuilt views. instantiateItem attaches the view at a position to
 * the container and returns that same view as the page key. isViewFromObject matches keys by
 * identity, and destroyItem detaches the view again, so no page view is created here.
 */
package com.jalnorio.imooc.ui.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

public class MCMyAccountHeadPagerAdapter extends PagerAdapter {
	private List<View> viewList = null;

	public MCMyAccountHeadPagerAdapter(List<View> viewList) {
		this.viewList = viewList;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		container.addView(viewList.get(position));
		return viewList.get(position);
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView(viewList.get(position));
	}

	@Override
	public int getCount() {

		return viewList.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {

		return view == object;
	}

}
