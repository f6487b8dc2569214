/*
 * Runs the login screen: it checks that both fields are filled and a network is up, then sends the
 * login request through MCCommonService and handles the reply in an AnalyzeCallback. If the reply
 * has exactly one site, the user and site are saved through ConfigStore, the result is cached,
 * ACTION_LOGIN is broadcast and message 1 on mHandler calls getPersonInfo, which opens the next
 * screen. If the reply has several sites, a list dialog is shown and the chosen site goes to
 * loginBySiteCode, which repeats the login with that site's path and then opens MCMainActivity.
 * The remember-password state is written to the "usrinfo" preferences on each login tap and read
 * back in onCreate. loginName and loginPassword are set on the tap and reused by the site login.
 */
package com.jalnorio.imooc.ui.login;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.jalnorio.imooc.logic.model.MCGetPersonInfoModel;
import com.jalnorio.imooc.logic.model.MCMyUserModel;
import com.jalnorio.imooc.logic.service_.MCCommonService;
import com.jalnorio.imooc.ui.course.MCItemListActivity;
import com.jalnorio.imooc.ui.index.MCInitInformation;
import com.jalnorio.imooc.ui.index.MCMainActivity;
import com.jalnorio.imooc.ui.register.MCNewRegisterActivity;
import com.jalnorio.imooc.ui.register.MCRegisterActivity;
import com.jalnorio.imooc.ui.setting.MCPersonComInfoActivity;
import com.jalnorio.yiai.R;
import com.zaldevo.base.dialog.DialogFactory;
import com.zaldevo.base.log.Logger;
import com.zaldevo.base.preference.PreferenceHelper;
import com.zaldevo.base.login.LoginCallback;
import com.zaldevo.base.login.MCLogin;
import com.zaldevo.base.model.MCCommonResult;
import com.zaldevo.base.model.MCCommonResult.MCResultCode;
import com.zaldevo.base.network.NetworkManager;
import com.zaldevo.base.runstat.MCRunStart.MCAPPType;
import com.zaldevo.base.runstat.MCRunStart.MCPlatType;
import com.zaldevo.base.runstat.MCRunStart.MCServiceType;
import com.zaldevo.imooc.logic.constants.AppConstants;
import com.zaldevo.imooc.logic.device.DeviceInfo;
import com.zaldevo.imooc.logic.cache.ResultCache;
import com.zaldevo.imooc.logic.config.ConfigStore;
import com.zaldevo.imooc.logic.model.MCFullUserModel;
import com.zaldevo.imooc.logic.model.MCServiceResult;
import com.zaldevo.imooc.logic.model.MediaItem;
import com.zaldevo.imooc.logic.service.AnalyzeCallback;
import com.zaldevo.imooc.logic.utils.AppConfig;
import com.zaldevo.imooc.logic.utils.LoadingDialogUtil;
import com.zaldevo.imooc.ui.base.MCBaseActivity;
import com.zaldevo.imooc.ui.view.BaseTitleView;
import com.zaldevo.uikit.dialog.ConfirmDialog;
import com.zaldevo.uikit.dialog.DialogHelper;
import com.zaldevo.uikit.screen.ScreenUtils;
import com.zaldevo.uikit.toast.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@SuppressLint("NewApi")
public class MCNewLoginActivity extends MCBaseActivity implements
		OnClickListener, LoginCallback {
	private static final String TAG = MCNewLoginActivity.class.getSimpleName();
	private View login;
	private ImageView email_delete;
	/**
	 * Static handle to the current screen, assigned in onCreate.
	 */
	public static Object instance = null;
	private ImageView back;
	private EditText email, password;
	private TextView regist;
	private TextView register_tv;
	private TextView forget_pwd;
	/**
	 * Captured from the fields on each login tap; loginBySiteCode reads these same values, so the
	 * user's input at tap time is used even after the site dialog.
	 */
	private String loginName;
	private String loginPassword;
	private static int sex = 0;
	private static String name, pic_urls, location, gender;
	private static int type;
	private BaseTitleView titleView;
	private Button mail_login;
	private Context mContext;
	private ConfirmDialog listDialog = null;
	private Dialog selectDialog, dialog1;
	/**
	 * One field shared by both login paths; each path creates a new dialog here and dismisses it
	 * in its own callback.
	 */
	private ProgressDialog progressDialog;
	private DialogHelper dialog;
	private Dialog loading;
	/**
	 * Supplies the fragment manager that the site-choice ConfirmDialog is shown with.
	 */
	private DialogFactory dialogFactory = new DialogFactory();
	
	/**
	 * The "usrinfo" preferences, holding keys isRemPwd, name and pwd, written in onClick and read
	 * in onCreate.
	 */
	private SharedPreferences sp;
	private boolean isRemPwd;
	private CheckBox mCheckBox;

	public boolean isEmail(String email) {
		String str = "^[a-zA-Z0-9][\\w\\.-]*[a-zA-Z0-9]@[a-zA-Z0-9]"
				+ "[\\w\\.-]*[a-zA-Z0-9]\\.[a-zA-Z][a-zA-Z\\.]*[a-zA-Z].";
		Pattern pattern1 = Pattern
				.compile(str, Pattern.CASE_INSENSITIVE);
		Matcher isNum = pattern1.matcher(email);
		if (!isNum.matches()) {
			return false;
		} else {
			return true;
		}
	}

	@Override
	public void OnLoginBack(MCCommonResult result) {
	}

	@Override
	public void onClick(View v) {
		MCLogin login = new MCLogin();
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.register_tv:
			Intent intent = new Intent(MCNewLoginActivity.this,
					MCRegisterActivity.class);
			startActivity(intent);
			break;
		case R.id.email_delete:
			email.setText("");
			email_delete.setVisibility(View.INVISIBLE);
			break;
		case R.id.regist:
			Intent i = new Intent(MCNewLoginActivity.this,
					MCNewRegisterActivity.class);
			// Request code 111 is the one onActivityResult checks to auto-login after
			// registration.
			startActivityForResult(i, 111);
			break;

		case R.id.forget_lable:
			Intent forgetIntent = new Intent(MCNewLoginActivity.this,
					NewForgotPasswordActivity.class);
			forgetIntent.setAction("loginPaper");
			startActivity(forgetIntent);
			break;
		case R.id.login:
			loginName = email.getText().toString();
			loginPassword = password.getText().toString();
			// Only exactly empty fields are rejected here; the text is not trimmed.
			if ("".equals(loginName) || "".equals(loginPassword)) {
				ToastUtil.show(mContext, mContext.getResources()
						.getString(R.string.email_null_error));
				break;
			}

		      if(!NetworkManager.isNetworkAvailable(mContext)){
		            ToastUtil.show(mContext, mContext.getString(R.string.no_network_label));
		            break;
		        }
			// Swaps in the "logining" background and disables the button so it cannot be tapped
			// again. The loginMain callback restores both before it branches.
			Drawable drawable = mContext.getResources().getDrawable(
					R.drawable.logining);
			mail_login.setBackground(drawable);
			mail_login.setClickable(false);
			// The request is asynchronous, so the preference writes below happen right after
			// sending, whatever the login outcome turns out to be.
			loginMain();

			//记住密码
			  SharedPreferences.Editor editor = sp.edit();
			  // The name is always stored. The password is stored only when the box is checked,
			  // and any saved one is removed otherwise; commit writes synchronously.
			  editor.putBoolean("isRemPwd", mCheckBox.isChecked());
			  editor.putString("name", email.getText().toString());
			  if (mCheckBox.isChecked()) {
			   editor.putString("pwd", password.getText().toString());
			  } else {
			   editor.remove("pwd");
			  }
			  editor.commit();
			break;

		}
	}

	private void loginMain() {
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage("登录中...");
		progressDialog.setProgress(0);
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.show();
		// Captures the normal button background so the callback can put it back after the
		// "logining" look.
		final Drawable backgroud = mContext.getResources().getDrawable(
				R.drawable.sliding_title_backgroud_color);
		MCCommonService service = new MCCommonService();
		service.loginByJalnorio(loginName, loginPassword,
				MCServiceType.MC_SERVICE_TYPE_APP, DeviceInfo.getDeviceId(mContext),
				MCPlatType.MC_PLAT_TYPE_ANDROID, MCAPPType.MC_APP_TYPE_IMOOC,
				ScreenUtils.getInstance(mContext).getScreenSize(),
				new AnalyzeCallback() {

					@Override
					public void OnAnalyzeBackBlock(MCServiceResult result,
							List modelList) {
						// Dismissing the dialog and re-enabling the button come first, so every
						// outcome below leaves the button usable again.
						progressDialog.dismiss();
						mail_login.setBackground(backgroud);
						mail_login.setClickable(true);
						// An empty model list skips the site checks and goes straight to the
						// result-code toasts at the end.
						if (modelList.size() > 0) {
							MCMyUserModel model = (MCMyUserModel) modelList.get(0);
							// Exactly one site means the login can finish here. More than one
							// opens the chooser. Zero or null sites fall through to the
							// result-code toasts.
							if (model.getSites() != null && model.getSites().size()==1 ) {
								if (result
										.getResultCode()
										.equals(MCResultCode.MC_RESULT_CODE_SUCCESS)) {
									try {
										MCFullUserModel fatherModel = (MCFullUserModel) modelList
												.get(0);
										MediaItem siteModel = new MediaItem();
										MediaItem mediaItem = (MediaItem) model.getSites().get(0);
										siteModel.setPath(mediaItem.getPath());
										MCInitInformation.WEBTRN_TEST_LOCAL_URL = "http://"
												+((MediaItem) model.getSites().get(0))
												.getType();
										siteModel
												.setType(MCInitInformation.WEBTRN_TEST_LOCAL_URL);
										fatherModel.setSiteModel(siteModel);
										//保存头像路径
										ConfigStore.saveHeadUrl(MCInitInformation.WEBTRN_TEST_LOCAL_URL + fatherModel.getImageUrl()
												, mContext);
										
										ConfigStore.putString(mContext, "headUrl", "headUrl",MCInitInformation.WEBTRN_TEST_LOCAL_URL + fatherModel.getImageUrl());
										
										Logger.debug( TAG, MCNewLoginActivity.this.getTag() + "    " +  MCInitInformation.WEBTRN_TEST_LOCAL_URL + fatherModel.getImageUrl() );
										// 将用户信息保存到本地
										ConfigStore.saveUser(fatherModel, mContext);
									} catch (Exception e) {
										ToastUtil.show(mContext, mContext.getString(R.string.login_failed));
										return;
									}

									// 将查询条件的结果保存
									ResultCache.getInstance().put(result, modelList);
									/**
									 * 学习地址 在 modelList 登录成功后的返回值
									 */

									if (model.getLearSpaceAddress() != null
											&& !"".equals(model
													.getLearSpaceAddress())) {
										AppConfig.learnSpaceAddress = model.getLearSpaceAddress();
										MCInitInformation
												.initPluginParams(MCNewLoginActivity.this);
									}					
									Intent intent = new Intent(
											AppConstants.ACTION_LOGIN);
									sendBroadcast(intent);
									// Message 1 makes mHandler call getPersonInfo, which picks the
									// next screen and finishes this one.
									mHandler.sendEmptyMessage(1);//获取用户信息
									ConfigStore.putString(MCNewLoginActivity.this,"loginover", "loginover", "loginover");
									return;
								}
								else
								{
									// With one site but no success code, the server's description
									// is shown, or the generic login-failed text when that
									// description is missing or empty.
									if (result.getResultDesc() == null || TextUtils.isEmpty(result.getResultDesc().toString())) {
										ToastUtil.show(mContext, mContext.getString(R.string.login_failed));
									} else {
										ToastUtil.show(mContext, result.getResultDesc().toString());
									}
									return;
								}
							} else if (model.getSites() != null
									&& model.getSites().size() > 1) {
								// 获取到多个站点，选择站点
								showChoiceSiteDialog(model);//显示对话框
								return;
							}
							
						}
						// Result codes are checked first, then the numeric error codes. Codes
						// 2005, 2006, 2009 and 2010 show "request data failed". Codes 2001 to 2004
						// and 2008 show the server's description. 2007 shows "wrong password,
						// please re-enter", 2011 shows "username does not exist", and anything
						// else shows the description.
						if (result.getResultCode() == MCResultCode.MC_RESULT_CODE_EMPTY) {
							ToastUtil.show(mContext,
									mContext.getString(R.string.login_failed));
						} else if (result.getResultCode() == MCResultCode.MC_RESULT_CODE_NETWORK_FAILURE) {
							ToastUtil.show(mContext,
									mContext.getString(R.string.no_network_label));
						} else if (result.getResultCode() == MCResultCode.MC_RESULT_CODE_FAILURE) {
							if (result.getResultDesc() == null) {
								ToastUtil.show(mContext, "请求数据失败");
							} else {
								ToastUtil.show(mContext, "请求数据失败");
							}
						} else if (result.getErrorcode() == 2005
								|| result.getErrorcode() == 2006
								|| result.getErrorcode() == 2009
								|| result.getErrorcode() == 2010) {
							ToastUtil.show(mContext, "请求数据失败");
						} else if (result.getErrorcode() == 2001
								|| result.getErrorcode() == 2002
								|| result.getErrorcode() == 2003
								|| result.getErrorcode() == 2004
								|| result.getErrorcode() == 2008) {
							ToastUtil.show(mContext, result.getResultDesc());
						} else if (result.getErrorcode() == 2007) {
							ToastUtil.show(mContext, "密码错误，请重新输入");
						} else if (result.getErrorcode() == 2011) {
							ToastUtil.show(mContext, "用户名不存在");
						} else {
							ToastUtil.show(mContext, result.getResultDesc());
						}

					}

				}, this);
	}
	
	 @Override
	    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	        super.onActivityResult(requestCode, resultCode, data);
	        // Runs only when registration returned RESULT_OK under request 111 with data. The
	        // returned "email" and "password" extras fill the fields.
	        if (resultCode == RESULT_OK) {
	            if (requestCode == 111) {
	                if (data != null) {
	                    // 注册返回
	                	String emailStr = data.getStringExtra("email");
	                	String pwdStr = data.getStringExtra("password");
	                    email.setText(emailStr);
	                    password.setText(pwdStr);
	                    // Simulates a tap, so the full onClick login path runs, including the
	                    // empty and network checks and the remember-password save.
	                    mail_login.performClick();
	                }
	            }
	        }
	    }

	/*
	 * 根据选择的站点登录
	 */
	private void loginBySiteCode(final MediaItem mcSiteModel) {
		loading = DialogHelper.createLoadingDialog(mContext);
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage("登录中...");
		progressDialog.setProgress(0);
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.show();
		MCCommonService service = new MCCommonService();
		// Same request as loginMain, plus the chosen site's path. The button's state was already
		// restored by loginMain's callback before the dialog could open.
		service.loginByJalnorio(loginName, loginPassword, mcSiteModel.getPath(),
				MCServiceType.MC_SERVICE_TYPE_APP, DeviceInfo.getDeviceId(mContext),
				MCPlatType.MC_PLAT_TYPE_ANDROID, MCAPPType.MC_APP_TYPE_IMOOC,
				ScreenUtils.getInstance(mContext).getScreenSize(),
				new AnalyzeCallback() {

					@Override
					public void OnAnalyzeBackBlock(MCServiceResult result,
							List modelList) {
						progressDialog.dismiss();
						if (modelList.size() > 0) {
							MCMyUserModel model = (MCMyUserModel) modelList.get(0);
							if (model.getSites() != null && model.getSites().size()==1 ) {
								if (result.getResultCode().equals(
										MCResultCode.MC_RESULT_CODE_SUCCESS)) {
									// The completed toast appears before the user is saved; if
									// saving throws, the failed toast follows it.
									ToastUtil.show(mContext,
											mContext.getString(R.string.login_completed));
									try {
										MCFullUserModel fatherModel = (MCFullUserModel) modelList
												.get(0);
										// Not a copy: the item picked in the dialog is changed in
										// place.
										MediaItem siteModel = mcSiteModel;
										// When the picked site has no type, its path and type are
										// taken from the first site in the response.
										if (siteModel.getType() == null) {
											siteModel
													.setPath(((MediaItem) model.getSites().get(0))
															.getPath());
											siteModel.setType(((MediaItem) model.getSites().get(0))
														.getType());
											 MCInitInformation.WEBTRN_TEST_LOCAL_URL = "http://" + ((MediaItem) model.getSites().get(0))
														.getType();
										
										}
										// 补全 http:// 前缀
										if (!siteModel.getType().startsWith("http://") && !siteModel.getType().startsWith("https://")) {
											MCInitInformation.WEBTRN_TEST_LOCAL_URL = "http://"+siteModel
													.getType();
										} else {
											MCInitInformation.WEBTRN_TEST_LOCAL_URL = siteModel.getType();
										}
										siteModel.setType(MCInitInformation.WEBTRN_TEST_LOCAL_URL);
										fatherModel.setSiteModel(siteModel);
										// 将用户信息保存到本地
										ConfigStore.saveUser(fatherModel, mContext);
									} catch (Exception e) {
										ToastUtil.show(mContext, mContext.getString(R.string.login_failed));
										return;
									}
									/**
									 * 学习地址 在 modelList 登录成功后的返回值
									 */
									if (model.getLearSpaceAddress() != null
											&& !"".equals(model
													.getLearSpaceAddress())) {
										AppConfig.learnSpaceAddress = model.getLearSpaceAddress();
										MCInitInformation
												.initPluginParams(MCNewLoginActivity.this);
									}
									// finish() only schedules closing, so the broadcast and the
									// start of MCMainActivity below still run. This path skips
									// getPersonInfo.
									finish();
									Intent intent = new Intent(
											AppConstants.ACTION_LOGIN);
									sendBroadcast(intent);

									startActivity(new Intent(
											MCNewLoginActivity.this,
											MCMainActivity.class));
									return;
								} else {
									// A non-success result shows the server's description when
									// there is one, otherwise the generic login-failed text.
									if (result.getResultDesc() != null && !TextUtils.isEmpty(result.getResultDesc().toString())) {
										ToastUtil.show(mContext, result.getResultDesc().toString());
									} else {
										ToastUtil.show(mContext, mContext.getString(R.string.login_failed));
									}
									return;
								}
							} else if (model.getSites() != null
									&& model.getSites().size() > 1) {
								// 获取到多个站点，选择站点
								showChoiceSiteDialog(model);
							}
						}
						// Reached when the list is empty or the site count is not exactly one. A
						// FAILURE result shows the server's description through the separate check
						// below.
						if (result.getResultCode() == MCResultCode.MC_RESULT_CODE_EMPTY) {
							ToastUtil.show(mContext,
									mContext.getString(R.string.login_failed));
						} else if (result.getResultCode() == MCResultCode.MC_RESULT_CODE_NETWORK_FAILURE) {
							ToastUtil.show(mContext,
									mContext.getString(R.string.no_network_label));

						}
						if (result.getResultCode() == MCResultCode.MC_RESULT_CODE_FAILURE) {
							ToastUtil.show(mContext, result.getResultDesc());
						}
					}
				}, this);
	}

	/*
	 * 显示 选择站点的对话框
	 */
	private void showChoiceSiteDialog(MCMyUserModel model) {
		// Kept final so the delayed click listener can map the clicked position back to the same
		// list that built the rows.
		final List<MediaItem> mcSiteModelList = model.getSites();
		List<Map<String, String>> list = new ArrayList<Map<String, String>>();
		for (MediaItem siteModel : mcSiteModelList) {
			Map<String, String> map = new HashMap<String, String>();
			// Each row shows the site's URL, bound through the "SITE-KEY" key to the onlytextview
			// of the item layout.
			map.put("SITE-KEY", siteModel.getUrl());
			list.add(map);
		}
		
		SimpleAdapter adapter = new SimpleAdapter(this, list,
				R.layout.listview_dialog_textview_items, new String[] { "SITE-KEY" },
				new int[] { R.id.onlytextview });
		// The dialog title reads "select site".
		listDialog = new ConfirmDialog("选择站点", R.layout.listview_dialog, adapter);
		listDialog.show(dialogFactory.getFragmentManager(MCNewLoginActivity.this),"SITE-KEY");

		// The item listener is attached 200 ms after show(); until then, taps on the list get no
		// listener from this code.
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				listDialog.setOnItemClickListener(new OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						listDialog.dismiss();
						// Row positions follow the list order, so position indexes the matching
						// site.
						MediaItem siteModel = mcSiteModelList
								.get(position);
						Logger.info( TAG, "选择的站点是" + siteModel.getUrl());
						// Starts a second login with that site.
						loginBySiteCode(siteModel);
					}

				});
			}
		}, 200);
	}

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		Intent intent = getIntent();
		// When the intent carries a "login" extra, the window resizes for the keyboard and opens
		// it on entry.
		String flag = intent.getStringExtra("login");
		if (null != flag) {
			getWindow().setSoftInputMode(
					WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
							| WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
		}
		setContentView(R.layout.newlogin_layout);
		// The application context is used for toasts, resources and ConfigStore throughout, rather
		// than the activity.
		mContext = getApplicationContext();
		instance = this;
		back = (ImageView) findViewById(R.id.back);
		regist = (TextView) findViewById(R.id.regist);
		register_tv = (TextView) findViewById(R.id.register_tv);
		email = (EditText) findViewById(R.id.email_edit);
		email_delete = (ImageView) findViewById(R.id.email_delete);
		titleView = (BaseTitleView) findViewById(R.id.rl_titile);
		titleView.setLeftImgVisible(false);
		titleView.setRightTextVisible(true);
		titleView.setRightTextSize(16);
		titleView.setRightTextColor(getResources().getColor(R.color.aiyi_text_color));
		
		sp = getSharedPreferences("usrinfo", Context.MODE_PRIVATE);
		isRemPwd = sp.getBoolean("isRemPwd", false);
		final String name = sp.getString("name", "");
		final String pwd = sp.getString("pwd", "");
		
		password = (EditText) findViewById(R.id.password_edit);
		//记住密码
		mCheckBox = (CheckBox) findViewById(R.id.login_recordpwd_check);
		// Unchecking clears isRemPwd for good in this screen. Checking refills the saved name and
		// password only while isRemPwd is still true. So if saved with true, the setChecked below
		// fills both fields, but unchecking and rechecking does not refill them.
		mCheckBox.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			  
			  @Override
			  public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			   if(!isChecked) {
			    isRemPwd = false;
			   }
			   
			   if (isRemPwd) {
			    email.setText(name);
			    password.setText(pwd);
			   }
			   
			  }
			 });
		
		mCheckBox.setChecked(isRemPwd);
		
		// 预置的登录信息优先，否则回填保存的用户名
		if (AppConfig.presetLogin) {
			email.setText(AppConfig.presetEmail);
			password.setText(AppConfig.presetPassword);
		}  else if (!TextUtils.isEmpty(PreferenceHelper.getInstance(this, AppConstants.USER_PREFS).getString(
                AppConstants.LOGIN_USER_KEY))) {
			 email.setText(name);
        }
		mail_login = (Button) findViewById(R.id.login);
		forget_pwd = (TextView) findViewById(R.id.forget_lable);
		back.setOnClickListener(this);
		regist.setOnClickListener(this);
		register_tv.setOnClickListener(this);
		email_delete.setOnClickListener(this);
		mail_login.setOnClickListener(this);
		forget_pwd.setOnClickListener(this);

		// The delete icon shows only while the field is focused and non-empty, and the cursor
		// moves to the end. It is updated only on focus changes, not while typing.
		email.setOnFocusChangeListener(new OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				Logger.debug(TAG, TAG + email.getText().toString().length());
				if (email.getText().toString().length() > 0 && hasFocus) {
					email.setSelection(email.getText().toString().length());
					email_delete.setVisibility(View.VISIBLE);
				} else {
					email_delete.setVisibility(View.INVISIBLE);
				}
			}
		});
		
		// The title's right text opens the same registration screen as register_tv.
		titleView.setRigTextListener(new BaseTitleView.OnRightViewClickListener() {
			
			@Override
			public void onRightViewClick() {
				Intent intent = new Intent(MCNewLoginActivity.this,
						MCRegisterActivity.class);
				startActivity(intent);
			}
		});
		
	}
	/**
     * 获取用户信息
     */

    public void getPersonInfo() {
        LoadingDialogUtil.getInstance().showLoading(this, "加载中");
        MCCommonService service = new MCCommonService();
        // The reply decides the next screen: person info is needed before leaving the login page.
        service.YiaiGetPersonInfo(this, new AnalyzeCallback() {

            @Override
            public void OnAnalyzeBackBlock(MCServiceResult result,
                                           List modelList) {
                LoadingDialogUtil.getInstance().dismissLoading();
                // Success requires error code 1 and at least one model; anything else shows
                // "failed to get personal info" and stays on this screen.
                if (result.getErrorcode() == 1 && modelList.size() > 0) {
                	MCGetPersonInfoModel infoModel = (MCGetPersonInfoModel) modelList.get(0);
                	
                    Intent intent = null;
                    // State "0" goes to the item list and saves the province name as "cityName".
                    // Any other state opens the personal-info screen with the model passed along.
                    if ("0".equals(infoModel.getState())) {
                        intent = new Intent(MCNewLoginActivity.this,
                                MCItemListActivity.class);
                        intent.putExtra("classType", "MCNewLoginActivity");
						ConfigStore.putString(MCNewLoginActivity.this, "cityName", "cityName",infoModel.getProName());
					} else {
                        intent = new Intent(MCNewLoginActivity.this,
                                MCPersonComInfoActivity.class);
                        intent.putExtra("getPersonInfoModel", infoModel);
                        intent.putExtra("orientation", "MCNewLoginActivity");
                        
                    }
                    startActivity(intent);
                    overridePendingTransition(R.anim.slide_in_from_right,
                    		R.anim.slide_out_from_left);
                    // The slide transition is applied, then this screen closes so back does not
                    // return to login.
                    finish();
                } else {
                    ToastUtil.show(MCNewLoginActivity.this, "获取个人信息失败");
                }
            }
        });
    }
    /**
     * Created during construction, so messages are handled on the main thread; only what 1, sent
     * after a single-site success, is handled here.
     */
    public Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            final int what = msg.what;
            switch (what) {
            case 1: {
            	getPersonInfo();
                break;
            }
            default:
                super.handleMessage(msg);
            }
        }

    };
}
