package com.zaldevo.base.tab;

import android.support.v4.view.ViewPager;
import android.widget.TextView;

public class TabUtils {

	/** Marks tab index selected and the others not. */
	public static void selectTab(int index, TextView[] tabs) {
		for (int i = 0; i < tabs.length; i++) {
			tabs[i].setSelected(i == index);
		}
	}

	/** Moves the pager to tab "to" and returns the new current tab. */
	public static int switchTab(int to, int current, ViewPager pager, TextView[] tabs) {
		if (to != current) {
			pager.setCurrentItem(to);
		}
		selectTab(to, tabs);
		return to;
	}

	/** While the pager scrolls, selects the tab that is mostly in view. */
	public static void updateTabScroll(int position, float offset, int offsetPixels, TextView[] tabs) {
		int index = offset > 0.5f ? position + 1 : position;
		if (index < tabs.length) {
			selectTab(index, tabs);
		}
	}
}
