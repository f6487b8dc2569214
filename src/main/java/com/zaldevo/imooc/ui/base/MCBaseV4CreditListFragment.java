/*
 * Base for a paged course-list fragment that can also be filtered by course class and credit type.
 * It follows the usual list flow, where requestData fetches mCurrentPage and OnAnalyzeBackBlock
 * fills the adapter. It adds a picker: the lists fetched by getYiAiCourseClass and
 * getCourseCreditType are passed to MCCourseClasActivity, and onActivityResult takes the chosen
 * ids and requests page 1 with them. typeCode, read from ConfigStore when the view is created,
 * chooses between the select-course URLs and the regular ones. An optional actionList makes the
 * fragment refresh on matching broadcasts until onDestroy.
 */
package com.zaldevo.imooc.ui.base;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.com.zaldevo.mooc.R;

import com.zaldevo.base.adapter.CourseAdapter;
import com.zaldevo.base.log.Logger;
import com.zaldevo.base.model.MCCommonResult.MCResultCode;
import com.zaldevo.imooc.logic.config.ConfigStore;
import com.zaldevo.imooc.logic.constants.AppConstants;
import com.zaldevo.imooc.logic.model.MCServiceResult;
import com.zaldevo.imooc.logic.model.StatusModel;
import com.zaldevo.imooc.logic.model.YiAiCourseClassModel;
import com.zaldevo.imooc.logic.service.AnalyzeCallback;
import com.zaldevo.imooc.logic.service.CourseSearchService;
import com.zaldevo.imooc.logic.utils.AppUrls;
import com.zaldevo.imooc.ui.mymooc.MCCourseClasActivity;
import com.zaldevo.imooc.ui.view.LoadingHelper;
import com.zaldevo.uikit.dialog.ConfirmDialog;
import com.zaldevo.uikit.refreshview.MCPullToRefreshView;
import com.zaldevo.uikit.toast.ToastUtil;

import java.io.Serializable;
import java.util.List;

