/*
 * Handles the register button itself and passes every other click to the parent. It reads the form
 * and checks the fields in a fixed order, showing only the first problem as a toast. It then posts
 * the registration and, on error code 1, hands the phone and password back to the caller.
 */
package com.jalnorio.imooc.ui.register;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.jalnorio.common.idcard.IdCardUtils;
import com.jalnorio.imooc.logic.service_.MCCommonService;
import com.jalnorio.yiai.R;
import com.zaldevo.base.network.NetworkManager;
import com.zaldevo.imooc.logic.model.MCServiceResult;
import com.zaldevo.imooc.logic.service.AnalyzeCallback;
import com.zaldevo.imooc.logic.utils.LoadingDialogUtil;
import com.zaldevo.imooc.logic.utils.PhoneUtils;
import com.zaldevo.uikit.toast.ToastUtil;

import java.util.List;

/**
 * 注册（由登录页以请求码111打开）：注册成功后把手机号和密码返回登录页，由登录页登录
 */
public class MCNewRegisterActivity extends MCRegisterActivity {

	private String text(int id) {
		return ((EditText) findViewById(id)).getText().toString();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() != R.id.register_over) {
			super.onClick(v);
			return;
		}
		final String phone = text(R.id.user_phone_edit).trim();
		final String password = text(R.id.password_edit);
		String code = text(R.id.phone_code_edit);
		String idCard = text(R.id.id_card_edit).trim();
		boolean validIdCard = false;
		try {
			// isValidIdCard throws ParseException when the birth digits are not a date, such as
			// month 13. That is caught here, so the number simply counts as invalid.
			validIdCard = IdCardUtils.isValidIdCard(idCard);
		} catch (Exception e) {
			e.printStackTrace();
		}
		String msg = null;
		// The order decides which message shows. For example, a 5-character password gives the
		// length message even when the repeated password also differs, and the phone format is
		// checked last.
		if (!NetworkManager.isNetworkAvailable(this)) {
			msg = "请先检查网络";
		} else if (TextUtils.isEmpty(phone)) {
			msg = getString(R.string.register_hinttip_phone);
		} else if (TextUtils.isEmpty(code)) {
			msg = getString(R.string.register_hinttip_phone_code);
		} else if (TextUtils.isEmpty(idCard)) {
			msg = "请输入身份证号";
		} else if (!validIdCard) {
			msg = "请输入正确的身份证号";
		} else if (TextUtils.isEmpty(password)) {
			msg = "请输入密码";
		} else if (password.length() < 6 || password.length() > 30) {
			msg = "设置密码长度为6到30位";
		} else if (!password.equals(text(R.id.re_password_edit))) {
			msg = "两次输入密码不相同";
		} else if (!PhoneUtils.isValidPhone(phone)) {
			msg = "输入手机号格式有误";
		}
		if (msg != null) {
			ToastUtil.show(this, msg);
			return;
		}
		LoadingDialogUtil.getInstance().showLoading(this, "注册中");
		new MCCommonService().YiaiUSERRegister("register", phone, code, idCard, password, this, new AnalyzeCallback() {
			@Override
			public void OnAnalyzeBackBlock(MCServiceResult anResult, List anDatas) {
				// Dismissed before the code is read, so the dialog closes on every outcome.
				LoadingDialogUtil.getInstance().dismissLoading();
				int code = anResult.getErrorcode();
				if (code == 1) {
					ToastUtil.show(MCNewRegisterActivity.this, "注册成功");
					Intent data = new Intent();
					// The phone number travels under the extra key "email".
					data.putExtra("email", phone);
					data.putExtra("password", password);
					setResult(RESULT_OK, data);
					finish();
				} else {
					// Codes 2011 to 2015 show a fixed failure text; any other code shows the
					// server's description.
					ToastUtil.show(MCNewRegisterActivity.this, code >= 2011 && code <= 2015 ? "注册失败" : anResult.getResultDesc());
				}
			}
		});
	}
}
