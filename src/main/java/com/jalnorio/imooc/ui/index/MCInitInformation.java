/*
 * Sets up app-wide configuration held in static state. initPluginParams reads the site code and
 * server address from ConfigStore and falls back to built-in values when they are empty. It then
 * applies one environment preset to AppConfig and builds the request addresses in AppUrls. It also
 * registers navigation callbacks for the login and main screens, and a listener that copies saved
 * user fields into preferences. updateMyRequestUrl reads WEBTRN_TEST_LOCAL_URL, so that field must
 * be set before it runs.
 */
package com.jalnorio.imooc.ui.index;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.jalnorio.common.ServerUrls;
import com.jalnorio.imooc.logic.model.MCMyUserModel;
import com.jalnorio.imooc.ui.login.MCNewLoginActivity;
import com.zaldevo.base.log.Logger;
import com.zaldevo.base.preference.PreferenceHelper;
import com.zaldevo.imooc.logic.constants.AppConstants;
import com.zaldevo.imooc.logic.model.MCFullUserModel;
import com.zaldevo.imooc.logic.navigation.NavigationManager;
import com.zaldevo.imooc.logic.config.ConfigStore;
import com.zaldevo.imooc.logic.utils.AppConfig;
import com.zaldevo.imooc.logic.utils.AppUrls;
import com.zaldevo.imooc.ui.mymooc.MoocApplication;

public class MCInitInformation {

	/**
	 * Server base address, set by initPluginParams and used as the prefix for the addresses built
	 * in updateMyRequestUrl.
	 */
	public static String WEBTRN_TEST_LOCAL_URL = null;
	/**
	 * Avatar upload addresses, filled in by updateMyRequestUrl.
	 */
	public static String SET_WEBTRN_USER_Avatar = null;
	public static String SET_WEBTRN_USER_Avatar_New = null;
	/**
	 * Fallback site code, used when the configured site code is empty.
	 */
	public static String YIAISITECODE="";
	
	
	/**
	 * Local preset turns on debug logging and debug mode and sets default login credentials. It
	 * leaves areaDataFileName, cmsIndexUrl and presetUrls as they were.
	 */
	private static void initLocal() {
		Logger.debug = true;
		AppConfig.debugMode = true;
		AppConfig.defaultUserName = "";
		AppConfig.defaultPassword = "";
		
		AppConfig.defaultUserName ="localuser";
		AppConfig.defaultPassword = "PASSWORD_1";
	}
	/**
	 * 测试环境
	 */
	private static void initTest() {
		Logger.debug = true;
		AppConfig.debugMode = true;
		AppConfig.defaultUserName ="";
		AppConfig.defaultPassword = "PASSWORD_3";
		
		AppConfig.defaultUserName ="";
		AppConfig.defaultPassword = "";
		
		AppConfig.defaultUserName ="";
		AppConfig.defaultPassword = "";
		
		AppConfig.defaultUserName ="";
		AppConfig.defaultPassword = "";
		
		AppConfig.defaultUserName ="";
		AppConfig.defaultPassword = "sampleuser";
		AppConfig.defaultUserName ="test_sample";
		AppConfig.defaultPassword = "PASSWORD_1";
		AppConfig.defaultUserName ="";
		AppConfig.defaultPassword = "";
		
		AppConfig.defaultUserName ="";
		
		AppConfig.defaultUserName ="estu01";
		AppConfig.defaultPassword ="PASSWORD_2";
		
		AppConfig.defaultUserName ="";
		AppConfig.defaultPassword ="PASSWORD_2";

		// The test preset also picks the area data file, the CMS index page and an array of preset
		// addresses.
		AppConfig.areaDataFileName = "date_area.txt";
		AppConfig.cmsIndexUrl = "http://software.vendor.example/cms//portal/index.htm";
		AppConfig.presetUrls = new String[]{
			"",
				"",
				""};
	}
	
