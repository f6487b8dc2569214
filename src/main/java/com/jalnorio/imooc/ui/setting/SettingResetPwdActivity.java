/*
 * Password reset form with old, new and repeat password fields and confirm and cancel buttons.
 * onCreate binds the views, then sets this activity as the click listener. onClick chooses by
 * button id and only shows a toast.
 */
package com.jalnorio.imooc.ui.setting;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.jalnorio.yiai.R;
import com.zaldevo.imooc.ui.base.MCBaseActivity;
import com.zaldevo.uikit.toast.ToastUtil;

/**
 * 重置密码
 */
public class SettingResetPwdActivity extends MCBaseActivity implements View.OnClickListener{
	
	private EditText old_password_edit;                                  //旧密码
	private EditText new_password_edit;                                  //新密码
	private EditText resetold_password_edit;                             //重置旧密码
	
	private Button confirm_pwd_bnt;                                      //确认按钮
	private Button cancel_pwd_bnt;                                       //取消按钮

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_resetpwd_layout);
		
		// Order matters: initEvent dereferences the button fields that initView fills in.
		initView();
		
		initEvent();
		
	}
	
	//设置View
	private void initView() {
		
		old_password_edit = (EditText) findViewById(R.id.old_password_edit);          //旧密码
		new_password_edit = (EditText) findViewById(R.id.new_password_edit);          //新密码
		resetold_password_edit = (EditText) findViewById(R.id.resetold_password_edit);  //重置旧密码
		
		confirm_pwd_bnt = (Button) findViewById(R.id.confirm_pwd_bnt);                //确认按钮
		cancel_pwd_bnt = (Button) findViewById(R.id.cancel_pwd_bnt);                  //取消按钮
	}
	
	//设置Event
	private void initEvent() {
		confirm_pwd_bnt.setOnClickListener(this);
		cancel_pwd_bnt.setOnClickListener(this);
		
	}

	@Override
	public void onClick(View v) {
		// Both buttons share this listener, so the view id decides which toast is shown.
		switch (v.getId()) {
		case R.id.confirm_pwd_bnt:
			//确认按钮
			ToastUtil.show(SettingResetPwdActivity.this, "确定");
			break;
		case R.id.cancel_pwd_bnt:
			//取消按钮
			ToastUtil.show(SettingResetPwdActivity.this, "取消");
			break;

		// Any other id falls through silently.
		default:
			break;
		}
		
	}
}
