/*
 * Reports each screen built on a platform Fragment to MobclickAgent and StatisticsUtil. Page start
 * is sent in onResume and page end in onPause, both keyed by the runtime subclass's simple name so
 * the two calls pair up. Names listed in StatisticsConfig.trackedPages also get the tracked-page
 * resume and pause hooks.
 */
package com.zaldevo.imooc.ui.base;

import android.app.Fragment;

import com.umeng.analytics.MobclickAgent;
import com.zaldevo.base.log.Logger;
import com.zaldevo.base.statistics.StatisticsConfig;
import com.zaldevo.base.statistics.StatisticsUtil;

public class BaseFragment extends Fragment {

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(getClassName());
		StatisticsUtil.onPageStart(getClassName(), getActivity(), 1);
		Logger.log(getClassName(), "启动");
		if (StatisticsConfig.trackedPages.contains(getClassName()))
			StatisticsUtil.onTrackedPageResume(getActivity());
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(getClassName());
		StatisticsUtil.onPageEnd(getClassName(), getActivity(), 1);
		if (StatisticsConfig.trackedPages.contains(getClassName()))
			StatisticsUtil.onTrackedPagePause(getActivity());
	}

	public String getClassName() {
		return getClass().getSimpleName();
	}
}
