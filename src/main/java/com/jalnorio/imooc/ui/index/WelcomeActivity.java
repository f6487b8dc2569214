/*
 * Splash screen that waits three seconds and then routes the user by stored state. If a login
 * state is stored, onCreate posts GETPERSONINFOSTATE to the handler, whose callback fills
 * getPersonInfoModel asynchronously. When the timer finishes, users without a login state go to
 * login. Logged-in users with no stored IntoItem go to the course item list or the personal-info
 * screen, depending on that model, and everyone else goes to the main screen. onStop cancels the
 * timer and onRestart starts it again, so navigation happens only while the screen is shown.
 */
package com.jalnorio.imooc.ui.index;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.ImageView;

import com.jalnorio.imooc.logic.model.MCGetPersonInfoModel;
import com.jalnorio.imooc.logic.model.MCItemListModel;
import com.jalnorio.imooc.logic.service_.MCCommonService;
import com.jalnorio.imooc.ui.course.MCItemListActivity;
import com.jalnorio.imooc.ui.login.MCNewLoginActivity;
import com.jalnorio.imooc.ui.setting.MCPersonComInfoActivity;
import com.jalnorio.yiai.R;
import com.zaldevo.base.log.Logger;
import com.zaldevo.base.network.NetworkManager;
import com.zaldevo.imooc.logic.constants.AppConstants;
import com.zaldevo.imooc.logic.config.ConfigStore;
import com.zaldevo.imooc.logic.service.AnalyzeCallback;
import com.zaldevo.imooc.logic.service.ContentLoader;
import com.zaldevo.imooc.logic.service.CourseSearchService;
import com.zaldevo.imooc.logic.model.MCServiceResult;
import com.zaldevo.imooc.ui.base.MCBaseActivity;
import com.zaldevo.uikit.toast.ToastUtil;

import java.util.List;

public class WelcomeActivity extends MCBaseActivity {

	private Context context;
	private ImageView welcomeImage;
	private MCCommonService service;
	/**
	 * Declared as ContentLoader but holds a CourseSearchService, which is used only for the
	 * course-selection query in the timer.
	 */
	private ContentLoader courseService;
	MCGetPersonInfoModel getPersonInfoModel;
	private int intCounter = 0;
	private Handler mHandler = new Handler();
	private CountDownTimer mCountDownTimer;
	private static final int GETPERSONINFOSTATE = 0x0007;

	public Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case GETPERSONINFOSTATE:
				// The login state is read again when the message runs, not only when it is posted.
				String Yiai_state = ConfigStore.getValue(AppConstants.LOGIN_STATE_KEY,
						context).toString();
				if (Yiai_state != null && !"".equals(Yiai_state)) {
					MCCommonService service = new MCCommonService();
					service.YiaiGetPersonInfo(WelcomeActivity.this,
							new AnalyzeCallback() {
								@Override
								public void OnAnalyzeBackBlock(
										MCServiceResult serviceResult,
										List dataBeanList) {
									// Success needs error code 1 and a non-empty list, and only
									// the first element is kept; otherwise the model stays as it
									// was and a toast is shown.
									if (serviceResult.getErrorcode() == 1
											&& dataBeanList.size() > 0) {
										getPersonInfoModel = (MCGetPersonInfoModel) dataBeanList
												.get(0);
									} else {
										ToastUtil.show(WelcomeActivity.this, "获取个人信息失败");
									}
								}
							});
				}
				break;

