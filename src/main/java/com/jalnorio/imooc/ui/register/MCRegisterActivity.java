/*
 * Runs a registration screen that validates phone, verification code, ID card and password input,
 * then either requests a code or submits registration through one shared service object. A
 * successful registration (error code 1) immediately logs in with the same phone and password. If
 * that login returns exactly one site, the code stores the site address, user and avatar URL,
 * broadcasts a login action, then fetches personal info and opens the person-info screen,
 * finishing this one. A 60-second countdown keeps the send-code view unclickable between requests
 * and is cancelled in onDestroy.
 */
package com.jalnorio.imooc.ui.register;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.jalnorio.common.idcard.IdCardUtils;
import com.jalnorio.imooc.logic.model.MCGetPersonInfoModel;
import com.jalnorio.imooc.logic.model.MCMyUserModel;
import com.jalnorio.imooc.logic.service_.MCCommonService;
import com.jalnorio.imooc.ui.index.MCInitInformation;
import com.jalnorio.imooc.ui.setting.MCPersonComInfoActivity;
import com.jalnorio.yiai.R;
import com.zaldevo.base.model.MCCommonResult;
import com.zaldevo.base.network.NetworkManager;
import com.zaldevo.base.runstat.MCRunStart;
import com.zaldevo.imooc.logic.constants.AppConstants;
import com.zaldevo.imooc.logic.device.DeviceInfo;
import com.zaldevo.imooc.logic.model.MCFullUserModel;
import com.zaldevo.imooc.logic.model.MCServiceResult;
import com.zaldevo.imooc.logic.model.MediaItem;
import com.zaldevo.imooc.logic.service.AnalyzeCallback;
import com.zaldevo.imooc.logic.cache.ResultCache;
import com.zaldevo.imooc.logic.config.ConfigStore;
import com.zaldevo.imooc.logic.utils.AppConfig;
import com.zaldevo.imooc.logic.utils.LoadingDialogUtil;
import com.zaldevo.imooc.logic.utils.PhoneUtils;
import com.zaldevo.imooc.ui.base.MCBaseActivity;
import com.zaldevo.uikit.screen.ScreenUtils;
import com.zaldevo.uikit.toast.ToastUtil;

import java.text.ParseException;
import java.util.List;

public class MCRegisterActivity extends MCBaseActivity implements View.OnClickListener {

