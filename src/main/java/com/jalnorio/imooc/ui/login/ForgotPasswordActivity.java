/*
 * Password-reset screen: the user enters a phone number, asks for a verification code, then
 * submits the code to reset the password. One onClick handles the send-code, reset and
 * back-to-login views, and reads the trimmed phone field on every click. A successful reset hides
 * the form layout and shows the success layout. TimeCount, a 60-second timer with one-second
 * ticks, locks the send-code view and shows the seconds left, then restores it when it finishes;
 * onDestroy cancels the timer.
 */
package com.jalnorio.imooc.ui.login;

import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalnorio.imooc.logic.service_.MCCommonService;
import com.jalnorio.yiai.R;
import com.zaldevo.base.network.NetworkManager;
import com.zaldevo.imooc.logic.service.AnalyzeCallback;
import com.zaldevo.imooc.logic.model.MCServiceResult;
import com.zaldevo.imooc.logic.utils.LoadingDialogUtil;
import com.zaldevo.imooc.ui.base.MCBaseActivity;
import com.zaldevo.uikit.toast.ToastUtil;

import java.util.List;

/**
 *  找回密码页面 ，
 */
public class ForgotPasswordActivity extends MCBaseActivity implements
		View.OnClickListener {
	private EditText forget_phone;
	private EditText forget_phone_code;
	private TextView send_phone_code;
	private Button forget_pwd_bnt;
	private Button go_login;
	private RelativeLayout show_success_layout;
	private RelativeLayout retrieve_layout;
	private TimeCount time; // 计时器
	private MCCommonService service;
	String phone_code;

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		setContentView(R.layout.yiai_forgot_password_layout);
		intitView();
	}

	@Override
	protected void onDestroy() {
		// The timer is created in intitView during onCreate. Cancelling it here stops ticks from
		// touching views after destroy.
		time.cancel();
		super.onDestroy();
	}

	private void intitView() {
		forget_phone = (EditText) findViewById(R.id.forget_phone);
		forget_phone_code = (EditText) findViewById(R.id.forget_phone_code);
		forget_pwd_bnt = (Button) findViewById(R.id.forget_pwd_bnt);
		send_phone_code = (TextView) findViewById(R.id.send_phone_code);
		go_login = (Button) findViewById(R.id.go_login);
		show_success_layout = (RelativeLayout) findViewById(R.id.show_success_layout);
		retrieve_layout = (RelativeLayout) findViewById(R.id.retrieve_layout);
		// 初始显示找回密码布局，修改密码成功后显示成功布局
		retrieve_layout.setVisibility(View.VISIBLE);
		show_success_layout.setVisibility(View.GONE);
		time = new TimeCount(1000 * 60, 1000);
		service = new MCCommonService();
		// 点击发送验证码按钮
		send_phone_code.setOnClickListener(this);
		// 重新设置密码按钮
		forget_pwd_bnt.setOnClickListener(this);
		// 登陆按钮
		go_login.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		String phoneNumber = forget_phone.getText().toString().trim();
		switch (v.getId()) {
		// 发送验证码按钮
		case R.id.send_phone_code: {
			// 首先检查网络
			if (NetworkManager.isNetworkAvailable(this)) {
				// 检查手机号是否为空
				if (TextUtils.isEmpty(phoneNumber)) {
					ToastUtil.show(this, getResources().getString(
							R.string.register_hinttip_phone));
					// Leaving the switch here skips sending the code, so the timer does not start
					// for an empty number.
					break;
				}
				checkMobile(phoneNumber);

			} else {
				ToastUtil.show(this, "请先检查网络");
			}

		}
			break;

		// 重置密码按钮
		case R.id.forget_pwd_bnt: {
			phone_code = forget_phone_code.getText().toString().trim();
			// 检查手机号是否为空
			if (TextUtils.isEmpty(phoneNumber)) {
				ToastUtil.show(this, getResources().getString(
						R.string.register_hinttip_phone));
				// Both fields are checked before the network, so the empty-field toasts appear
				// even when offline.
				break;
			}
			// 检查验证码是否为空
			if (TextUtils.isEmpty(phone_code)) {
				ToastUtil.show(this, getResources().getString(
						R.string.register_hinttip_phone_code));
				break;
			}
			// 检查网络
			if (NetworkManager.isNetworkAvailable(this)) {
				// 找回密码
				retrievePasswordOnCilick(phoneNumber, phone_code);
			} else {
				ToastUtil.show(this, "请检查网络");
			}
		}
			break;
		// 返回登陆页面
		case R.id.go_login: {
			finish();
		}
			break;
		default:
			break;
		}
	}

	/**
	 * 忘记密码方法
	 */
	private void retrievePasswordOnCilick(String phoneNumber, String code) {
		// 正在找回密码
		LoadingDialogUtil.getInstance().showLoading(this, "正在找回");
		// 找回密码请求
		service.YiaiUSERRegister("updatePwd", phoneNumber, code, "", "", this,
				new AnalyzeCallback() {
					@Override
					public void OnAnalyzeBackBlock(
							MCServiceResult serviceResult, List dataBeanList) {
						// The dialog is dismissed before the result is checked, so it closes on
						// failure as well.
						LoadingDialogUtil.getInstance().dismissLoading();
						// Error code 1 means success; any other code shows the server's
						// description and keeps the form visible.
						if (serviceResult.getErrorcode() == 1) {
							retrieve_layout.setVisibility(View.GONE);
							show_success_layout.setVisibility(View.VISIBLE);
						} else {
							ToastUtil
									.show(ForgotPasswordActivity.this, serviceResult.getResultDesc());
						}
					}

				});
	}

	/**
	 * 发送验证码
	 */
	private void checkMobile(String phoneNumber) {
		// The view is greyed and the timer started before the request and whatever its outcome.
		// The callback ignores the response, so a failed send still locks the view for 60 seconds.
		send_phone_code
				.setBackgroundResource(R.drawable.sliding_title_backgroud_color_press);
		send_phone_code.setTextColor(Color.BLACK);
		time.start();
		service.YiaiRegisterSendCode("找回密码", phoneNumber, this,
				new AnalyzeCallback() {
					@Override
					public void OnAnalyzeBackBlock(
							MCServiceResult serviceResult, List dataBeanList) {
					}
				});
	}

	// 自身类实现倒计时 //并实时更新控件中的时间（变为秒）
	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {// 计时完毕
			send_phone_code.setBackgroundResource(R.drawable.sliding_title_backgroud_color);
			send_phone_code.setTextColor(Color.WHITE);
			send_phone_code.setText("发送验证码");
			send_phone_code.setClickable(true);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			// Clickability is turned off on each tick and turned back on only in onFinish.
			send_phone_code.setClickable(false);
			// Integer division truncates: 45,800 ms left shows 45, then a carriage return and s.
			send_phone_code.setText(millisUntilFinished / 1000 + "\r" + "s");
		}

	}

}
