/*
 * Application subclass that runs start-up setup and handles an expired login through a Handler on
 * the main thread. onCreate runs the parent setup first, then the debug hook, switches off the
 * analytics library's own uncaught-exception capture, starts crash reporting, sets plugin
 * parameters and registers with the WeChat SDK. Code that obtains the handler through getmHandler
 * can send message 40030, on which stored user data is wiped and the login screen replaces every
 * open screen.
 */
package com.jalnorio.imooc.ui.index;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.squareup.leakcanary.LeakCanary;
import com.tencent.bugly.crashreport.CrashReport;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.umeng.analytics.MobclickAgent;
import com.jalnorio.imooc.ui.login.MCNewLoginActivity;
import com.zaldevo.base.log.Logger;
import com.zaldevo.base.preference.PreferenceHelper;
import com.zaldevo.imooc.logic.constants.AppConstants;
import com.zaldevo.imooc.logic.init.LogicInitializer;
import com.zaldevo.imooc.logic.config.ConfigStore;
import com.zaldevo.imooc.ui.mymooc.MoocApplication;
import com.zaldevo.uikit.toast.ToastUtil;

public class MCMainApplication extends MoocApplication{
	/**
	 * Built with the no-argument constructor while the Application is created, so it uses the main
	 * looper and handleMessage may start activities and show toasts.
	 */
	public Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what){
				// 登录过期
				case 40030:
					Logger.log("moocApplication", "moocApplication //========"+msg.what);
					// Logout runs before the toast, so the login screen is already starting when
					// the message appears.
					loginOutApp(MoocApplication.getInstance());
					ToastUtil.show(MoocApplication.getInstance(), "登录过期请重新登录");
					// Drops any 40030 messages still queued, so a burst of expiry reports logs out
					// and toasts only once.
					removeMessages(40030);
					break;
				default:
					super.handleMessage(msg);
					break;
			}
		}
	};

	@Override
	public Handler getmHandler() {
		return mHandler;
	}

	/**
	 * After a replacement, getmHandler returns the new handler, and 40030 is handled only if that
	 * handler handles it.
	 */
	@Override
	public void setmHandler(Handler mHandler) {
		this.mHandler = mHandler;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		initDebug();
		// Leaves uncaught exceptions to the crash reporter started next rather than the analytics
		// library.
		MobclickAgent.setCatchUncaughtExceptions(false);
		//bugly初始化
		CrashReport.initCrashReport(getApplicationContext(), "YOUR_BUGLY_APP_ID", false);
		MCInitInformation.initPluginParams(this);
		//注册到微信
		IWXAPI api = WXAPIFactory.createWXAPI(this, null);
		api.registerApp("YOUR_WECHAT_APP_ID");
	}

	/**
	 * Clears data in order: the entry keyed by the stored login user, then user info, the user
	 * preference file, all preferences and the in-memory cache when one exists.
	 */
	private void loginOutApp(Context context){
		//清除所有的用户信息
		ConfigStore.removeUserData(ConfigStore.getValue(AppConstants.LOGIN_USER_KEY, context).toString(), context);
		ConfigStore.clearUserInfo(context);
		PreferenceHelper.clearPreference(context, AppConstants.USER_PREFERENCE_NAME);
		PreferenceHelper.clearAll(context);
		if (LogicInitializer.cache != null){
			LogicInitializer.cache.clear();
		}
		// NEW_TASK is required to start an activity from the application context, and CLEAR_TASK
		// with it removes every existing activity so Back cannot return to logged-in screens.
		Intent mIntent = new Intent(MoocApplication.getInstance(), MCNewLoginActivity.class);
		mIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
		mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		MoocApplication.getInstance().startActivity(mIntent);
	}

	/**
	 * 用来检测内存情况的；
	 */
	public void initDebug() {
		if (("local".equals("release") || "debug".equals("release"))) {
			//内存泄露检测工具
			if (LeakCanary.isInAnalyzerProcess(this)) {
				// LeakCanary's analysis runs in a separate process that also creates this
				// Application, so the watcher is not installed there.
				return;
			}
			LeakCanary.install(this);
		}
	}
}
