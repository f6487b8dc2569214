/*
 * Base for a paged, pull-to-refresh list fragment. onCreateView wires the list, and
 * onActivityCreated asks the subclass for its adapter, shows a loading overlay and calls
 * requestData, whose reply comes back through OnAnalyzeBackBlock. mCurrentPage is the shared
 * cursor: pulling down sets it to 1 and pulling up increments it. The reply uses it to choose
 * between replacing rows, appending, showing the empty view or hiding the footer. An optional
 * actionList registers a refreshing receiver on the host activity, which onDestroy removes.
 */
package com.zaldevo.imooc.ui.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;

import cn.com.zaldevo.mooc.R;

import com.zaldevo.base.adapter.CourseAdapter;
import com.zaldevo.base.log.Logger;
import com.zaldevo.base.model.MCCommonResult.MCResultCode;
import com.zaldevo.imooc.logic.constants.AppConstants;
import com.zaldevo.imooc.logic.model.MCServiceResult;
import com.zaldevo.imooc.logic.service.AnalyzeCallback;
import com.zaldevo.imooc.ui.view.LoadingHelper;
import com.zaldevo.uikit.refreshview.MCPullToRefreshView;

import java.util.List;

public abstract class MCBaseV4ListFragment extends BaseV4Fragment implements OnItemClickListener, AnalyzeCallback, MCPullToRefreshView.OnFooterRefreshListener,
		MCPullToRefreshView.OnHeaderRefreshListener {

	public MCPullToRefreshView mListView;
	public CourseAdapter adapter;
	/**
	 * One-based page; a request for page 1 makes the reply replace all rows.
	 */
	public int mCurrentPage = 1;
	private List<String> actionList;
	private BroadcastReceiver mBroadcastRecevier;
	public View mView;

	public int getRootViewId() {
		return R.layout.common_list_fragment;
	}

	public int getNoDataImage() {
		return R.drawable.no_course_icon;
	}

	public String getNoDataTip() {
		return "列表为空";
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(getRootViewId(), null);
		mListView = (MCPullToRefreshView) rootView.findViewById(R.id.mListView);
		mListView.setOnItemClickListener(this);
		mListView.setOnHeaderRefreshListener(this);
		mListView.setOnFooterRefreshListener(this);
		mView = rootView;
		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// 初始化适配器
		initAdapter();
		// initAdapter must set adapter before this line hands it to the list.
		mListView.setDataAdapter(adapter);
		initLoadingNoTitle();
		requestData();
		// Guarding on a null receiver keeps repeated onActivityCreated calls from registering
		// twice, and setActionList must come before this.
		if (mBroadcastRecevier == null && actionList != null && actionList.size() > 0) {
			// 动态注册广播
			mBroadcastRecevier = new BroadcastReceiver() {

				@Override
				public void onReceive(Context context, Intent intent) {
					// An action is handled only if it is also in actionList. Login, logout and any
					// other listed action always refresh. Deleting search history refreshes only
					// when the list is empty.
					if (actionList.contains(AppConstants.ACTION_LOGOUT) && intent.getAction().equals(AppConstants.ACTION_LOGOUT)) {
						mListView.refresh();
					} else if (actionList.contains(AppConstants.ACTION_LOGIN_SUCCESS) && intent.getAction().equals(AppConstants.ACTION_LOGIN_SUCCESS)) {
						mListView.refresh();
					} else if (actionList.contains(AppConstants.ACTION_DELETE_SEARCH_HISTORY)
							&& intent.getAction().equals(AppConstants.ACTION_DELETE_SEARCH_HISTORY)) {
						// 列表为空时才重新加载
						if (adapter.getAdapterList().size() == 0)
							mListView.refresh();
					} else if (actionList.contains(intent.getAction())) {
						mListView.refresh();
					}
				}
			};
			IntentFilter filter = new IntentFilter();
			for (String string : actionList) {
				filter.addAction(string);
			}
			// Registered on the activity, so onDestroy must unregister it from the same one.
			getActivity().registerReceiver(mBroadcastRecevier, filter);
		}
		super.onActivityCreated(savedInstanceState);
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
		requestData();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Object obj = parent.getAdapter().getItem(position);
		doAfterItemClick(obj);
	}

	public abstract void doAfterItemClick(Object obj);

	/**
	 * A null list, an empty list or a list whose first item is null becomes EMPTY unless the
	 * network failed, and then only the success code fills the adapter.
	 */
	@Override
	public void OnAnalyzeBackBlock(MCServiceResult result, List resultList) {
		removeLoading();
		// Called before the empty check, so overrides get the list as received, possibly null.
		doSomethingWithResult(resultList);
		if (result.getResultCode() != MCResultCode.MC_RESULT_CODE_NETWORK_FAILURE) {
			if (resultList == null || resultList.size() == 0 || resultList.get(0) == null) {
				result.setResultCode(MCResultCode.MC_RESULT_CODE_EMPTY);
			}
		}
		mListView.onHeaderRefreshComplete();// 结束下拉头部显示
		mListView.onFooterRefreshComplete();// 结束上拉底部显示
		if (result.getResultCode() == MCResultCode.MC_RESULT_CODE_SUCCESS) {
			mListView.showContent();
			if (mCurrentPage == 1) {
				// 刷新/第一次加载，应清空适配器和listview层
				adapter.clear();
			}

			// 1.将返回的列表数据，通过下面方法添加到adapter中
			adapter.addAll(resultList);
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
			// Example: page 4 was asked for by a pull up and failed, so the page goes back to 3
			// and the next pull up asks for 4 again.
			if (mCurrentPage > 1)
				mCurrentPage--;
			mListView.showNetworkError();
		} else {
			// Unknown codes also roll back a load-more page, so the failed page is requested
			// again.
			if (mCurrentPage > 1)
				mCurrentPage--;
			Logger.log("MCBaseV4ListFragment", "错误的list返回状态");
		}
	}

	public void initLoadingWithTitle() {
		// Both overlay variants and removeLoading key on toString(), so show and hide pair up for
		// this fragment instance.
		LoadingHelper.show(getActivity(), toString(), mView, 1);
	}

	public void initLoadingNoTitle() {
		LoadingHelper.show(getActivity(), toString(), mView, 0);

	}

	public void removeLoading() {
		LoadingHelper.hide(toString());
	}

	public abstract void initAdapter();

	// 各个业务逻辑请求网络数据
	public abstract void requestData();

	@Override
	public void onDestroy() {
		// Clearing the field after unregistering keeps the receiver from being unregistered twice.
		if (mBroadcastRecevier != null) {
			getActivity().unregisterReceiver(mBroadcastRecevier);
			mBroadcastRecevier = null;
		}
		super.onDestroy();
	}

	public void setActionList(List<String> actionList) {
		// Read when onActivityCreated builds the filter; changing it later alters what onReceive
		// accepts but not which broadcasts arrive.
		this.actionList = actionList;
	}

	public List<String> getActionList() {
		return actionList;
	}

}
