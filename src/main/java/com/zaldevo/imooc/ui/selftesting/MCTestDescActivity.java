/*
 * Shows a test's description from the "MCTestModel" extra before it is taken, and launches the
 * test screen. onCreate fills the title, an optional deadline, an optional time limit in minutes
 * and a per-type question summary. The start button opens MCTestDoActivity for a result, but only
 * while the network is available. Whatever that screen returns, onActivityResult closes this page,
 * so the user lands back on the caller.
 */
package com.zaldevo.imooc.ui.selftesting;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import cn.com.zaldevo.mooc.R;

import com.zaldevo.base.network.NetworkManager;
import com.zaldevo.imooc.logic.model.MCTestInfo;
import com.zaldevo.imooc.logic.model.MCTestModel;
import com.zaldevo.imooc.logic.model.MCTestStatisticInfo;
import com.zaldevo.imooc.ui.base.MCBaseActivity;
import com.zaldevo.uikit.toast.ToastUtil;

/**
 * 自测说明页面: title, deadline, time limit and the questions by type; starts the test.
 */
public class MCTestDescActivity extends MCBaseActivity implements OnClickListener {
	/**
	 * Pairs each statistics key with its label; the array order fixes the order of the summary
	 * lines.
	 */
	private static final String[][] TYPES = { { "DANXUAN", "单选题" }, { "DUOXUAN", "多选题" }, { "PANDUAN", "判断题" } };
	private MCTestModel testModel;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_exam_desc);
		testModel = getIntent().getParcelableExtra("MCTestModel");
		((TextView) findViewById(R.id.tv_title)).setText(testModel.getTitle());
		if (testModel.getEndTime() != null)
			((TextView) findViewById(R.id.tv_time)).setText("截止时间：" + testModel.getEndTime());
		if (testModel.getTimeLimit() > 0) {
			((TextView) findViewById(R.id.tv_limit_time)).setText((testModel.getTimeLimit() / 60 / 1000) + "分钟");
			findViewById(R.id.rl_limit_time).setVisibility(View.VISIBLE);
		}
		StringBuilder sb = new StringBuilder();
		MCTestInfo info = testModel.getTestInfo();
		if (info != null && info.statistics != null) {
			for (String[] type : TYPES) {
				MCTestStatisticInfo statistic = info.statistics.get(type[0]);
				if (statistic != null && statistic.count > 0) {
					// The separator goes only between entries, so DANXUAN 5/10 and PANDUAN 2/4
					// give "单选题5题,共10分;\n判断题2题,共4分".
					if (sb.length() > 0)
						sb.append(";\n");
					sb.append(type[1] + statistic.count + "题,共" + statistic.score + "分");
				}
			}
		}
		// If no type has a positive count, tv_constitute keeps whatever text the layout gives it.
		if (sb.length() > 0)
			((TextView) findViewById(R.id.tv_constitute)).setText(sb + "。\n");
		findViewById(R.id.bt_start).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (NetworkManager.isNetworkAvailable(this)) {
			Intent intent = new Intent(this, MCTestDoActivity.class);
			intent.putExtra("MCTestModel", testModel);
			// The test's reply arrives in onActivityResult, which finishes this page after any
			// result.
			startActivityForResult(intent, 0);
		} else {
			ToastUtil.show(this, "请您检查网络连接!");
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 200 and 202 from the test are passed on to the caller; anything else just closes.
		if (resultCode == 202 || resultCode == 200) {
			setResult(resultCode, data);
		}
		finish();
	}
}
