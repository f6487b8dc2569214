/*
 * Feeds a caller-supplied list of support-library fragments to a pager, one page per entry in list
 * order. Destroying a page first removes the child at that page's index from the container, which
 * must be a LinearLayout, and then lets the base class detach the fragment. Instantiating a page
 * first asks the fragment manager to save that fragment's instance state, then defers to the base
 * class.
 */
package com.zaldevo.imooc.ui.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.View;
import android.widget.LinearLayout;

import java.util.List;

public class FragmentListPagerAdapter extends FragmentPagerAdapter {

	private FragmentManager fragmentManager;
	private List<Fragment> fragments;
	public FragmentListPagerAdapter(FragmentManager fm, List fragments) {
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
