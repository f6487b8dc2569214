/*
 * Searches the user's own questions. It makes the same searchQuestions call as QuestionFragment
 * but adds the trimmed keyword, and it uses the shared question adapter. A tap opens
 * MCQuestionDetailActivity with only the question id.
 */
package com.zaldevo.imooc.ui.search;

import android.content.Intent;
import android.os.Bundle;

import com.zaldevo.imooc.logic.model.MCQuestionModel;
import com.zaldevo.imooc.logic.service.CourseDataService;
import com.zaldevo.imooc.logic.service.HomeworkApi;
import com.zaldevo.imooc.ui.question.MCQuestionDetailActivity;
import com.zaldevo.imooc.ui.question.QuestionImageHelper;

/**
 * Searches the questions the user asked, in every course.
 */
public class MCMyQuestionSearchActivity extends MCBaseSearchActivity {
	private HomeworkApi questionSearcher;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Set before super.onCreate, which reads the history under this key. A separate key keeps
		// this history apart from note searches.
		this.searchKey = "SEARCH_KEY_MY_QUESTION";
		this.questionSearcher = new CourseDataService();
		super.onCreate(savedInstanceState);
	}

	@Override
	public void initAdapter() {
		adapter = QuestionImageHelper.createAdapter(this);
	}

	@Override
	public void requestData() {
		questionSearcher.searchQuestions("", mCurrentPage, "myquestion",
				searchEditText.getText().toString().trim(), this, this);
	}

	@Override
	public void doAfterItemClick(Object clickItem) {
		Intent intent = new Intent(this, MCQuestionDetailActivity.class);
		intent.putExtra("questionId", ((MCQuestionModel) clickItem).getId());
		startActivity(intent);
	}
}
