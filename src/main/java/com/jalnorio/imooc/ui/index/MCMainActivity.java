/*
 * Hosts the sliding menu and the content pane. onCreate inflates the layout, wires the toggle
 * button and adds the menu fragment, which shares the fragments map. onStart then shows the first
 * content page from that map while the content frame is empty, and switchContent replaces the
 * content and closes the menu.
 */
package com.jalnorio.imooc.ui.index;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.SparseArray;
import android.view.View;
import android.widget.FrameLayout;

import com.jalnorio.yiai.R;
import com.zaldevo.imooc.ui.view.SlidingTitileView;

/**
 * 主界面：左侧滑动菜单，右侧内容
 */
public class MCMainActivity extends MCBaseActivity {

	private SlidingTitileView mSlidingTitle;
	private FrameLayout mCourseTypeLayout;
	/**
	 * Keyed by menu view id; the menu fragment receives this map and onStart reads it to pick the
	 * first page.
	 */
	private SparseArray fragments = new SparseArray();

	public MCMainActivity() {
		super(R.string.app_name);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mc_main_layout);
		mSlidingTitle = (SlidingTitileView) findViewById(R.id.sliding_title);
		mCourseTypeLayout = (FrameLayout) findViewById(R.id.course_type_layout);
		findViewById(R.id.menu_toggle).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				toggle();
			}
		});
		// Only on a fresh start; after recreation, the fragment manager restores the menu fragment
		// itself.
		if (savedInstanceState == null) {
			mFrag = new MCMenuItemFragment(fragments);
			getSupportFragmentManager().beginTransaction().replace(R.id.menu_frame, mFrag).commit();
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		// 菜单创建了首个内容页但不切换，这里显示它
		if (getSupportFragmentManager().findFragmentById(R.id.content_frame) == null) {
			// The my-course page wins and the sync-record page comes next. If neither has been
			// created yet, nothing is shown.
			int id = fragments.get(R.id.mycourse_layout) != null ? R.id.mycourse_layout : R.id.synrecord_layout;
			if (fragments.get(id) != null) {
				switchContent((Fragment) fragments.get(id), id);
			}
		}
	}

	public SlidingTitileView getmSlidingmSlidingTitle() {
		return mSlidingTitle;
	}

	public FrameLayout getCourseTypeViewLayout() {
		return mCourseTypeLayout;
	}

	public void switchContent(Fragment fragment, int menuViewId) {
		// commit is asynchronous, so the new fragment is attached after this method returns.
		getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, fragment).commit();
		getSlidingMenu().showContent();
	}
}
