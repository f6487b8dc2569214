/*
 * Lists the user's self-tests page by page through CourseDataService.loadMyTests, showing title,
 * deadline and remaining attempts on each row. A tap opens the result screen or the description
 * screen, both started for a result, and the list reloads whenever either returns.
 */
package com.zaldevo.imooc.ui.mymooc;

import android.content.Intent;

import cn.com.zaldevo.mooc.R;

import com.zaldevo.base.adapter.AdapterViewHolder;
import com.zaldevo.base.adapter.CourseAdapter;
import com.zaldevo.imooc.logic.model.MCTestModel;
import com.zaldevo.imooc.logic.service.CourseDataService;
import com.zaldevo.imooc.ui.base.MCBaseV4ListFragment;
import com.zaldevo.imooc.ui.selftesting.MCTestDescActivity;
import com.zaldevo.imooc.ui.selftesting.MCTestResultActivity;

/**
 * Menu page "my self-tests": the user's self-tests; a test with attempts left opens its
 * description, a finished one its result.
 */
public class MyMoocFragment extends MCBaseV4ListFragment {
	private CourseDataService dataSource = new CourseDataService();

	@Override
	public String getNoDataTip() {
		return "自测列表为空";
	}

	@Override
	public void initAdapter() {
		adapter = new CourseAdapter(getActivity(), R.layout.item_mytest) {
			@Override
			protected void convert(AdapterViewHolder viewHolder, Object item) {
				MCTestModel test = (MCTestModel) item;
				viewHolder.setText2(R.id.tv_title, test.getTitle());
				// A null end time leaves the field blank rather than showing the deadline prefix
				// followed by null.
				viewHolder.setText2(R.id.tv_time, test.getEndTime() == null ? "" : "截止时间：" + test.getEndTime());
				// The same zero test drives doAfterItemClick, so a row labelled finished always
				// opens the result screen.
				viewHolder.setText2(R.id.tv_count, test.getRemainCount() == 0 ? "已完成" : "剩余次数：" + test.getRemainCount());
			}
		};
	}

	@Override
	public void requestData() {
		dataSource.loadMyTests(mCurrentPage, this, getActivity());
	}

	@Override
	public void doAfterItemClick(Object obj) {
		MCTestModel test = (MCTestModel) obj;
		Intent intent;
		if (test.getRemainCount() == 0) {
			intent = new Intent(getActivity(), MCTestResultActivity.class);
			// Only the result path marks the test complete; the description screen gets no such
			// flag.
			intent.putExtra("isComplete", true);
		} else {
			intent = new Intent(getActivity(), MCTestDescActivity.class);
		}
		intent.putExtra("MCTestModel", test);
		// Request code 0 is not checked in onActivityResult, and neither is the result code, so
		// any return refreshes the list.
		startActivityForResult(intent, 0);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, android.content.Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Guards against a result arriving before the list view exists.
		if (mListView != null)
			mListView.refresh();
	}
}
