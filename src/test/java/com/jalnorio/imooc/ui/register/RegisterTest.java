/*
 * Exercises the two register screens reached from login. fill types a mobile, presses send-code,
 * waits until StubServer holds a code for that mobile, and types it with a fixed ID card and
 * matching passwords. The tests then press register and follow the started screens through
 * Steps.next. refused presses register and expects one exact toast and no started screen, which
 * lets a single test walk the form's checks in the order the form applies them. Each test takes a
 * fresh mobile from Steps.newMobile.
 */
package com.jalnorio.imooc.ui.register;

import android.app.Activity;
import android.widget.EditText;
import android.widget.TextView;

import com.jalnorio.imooc.LocalServerApp;
import com.jalnorio.imooc.Steps;
import com.jalnorio.imooc.TestSession;
import com.jalnorio.imooc.ui.login.MCNewLoginActivity;
import com.jalnorio.imooc.ui.setting.MCPersonComInfoActivity;
import com.jalnorio.yiai.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Register from the login screen: the SMS code, the form's checks, the new account logging in. */
@RunWith(RobolectricTestRunner.class)
@Config(application = LocalServerApp.class)
public class RegisterTest {

	/**
	 * This is a valid ID card; the refusal test swaps only its final digit to get the wrong-number
	 * message.
	 */
	private static final String ID_CARD = "110101199001011237";

	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/** Sends the SMS code for mobile and types what arrives, with ID card and password twice. */
	private static void fill(Activity reg, String mobile) {
		type(reg, R.id.user_phone_edit, mobile);
		reg.findViewById(R.id.send_code_tv).performClick();
		// The code is read back from the stub server, so the form gets exactly what was sent to
		// this mobile.
		assertTrue(TestSession.await(() -> StubServer.code(mobile) != null));
		type(reg, R.id.phone_code_edit, StubServer.code(mobile));
		type(reg, R.id.id_card_edit, ID_CARD);
		type(reg, R.id.password_edit, "abc123");
		type(reg, R.id.re_password_edit, "abc123");
	}

