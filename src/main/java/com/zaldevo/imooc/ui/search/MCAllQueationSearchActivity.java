/*
 * Searches the questions of one course and lists each with its author, time, reply count, teacher
 * badge and images. Picking a question opens its detail screen. onCreate reads courseId from the
 * launching intent and sets the search key and service before calling super.onCreate. requestData
 * sends the course, the page and the typed text to CourseDataService. A RESULT_OK return for
 * request code 2 refreshes the list.
 */
package com.zaldevo.imooc.ui.search;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import cn.com.zaldevo.mooc.R;

import com.zaldevo.base.adapter.AdapterViewHolder;
import com.zaldevo.base.adapter.CourseAdapter;
import com.zaldevo.base.asyncimage.MCCacheManager;
import com.zaldevo.base.asyncimage.MCImageView;
import com.zaldevo.base.utils.DateUtils;
import com.zaldevo.imooc.logic.model.MCQuestionModel;
import com.zaldevo.imooc.logic.service.CourseDataService;
import com.zaldevo.imooc.logic.service.HomeworkApi;
import com.zaldevo.imooc.ui.question.MCQuestionDetailActivity;
import com.zaldevo.imooc.ui.question.QuestionImageHelper;

import java.util.Date;

public class MCAllQueationSearchActivity extends MCBaseSearchActivity {
	private HomeworkApi questionSearcher;
	private String courseId;
	private String selectedQuestionId;
	
	@Override
	public int getRootViewId() {
		return R.layout.common_search_layout;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// courseId stays null when the intent has no "courseId" extra, and it is passed to the
		// search as it is.
		if (this.getIntent() != null) {
			this.courseId = getIntent().getStringExtra("courseId");
		}
		this.searchKey = "SEARCH_KEY_ALL_QUESTION";
		this.questionSearcher = new CourseDataService();
		super.onCreate(savedInstanceState);

	}

	@Override
	public void initAdapter() {
		adapter = new CourseAdapter(this, R.layout.item_question) {
			@Override
			protected void convert(AdapterViewHolder viewHolder, Object item) {
				MCQuestionModel question = (MCQuestionModel) item;
				bindQuestionItem(viewHolder, question);
			}

			protected void bindQuestionItem(AdapterViewHolder viewHolder,
					MCQuestionModel question) {
				viewHolder.setText2(R.id.tv_desc, question.getBody());
				viewHolder.setText2(R.id.tv_nick,
						question.getSubmituserName());
				// getReplyCount must hold an integer string or parseInt throws; a count of 0 shows
				// an empty label instead of "0".
				if (Integer.parseInt(question.getReplyCount()) == 0) {
					viewHolder.setText2(R.id.tv_answer_count, "");
				} else {
					viewHolder.setText2(R.id.tv_answer_count,
							question.getReplyCount() + "");
				}
				// The publish date string is parsed and then reformatted with
				// DateUtils.TIME_FORMAT for display.
				Date date = DateUtils.parseDate(question.getPublishDate());
				viewHolder.setText2(R.id.tv_time, DateUtils.formatDate(
						date, DateUtils.TIME_FORMAT));
				// The iv_recmd badge shows only for questions that have a teacher reply.
				if (question.isTeacherReplay()) {
					viewHolder.setVisible(R.id.iv_recmd, true);
				} else {
					viewHolder.setVisible(R.id.iv_recmd, false);
				}
				MCImageView headImage = (MCImageView) viewHolder
						.getView(R.id.question_headimage);
				headImage
						.setDefaultImageResId(R.drawable.user_default_img);
				headImage.setImageUrl(
						question.getUserPic(), MCCacheManager.getInstance().getImageLoader());
				// The question's image URLs are bound by QuestionImageHelper, with this activity
				// passed along.
				QuestionImageHelper.bindImages(
						viewHolder, question.getImgUrlList(), 
						MCAllQueationSearchActivity.this);

			}
		};
	}



	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == Activity.RESULT_OK && requestCode == 2) {
			if (this.mListView != null) this.mListView.refresh();
		}
	}

	@Override
	public void requestData() {
		this.questionSearcher.searchQuestions(this.courseId, mCurrentPage, "general",
				this.searchEditText.getText().toString(), this, this);
	}
	
	@Override
	public void doAfterItemClick(Object clickItem) {
		// The id is kept in selectedQuestionId and is also sent to MCQuestionDetailActivity under
		// the "questionId" extra. The detail screen is started without asking for a result.
		this.selectedQuestionId = ((MCQuestionModel) clickItem).getId();
		Intent intent = new Intent(this, MCQuestionDetailActivity.class);
		intent.putExtra("questionId",
				this.selectedQuestionId);
		startActivity(intent);
	}
}