			default:
				super.handleMessage (msg);
			}
		};
	};

	@Override
	public void onCreate(Bundle icicle) {
		// Assigned first because every ConfigStore read below, and the handler, use this context.
		context = getApplicationContext();
		String testLocalUrl = ConfigStore.getValue(AppConstants.TEST_LOCAL_URL_KEY, context)
				.toString();
		// A non-empty stored test URL overrides MCInitInformation.WEBTRN_TEST_LOCAL_URL before
		// super.onCreate and before initPluginParams runs at the end of this method.
		if (testLocalUrl != null && !"".equals(testLocalUrl)) {
			MCInitInformation.WEBTRN_TEST_LOCAL_URL = testLocalUrl;
		}
		super.onCreate(icicle);
		setContentView(R.layout.welcome_layout);
		service = new MCCommonService();
		courseService = new CourseSearchService();
		String Yiai_state = ConfigStore.getValue(AppConstants.LOGIN_STATE_KEY,
				context).toString();
		if (Yiai_state != null && !"".equals(Yiai_state)) {
			// Only sent when a login state is stored.
			handler.sendEmptyMessage(GETPERSONINFOSTATE);
		}

		// 欢迎界面3秒后跳转
		mCountDownTimer = new CountDownTimer(3 * 1000, 1 * 1000) {

			// Ticks are ignored; only onFinish, after 3000 ms, matters.
			@Override
			public void onTick(long millisUntilFinished) {
			}

			@Override
			public void onFinish() {
				// Any exception while routing is printed and swallowed, and the welcome screen
				// then stays open.
				try {
					Intent intent = new Intent();
					String deName = ConfigStore.getValue(
							AppConstants.LOGIN_STATE_KEY, context).toString();
					String IntoItem = ConfigStore.getString(
							WelcomeActivity.this, "IntoItem", "IntoItem"); // 是否需要显示Item
					if (deName != null && !"".equals(deName)) {
						// This branch is taken only when IntoItem is null or empty; any other
						// stored value leads to the main screen.
						if (TextUtils.isEmpty(IntoItem)
								&& !"IntoItem".equals(IntoItem)) {
							// The model is set only by the handler's callback. If that request
							// failed or has not returned within the three seconds, the null branch
							// opens the personal-info screen.
							if (getPersonInfoModel != null) {
								// State "0" opens the item list, and any other state opens the
								// personal-info screen with the model attached.
								if ("0".equals(getPersonInfoModel.getState())) {
									intent.setClass(WelcomeActivity.this,
											MCItemListActivity.class);
									intent.putExtra("classType",
											"MCItemListActivity");
								} else {
									intent.setClass(WelcomeActivity.this,
											MCPersonComInfoActivity.class);
									intent.putExtra("getPersonInfoModel",
											getPersonInfoModel);
									intent.putExtra("orientation",
											"WelcomeActivity");
								}
							} else {
								// 未获取到个人资料
								intent.setClass(WelcomeActivity.this,
										MCPersonComInfoActivity.class);
								intent.putExtra("getPersonInfoModel",
										getPersonInfoModel);
								intent.putExtra("orientation",
										"WelcomeActivity");
							}
						} else {
							// 查询是否选课成功
							String resultTitle = ConfigStore
									.getString(WelcomeActivity.this,
											"ItemListId", "ItemListId");
							// The selection query runs only with a stored ItemListId and a
							// network. Its callback later writes isSelectCouse as YES when page 1
							// returns any course and NO otherwise, while MCMainActivity is started
							// at once without waiting.
							if (!TextUtils.isEmpty(resultTitle)) {
								if (NetworkManager
										.isNetworkAvailable(WelcomeActivity.this)) {
									courseService
											.queryItemCourses(1,
													resultTitle,
													new AnalyzeCallback() {
														@Override
														public void OnAnalyzeBackBlock(
																MCServiceResult serviceResult,
																List dataBeanList) {
															if (dataBeanList
																	.size() > 0) {
																ConfigStore
																		.putString(WelcomeActivity.this,
																		"isSelectCouse",
																		"isSelectCouse",
																				"YES");
															} else {
																ConfigStore
																		.putString(WelcomeActivity.this,
																		"isSelectCouse",
																		"isSelectCouse",
																				"NO");
															}
														}
													},
													WelcomeActivity.this);
								}
							}
							intent.setClass(WelcomeActivity.this,
									MCMainActivity.class);
						}
						startActivity(intent);
						if (Integer.parseInt(Build.VERSION.SDK) >= 5) {
						}
						// Finishing removes the splash from the back stack on both routes.
						finish();
					} else {
						intent.setClass(WelcomeActivity.this,
								MCNewLoginActivity.class);
						startActivity(intent);
						finish();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		};
		mCountDownTimer.start();

		Logger.log("WelcomeActivity", "initPluginParams");
		MCInitInformation.initPluginParams(getApplicationContext());

	}

	@Override
	protected void onRestart() {
		super.onRestart();
		if (mCountDownTimer != null) {
			// start() begins a new full three-second countdown, because onStop cancelled the
			// earlier one.
			mCountDownTimer.start();
		}
	}

	@Override
	protected void onStop() {
		// Cancelling keeps onFinish from navigating while the activity is not visible.
		if (mCountDownTimer != null) {
			mCountDownTimer.cancel();
		}
		super.onStop();
	}
	
	/**
	 * Requests the item list and, for the entry whose id matches the stored ItemListId, saves that
	 * item's query date as FristCurrentTime. It then checks the earlier stored first time against
	 * the item's start and end dates. Nothing happens when no first time is stored.
	 */
	public void getItemListdate(){
		// These values are captured before the request, so the callback compares with the old
		// FristCurrentTime even after it overwrites the stored one.
		final String UserFristTime = ConfigStore.getString(this, "FristCurrentTime",
				"FristCurrentTime");
		final String UserItemId = ConfigStore.getString(this, "ItemListId",
				"ItemListId");
		final String loginover = ConfigStore.getString(this, "loginover",
				"loginover");
		service.YiaiItemList("ItemList", 1, this,
				new AnalyzeCallback() {

					@Override
					public void OnAnalyzeBackBlock(
							MCServiceResult serviceResult, List dataBeanList) {
						for (int i = 0; i<dataBeanList.size(); i++){
							MCItemListModel itemlist = (MCItemListModel) dataBeanList.get(i);
						if (!TextUtils.isEmpty(UserFristTime)) {
							if (UserItemId.equals(itemlist.getId())) {
								ConfigStore.putString(WelcomeActivity.this, "FristCurrentTime",
										"FristCurrentTime", itemlist.getQueryDate());
								Boolean flag;
								flag = itemlist.checkBetweenTime(itemlist
										.getStartDate(), UserFristTime, itemlist
										.getEndDate());
								if (!flag && 	TextUtils.isEmpty(loginover) && "loginover".equals(loginover)) {
									Intent intent = new Intent();
									intent.setClass(WelcomeActivity.this,
											MCItemListActivity.class);
									startActivity(intent);
									finish();
								}
							}
						}
					}
					}
				});
	
	}


}
