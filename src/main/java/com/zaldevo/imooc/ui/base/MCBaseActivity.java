package com.zaldevo.imooc.ui.base;

import android.support.v4.app.FragmentActivity;

import com.zaldevo.imooc.ui.view.LoadingHelper;

/**
 * Base of the learning screens: a FragmentActivity with a log tag and a loading indicator keyed by
 * this screen.
 */
public class MCBaseActivity extends FragmentActivity {

	public String getTag() {
		return getClass().getSimpleName();
	}

	public void initLoadingWithTitle() {
		LoadingHelper.show(this, toString(), getWindow().getDecorView(), 1);
	}

	public void removeLoading() {
		LoadingHelper.hide(toString());
	}

	@Override
	protected void onDestroy() {
		removeLoading();
		super.onDestroy();
	}
}
