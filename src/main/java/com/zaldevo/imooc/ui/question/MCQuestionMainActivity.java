/*
 * Hosts a two-page question screen. A ViewPager shows new questions on page 0 and the user's own
 * questions on page 1. Two tab labels are kept in step with the pager through TabUtils on both
 * clicks and swipes. The course id comes from the launching Intent, is passed on to the ask and
 * search screens, and is read by the fragments through getCourseId. A successful ask result makes
 * both lists reload.
 */
package com.zaldevo.imooc.ui.question;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.zaldevo.mooc.R;

import com.zaldevo.base.tab.TabUtils;
import com.zaldevo.imooc.ui.adapter.FragmentListPagerAdapter;
import com.zaldevo.imooc.ui.search.MCAllQueationSearchActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 疑问主界面
 *
 */
public class MCQuestionMainActivity extends FragmentActivity implements ViewPager.OnPageChangeListener,
		View.OnClickListener {

	/**
	 * Kept as fields so onActivityResult can refresh both lists directly.
	 */
	private MyQuestionListFragment myQuestionFragment;
	private NewQuestionListFragment newQuestionFragment;
	/**
	 * Label at index i belongs to page i: 0 is new questions and 1 is the user's questions.
	 */
	private TextView[] tabLabels = new TextView[2];
	/**
	 * Index of the page last selected, updated by onPageSelected and by switchTab so the next
	 * switch knows which tab it leaves.
	 */
	private int currentTab = 0;
	private ViewPager viewPager;
	private ImageView rightImage;
	private String courseId;
	/**
	 * tab的fragment
	 */
	private List<Fragment> fragments = new ArrayList<Fragment>();

	private TextView titleLabel;
	/**
	 * viewpager
	 */
	private ViewPager contentPager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.actvity_getquestion);
		// Views are looked up first because initViewPager uses viewPager. The course id is read
		// before the fragments are created, so getCourseId already holds it when they ask.
		this.initViews();
		if (getIntent() != null) {
			courseId = getIntent().getStringExtra("courseId");
		}
		this.initViewPager();

		// Highlights the first label to match the pager's initial page.
		TabUtils.selectTab(0,tabLabels);
	}

	/**
	 * 初始化viewpager
	 */
	private void initViewPager() {
		myQuestionFragment = new MyQuestionListFragment();
		newQuestionFragment = new NewQuestionListFragment();
		// Add order fixes the page positions and must match tabLabels: new questions at 0, the
		// user's questions at 1.
		this.fragments.add(newQuestionFragment);
		this.fragments.add(myQuestionFragment);
		// A limit of 2 retains both pages off screen, so both fragments stay created and their
		// lists can be refreshed.
		this.viewPager.setOffscreenPageLimit(2);
		this.viewPager.setOnPageChangeListener(this);
		FragmentListPagerAdapter adapter = new FragmentListPagerAdapter(this.getSupportFragmentManager(), this.fragments);
		this.viewPager.setAdapter(adapter);
	}

	/**
	 * 初始化界面
	 */
	private void initViews() {
		titleLabel = (TextView) this.findViewById(R.id.title_label);
		this.findViewById(R.id.back).setOnClickListener(this);
		titleLabel.setText("大家疑问");

		rightImage = (ImageView) this.findViewById(R.id.right_img);
		rightImage.setVisibility(View.VISIBLE);
		rightImage.setOnClickListener(this);

		TextView rightView = (TextView) this.findViewById(R.id.edit);
		rightView.setOnClickListener(this);
		rightView.setVisibility(View.VISIBLE);
		rightView.setBackgroundDrawable(getResources().getDrawable(R.drawable.qa));

		tabLabels[0] = (TextView) this.findViewById(R.id.question_new);
		tabLabels[1] = (TextView) this.findViewById(R.id.question_mine);

		for (int i = 0; i < tabLabels.length; i++) {
			tabLabels[i].setOnClickListener(this);
		}
		// contentPager and viewPager are bound to the same view, so switching through either one
		// moves the same pager.
		contentPager = (ViewPager) findViewById(R.id.vp_question);

		viewPager = (ViewPager) findViewById(R.id.vp_question);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.back) {
			this.finish();
		} else if (v.getId() == R.id.edit) {// 提问按钮
			Intent intent = new Intent(this, MCQuestionCommitActivity.class);
			intent.putExtra("courseId", courseId);
			// Request code 0 is the value onActivityResult checks before refreshing the lists.
			this.startActivityForResult(intent, 0);
		} else if (v.getId() == R.id.question_new) {
			// switchTab gets the target and current index, and its return value becomes the new
			// currentTab.
			currentTab=TabUtils.switchTab(0,currentTab,contentPager,tabLabels);
		} else if (v.getId() == R.id.question_mine) {
			currentTab=TabUtils.switchTab(1,currentTab,contentPager,tabLabels);
		} else if (v.getId() == R.id.right_img) {
			openSearch();
		}
	}

	/**
	 * 打开搜索界面
	 */
	private void openSearch() {
		Intent intent = new Intent(this, MCAllQueationSearchActivity.class);
		intent.putExtra("courseId", courseId);
		this.startActivity(intent);
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {

	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
		// Passes the scroll position and offset so the tab labels follow the swipe.
		TabUtils.updateTabScroll(arg0, arg1, arg2, tabLabels);

	}

	@Override
	public void onPageSelected(int arg0) {
		// Keeps currentTab correct when the user swipes instead of tapping a label.
		this.currentTab = arg0;
	}

	/**
	 * Read by the hosted fragments in onActivityCreated.
	 */
	public String getCourseId() {
		return courseId;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 提问成功后刷新两个列表
		if (0 == requestCode && 1 == resultCode) {
			// Only request 0 with result code 1 counts as a successful ask. Both lists reload
			// because the new question belongs in each one.
			this.myQuestionFragment.mListView.refresh();
			this.newQuestionFragment.mListView.refresh();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
}
