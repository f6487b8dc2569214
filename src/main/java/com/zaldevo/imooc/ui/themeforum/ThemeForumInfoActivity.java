/*
 * One forum theme split across two pages of a ViewPager. The tab labels and the pager are kept in
 * step through TabUtils: a label tap calls switchTab, a swipe scrolls and selects the labels, and
 * currentTab records the page shown. Each page is a ThemeForumReplyFragment for the same node and
 * theme id. The handler is exposed through getHandler, so reply boxes can be scrolled into view.
 */
package com.zaldevo.imooc.ui.themeforum;

import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import cn.com.zaldevo.mooc.R;

import com.zaldevo.base.tab.TabUtils;
import com.zaldevo.imooc.logic.model.MCForumModel;
import com.zaldevo.imooc.ui.adapter.FragmentListPagerAdapter;
import com.zaldevo.imooc.ui.view.BaseTitleView;

import java.util.ArrayList;
import java.util.List;

/**
 * One theme of a course's forum: a tab with all replies, where the user can reply and like, and a
 * tab with the digest replies.
 */
public class ThemeForumInfoActivity extends FragmentActivity implements ViewPager.OnPageChangeListener,
		View.OnClickListener {
	private TextView[] tabLabels = new TextView[2];
	private int currentTab = 0;
	private ViewPager viewPager;

	/** what 0: scrolls the reply box in obj into view once the keyboard is up. */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Other what values and objects that are not Views are ignored.
			if (msg.what == 0 && msg.obj instanceof View) {
				View box = (View) msg.obj;
				// The rectangle is in the box's own coordinates, so the whole box is requested on
				// screen; false lets the scroll animate.
				box.requestRectangleOnScreen(new Rect(0, 0, box.getWidth(), box.getHeight()), false);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_theme_forum_info);
		MCForumModel forum = (MCForumModel) getIntent().getSerializableExtra("ForumModel");
		((BaseTitleView) findViewById(R.id.rl_titile)).setTitle(forum.getTitle());
		tabLabels[0] = (TextView) findViewById(R.id.tv_all_reply);
		tabLabels[1] = (TextView) findViewById(R.id.tv_digest_reply);
		tabLabels[0].setOnClickListener(this);
		tabLabels[1].setOnClickListener(this);
		List<Fragment> fragments = new ArrayList<Fragment>();
		// The two pages differ only in the first argument, the flag and the empty-list text.
		fragments.add(new ThemeForumReplyFragment("0", forum.getNodeId(), forum.getId(), true, "还没有人回复"));
		fragments.add(new ThemeForumReplyFragment("1", forum.getNodeId(), forum.getId(), false, "还没有精华回复"));
		viewPager = (ViewPager) findViewById(R.id.vp_forum);
		// A limit of 2 keeps both pages alive, so switching tabs does not rebuild them.
		viewPager.setOffscreenPageLimit(2);
		viewPager.setOnPageChangeListener(this);
		viewPager.setAdapter(new FragmentListPagerAdapter(getSupportFragmentManager(), fragments));
		TabUtils.selectTab(0, tabLabels);
	}

	public Handler getHandler() {
		return handler;
	}

	@Override
	public void onClick(View v) {
		// Any view other than the digest label maps to the first tab.
		int tab = v.getId() == R.id.tv_digest_reply ? 1 : 0;
		// switchTab returns the tab that is now current, and that value is stored.
		currentTab = TabUtils.switchTab(tab, currentTab, viewPager, tabLabels);
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	@Override
	public void onPageScrolled(int position, float offset, int offsetPixels) {
		TabUtils.updateTabScroll(position, offset, offsetPixels, tabLabels);
	}

	@Override
	public void onPageSelected(int position) {
		// Keeps currentTab in step after swipes, so the next label tap compares against the page
		// actually shown.
		currentTab = position;
		TabUtils.selectTab(position, tabLabels);
	}
}
