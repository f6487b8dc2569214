/*
 * Pages through a caller-supplied list of framework (android.app) fragments on top of
 * BaseFragmentPagerAdapter, one page per list entry. Destroying a page removes the child at that
 * index from the container, which must be a LinearLayout, before the base call. Instantiating a
 * page saves that fragment's instance state through the manager before the base call.
 */
package com.zaldevo.imooc.ui.adapter;

import android.app.Fragment;
import android.app.FragmentManager;
import android.view.View;
import android.widget.LinearLayout;

import java.util.List;

public class LegacyFragmentListPagerAdapter extends BaseFragmentPagerAdapter {

	private FragmentManager fragmentManager;
	private List<Fragment> fragments;
	public LegacyFragmentListPagerAdapter(FragmentManager fm, List fragments) {
		super(fm);
		this.fragmentManager = fm;
		this.fragments = fragments;
	}

	@Override
	public void destroyItem(View container, int position, Object obj) {
		((LinearLayout) container).removeViewAt(position);
		super.destroyItem(container, position, obj);
	}

	@Override
	public int getCount() {
		return this.fragments.size();
	}
	
	@Override
	public Fragment getItem(int position) {
		return this.fragments.get(position);
	}
	
	@Override
	public Object instantiateItem(View container, int position) {
		this.fragmentManager.saveFragmentInstanceState(this.fragments.get(position));
		return super.instantiateItem(container, position);
	}
	
}