	/**
	 * 登录到正式环境  或者  正式服务器 
	 */
	private static void initOnline() {
		// The release preset turns logging and debug mode off.
		Logger.debug = false;
		AppConfig.debugMode = false;
		AppConfig.defaultUserName = "test005";
		AppConfig.defaultPassword = "test005";
		
		AppConfig.defaultUserName ="";
		AppConfig.defaultPassword = "PASSWORD_3";
		
		// Uses the release area data file, not the one the test preset picks.
		AppConfig.areaDataFileName = "date_area_line.txt";
		AppConfig.cmsIndexUrl = "http://software.vendor.example/cms//portal/index.htm";
		AppConfig.presetUrls = new String[]{
				"",};
	}
	/**
	 * 初始化插件相关的参数
	 */
	public static void initPluginParams(Context context) {
		AppConfig.pluginMode = true;
		AppConfig.learnSpacePath = "/learnspace";

		// The stored value is turned into a string, and YIAISITECODE replaces it when it is empty.
		AppConfig.siteCode = ConfigStore.getValue(AppConstants.SITE_CODE, context).toString();
		if (AppConfig.siteCode == null || "".equals(AppConfig.siteCode)) {
			AppConfig.siteCode = YIAISITECODE;
		}

		// 测试地址
		WEBTRN_TEST_LOCAL_URL = ConfigStore.getValue(AppConstants.SERVER_URL, context).toString();
		if (WEBTRN_TEST_LOCAL_URL == null || "".equals(WEBTRN_TEST_LOCAL_URL)) {
			/* 本地环境 */
			if ("local".equals("release")) {
				WEBTRN_TEST_LOCAL_URL = "http://192.168.43.88";
			}
			/* 开发环境 */
			else if ("debug".equals("release")) {
				WEBTRN_TEST_LOCAL_URL = "http://edu.portal.example";
			}
			/* 正式环境 */
			else {
				WEBTRN_TEST_LOCAL_URL = "https://edu.portal.example";
			}
		}
		// AppConfig.serverUrl holds the same base address as WEBTRN_TEST_LOCAL_URL.
		AppConfig.serverUrl = WEBTRN_TEST_LOCAL_URL;

		/* 本地环境   */
		if ("local".equals("release")) {
			initLocal();
		}
		/* 开发环境  */
		else if ("debug".equals("release")) {
			initTest();
		}
		/* 正式环境  */
		else {
			initOnline();
		}

		// Runs after the base address is set, because concatenating a null base would give
		// addresses that begin with the text "null".
		updateMyRequestUrl(context);

		// Each callback starts its target activity from the context it receives. Android requires
		// FLAG_ACTIVITY_NEW_TASK when that context is not an Activity.
		NavigationManager.getInstance().setNavigationListener(new NavigationManager.NavigationListener() {

			@Override
			public void loginInListener(Context context) {
				Intent intent = new Intent(context, MCNewLoginActivity.class);
				context.startActivity(intent);
			}

			@Override
			public void jumpToMainListener(Context context) {
				Intent intent = new Intent(context, MCMainActivity.class);
				context.startActivity(intent);
			}
		});

		// 保存登录用户的信息
		ConfigStore.setOnSaveUserDataListener(new ConfigStore.OnSaveUserDataListener() {

			@Override
			public void onSaveUserData(MCFullUserModel user) {
				// The saved user must be an MCMyUserModel, or this cast throws ClassCastException.
				MCMyUserModel myUserModel = (MCMyUserModel) user;
				// The nickname is written through the application context. The other two writes
				// use the context passed to initPluginParams, which this listener keeps a
				// reference to.
				PreferenceHelper.getInstance(MoocApplication.getInstance(), AppConstants.USER_PREFS).putString(
						AppConstants.NICKNAME, myUserModel.getNickname());
				PreferenceHelper.getInstance(context, AppConstants.USER_PREFS).putString(AppConstants.LEARN_SPACE_ADDRESS, myUserModel.getLearSpaceAddress());
				PreferenceHelper.getInstance(context, AppConstants.USER_PREFS).putString("learloginType", myUserModel.getLearLoginType());

			}
		});
		// Reads the learn-space address again after updateMyRequestUrl, so this stored value
		// replaces what was set there.
		AppConfig.learnSpaceAddress = ConfigStore.getValue(AppConstants.LEARN_SPACE_ADDRESS, context).toString();
	}

