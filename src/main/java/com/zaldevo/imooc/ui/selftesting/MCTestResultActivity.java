/*
 * Shows the outcome of a self-test and decides where the user goes next. onCreate reads the test,
 * an optional MCTestAdditionalData and the isComplete flag, then fills the texts and the attempts
 * left. onClick branches on the button and on isComplete: after a fresh attempt it replies to the
 * test screen with a result code, and for a completed test it opens MCTestDoActivity itself. The
 * hardware back key is routed through the title's back image, so both exits set the same result.
 */
package com.zaldevo.imooc.ui.selftesting;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import cn.com.zaldevo.mooc.R;

import com.zaldevo.base.model.MCCommonResult;
import com.zaldevo.imooc.logic.model.MCServiceResult;
import com.zaldevo.imooc.logic.model.MCTestAdditionalData;
import com.zaldevo.imooc.logic.model.MCTestModel;
import com.zaldevo.imooc.logic.service.AnalyzeCallback;
import com.zaldevo.imooc.logic.service.CourseDataService;
import com.zaldevo.imooc.ui.base.MCBaseActivity;
import com.zaldevo.imooc.ui.view.BaseTitleView;
import com.zaldevo.uikit.toast.ToastUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 自测结果界面. After a fresh attempt it answers the test screen below: 200 closes the test,
 * 202 (with scoreFromResult) shows the answers on its pages, 205 starts again. For a completed
 * test (isComplete) it loads the answered questions and opens them for review.
 */
public class MCTestResultActivity extends MCBaseActivity implements OnClickListener {
	private MCTestModel testModel;
	private MCTestAdditionalData additionalData;
	private boolean isComplete;
	/** Attempts left: after a fresh attempt as its reply gives them, else the test's. */
	private int remainCount;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_selfexam_reuslt);
		testModel = getIntent().getParcelableExtra("MCTestModel");
		additionalData = getIntent().getParcelableExtra("MCAdditionalData");
		isComplete = getIntent().getBooleanExtra("isComplete", false);
		((BaseTitleView) findViewById(R.id.rl_titile)).setTitle(testModel.getTitle());
		TextView result = (TextView) findViewById(R.id.tv_desc_exam_result);
		TextView history = (TextView) findViewById(R.id.tv_desc_history);
		TextView desc = (TextView) findViewById(R.id.tv_desc_icontv);
		if (additionalData != null) {
			result.setText(additionalData.getPrimaryText());
			history.setText(additionalData.getSecondaryText());
			desc.setText(additionalData.getTertiaryText());
		} else {
			result.setText("自测已完成");
			history.setVisibility(View.GONE);
		}
		// The reply's count wins over the model's; with no additional data, the model's count is
		// shown.
		remainCount = additionalData != null ? additionalData.getRemainCount() : testModel.getRemainCount();
		((TextView) findViewById(R.id.tv_cj1)).setText("剩余次数：" + remainCount);
		// The retry button is hidden only for completed tests. After a fresh attempt with no
		// attempts left it stays visible, and onClick answers with a toast.
		if (isComplete && remainCount == 0)
			findViewById(R.id.bt_agin).setVisibility(View.GONE);
		findViewById(R.id.bt_look).setOnClickListener(this);
		findViewById(R.id.bt_agin).setOnClickListener(this);
		findViewById(R.id.left_img).setOnClickListener(this);
	}

	/**
	 * The score sent back as "scoreFromResult" is the reply's primary text, or "0" when there is
	 * no reply.
	 */
	private String getScore() {
		return additionalData == null ? "0" : additionalData.getPrimaryText();
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.bt_look) {
			if (isComplete) {
				loadAnsweredQuestions();
			} else {
				Intent intent = new Intent();
				intent.putExtra("scoreFromResult", getScore());
				setResult(202, intent);
				finish();
			}
		} else if (id == R.id.bt_agin) {
			// Checked before isComplete, so a zero count never reopens the test on either path.
			if (remainCount == 0) {
				ToastUtil.show(this, "自测次数已经用完");
			} else if (isComplete) {
				// A completed test is restarted from here and this page finishes, so no result
				// code reaches the caller.
				Intent intent = new Intent(this, MCTestDoActivity.class);
				intent.putExtra("MCTestModel", testModel);
				startActivity(intent);
				finish();
			} else {
				setResult(205);
				finish();
			}
		} else if (id == R.id.left_img) {
			// For a completed test nothing is set, and the caller gets the default cancelled
			// result.
			if (!isComplete) {
				Intent intent = new Intent();
				intent.putExtra("scoreFromResult", getScore());
				setResult(200, intent);
			}
			finish();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Reuses the back image's handler so the back key sets the same 200 result instead of
			// the default.
			findViewById(R.id.left_img).performClick();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private void loadAnsweredQuestions() {
		// The loading view is removed first in the callback, so it goes away on every outcome.
		initLoadingWithTitle();
		new CourseDataService().loadQuestions(String.valueOf(testModel.getId()), testModel.getCourseId(),
				testModel.getSectionId(), new AnalyzeCallback() {
					@Override
					public void OnAnalyzeBackBlock(MCServiceResult result, List list) {
						removeLoading();
						// A success with a null or empty list counts as a failure and shows the
						// generic message.
						if (result.getResultCode() == MCCommonResult.MCResultCode.MC_RESULT_CODE_SUCCESS && list != null
								&& list.size() > 0) {
							Intent intent = new Intent(MCTestResultActivity.this, MCTestDoActivity.class);
							intent.putExtra("isComplete", true);
							intent.putExtra("MCTestModel", testModel);
							// The list is copied into an ArrayList because the intent extra needs
							// one; its elements must be Parcelable.
							intent.putParcelableArrayListExtra("MCTestQuesModelList", new ArrayList(list));
							startActivity(intent);
							finish();
						} else if (result.getResultCode() == MCCommonResult.MCResultCode.MC_RESULT_CODE_NETWORK_FAILURE) {
							ToastUtil.show(MCTestResultActivity.this, "网络连接失败了,请您稍后重试!");
						} else {
							ToastUtil.show(MCTestResultActivity.this, "获取数据失败了,请您稍后重试!");
						}
					}
				}, this);
	}
}
