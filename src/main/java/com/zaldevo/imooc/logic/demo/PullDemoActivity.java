/*
 * Shows a paged homework list for the course id passed in the intent, using a pull-to-refresh
 * list. A header pull resets pageIndex to 1 and a footer pull increments it; both then call
 * loadData, which asks HomeworkApi for that page. OnAnalyzeBackBlock receives the result, ends
 * both refresh states and replaces, appends or keeps the items. pageIndex is shared between
 * request and callback: it is advanced before the request and stepped back when a later page is
 * empty or fails.
 */
package com.zaldevo.imooc.logic.demo;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import cn.com.zaldevo.mooc.R;

import com.zaldevo.base.adapter.AdapterViewHolder;
import com.zaldevo.base.adapter.CourseAdapter;
import com.zaldevo.base.model.MCCommonResult;
import com.zaldevo.imooc.logic.model.MCHomeworkModel;
import com.zaldevo.imooc.logic.model.MCServiceResult;
import com.zaldevo.imooc.logic.service.AnalyzeCallback;
import com.zaldevo.imooc.logic.service.CourseDataService;
import com.zaldevo.imooc.logic.service.HomeworkApi;
import com.zaldevo.imooc.ui.base.MCBaseActivity;
import com.zaldevo.imooc.ui.view.MCGuidanceView;
import com.zaldevo.uikit.refreshview.MCPullToRefreshView;

import java.util.List;

public class PullDemoActivity extends MCBaseActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener, AnalyzeCallback,
		MCPullToRefreshView.OnHeaderRefreshListener, MCPullToRefreshView.OnFooterRefreshListener {

	private MCGuidanceView guidanceView;
	private MCPullToRefreshView pullToRefreshView;
	private CourseAdapter adapter;
	private int pageIndex;
	private String courseId;
	private HomeworkApi homeworkApi;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.common_list_activity);
		courseId = getIntent().getStringExtra("courseId");
		pageIndex = 1;
		// Must be assigned before initViews, which registers listeners on this view.
		pullToRefreshView = (MCPullToRefreshView) findViewById(R.id.mListView);
		initViews();
		// Each item is cast to MCHomeworkModel, so the list the service returns must hold only
		// that type.
		adapter = new CourseAdapter(this, R.layout.homework_item_layout) {
			@Override
			protected void convert(AdapterViewHolder holder, Object item) {
				bindHomework(holder, (MCHomeworkModel) item);
			}

			protected void bindHomework(AdapterViewHolder holder,
					MCHomeworkModel model) {

			}
		};
		pullToRefreshView.setDataAdapter(adapter);
		// Created before loadData, which calls it right away.
		homeworkApi = new CourseDataService();
		loadData();
	}

	private void initViews() {
		this.findViewById(R.id.back).setOnClickListener(this);
		pullToRefreshView.setOnItemClickListener(this);
		pullToRefreshView.setOnHeaderRefreshListener(this);
		pullToRefreshView.setOnFooterRefreshListener(this);
		guidanceView = new MCGuidanceView(this);
	}

	private void loadData() {
		// The activity is passed in both of the last two arguments, which supplies the
		// AnalyzeCallback this class implements.
		homeworkApi.loadHomeworkPage(courseId, String.valueOf(pageIndex), this, this);
	}

	@Override
	public void OnAnalyzeBackBlock(MCServiceResult result, List list) {
		// Both refresh states are ended because either pull could have started this request.
		pullToRefreshView.onHeaderRefreshComplete();
		pullToRefreshView.onFooterRefreshComplete();
		if (result.getResultCode() == MCCommonResult.MCResultCode.MC_RESULT_CODE_SUCCESS) {
			pullToRefreshView.showContent();
			// The first page replaces the list, later pages append to it
			if (pageIndex == 1) {
				adapter.clear();
			}
			adapter.addAll(list);
		} else if (result.getResultCode() == MCCommonResult.MCResultCode.MC_RESULT_CODE_EMPTY) {
			if (pageIndex == 1) {
				pullToRefreshView.showEmptyView(R.drawable.no_note_icon,
						getString(R.string.no_homework_label));
			} else {
				// Example: a footer pull asks for page 3, which is empty; pageIndex goes back to
				// 2, the shown items stay, and the next footer pull asks for page 3 again.
				pageIndex--;
			}
		} else if (result.getResultCode() == MCCommonResult.MCResultCode.MC_RESULT_CODE_NETWORK_FAILURE) {
			pullToRefreshView.showNetworkError();
			// On page 1 there is nothing to step back to, so pageIndex stays at 1.
			if (pageIndex > 1) {
				pageIndex--;
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		MCHomeworkModel model = (MCHomeworkModel) parent
				.getAdapter().getItem(position);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.back) {
			finish();
		}
	}

	@Override
	public void onHeaderRefresh(MCPullToRefreshView view) {
		// Resetting to 1 makes the callback clear the adapter before adding the new items.
		pageIndex = 1;
		loadData();
	}

	@Override
	public void onFooterRefresh(MCPullToRefreshView view) {
		// Incremented before the request; the callback undoes it if the page is empty or the
		// network fails.
		pageIndex++;
		loadData();
	}
}
