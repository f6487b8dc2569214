/*
 * Account settings menu: two rows each open their own screen, one for resetting the password and
 * one for changing the phone number.
 */
package com.jalnorio.imooc.ui.setting;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.jalnorio.yiai.R;
import com.zaldevo.imooc.ui.base.MCBaseActivity;

public class SettingAccountActivity extends MCBaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_accout_layout);

		// Each row starts its screen with startActivity, so no result comes back here.
		findViewById(R.id.resetPwd_layout).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(SettingAccountActivity.this,
								SettingResetPwdActivity.class);
						startActivity(intent);
					}
				});

		findViewById(R.id.modify_phone_layout).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(SettingAccountActivity.this,
								SettingModifyPhoneActivity.class);
						startActivity(intent);

					}
				});

	}
}
