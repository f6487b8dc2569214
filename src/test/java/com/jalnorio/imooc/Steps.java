package com.jalnorio.imooc;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.jalnorio.imooc.ui.login.MCNewLoginActivity;
import com.jalnorio.yiai.R;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Random;

import org.robolectric.Robolectric;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;

/** Small steps the screen tests share: logging in, following a started screen, stub-server calls. */
public final class Steps {

	private static final Random RANDOM = new Random();

	/** Waits until from starts a screen, checks it is expected and brings it up as the system would. */
	public static <T extends Activity> T next(Activity from, Class<T> expected) {
		Intent intent = CatalogueSteps.next(from);
		assertEquals(expected.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(expected, intent).setup().get();
	}

	/** The login screen as the app opens it, with account and password typed and login tapped. */
	public static MCNewLoginActivity login(String account, String password) {
		MCNewLoginActivity login = Robolectric.buildActivity(MCNewLoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.email_edit)).setText(account);
		((EditText) login.findViewById(R.id.password_edit)).setText(password);
		login.findViewById(R.id.login).performClick();
		return login;
	}

	/** A mobile number no account has yet. */
	public static String newMobile() {
		return "139" + String.format("%08d", RANDOM.nextInt(100000000));
	}

	/** A fresh account on the stub server, made the way the register screen makes one; returns its mobile. */
	public static String newUser(String password) {
		String mobile = newMobile();
		post("/m/message_getValidCode.action", "business", "用户注册", "mobile", mobile);
		post("/m/register_toRegist.action", "mobile", mobile, "validCode", StubServer.code(mobile), "password", password,
				"cardNo", "110101199001011237");
		return mobile;
	}

	/** POSTs a form to the stub server and returns the reply. */
	public static String post(String path, String... kv) {
		try {
			StringBuilder form = new StringBuilder();
			for (int i = 0; i < kv.length; i += 2) {
				form.append(i == 0 ? "" : "&").append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1], "UTF-8"));
			}
			HttpURLConnection c = (HttpURLConnection) new URL(LocalServerApp.URL + path).openConnection();
			c.setDoOutput(true);
			c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			try (OutputStream out = c.getOutputStream()) {
				out.write(form.toString().getBytes(StandardCharsets.UTF_8));
			}
			try (InputStream in = c.getInputStream()) {
				return new String(in.readAllBytes(), StandardCharsets.UTF_8);
			}
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}
