/*
 * Tests both password-reset paths against the local server. The first is the web reset page opened
 * from the login screen's forgot link, whose JavaScript bridge "app" closes the page. The second
 * is the native form that resets by SMS code. Each test registers a fresh mobile number with
 * Steps.newUser. It reads codes and SMS texts back from StubServer and then checks through logsIn
 * which password the server now accepts.
 */
package com.jalnorio.imooc.ui.login;

import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebView;
import android.widget.EditText;

import com.jalnorio.imooc.LocalServerApp;
import com.jalnorio.imooc.Steps;
import com.jalnorio.imooc.TestSession;
import com.jalnorio.yiai.R;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Forgot password: the server's reset page with its bridge, and the native SMS form. */
@RunWith(RobolectricTestRunner.class)
@Config(application = LocalServerApp.class)
public class ForgotPasswordTest {

	/**
	 * Posts straight to the login action and treats `"loginStatus":1` in the response text as
	 * success, so screens play no part in the check.
	 */
	private static boolean logsIn(String mobile, String password) {
		return Steps.post("/m/register_login.action", "loginId", mobile, "password", password).contains("\"loginStatus\":1");
	}

	@Test
	public void forgotLinkOpensTheResetPageWhoseBridgeClosesIt() throws Exception {
		String mobile = Steps.newUser("old123");
		MCNewLoginActivity login = Robolectric.buildActivity(MCNewLoginActivity.class).setup().get();
		login.findViewById(R.id.forget_lable).performClick();
		NewForgotPasswordActivity page = Steps.next(login, NewForgotPasswordActivity.class);
		// The forgot link starts the reset page with the intent action "loginPaper".
		assertEquals("loginPaper", page.getIntent().getAction());

		WebView web = page.findViewById(R.id.wb);
		ShadowWebView shadow = shadowOf(web);
		String url = shadow.getLastLoadedUrl();
		assertTrue(url, url.startsWith(LocalServerApp.URL + "/"));
		// The page's HTML is fetched from the same URL to show that its script calls both onInit
		// and onOver. This backs calling those bridge methods by hand below.
		String html = new String(new java.net.URL(url).openStream().readAllBytes(), "UTF-8");
		assertTrue(html.contains("app.onInit()") && html.contains("app.onOver()"));

		// what the page's script does: init the bridge, ask for the code, reset, alert and call onOver
		Object bridge = shadow.getJavascriptInterface("app");
		// The bridge's methods are invoked by name through reflection, as the page's script would
		// through the "app" interface.
		bridge.getClass().getMethod("onInit").invoke(bridge);
		Steps.post("/m/message_getValidCode.action", "business", "找回密码", "mobile", mobile);
		assertTrue(Steps.post("/m/register_updatePwd.action", "mobile", mobile, "validCode", StubServer.code(mobile),
				"password", "new456").contains("\"errorCode\":1"));
		// The success alert goes to the page's WebChromeClient with a JsResult whose callback does
		// nothing.
		shadow.getWebChromeClient().onJsAlert(web, url, "密码重置成功", new JsResult(r -> { }) { });
		bridge.getClass().getMethod("onOver").invoke(bridge);
		// Calling onOver finishes the reset page.
		assertTrue(page.isFinishing());
		// Only the new password logs in afterwards, which confirms the reset reached the server.
		assertTrue(logsIn(mobile, "new456"));
		assertFalse(logsIn(mobile, "old123"));
	}

	@Test
	public void nativeFormResetsThePasswordBySmsCode() {
		String mobile = Steps.newUser("old123");
		ForgotPasswordActivity form = Robolectric.buildActivity(ForgotPasswordActivity.class).setup().get();
		((EditText) form.findViewById(R.id.forget_phone)).setText(mobile);
		form.findViewById(R.id.send_phone_code).performClick();
		// Sending the code runs a server request; the code exists once the server has recorded it
		// for this mobile number.
		assertTrue(TestSession.await(() -> StubServer.code(mobile) != null));
		((EditText) form.findViewById(R.id.forget_phone_code)).setText(StubServer.code(mobile));
		form.findViewById(R.id.forget_pwd_bnt).performClick();
		assertTrue(TestSession.await(() -> form.findViewById(R.id.show_success_layout).getVisibility() == View.VISIBLE));

		List<String> sms = StubServer.sms(mobile);
		// The newest SMS carries the new password, and dropping every non-digit leaves just it.
		// For example, a text ending "...: 482913" yields "482913".
		String newPassword = sms.get(sms.size() - 1).replaceAll("\\D", "");
		assertTrue(logsIn(mobile, newPassword));
		form.findViewById(R.id.go_login).performClick();
		assertTrue(form.isFinishing());
	}

	@Test
	public void nativeFormWithAWrongCodeStaysOnTheForm() {
		String mobile = Steps.newUser("old123");
		ForgotPasswordActivity form = Robolectric.buildActivity(ForgotPasswordActivity.class).setup().get();
		((EditText) form.findViewById(R.id.forget_phone)).setText(mobile);
		form.findViewById(R.id.forget_pwd_bnt).performClick();
		// With the code field empty, the form shows its hint toast instead of posting.
		assertEquals(form.getString(R.string.register_hinttip_phone_code), ShadowToast.getTextOfLatestToast());
		((EditText) form.findViewById(R.id.forget_phone_code)).setText("000000");
		form.findViewById(R.id.forget_pwd_bnt).performClick();
		// A wrong code is rejected by the server with the error toast. The success layout stays
		// hidden and the old password still works.
		assertTrue(TestSession.await(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast())));
		assertEquals(View.GONE, form.findViewById(R.id.show_success_layout).getVisibility());
		assertTrue(logsIn(mobile, "old123"));
	}
}
