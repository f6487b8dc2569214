package com.zaldevo.imooc.ui.mymooc;

import android.app.Application;
import android.os.Handler;

import com.zaldevo.imooc.logic.init.LogicInitializer;

/**
 * Base application of the learning part. getInstance returns the running application, set in
 * onCreate.
 */
public abstract class MoocApplication extends Application {

	private static MoocApplication instance;

	public static MoocApplication getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		CrashHandler.getInstance().init(this);
		LogicInitializer.initialize();
	}

	public abstract Handler getmHandler();

	public abstract void setmHandler(Handler mHandler);
}
