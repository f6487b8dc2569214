/*
 * Base activity that puts a SlidingMenu behind the main content. onCreate sets the title from the
 * resource id given to the constructor, places a fragment in the menu_frame container and styles
 * the menu. Subclasses supply the title through super(titleRes).
 */
package com.jalnorio.imooc.ui.index;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity;
import com.jalnorio.yiai.R;

/**
 * 功能：基础的Activity
 */

public class MCBaseActivity extends SlidingFragmentActivity {

	protected Fragment mFrag;


	private int mTitleRes;

	public MCBaseActivity(int titleRes) {
		mTitleRes = titleRes;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(mTitleRes);
		setBehindContentView(R.layout.menu_frame);
		// On first creation a new fragment is committed. After a restore the fragment manager has
		// already re-added it, so it is looked up instead, which avoids stacking a second copy.
		if (savedInstanceState == null) {
			FragmentTransaction t = this.getSupportFragmentManager().beginTransaction();
			mFrag = new Fragment();
			t.replace(R.id.menu_frame, mFrag);
			t.commit();
		} else {
			mFrag = this.getSupportFragmentManager().findFragmentById(R.id.menu_frame);
		}

		// customize the SlidingMenu
		SlidingMenu sm = getSlidingMenu();
		sm.setShadowWidthRes(R.dimen.mooc_15_dp);
		sm.setShadowDrawable(R.drawable.shadow);
		sm.setBehindOffsetRes(R.dimen.mooc_60_dp);
		sm.setFadeDegree(0.35f);
		// Full-screen touch mode lets a swipe anywhere on the content open the menu.
		sm.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
		
	}
}
