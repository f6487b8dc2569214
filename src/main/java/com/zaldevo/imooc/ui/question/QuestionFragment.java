/*
 * Lists the user's own questions through searchQuestions with an empty course id, type
 * "myquestion" and no keyword, and opens a tapped one in MCQuestionDetailActivity.
 */
package com.zaldevo.imooc.ui.question;

import android.content.Intent;

import cn.com.zaldevo.mooc.R;

import com.zaldevo.imooc.logic.model.MCQuestionModel;
import com.zaldevo.imooc.logic.service.CourseDataService;
import com.zaldevo.imooc.logic.service.HomeworkApi;
import com.zaldevo.imooc.ui.base.MCBaseV4ListFragment;

/**
 * Menu page "my questions": the questions the user asked, in every course.
 */
public class QuestionFragment extends MCBaseV4ListFragment {
	private HomeworkApi dataSource = new CourseDataService();

	@Override
	public int getNoDataImage() {
		return R.drawable.no_message_icon;
	}

	@Override
	public String getNoDataTip() {
		return "问题列表为空";
	}

	@Override
	public void initAdapter() {
		this.adapter = QuestionImageHelper.createAdapter(this.getActivity());
	}

	@Override
	public void requestData() {
		// The empty last-but-two argument is the keyword slot, which MCMyQuestionSearchActivity
		// fills with the typed text.
		dataSource.searchQuestions("", mCurrentPage, "myquestion", "", this, this.getActivity());
	}

	@Override
	public void doAfterItemClick(Object item) {
		Intent intent = new Intent(this.getActivity(), MCQuestionDetailActivity.class);
		// Only the question id is sent, so the detail screen reads a null courseId.
		intent.putExtra("questionId", ((MCQuestionModel) item).getId());
		startActivity(intent);
	}
}
