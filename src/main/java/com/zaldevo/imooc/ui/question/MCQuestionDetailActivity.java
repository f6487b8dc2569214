/*
 * Shows one question's thread, loaded by loadQuestionDetail with the "questionId" and "courseId"
 * extras and drawn by the shared question row adapter. Tapping a row does nothing.
 */
package com.zaldevo.imooc.ui.question;

import android.os.Bundle;

import com.zaldevo.imooc.logic.service.CourseDataService;
import com.zaldevo.imooc.ui.base.MCBaseListActivity;

/**
 * One question and its answers: the first row is the question, the rows after it its answers.
 */
public class MCQuestionDetailActivity extends MCBaseListActivity {
	private String questionId;
	private String courseId;
	private CourseDataService dataSource;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Set before super.onCreate so they are ready before the base class runs. Callers that
		// send only questionId (the my-questions list and its search screen) leave courseId null.
		questionId = getIntent().getStringExtra("questionId");
		courseId = getIntent().getStringExtra("courseId");
		dataSource = new CourseDataService();
		super.onCreate(savedInstanceState);
	}

	@Override
	public void initAdapter() {
		adapter = QuestionImageHelper.createAdapter(this);
	}

	@Override
	public void requestData() {
		dataSource.loadQuestionDetail(questionId, courseId, mCurrentPage, this, this);
	}

	@Override
	public String getFunctionTitle() {
		return "问题详情";
	}

	@Override
	public String getNoDataTip() {
		return "问题不存在";
	}

	@Override
	public void doAfterItemClick(Object obj) {
	}
}
