/*
 * Phone-number change form with fields for the old number, the new number and a verification code,
 * plus send, confirm and cancel controls. onCreate binds the views, then registers this activity
 * as the single click listener. onClick picks the action by view id, and each action only shows a
 * toast.
 */
package com.jalnorio.imooc.ui.setting;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.jalnorio.yiai.R;
import com.zaldevo.imooc.ui.base.MCBaseActivity;
import com.zaldevo.uikit.toast.ToastUtil;

/**
 * 修改手机
 */
public class SettingModifyPhoneActivity extends MCBaseActivity implements View.OnClickListener{
	
	private EditText original_phone;           	                                 //获取原来手机号码
	private EditText new_phone;                                                      //获取新的手机号码
	private EditText phone_code_edit;                                                //手机验证码
	
	private TextView send_phone_code;                                                //发送验证码
	
	private Button confirm_phone_bnt;                                                //确定按钮
	private Button cancel_phone_bnt;                                                 //取消按钮

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_modifyphone_layout);
		
		// initView must run before initEvent, because initEvent calls setOnClickListener on the
		// fields that initView assigns; in the other order those fields would still be null.
		initView();
		
		initEvent();
		
	}
	
	//设置view
	private void initView() {
		original_phone = (EditText) findViewById(R.id.original_phone);            //获取原来手机号码
		new_phone = (EditText) findViewById(R.id.new_phone);                      //获取新的手机号码
		phone_code_edit = (EditText) findViewById(R.id.phone_code_edit);          //获取手机验证码
		
		send_phone_code = (TextView) findViewById(R.id.send_phone_code);          //发送验证码
		
		confirm_phone_bnt = (Button) findViewById(R.id.confirm_phone_bnt);        //确定按钮
		cancel_phone_bnt = (Button) findViewById(R.id.cancel_phone_bnt);          //取消按钮
	}


	//初始化Event
	private void initEvent() {
		send_phone_code.setOnClickListener(this);
		
		confirm_phone_bnt.setOnClickListener(this);
		cancel_phone_bnt.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// All three controls share one listener, so the view id is the only way to tell which was
		// tapped.
		switch (v.getId()) {
		case R.id.send_phone_code:
			//发送验证码按钮
			ToastUtil.show(SettingModifyPhoneActivity.this, "Gogol");
			break;
		case R.id.confirm_phone_bnt:
			//确定按钮
			ToastUtil.show(SettingModifyPhoneActivity.this, "确定");
			break;
		case R.id.cancel_phone_bnt:
			//取消按钮
			ToastUtil.show(SettingModifyPhoneActivity.this, "取消");
			break;

		// Ids not listed are ignored without a message.
		default:
			break;
		}
		
	}
	
}
