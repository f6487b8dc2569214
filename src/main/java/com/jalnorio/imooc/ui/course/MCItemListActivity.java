/*
 * Shows a paged list of study items and, when an item is tapped, loads its courses, records the
 * selection in ConfigStore and opens MCMainActivity, closing this screen. A tap first checks the
 * item's allowed-time flag and the network. Items of the all-course type code are fetched through
 * requestByUrl. Other items go through cmeClassData, sometimes behind a reminder dialog. Both
 * paths finish with the same ConfigStore writes and navigation. The back key and the title bar's
 * left image follow one rule: if the screen was opened with classType "MCPersonComInfoActivity" it
 * just closes; otherwise it shows an exit dialog that logs out.
 */
package com.jalnorio.imooc.ui.course;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;

import com.jalnorio.imooc.logic.common.MCCommoContants;
import com.jalnorio.imooc.logic.model.MCItemListModel;
import com.jalnorio.imooc.logic.service_.MCCommonService;
import com.jalnorio.imooc.ui.index.MCMainActivity;
import com.jalnorio.yiai.R;
import com.zaldevo.base.adapter.AdapterViewHolder;
import com.zaldevo.base.adapter.CourseAdapter;
import com.zaldevo.base.dialog.DialogFactory;
import com.zaldevo.base.network.NetworkManager;
import com.zaldevo.imooc.logic.constants.AppConstants;
import com.zaldevo.imooc.logic.config.ConfigStore;
import com.zaldevo.imooc.logic.service.AnalyzeCallback;
import com.zaldevo.imooc.logic.service.ContentLoader;
import com.zaldevo.imooc.logic.service.CourseSearchService;
import com.zaldevo.imooc.logic.model.MCServiceResult;
import com.zaldevo.imooc.logic.utils.AppUrls;
import com.zaldevo.imooc.logic.utils.LoadingDialogUtil;
import com.zaldevo.imooc.ui.base.MCBaseListActivity;
import com.zaldevo.uikit.dialog.ConfirmDialog;
import com.zaldevo.uikit.toast.ToastUtil;

import java.util.List;

/**
 * 项目列表
 */
public class MCItemListActivity extends MCBaseListActivity {

	@Override
	public String getFunctionTitle() {
		return "";
	}

