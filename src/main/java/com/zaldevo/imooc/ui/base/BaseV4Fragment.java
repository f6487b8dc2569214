/*
 * Support-library version of the page reporting base. onResume and onPause send start and end
 * events for the runtime subclass's simple name. Pages in StatisticsConfig.trackedPages also get
 * fragment-level tracking hooks, which, unlike the activity-level ones, are given that name.
 */
package com.zaldevo.imooc.ui.base;

import android.support.v4.app.Fragment;

import com.umeng.analytics.MobclickAgent;
import com.zaldevo.base.log.Logger;
import com.zaldevo.base.statistics.StatisticsConfig;
import com.zaldevo.base.statistics.StatisticsUtil;

public class BaseV4Fragment extends Fragment {

	@Override
	public void onResume() {
		super.onResume();
		// The name is read once per callback so every report in it uses the same key.
		String className = getClassName();
		MobclickAgent.onPageStart(className);
		StatisticsUtil.onPageStart(className, getActivity(), 1);
		Logger.log(getClassName(), "启动");
		if (StatisticsConfig.trackedPages.contains(className))
			StatisticsUtil.onTrackedFragmentResume(getActivity(), className);
	}

	@Override
	public void onPause() {
		super.onPause();
		String className = getClassName();
		MobclickAgent.onPageEnd(className);
		StatisticsUtil.onPageEnd(className, getActivity(), 1);
		if (StatisticsConfig.trackedPages.contains(className))
			StatisticsUtil.onTrackedFragmentPause(getActivity(), className);
	}

	public String getClassName() {
		return getClass().getSimpleName();
	}
}