	/**
	 * Phone and ID card are trimmed when read, but the two passwords are not, so leading or
	 * trailing spaces count toward the 6–30 length and the match check.
	 */
	private EditText user_phone_edit, phone_code_edit,password_edit,re_password_edit,id_card_edit;
	private TextView send_code_tv;
	/**
	 * Set from the code field only in the submit branch, then passed to registration.
	 */
	String phone_code;
	private Button register_over;
	private TimeCount time;
	/**
	 * One instance is shared by the send-code, registration and person-info requests; the
	 * auto-login creates a separate instance of its own.
	 */
	private MCCommonService service;
	/**
	 * Created anew on each auto-login attempt and dismissed first thing in the login callback.
	 */
	private ProgressDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register_layout);
		intitView();

	}

	/**
	 * Views, timer and service are all set before the listeners are attached, so a click never
	 * finds them null.
	 */
	private void intitView() {
		user_phone_edit = (EditText) findViewById(R.id.user_phone_edit);
		phone_code_edit = (EditText) findViewById(R.id.phone_code_edit);
		password_edit = (EditText) findViewById(R.id.password_edit);
		re_password_edit = (EditText) findViewById(R.id.re_password_edit);
		id_card_edit = (EditText) findViewById(R.id.id_card_edit);
		send_code_tv = (TextView) findViewById(R.id.send_code_tv);
		register_over = (Button) findViewById(R.id.register_over);
		
		// 60000 ms in total with 1000 ms ticks gives the per-second countdown shown on the
		// send-code view.
		time = new TimeCount(60000, 1000);
		service = new MCCommonService();
		send_code_tv.setOnClickListener(this);
		register_over.setOnClickListener(this);
	}


	@Override
	public void onClick(View v) {
		String phone = user_phone_edit.getText().toString().trim();
		String password = password_edit.getText().toString();
		String repassword = re_password_edit.getText().toString();
		String id_card = id_card_edit.getText().toString().trim();
		switch (v.getId()) {
		case R.id.send_code_tv:
			// Network availability is checked before any field, so an offline user sees only the
			// network toast.
			if(NetworkManager.isNetworkAvailable(this)){
				if (TextUtils.isEmpty(phone)) {
					ToastUtil.show(MCRegisterActivity.this, getResources().getString(R.string.register_hinttip_phone));
					break;
				} else {
					// Only emptiness is checked here; the phone format is validated only when
					// registering.
					checkMobile(phone);
				}
			}else{
				ToastUtil.show(this, "请先检查网络");
			}
			break;
		case R.id.register_over:
			phone_code = phone_code_edit.getText().toString();
			// Checks run in a fixed order and stop at the first failure with its own toast: empty
			// phone, empty code, empty ID card, ID length outside 15–18, ID rejected by the
			// validator, empty password, password length outside 6–30, password mismatch, bad
			// phone format. For example, a 14-character ID fails at the length check without
			// reaching the validator.
			if(NetworkManager.isNetworkAvailable(this)){
				if (TextUtils.isEmpty(phone)) {
					ToastUtil.show(MCRegisterActivity.this, getResources().getString(R.string.register_hinttip_phone));
					break;
				}else if (TextUtils.isEmpty(phone_code)) {
					ToastUtil.show(MCRegisterActivity.this, getResources().getString(R.string.register_hinttip_phone_code));
					break;
				}else if (TextUtils.isEmpty(id_card)) {
					ToastUtil.show(MCRegisterActivity.this, "请输入身份证号");
					break;
				}else if(id_card.length()<15||id_card.length()>18){
					ToastUtil.show(MCRegisterActivity.this, "请输入正确的身份证号");
					break;
				}else{
					try {
						// The validator may throw ParseException, which is handled below with the
						// same invalid-ID toast as a false result.
						if(IdCardUtils.isValidIdCard(id_card)){
							if (TextUtils.isEmpty(password)) {
								ToastUtil.show(MCRegisterActivity.this, "请输入密码");
								break;
							}else{
								if(password.length()<6||password.length()>30){
									ToastUtil.show(MCRegisterActivity.this, "设置密码长度为6到30位");
									break;
								}else if(!password.equals(repassword)){
									ToastUtil.show(MCRegisterActivity.this, "两次输入密码不相同");
									break;
								}else{
									if (PhoneUtils.isValidPhone(phone)) {
										// This is reached only when every check passes and is the
										// only path that sends a registration.
										retrievePasswordOnCilick(phone,phone_code,id_card,password);
									}else{
										ToastUtil.show(MCRegisterActivity.this, "输入手机号格式有误");
										break;
									}
								}
							}
						}else{
							ToastUtil.show(MCRegisterActivity.this, "请输入正确的身份证号");
							break;
						}
					} catch (ParseException e) {
						  e.printStackTrace();
						  ToastUtil.show(MCRegisterActivity.this, "请输入正确的身份证号");
					}
				}
			}else{
				ToastUtil.show(this, "请先检查网络");
			}
			break;
		default:
			break;
		}
	}
	/**
	 * 提交注册
	 */
	private void retrievePasswordOnCilick(final String phone,String code,String idCard,final String password) {
		LoadingDialogUtil.getInstance().showLoading(this, "注册中");
		// The loading view is dismissed first in the callback. Error code 1 starts auto-login with
		// the same phone and password, codes 2011–2015 show a generic failure toast, and any other
		// code shows the server's description.
		service.YiaiUSERRegister("register",phone,code,idCard,password,this, new AnalyzeCallback() {
			@Override
			public void OnAnalyzeBackBlock(MCServiceResult anResult, List anDatas) {
				LoadingDialogUtil.getInstance().dismissLoading();
				switch (anResult.getErrorcode()) {
				case 1:
					ToastUtil.show(MCRegisterActivity.this, "注册成功");
					RegisterSuccessNextLogin(phone,password);
					break;
				case 2011:
				case 2012:
				case 2013:
				case 2014:
				case 2015:
					ToastUtil.show(MCRegisterActivity.this, "注册失败");
					break;
				default:
					ToastUtil.show(MCRegisterActivity.this, anResult.getResultDesc());
					break;
				}
			}

		});
	}
	/**
	 * 注册成功后自动登录
	 */
	private void RegisterSuccessNextLogin(final String userName,final String passWord) {

		progressDialog = new ProgressDialog(this);
				progressDialog.setMessage("登录中...");
				progressDialog.setProgress(0);
				progressDialog.show();
				AnalyzeCallback anCallback = null;
				anCallback = new AnalyzeCallback() {

					@Override
					public void OnAnalyzeBackBlock(MCServiceResult anResult, List anDatas) {
						progressDialog.dismiss();
						// The stored-data path runs only when the list is non-empty and the first
						// item has exactly one site. An empty list or a user with more than one
						// site falls through to the result-code toasts below.
						if (anDatas.size() > 0) {
							MCMyUserModel model = (MCMyUserModel) anDatas.get(0);

							if (model.getSites() != null && model.getSites().size() == 1) { // 正常的用户直接登录
								// With one site, a non-success result shows the server description
								// if it has text, otherwise the login-failed string, and returns.
								if (anResult.getResultCode().equals(MCCommonResult.MCResultCode.MC_RESULT_CODE_SUCCESS)) {

									try {

										// The first list item is cast both to MCMyUserModel and to
										// MCFullUserModel, so it must be an instance of both.
										MCFullUserModel modelUser = (MCFullUserModel) anDatas.get(0);

										MediaItem siteModal = new MediaItem();

										siteModal.setPath(((MediaItem) model.getSites().get(0)).getPath());

										MCInitInformation.WEBTRN_TEST_LOCAL_URL =((MediaItem) model.getSites().get(0)).getType();

										MCInitInformation.WEBTRN_TEST_LOCAL_URL ="http://"+MCInitInformation.WEBTRN_TEST_LOCAL_URL;

										siteModal.setType(MCInitInformation.WEBTRN_TEST_LOCAL_URL);

										modelUser.setSiteModel(siteModal);

										ConfigStore.saveHeadUrl(MCInitInformation.WEBTRN_TEST_LOCAL_URL+ modelUser.getImageUrl(), MCRegisterActivity.this);
										ConfigStore.putString(MCRegisterActivity.this, "headUrl", "headUrl", MCInitInformation.WEBTRN_TEST_LOCAL_URL+ modelUser.getImageUrl());
										// Any exception while storing the site and user data shows
										// the login-failed text and stops the login handling.
										ConfigStore.saveUser(modelUser,MCRegisterActivity.this);
									} catch (Exception e) {
										ToastUtil.show(MCRegisterActivity.this, getString(R.string.login_failed));
										return;
									}
								} else {
									if (anResult.getResultDesc() != null && !TextUtils.isEmpty(anResult.getResultDesc().toString())) {
										ToastUtil.show(MCRegisterActivity.this, anResult.getResultDesc().toString());
										return;
									}
									ToastUtil.show(MCRegisterActivity.this, getString(R.string.login_failed));
									return;
								}
								// Reached only after storing the site and user succeeded.
								ResultCache.getInstance().put(anResult, anDatas);

								// The learning-space address and plugin parameters are updated
								// only when the address is non-null and non-empty.
								if (model.getLearSpaceAddress() != null && !"".equals(model.getLearSpaceAddress())) {
									AppConfig.learnSpaceAddress = model.getLearSpaceAddress();
									MCInitInformation.initPluginParams(MCRegisterActivity.this);
								}
								// The broadcast, the person-info request and the saved flag come
								// before the return, so the fallback toasts below never run after
								// a successful login.
								sendBroadcast(new Intent(AppConstants.ACTION_LOGIN));
								getPersonInfo();
								ConfigStore.putString(MCRegisterActivity.this, "loginover", "loginover", "loginover");
								return;
							} else if (model.getSites() != null && model.getSites().size() > 1) { // 存在多学校的用户

							}
						}

						// Fallback handling for every other outcome. An empty result code shows
						// login-failed. Otherwise toasts come from independent checks: network
						// failure, error codes 2005/2006/2009/2010 as a generic data failure,
						// codes 2001–2004/2007/2008 as the server description, and a failure
						// result code. One response can therefore show several toasts.
						if (anResult.getResultCode() == MCCommonResult.MCResultCode.MC_RESULT_CODE_EMPTY) {
							ToastUtil.show(MCRegisterActivity.this, getString(R.string.login_failed));
						} else {
							if (anResult.getResultCode() == MCCommonResult.MCResultCode.MC_RESULT_CODE_NETWORK_FAILURE) {
								ToastUtil.show(MCRegisterActivity.this, getString(R.string.no_network_label));
							}

							if (anResult.getErrorcode() == 2005 || anResult.getErrorcode() == 2006 || anResult.getErrorcode() == 2009
									|| anResult.getErrorcode() == 2010) {
								ToastUtil.show(MCRegisterActivity.this, "请求数据失败");
							} else if (anResult.getErrorcode() == 2001 || anResult.getErrorcode() == 2002 || anResult.getErrorcode() == 2003
									|| anResult.getErrorcode() == 2004 || anResult.getErrorcode() == 2007 || anResult.getErrorcode() == 2008) {
								ToastUtil.show(MCRegisterActivity.this, anResult.getResultDesc());
							}

							if (anResult.getResultCode() == MCCommonResult.MCResultCode.MC_RESULT_CODE_FAILURE) {
								if (anResult.getResultDesc() == null) {
									ToastUtil.show(MCRegisterActivity.this, "请求数据失败");
								} else {
									// Compared with one exact server string: a match shows the
									// shorter wording, and any other description shows the generic
									// data failure.
									if (anResult.getResultDesc().equals("用户名或密码错误！")) {
										ToastUtil.show(MCRegisterActivity.this, "用户名或密码错误");
									} else {
										ToastUtil.show(MCRegisterActivity.this, "请求数据失败");
									}
								}
							}
						}
					}
				};
				// The login call sends the app service type, the Android platform type, the app
				// type, the device ID and the screen size, and reports its outcome to anCallback.
				new MCCommonService().loginByJalnorio(userName, passWord, MCRunStart.MCServiceType.MC_SERVICE_TYPE_APP, DeviceInfo.getDeviceId(this),
						MCRunStart.MCPlatType.MC_PLAT_TYPE_ANDROID, MCRunStart.MCAPPType.MC_APP_TYPE_IMOOC, ScreenUtils.getInstance(this).getScreenSize(),
						anCallback, this);

	}
	/**
	 * 获取个人信息
	 */
	public void getPersonInfo() {

		// On error code 1 the first list item is passed as the "getPersonInfoModel" extra to the
		// person-info screen, and this activity finishes, so back navigation does not return to
		// registration. Otherwise a failure toast is shown.
		LoadingDialogUtil.getInstance().showLoading(this, "加载中");
		service.YiaiGetPersonInfo(this, new AnalyzeCallback() {

			@Override
			public void OnAnalyzeBackBlock(MCServiceResult anResult, List anList) {
				LoadingDialogUtil.getInstance().dismissLoading();
				if(anResult.getErrorcode() == 1){
					MCGetPersonInfoModel getPersonInfoModel = (MCGetPersonInfoModel) anList.get(0);
					Intent intent = new Intent(MCRegisterActivity.this, MCPersonComInfoActivity.class);
					intent.putExtra("getPersonInfoModel", getPersonInfoModel);
					startActivity(intent);
					MCRegisterActivity.this.finish();
				}else{
					ToastUtil.show(MCRegisterActivity.this, "获取个人信息失败");
				}
			}
		});
	}

	/**
	 * The pressed look and the timer start before the request is sent and stay on whatever the
	 * reply is. Code 1 is silent, 2005–2007 show a generic failure, and other codes show the
	 * server description.
	 */
	private void checkMobile(String userId) {
		send_code_tv
				.setBackgroundResource(R.drawable.sliding_title_backgroud_color_press);
		send_code_tv.setTextColor(Color.BLACK);
		time.start();
		service.YiaiRegisterSendCode("用户注册", userId, this,new AnalyzeCallback() {
			@Override
			public void OnAnalyzeBackBlock(MCServiceResult anResult,
										   List anList) {
				switch (anResult.getErrorcode()) {
				case 1:
					break;
				case 2005:
				case 2006:
				case 2007:
					ToastUtil.show(MCRegisterActivity.this, "发送验证码失败");
					break;
				default:
					ToastUtil.show(MCRegisterActivity.this, anResult.getResultDesc());
					break;
				}
			}
		});

	}

	/** 定义一个倒计时的内部类 **/
	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			send_code_tv.setTextColor(Color.WHITE);
			send_code_tv
					.setBackgroundResource(R.drawable.sliding_title_backgroud_color);
			send_code_tv.setText("发送验证码");
			send_code_tv.setClickable(true);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			// Each tick disables the view again; onFinish restores the white text, the normal
			// background, the label and clickability.
			send_code_tv.setClickable(false);
			// Integer division truncates, so 59400 ms remaining shows as 59.
			send_code_tv.setText((millisUntilFinished / 1000) + "\r" + "s");
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancelling stops further tick and finish callbacks once the activity is destroyed; the
		// field is then cleared.
		if (time != null) {
			time.cancel();
			time = null;
		}
	}

}