	/**
	 * Called by the base list with the tapped row. The object is cast to MCItemListModel, so the
	 * list must only hold that model.
	 */
	@Override
	public void doAfterItemClick(final Object selectObj) {
		final MCItemListModel model = (MCItemListModel) selectObj;
		// Items outside their allowed time only get a toast, and nothing is loaded.
		if (model.isAllowTime()) {
			// The spinner is shown before the network check, so each branch below dismisses it:
			// the callback, the non-all-course branch, or the offline branch.
			LoadingDialogUtil.getInstance().showLoading(this, "");
			if (NetworkManager.isNetworkAvailable(this)) {
				// The constant is on the left of equals, so a null type code falls to the else
				// branch instead of throwing.
				if (AppConstants.TYPE_CODE_ALL_COURSE.equals(model.getTypeCode())) {
					ConfigStore.putString(MCItemListActivity.this,
							AppConstants.KEY_TYPE_CODE, AppConstants.KEY_TYPE_CODE,
							model.getTypeCode());
					
					// Fetches the item's courses from the all-course URL for the list's current
					// page. The navigation steps run only inside the callback, after the reply
					// arrives.
					courseService.requestByUrl(mCurrentPage,
							AppUrls.getInstance().allCourseUrl, "allCourse",
							model.getId(), new AnalyzeCallback() {
								@Override
								public void OnAnalyzeBackBlock(MCServiceResult result,
										List data) {
									LoadingDialogUtil.getInstance().dismissLoading();
									// isSelectCouse is set to "YES" when at least one course came
									// back and to an empty string otherwise.
									if (data.size() > 0) {
										ConfigStore.putString(
												MCItemListActivity.this,
												"isSelectCouse", "isSelectCouse", "YES");
									} else {
										ConfigStore.putString(
												MCItemListActivity.this,
												"isSelectCouse", "isSelectCouse", "");
									}
									Intent intent = new Intent();
									
									// The item's marker, query date and id are passed on only
									// through these ConfigStore keys; the intent carries no
									// extras.
									ConfigStore.putString(MCItemListActivity.this,"IntoItem","IntoItem","IntoItem");
									ConfigStore.putString(MCItemListActivity.this,"FristCurrentTime","FristCurrentTime",model.getQueryDate());
									ConfigStore.putString(MCItemListActivity.this,"ItemListId","ItemListId",model.getId());
									
									intent.setClass(MCItemListActivity.this,
											MCMainActivity.class);
									startActivity(intent);
									// Finishing here removes the list from the back stack, so
									// pressing back on the main screen does not return to it.
									MCItemListActivity.this.finish();
								}
							},MCItemListActivity.this);
				} else {
					// Non-all-course items store the fixed value "NOEEDS" as the type code, not
					// their own code.
					ConfigStore.putString(MCItemListActivity.this,
							AppConstants.KEY_TYPE_CODE, AppConstants.KEY_TYPE_CODE, "NOEEDS");
					// With the fixed-width yyyy.MM.dd pattern, plain string comparison orders
					// dates correctly, e.g. "2017.09.30" sorts before "2017.10.01".
					String currentDate = new java.text.SimpleDateFormat(
							"yyyy.MM.dd").format(new java.util.Date());
					// The spinner is closed here because cmeClassData shows its own.
					LoadingDialogUtil.getInstance().dismissLoading();
					// When the date and city check passes, loading waits until the user confirms
					// the reminder dialog; otherwise it starts at once.
					if (currentDate.compareTo("") <= 0
							&& cityName.contains("")) {
						final ConfirmDialog dialog = dialogFactory.createConfirmDialog(this,
							"重要提醒\n\n2017年度学习截至时间为2017年11月30日，请您尽快完成学习！");
						// The dialog is made non-cancelable and given its confirm action 200 ms
						// later on mHandler. From then on, confirming is the only way to load the
						// item.
						mHandler.postDelayed(new Runnable() {
							@Override
							public void run() {
								dialog.setConfirmText("");
								dialog.setCancelable(false);
								dialog.setOnConfirmListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										cmeClassData(model);
										dialog.dismiss();
									}
								});
							}
						}, 200);
					} else {
						cmeClassData(model);
					}
				}
			} else {
				LoadingDialogUtil.getInstance().dismissLoading();
				ToastUtil.show(this, "");
			}
		}else
		{
			ToastUtil.show(this, "不在学习时间内");
		}
	}
	/**
	 * Loads page 1 of the item's courses, not mCurrentPage. It then does the same isSelectCouse,
	 * ConfigStore and navigate-and-finish steps as the all-course callback.
	 */
	private void cmeClassData(final MCItemListModel model){
		
		LoadingDialogUtil.getInstance().showLoading(this, "");
		courseService.queryItemCourses(1,
				model.getId(), new AnalyzeCallback() {
					@Override
					public void OnAnalyzeBackBlock(MCServiceResult result,
							List data) {
						LoadingDialogUtil.getInstance().dismissLoading();
						if (data.size() > 0) {
							ConfigStore.putString(
									MCItemListActivity.this,
									"isSelectCouse", "isSelectCouse", "YES");
						} else {
							ConfigStore.putString(
									MCItemListActivity.this,
									"isSelectCouse", "isSelectCouse", "");
						}
						Intent intent = new Intent();
						
						ConfigStore.putString(MCItemListActivity.this,"IntoItem","IntoItem","IntoItem");
						ConfigStore.putString(MCItemListActivity.this,"FristCurrentTime","FristCurrentTime",model.getQueryDate());
						ConfigStore.putString(MCItemListActivity.this,"ItemListId","ItemListId",model.getId());
						
						intent.setClass(MCItemListActivity.this,
								MCMainActivity.class);
						startActivity(intent);
						MCItemListActivity.this.finish();
					}
				},MCItemListActivity.this);
	}
	@Override
	public void initAdapter() {
		// Each row shows the item's name in item_name and its introduction in item_desc.
		adapter = new CourseAdapter(this, R.layout.yiai_item_list_layout) {
			protected void convert(AdapterViewHolder helper, MCItemListModel item) {
				helper.setText2(R.id.item_name, item.getName());
				helper.setText2(R.id.item_desc, item.getIntroduce());
			}

			// The adapter calls this untyped overload; it casts the item and forwards it to the
			// typed one.
			@Override
			protected void convert(AdapterViewHolder helper, Object item) {
				MCItemListModel model = (MCItemListModel) item;
				convert(helper, model);
			}

		};
	}

	@Override
	public void requestData() {
		// Requests the current page of items under the "ItemList" tag; this activity serves as
		// both context and result callback.
		service.YiaiItemList("ItemList", mCurrentPage, this, this);
	}

	MCCommonService service;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Both services are created before super.onCreate, so they already exist while the base
		// class sets up.
		service = new MCCommonService();
		courseService=new CourseSearchService();
		super.onCreate(savedInstanceState);
		// classType comes from the launching intent. If the extra is missing it is null, so back
		// actions show the exit dialog.
		classType = getIntent().getStringExtra("classType");
		// cityName is read once here and used only by the reminder check in doAfterItemClick.
		cityName =ConfigStore.getString(this, "cityName", "cityName");
		titleView.leftImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if ("MCPersonComInfoActivity".equals(classType)) {
					MCItemListActivity.this.finish();
				} else {
					createCommonDialog(null, R.layout.normal_exit_dialog);
				}
			}
		});

	}

	private String classType, cityName;

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		boolean flag = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if ("MCPersonComInfoActivity".equals(classType)) {
				MCItemListActivity.this.finish();
			} else {
				createCommonDialog(null, R.layout.normal_exit_dialog);
				flag = false;
			}
		} else {
			flag = super.onKeyUp(keyCode, event);
		}
		return flag;
	}

	private DialogFactory dialogFactory = new DialogFactory();
	private Handler mHandler = new Handler();
	private ConfirmDialog exitDialog;

	/**
	 * 创建退出确认框
	 */
	public void createCommonDialog(String tip, int layRes) {
		// A new dialog replaces exitDialog on each call. Its confirm listener is attached 200 ms
		// after it is shown; confirming logs out through MCCommoContants.loginOutApp and then
		// dismisses.
		exitDialog = new ConfirmDialog("",
			"", layRes);
		ConfirmDialog.showDialog(this, exitDialog, "");

		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				exitDialog.setOnConfirmListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						MCCommoContants.loginOutApp(MCItemListActivity.this,MCItemListActivity.this);
						exitDialog.dismiss();
					}
				});
			}
		}, 200);
	}
	/**
	 * Declared as ContentLoader but set to a CourseSearchService in onCreate; both course requests
	 * in this class go through it.
	 */
	private ContentLoader courseService;
	@Override
	protected void onDestroy() {
		super.onDestroy();
      this.finish();
	}
}