	/**
	 * 更新我的请求地址
	 */
	private static void updateMyRequestUrl(Context context) {
		// Only a non-empty stored address replaces AppConfig.learnSpaceAddress.
		Object local_address = ConfigStore.getValue(AppConstants.LEARN_SPACE_ADDRESS, context);
		if (local_address != null && !TextUtils.isEmpty(local_address.toString())) {
			AppConfig.learnSpaceAddress = local_address.toString();
		}

		// AppUrls is initialised before its instance fields are assigned.
		AppUrls.init();
		// Addresses built here are the server base followed by a fixed path. For example, loginUrl
		// is the base followed by /app/appLogin.action.
		AppUrls.getInstance().userInfoUrl = WEBTRN_TEST_LOCAL_URL + "/app/study/appUserInfo.action";
		AppUrls.getInstance().updateUserInfoUrl = WEBTRN_TEST_LOCAL_URL + "/app/study/appUserInfo_updateUserInfo.action";
		// These addresses are copied from ServerUrls, so they do not depend on
		// WEBTRN_TEST_LOCAL_URL.
		AppUrls.getInstance().coursePackageUrl = ServerUrls.getInstance().coursePackageUrl;
		AppUrls.getInstance().selCourseCenterUrl = ServerUrls.getInstance().selCourseCenterUrl;
		AppUrls.getInstance().chooseCourseUrl = ServerUrls.getInstance().chooseCourseUrl;
		AppUrls.getInstance().selectCourseUrl = ServerUrls.getInstance().selectCourseUrl;
		AppUrls.getInstance().classScoreUrl = ServerUrls.getInstance().classScoreUrl;
		AppUrls.getInstance().loginUrl = WEBTRN_TEST_LOCAL_URL + "/app/appLogin.action";


		AppUrls.getInstance().categoryAndClassInfoUrl = WEBTRN_TEST_LOCAL_URL + "/v1/course/categoryAndClassInfo.action";

		SET_WEBTRN_USER_Avatar = WEBTRN_TEST_LOCAL_URL + "/saveAvatarServlet";
		SET_WEBTRN_USER_Avatar_New = WEBTRN_TEST_LOCAL_URL + "/learning/appSave/avatar_saveUserAvatar.action";
		AppUrls.getInstance().noticeListUrl = WEBTRN_TEST_LOCAL_URL + "/v1/notice/list.action";
		AppUrls.getInstance().noticeViewUrl = WEBTRN_TEST_LOCAL_URL + "/v1/notice/view.action";
		AppUrls.getInstance().passwordMobileIdentifyUrl = WEBTRN_TEST_LOCAL_URL + "/password/thty/getPassword_mobileIdentify.action";

		AppUrls.getInstance().courseUrl = ServerUrls.getInstance().courseUrl;
		AppUrls.getInstance().cmeCourseClassUrl = ServerUrls.getInstance().cmeCourseClassUrl;
		AppUrls.getInstance().courseClassUrl = ServerUrls.getInstance().courseClassUrl;
		AppUrls.getInstance().courseTypeUrl = ServerUrls.getInstance().courseTypeUrl;
		
		AppUrls.getInstance().checkSelectPacCourseUrl = ServerUrls.getInstance().checkSelectPacCourseUrl;
		AppUrls.getInstance().coursePackageProgressUrl = ServerUrls.getInstance().coursePackageProgressUrl;
		AppUrls.getInstance().creditApplyUrl = ServerUrls.getInstance().creditApplyUrl;
		AppUrls.getInstance().myCoursePackUrl = ServerUrls.getInstance().myCoursePackUrl;
		AppUrls.getInstance().selectPacCourseUrl = ServerUrls.getInstance().selectPacCourseUrl;
		AppUrls.getInstance().uploadAvatarUrl = ServerUrls.getInstance().uploadAvatarUrl;
        // Reassigns the field set above, so when this method ends it holds the same address as
        // uploadAvatarUrl.
        SET_WEBTRN_USER_Avatar_New = ServerUrls.getInstance().uploadAvatarUrl;
        AppUrls.getInstance().checkCardUrl = ServerUrls.getInstance().checkCardUrl;

	}

}