	@Test
	public void registerFromLoginLogsInAndGoesToPersonalInfo() {
		MCNewLoginActivity login = Robolectric.buildActivity(MCNewLoginActivity.class).setup().get();
		login.findViewById(R.id.right_tv).performClick();
		// getNextStartedActivity consumes the start made by right_tv; Steps.next then follows the
		// register screen started by register_tv.
		assertEquals(MCRegisterActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
		login.findViewById(R.id.register_tv).performClick();
		MCRegisterActivity reg = Steps.next(login, MCRegisterActivity.class);

		String mobile = Steps.newMobile();
		fill(reg, mobile);
		TextView send = reg.findViewById(R.id.send_code_tv);
		// After a code is sent the button counts down: its text ends in s and it takes no clicks.
		assertTrue(send.getText().toString().endsWith("s"));
		assertFalse(send.isClickable());
		reg.findViewById(R.id.register_over).performClick();

		MCPersonComInfoActivity info = Steps.next(reg, MCPersonComInfoActivity.class);
		assertTrue(reg.isFinishing());
		// Personal info shows the mobile masked around ****, keeping its first 3 and last 4
		// characters for an 11-digit number; for example, 13812345678 becomes 138****5678.
		assertEquals(mobile.substring(0, 3) + "****" + mobile.substring(7),
				((EditText) info.findViewById(R.id.phone_edit)).getText().toString());
		assertEquals(ID_CARD, ((EditText) info.findViewById(R.id.idcard_edit)).getText().toString());
	}

	@Test
	public void registerForResultHandsTheAccountBackToLogin() {
		MCNewLoginActivity login = Robolectric.buildActivity(MCNewLoginActivity.class).setup().get();
		assertTrue(login.findViewById(R.id.regist).isShown());
		login.findViewById(R.id.regist).performClick();
		ShadowActivity.IntentForResult started = shadowOf(login).getNextStartedActivityForResult();
		assertEquals(111, started.requestCode);
		// Robolectric keeps plain starts apart from for-result starts, so this drains the same
		// start from the plain queue.
		shadowOf(login).getNextStartedActivity();
		MCNewRegisterActivity reg = Robolectric.buildActivity(MCNewRegisterActivity.class, started.intent).setup().get();

		String mobile = Steps.newMobile();
		fill(reg, mobile);
		reg.findViewById(R.id.register_over).performClick();
		assertTrue(TestSession.await(reg::isFinishing));
		assertEquals(Activity.RESULT_OK, shadowOf(reg).getResultCode());

		// Hands register's result to login as Android would. Login then fills in the new mobile
		// and goes on to log in and open personal info.
		shadowOf(login).receiveResult(started.intent, shadowOf(reg).getResultCode(), shadowOf(reg).getResultIntent());
		assertEquals(mobile, ((EditText) login.findViewById(R.id.email_edit)).getText().toString());
		Steps.next(login, MCPersonComInfoActivity.class);
	}

	@Test
	public void registerRefusesEachMissingOrWrongFieldInTurn() {
		MCRegisterActivity reg = Robolectric.buildActivity(MCRegisterActivity.class).setup().get();
		String mobile = Steps.newMobile();
		// The refusals come in this order: empty mobile, empty code, empty ID card, a short ID
		// card, a wrong ID card, empty password, a 5-character password against the 6 to 30 range,
		// and unequal passwords.
		refused(reg, reg.getString(R.string.register_hinttip_phone));
		type(reg, R.id.user_phone_edit, mobile);
		refused(reg, reg.getString(R.string.register_hinttip_phone_code));
		type(reg, R.id.phone_code_edit, "000000");
		refused(reg, "请输入身份证号");
		type(reg, R.id.id_card_edit, "1101011990");
		refused(reg, "请输入正确的身份证号");
		type(reg, R.id.id_card_edit, "110101199001011234");
		refused(reg, "请输入正确的身份证号");
		type(reg, R.id.id_card_edit, ID_CARD);
		refused(reg, "请输入密码");
		type(reg, R.id.password_edit, "abc12");
		refused(reg, "设置密码长度为6到30位");
		type(reg, R.id.password_edit, "abc123");
		type(reg, R.id.re_password_edit, "abc124");
		refused(reg, "两次输入密码不相同");
		type(reg, R.id.re_password_edit, "abc123");
		// The mobile's format is checked only once every other field passes; a 10-digit mobile
		// brings the format message.
		type(reg, R.id.user_phone_edit, "1234567890");
		refused(reg, "输入手机号格式有误");

		// every field right but a code the server never sent: the server refuses
		type(reg, R.id.user_phone_edit, mobile);
		// The code 000000 was never sent, so the form's own checks pass and only the server
		// refuses.
		reg.findViewById(R.id.register_over).performClick();
		assertTrue(TestSession.await(() -> "注册失败".equals(ShadowToast.getTextOfLatestToast())));
		assertNull(shadowOf(reg).getNextStartedActivity());
	}

	@Test
	public void sendCodeForARegisteredMobileIsRefused() {
		MCRegisterActivity reg = Robolectric.buildActivity(MCRegisterActivity.class).setup().get();
		// The stub server refuses to send a code to this mobile.
		type(reg, R.id.user_phone_edit, "13800000001");
		reg.findViewById(R.id.send_code_tv).performClick();
		assertTrue(TestSession.await(() -> "发送验证码失败".equals(ShadowToast.getTextOfLatestToast())));
	}

	private static void refused(Activity reg, String message) {
		// The reset keeps a toast from an earlier refusal from passing for this one. Idling then
		// runs whatever the click posted before the toast is read.
		ShadowToast.reset();
		reg.findViewById(R.id.register_over).performClick();
		shadowOf(reg.getMainLooper()).idle();
		assertEquals(message, ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(reg).getNextStartedActivity());
	}
}