public abstract class MCBaseV4CreditListFragment extends BaseV4Fragment implements OnClickListener, OnItemClickListener, AnalyzeCallback,
		MCPullToRefreshView.OnFooterRefreshListener, MCPullToRefreshView.OnHeaderRefreshListener {

	public MCPullToRefreshView mListView;
	public CourseAdapter adapter;
	public int mCurrentPage = 1;
	private List<String> actionList;
	private BroadcastReceiver mBroadcastRecevier;
	public View mView;
	/**
	 * Filter id sent by the regular list request: id2 when the picker returned a non-empty one,
	 * else id1, and null when no class filter is set.
	 */
	protected String urlFlag = null;

	private LinearLayout titleLayout;

	CourseSearchService service;
	public TextView[] tvs = new TextView[2];
	/**
	 * Hold the last reply and list passed to OnAnalyzeBackBlock.
	 */
	public MCServiceResult result;
	public List resultList;
	public String flag;
	/**
	 * Class ids last chosen in the picker; onClick passes them back to it.
	 */
	public String id1 = null;
	public String id2 = null;
	public List<YiAiCourseClassModel> modelList;
	public List<YiAiCourseClassModel> creditTypeList;
	protected String creditTypeId = null;
	protected String creditTypeName = null;
	public TextView look_course_tv;

	protected String typeCode;

	private ConfirmDialog listDialog = null;
	public ProgressBar pb_loading;

	public int getRootViewId() {
		return R.layout.common_list1_fragment;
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

		look_course_tv = (TextView) rootView.findViewById(R.id.look_course_tv);
		titleLayout = (LinearLayout) rootView.findViewById(R.id.ll_title2);

		service = new CourseSearchService();

		tvs[0] = (TextView) rootView.findViewById(R.id.tv_must_course);
		tvs[1] = (TextView) rootView.findViewById(R.id.tv_check_course);
		pb_loading = (ProgressBar) rootView.findViewById(R.id.pb_loading);

		for (int i = 0; i < tvs.length; i++) {
			tvs[i].setOnClickListener(this);
		}

		mListView.setOnItemClickListener(this);
		mListView.setOnHeaderRefreshListener(this);
		mListView.setOnFooterRefreshListener(this);
		look_course_tv.setOnClickListener(this);
		// Every URL choice in this class depends on typeCode, which is set only here.
		typeCode = ConfigStore.getString(getActivity(), AppConstants.TYPE_CODE_KEY, AppConstants.TYPE_CODE_KEY);
		mView = rootView;
		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// 初始化适配器
		initAdapter();
		mListView.setDataAdapter(adapter);
		// The loading overlay is keyed by toString(), so removeLoading in the reply hides this
		// same overlay.
		initLoadingNoTitle();
		requestData();
		// The null check keeps a second onActivityCreated from registering a second receiver, and
		// actionList must be set through setActionList before this point.
		if (actionList != null && actionList.size() > 0 && mBroadcastRecevier == null) {
			// 动态注册广播
			mBroadcastRecevier = new BroadcastReceiver() {

				@Override
				public void onReceive(Context context, Intent intent) {
					// Each branch needs the action to be both received and listed, and only these
					// three actions change anything here.
					if (actionList.contains(AppConstants.ACTION_LOGOUT) && intent.getAction().equals(AppConstants.ACTION_LOGOUT)) {
						mListView.refresh();
					} else if (actionList.contains(AppConstants.ACTION_LOGIN_SUCCESS) && intent.getAction().equals(AppConstants.ACTION_LOGIN_SUCCESS)) {
						mListView.refresh();
					} else if (actionList.contains(AppConstants.ACTION_DELETE_SEARCH_HISTORY)
							&& intent.getAction().equals(AppConstants.ACTION_DELETE_SEARCH_HISTORY)) {
						// 列表为空时才重新加载
						if (adapter.getAdapterList().size() == 0)
							mListView.refresh();
					}
				}
			};
			IntentFilter filter = new IntentFilter();
			for (String string : actionList) {
				filter.addAction(string);
			}
			// Registered on the host activity, so onDestroy must unregister it there.
			getActivity().registerReceiver(mBroadcastRecevier, filter);
		}
		super.onActivityCreated(savedInstanceState);
	}

	public void getYiAiCourseClass() {
		String address;
		// The select-course type uses its own class URL, and any other type code, null included,
		// uses the regular one.
		if (AppConstants.TYPE_CODE_SELECT_COURSE.equals(typeCode)) {
			address = AppUrls.getInstance().selectCourseClassUrl;
		} else {
			address = AppUrls.getInstance().courseClassUrl;
		}
		// The reply arrives later, and modelList keeps its old value unless the call succeeds,
		// meaning a success code or an errorcode of 1.
		service.requestCategoryList(address, getActivity(), new AnalyzeCallback() {

			@Override
			public void OnAnalyzeBackBlock(MCServiceResult result, List resultList) {
				if (result.getResultCode() == MCResultCode.MC_RESULT_CODE_SUCCESS || result.getErrorcode() == 1) {
					modelList = resultList;
				}
			}
		});
	}

	public void getCourseCreditType() {
		String address;
		if (AppConstants.TYPE_CODE_SELECT_COURSE.equals(typeCode)) {
			address = AppUrls.getInstance().selectCreditTypeUrl;
		} else {
			address = AppUrls.getInstance().creditTypeUrl;
		}
		service.requestCategoryList(address, getActivity(), new AnalyzeCallback() {

			@Override
			public void OnAnalyzeBackBlock(MCServiceResult result, List resultList) {
				// Same success rule as the class request; on failure the previous creditTypeList
				// is kept.
				if (result.getResultCode() == MCResultCode.MC_RESULT_CODE_SUCCESS || result.getErrorcode() == 1) {
					creditTypeList = resultList;
				}
			}
		});

	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.look_course_tv) {
			Intent intent = new Intent(getActivity(), MCCourseClasActivity.class);
			// The picker opens only once modelList holds entries, which this class sets only in
			// getYiAiCourseClass's reply; creditTypeList may still be null when passed.
			if (modelList != null && modelList.size() > 0) {
				intent.putExtra("modelListzKey", (Serializable) modelList);
				intent.putExtra("creditTypeListKey", (Serializable) creditTypeList);
				// With no class filter in effect, the picker starts with no ids chosen.
				if (urlFlag == null) {
					id1 = null;
					id2 = null;
				}
				intent.putExtra("id1", id1);
				intent.putExtra("id2", id2);
				intent.putExtra("creditTypeId", creditTypeId);
				intent.putExtra("creditTypeName", creditTypeName);
				// The same request code 342 is checked in onActivityResult to take back the
				// choice.
				startActivityForResult(intent, 342);
			} else {
				ToastUtil.show(getActivity(), "获取课程分类失败");
			}
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);

		// A cancelled picker or any other request code leaves the filter and the list unchanged.
		if (data != null && 342 == requestCode && resultCode == Activity.RESULT_OK) {
			creditTypeId = data.getStringExtra("creditTypeId");
			creditTypeName = data.getStringExtra("creditTypeName");// 学分类型名称
			// Example: id1 set and id2 empty gives urlFlag = id1, both set gives urlFlag = id2,
			// and no id1 extra clears the class filter.
			if (data.hasExtra("id1")) {
				id1 = data.getStringExtra("id1");
				id2 = data.getStringExtra("id2");
				if (!TextUtils.isEmpty(id2)) {
					urlFlag = id2;
				} else {
					urlFlag = id1;
				}
			} else {
				urlFlag = null;
			}

			String classFlag = ConfigStore.getString(getActivity(), "ItemListId", "ItemListId");
			// Starting at page 1 makes the reply replace the current rows instead of appending.
			mCurrentPage = 1;
			if (AppConstants.TYPE_CODE_SELECT_COURSE.equals(typeCode)) {
				// The select-course request sends the raw id1 and id2 extras, while the other
				// request sends urlFlag. Both ask for the first page, and the reply comes
				// to this fragment's OnAnalyzeBackBlock.
				service.requestSelectCourseList(AppUrls.getInstance().selectCourseListUrl, "MyMoocFragment", mCurrentPage, this, getActivity(), classFlag,
						data.getStringExtra("id1"), data.getStringExtra("id2"), creditTypeId);
			} else {
				service.sendRequest(AppUrls.getInstance().courseListUrl, "MyMoocFragment", mCurrentPage, this, getActivity(), classFlag, urlFlag,
						creditTypeId);
			}
		}
	};

	// 请求各功能是否显示
	public void requesationIsHinFunAction() {
		// On success each StatusModel's stat is stored under its type; on any other result one
		// fixed key is stored as "0".
		service.requestFunctionSwitches(new AnalyzeCallback() {

			@Override
			public void OnAnalyzeBackBlock(MCServiceResult result, List resultList) {
				if (result.getResultCode().equals(MCResultCode.MC_RESULT_CODE_SUCCESS)) {
					for (int i = 0; i < resultList.size(); i++) {
						StatusModel model = (StatusModel) resultList.get(i);
						ConfigStore.putString(getActivity(), "ISSHOWFUNCTION", model.getType(), model.getStat());
					}
				} else {
					ConfigStore.putString(getActivity(), "ISSHOWFUNCTION", "MCIsShowFunationModel", "0");
				}
			}
		}, getActivity());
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
	 * Stores the reply first, so these fields also see the EMPTY recode below, because the same
	 * result object is changed. A null list, an empty list or a null first item counts as empty,
	 * and only the success code counts as success here.
	 */
	@Override
	public void OnAnalyzeBackBlock(MCServiceResult result, List resultList) {
		this.result = result;
		this.resultList = resultList;
		removeLoading();
		doSomethingWithResult(resultList);
		mListView.onHeaderRefreshComplete();// 结束下拉头部显示
		mListView.onFooterRefreshComplete();// 结束上拉底部显示
		if (result.getResultCode() != MCResultCode.MC_RESULT_CODE_NETWORK_FAILURE) {
			if (resultList == null || resultList.size() == 0 || resultList.get(0) == null) {
				result.setResultCode(MCResultCode.MC_RESULT_CODE_EMPTY);
			}
		}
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
			// Example: pulling up moves page 2 to 3, and a network failure turns it back to 2 so
			// the next pull asks for 3 again.
			if (mCurrentPage > 1) {
				mCurrentPage--;
			}
			mListView.showNetworkError();
		} else {
			// Other codes leave the rows and the page number as they were.
			Logger.log("MCBaseV4ListFragment", "错误的list返回状态");
		}
	}

	public void initLoadingWithTitle() {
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
		// It is unregistered from the same activity it was registered on, and clearing the field
		// keeps it from being unregistered twice.
		if (mBroadcastRecevier != null) {
			getActivity().unregisterReceiver(mBroadcastRecevier);
			mBroadcastRecevier = null;
		}
		super.onDestroy();
	}

	/**
	 * Must be called before onActivityCreated; a later list is seen by onReceive but not by the
	 * filter already registered.
	 */
	public void setActionList(List<String> actionList) {
		this.actionList = actionList;
	}

	public List<String> getActionList() {
		return actionList;
	}

}
