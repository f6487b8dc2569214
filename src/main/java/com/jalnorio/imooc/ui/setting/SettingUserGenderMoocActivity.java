/*
 * Gender picker shown as a shifted window. Touching the female or male row sends back result code
 * 0 with a "bundle2" bundle whose "strResult" is "0" or "1", then closes. SettingUserMoocActivity
 * reads that bundle when its request 0 returns.
 */
package com.jalnorio.imooc.ui.setting;

import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.jalnorio.imooc.logic.service_.WebtrnUserInfoService;
import com.jalnorio.imooc.logic.service_.WebtrnUserInfoServiceInterface;
import com.jalnorio.yiai.R;
import com.zaldevo.imooc.ui.base.MCBaseActivity;

public class SettingUserGenderMoocActivity extends MCBaseActivity {
	
	private WebtrnUserInfoServiceInterface service = new WebtrnUserInfoService();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_user_gender_layout);
		
		// x and y offsets move the window from the position its gravity gives it: 20 px on x and
		// 100 px on y.
		WindowManager.LayoutParams params = this.getWindow().getAttributes();
		params.x = -20;
		params.y = -100;
		this.getWindow().setAttributes(params);
		//女
		this.findViewById(R.id.female_layout).setOnTouchListener(
				new View.OnTouchListener() {
					@Override
					public boolean onTouch(View arg0, MotionEvent arg1) {
						
						// The listener reacts to the first touch event (the press), not to a
						// completed tap.
						Intent i = new Intent();
						i.setClass(SettingUserGenderMoocActivity.this, SettingUserMoocActivity.class);
						Bundle bunde = new Bundle();
						bunde.putString("strResult", "0");
						i.putExtra("bundle2", bunde);
						// Result code 0 equals RESULT_CANCELED; the caller tells a real choice
						// from a back press by the non-null data.
						setResult(0, i);
						SettingUserGenderMoocActivity.this.finish();
						// This listener returns false and the male one returns true; either way
						// finish() has already run on this first event.
						return false;
					}
				});
		//男
		this.findViewById(R.id.male_layout).setOnTouchListener(
				new View.OnTouchListener() {
					@Override
					public boolean onTouch(View arg0, MotionEvent arg1) {
						
						Intent i = new Intent();
						i.setClass(SettingUserGenderMoocActivity.this, SettingUserMoocActivity.class);
						Bundle bunde = new Bundle();
						bunde.putString("strResult", "1");
						i.putExtra("bundle2", bunde);
						setResult(0, i);
						SettingUserGenderMoocActivity.this.finish();
						return true;
					}
				});
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
	}
}
