/*
 * Base for activities that show a paged, pull-to-refresh list. onCreate builds the view and
 * adapter, subclasses fetch a page in requestData, and the reply comes back through
 * OnAnalyzeBackBlock. Pulling down resets mCurrentPage to 1 and pulling up advances it. The
 * callback uses that page number to decide whether to replace the adapter's rows, append to them,
 * show the empty view or hide the footer. Subclasses supply the adapter, the request, the title
 * and what a tapped item does.
 */
package com.zaldevo.imooc.ui.base;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;

import cn.com.zaldevo.mooc.R;

import com.zaldevo.base.adapter.CourseAdapter;
import com.zaldevo.base.log.Logger;
import com.zaldevo.base.model.MCCommonResult.MCResultCode;
import com.zaldevo.imooc.logic.model.MCServiceResult;
import com.zaldevo.imooc.logic.service.AnalyzeCallback;
import com.zaldevo.imooc.ui.view.BaseTitleView;
import com.zaldevo.imooc.ui.view.BaseTitleView.OnRightViewClickListener;
import com.zaldevo.uikit.refreshview.MCPullToRefreshView;

import java.util.List;

public abstract class MCBaseListActivity extends MCBaseActivity implements OnItemClickListener, AnalyzeCallback, MCPullToRefreshView.OnFooterRefreshListener,
		MCPullToRefreshView.OnHeaderRefreshListener {

	public MCPullToRefreshView mListView;
	public CourseAdapter adapter;
	/**
	 * Pages start at 1, and on page 1 the reply replaces the list rather than extending it.
	 */
	public int mCurrentPage = 1;
	private OnRightViewClickListener rightListener;
	public BaseTitleView titleView;
	/**
	 * setRightListener and setRequestWhenCreate only take effect if called before onCreate,
	 * because both values are read there once.
	 */
	private boolean requestWhenCreate = true;

	public int getRootViewId() {
		return R.layout.common_list_activity;
	}

	public int getNoDataImage() {
		return R.drawable.no_course_icon;
	}

	public String getNoDataTip() {
		return "列表为空";
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(getRootViewId());// 加载显示页面布局
		mListView = (MCPullToRefreshView) findViewById(R.id.mListView);
		titleView = (BaseTitleView) findViewById(R.id.rl_titile);
		if (titleView != null) {
			titleView.setTitle(getFunctionTitle());
			if (rightListener != null)
				titleView.setRigTextListener(rightListener);
		}
		// initAdapter must assign adapter here, since it is handed to the list right after.
		initAdapter();// 初始化适配器
		mListView.setOnHeaderRefreshListener(this);
		mListView.setOnFooterRefreshListener(this);
		mListView.setOnItemClickListener(this);
		mListView.setDataAdapter(adapter);
		// When false, the first load is left to the subclass.
		if (requestWhenCreate) {
			initLoadingWithTitle();
			requestData();
		}
	}

	public void doSomethingWithResult(List resultList) {

	}

	@Override
	public void onFooterRefresh(MCPullToRefreshView view) {
		mCurrentPage++;
		requestData();
	}

	@Override
	public void onHeaderRefresh(MCPullToRefreshView view) {
		mCurrentPage = 1;
		mListView.hideFooterView();
		requestData();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Object obj = parent.getAdapter().getItem(position);
		doAfterItemClick(obj);
	}

	public abstract void doAfterItemClick(Object obj);

	/**
	 * A null or empty list is recoded as EMPTY unless the request failed on the network, and a
	 * success code or an errorcode of 1 counts as success. Example: on page 3 an empty reply only
	 * hides the footer, while on page 1 it clears the rows and shows the no-data image and tip.
	 */
	@Override
	public void OnAnalyzeBackBlock(MCServiceResult result, List resultList) {
		removeLoading();
		// Runs before the empty check, so overrides see the raw list, possibly null.
		doSomethingWithResult(resultList);
		if (result.getResultCode() != MCResultCode.MC_RESULT_CODE_NETWORK_FAILURE) {
			if (resultList == null || resultList.size() == 0) {
				result.setResultCode(MCResultCode.MC_RESULT_CODE_EMPTY);
			}
		}
		mListView.onHeaderRefreshComplete();// 结束下拉头部显示
		mListView.onFooterRefreshComplete();// 结束上拉底部显示
		if (result.getResultCode() == MCResultCode.MC_RESULT_CODE_SUCCESS || result.getErrorcode() == 1) {
			mListView.showContent();
			if (mCurrentPage == 1) {
				// 刷新/第一次加载，应清空适配器和listview层
				adapter.clear();
			}

			// 1.将返回的列表数据，通过下面方法添加到adapter中
			adapter.addAll(resultList);
			requestDataBack(resultList);
		} else if (result.getResultCode() == MCResultCode.MC_RESULT_CODE_EMPTY) {
			if (mCurrentPage == 1) {
				adapter.clear();
				// 要在此中显示空界面，只需要设置listview的emptyview
				mListView.showEmptyView(getNoDataImage(), getNoDataTip());
			} else {
				// 此分支是加载更多，但没有更多数据
				mListView.hideFooterView();
			}
		} else if (result.getResultCode() == MCResultCode.MC_RESULT_CODE_NETWORK_FAILURE) {
			// The failed page was not loaded, so the next pull up asks for it again.
			if (mCurrentPage > 1) {
				mCurrentPage--;
			}
			mListView.showNetworkError();
		} else {
			Logger.log("MyBaseListActivity", "错误的list返回状态");
		}
	}

	/**
	 * 数据返回后，做其他的事情
	 */
	public void requestDataBack(List resultList) {

	}

	/**
	 * 初始化列表对应的adapter
	 */
	public abstract void initAdapter();

	/**
	 * 请求网络数据
	 */
	public abstract void requestData();

	/**
	 * 功能标题
	 */
	public abstract String getFunctionTitle();

	public void setRequestWhenCreate(boolean requestWhenCreate) {
		this.requestWhenCreate = requestWhenCreate;
	}

	public void setRightListener(OnRightViewClickListener rightListener) {
		this.rightListener = rightListener;
	}

}
