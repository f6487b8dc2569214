/*
 * Shows the current user's questions for one course as a paged list. The list is fed by
 * CourseDataService with the "myquestion" filter. Tapping an item opens that question's detail
 * screen. The course id is read from the hosting MCQuestionMainActivity, so the fragment must be
 * hosted there.
 */
package com.zaldevo.imooc.ui.question;

import android.content.Intent;
import android.os.Bundle;

import cn.com.zaldevo.mooc.R;

import com.zaldevo.imooc.logic.constants.AppConstants;
import com.zaldevo.imooc.logic.config.ConfigStore;
import com.zaldevo.imooc.logic.model.MCQuestionModel;
import com.zaldevo.imooc.logic.service.CourseDataService;
import com.zaldevo.imooc.logic.service.HomeworkApi;
import com.zaldevo.imooc.ui.base.MCBaseV4ListFragment;

public class MyQuestionListFragment extends MCBaseV4ListFragment {
	private String courseId;
	private HomeworkApi dataSource;
	private String userId;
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
		// The cast requires the host to be MCQuestionMainActivity. Course id, user id and data
		// source are all set before super.onActivityCreated runs the base-class setup.
		courseId = ((MCQuestionMainActivity)this.getActivity()).getCourseId();
		this.userId=ConfigStore.getValue(AppConstants.USER_ID,
				this.getActivity()).toString();
		this.dataSource = new CourseDataService();
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void initAdapter() {
		this.adapter = QuestionImageHelper.createAdapter(this.getActivity());
	}

	@Override
	public void requestData() {
		// mCurrentPage comes from the base class. The empty string is passed as the search text,
		// and this fragment is passed in to receive the results.
		this.dataSource.searchQuestions(courseId, mCurrentPage, "myquestion",
				"", this, this.getActivity());
	}
	
	@Override
	public void doAfterItemClick(Object item) {
		// Items must be MCQuestionModel or the cast throws. The detail screen is given both the
		// question id and the course id.
		MCQuestionModel io=(MCQuestionModel)item;
		Intent intent = new Intent(this.getActivity(), MCQuestionDetailActivity.class);
		intent.putExtra("questionId", io.getId());
		intent.putExtra("courseId", courseId);
		startActivity(intent);
	}
}
