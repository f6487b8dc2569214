/*
 * Lists the questions of the course that the hosting MCQuestionMainActivity reports, using
 * searchQuestions with type "general" and no keyword. A tapped question opens in
 * MCQuestionDetailActivity with the same course id.
 */
package com.zaldevo.imooc.ui.question;

import android.content.Intent;
import android.os.Bundle;

import cn.com.zaldevo.mooc.R;

import com.zaldevo.imooc.logic.model.MCQuestionModel;
import com.zaldevo.imooc.logic.service.CourseDataService;
import com.zaldevo.imooc.logic.service.HomeworkApi;
import com.zaldevo.imooc.ui.base.MCBaseV4ListFragment;

/**
 * The newest questions of the host's course, all askers.
 */
public class NewQuestionListFragment extends MCBaseV4ListFragment {
	private String courseId;
	private HomeworkApi dataSource;

	@Override
	public int getNoDataImage() {
		return R.drawable.no_message_icon;
	}

	@Override
	public String getNoDataTip() {
		return "问题列表为空";
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// The cast ties this fragment to MCQuestionMainActivity; any other host throws
		// ClassCastException. Both fields are set before super.onActivityCreated.
		courseId = ((MCQuestionMainActivity) this.getActivity()).getCourseId();
		this.dataSource = new CourseDataService();
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void initAdapter() {
		this.adapter = QuestionImageHelper.createAdapter(this.getActivity());
	}

	@Override
	public void requestData() {
		this.dataSource.searchQuestions(courseId, mCurrentPage, "general", "", this, this.getActivity());
	}

	@Override
	public void doAfterItemClick(Object item) {
		Intent intent = new Intent(this.getActivity(), MCQuestionDetailActivity.class);
		intent.putExtra("questionId", ((MCQuestionModel) item).getId());
		// Passes the course id along with the question id, unlike the my-questions list, which
		// sends only the id.
		intent.putExtra("courseId", courseId);
		startActivity(intent);
	}
}
