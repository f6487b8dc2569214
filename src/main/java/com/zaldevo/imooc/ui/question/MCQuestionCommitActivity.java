/*
 * Takes question text for the course passed as "courseId" and submits it through
 * CourseDataService.submitQuestion, with this activity as the callback. The commit button stays
 * disabled from submission until the callback runs, so repeated taps cannot send duplicates while
 * a request is open. On success it sets result 1 and closes; on failure it stays open with the
 * text still in the box, so the user can retry.
 */
package com.zaldevo.imooc.ui.question;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import cn.com.zaldevo.mooc.R;

import com.zaldevo.base.model.MCCommonResult.MCResultCode;
import com.zaldevo.imooc.logic.model.MCServiceResult;
import com.zaldevo.imooc.logic.service.AnalyzeCallback;
import com.zaldevo.imooc.logic.service.CourseDataService;
import com.zaldevo.imooc.ui.base.MCBaseActivity;
import com.zaldevo.uikit.toast.ToastUtil;

import java.util.List;

/**
 * Asks a new question in a course. Result code 1 tells the question screen to refresh its lists.
 */
public class MCQuestionCommitActivity extends MCBaseActivity implements AnalyzeCallback {
	private String courseId;
	private EditText questionEdit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_question_commit);
		courseId = getIntent().getStringExtra("courseId");
		questionEdit = (EditText) findViewById(R.id.et_question);
		findViewById(R.id.bt_commit).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Trimmed first, so text made only of whitespace is refused like empty text.
				String body = questionEdit.getText().toString().trim();
				if (body.length() == 0) {
					ToastUtil.show(MCQuestionCommitActivity.this, "问题内容不能为空");
					return;
				}
				v.setEnabled(false);
				initLoadingWithTitle();
				new CourseDataService().submitQuestion(courseId, body, MCQuestionCommitActivity.this,
						MCQuestionCommitActivity.this);
			}
		});
	}

	@Override
	public void OnAnalyzeBackBlock(MCServiceResult result, List resultList) {
		removeLoading();
		// Re-enabled on both outcomes; on success the screen is closing anyway.
		findViewById(R.id.bt_commit).setEnabled(true);
		// Only the result code is checked here; errorcode is not consulted.
		if (result.getResultCode() == MCResultCode.MC_RESULT_CODE_SUCCESS) {
			ToastUtil.show(this, "提问成功");
			setResult(1);
			finish();
		} else {
			ToastUtil.show(this, "提问失败");
		}
	}
}
