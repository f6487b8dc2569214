/*
 * Edits the user's signature. The field is prefilled from the "sign" extra and the keyboard opens,
 * and settSign hands the text back to the caller, while back closes without a result.
 */
package com.jalnorio.imooc.ui.setting;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.jalnorio.yiai.R;
import com.zaldevo.imooc.ui.base.MCBaseActivity;

public class SettingUserSignMoocActivity extends MCBaseActivity {
	private EditText signValue;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_user_sign);
		findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// Opens the keyboard at once and resizes the layout so the field stays visible above it.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE|
				WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		TextView signMainTV = (TextView) findViewById(R.id.setting_sign_main_TV);
		signValue = (EditText) findViewById(R.id.setting_user_sign_ET);
		if (null != getIntent()) {
			String sign = getIntent().getStringExtra("sign");
			if (null != sign) {
				signValue.setText(sign);
				// Puts the cursor after the prefilled text so typing appends.
				signValue.setSelection(sign.length());
			}
		}
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
	}
	/**
	 * 设置签名
	 */
	public void settSign(View v) {
		// The caller must read the text from the "bundle2" bundle under "sign", not from a
		// top-level extra, and the result code is RESULT_CANCELED.
		String value = signValue.getText().toString();
		Intent intent = new Intent();
		intent.setClass(this, SettingUserMoocActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString("sign", value);
		intent.putExtra("bundle2", bundle);
		setResult(RESULT_CANCELED, intent);
		finish();
	}
}
