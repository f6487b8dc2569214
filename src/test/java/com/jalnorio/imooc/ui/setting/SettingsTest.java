/*
 * Logs zhangsan in and opens the settings page of the main screen's menu before each test, then
 * follows each settings entry to the screen it starts. Robolectric does not run started
 * activities: click reads the intent an entry started, start builds that activity after checking
 * its class, and answer feeds a finished screen's result back to its caller. Saved values are
 * checked in the caller's views, in ConfigStore and on the stub server through
 * WebtrnUserInfoService.getUserInfo. The avatar flow writes a real JPEG into the file named by the
 * camera intent, because the crop step reads that file.
 */
package com.jalnorio.imooc.ui.setting;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.jalnorio.imooc.LocalServerApp;
import com.jalnorio.imooc.TestSession;
import com.jalnorio.imooc.logic.model.WebtrnUserInfoModel;
import com.jalnorio.imooc.logic.service_.WebtrnUserInfoService;
import com.jalnorio.imooc.ui.index.MCMainActivity;
import com.jalnorio.yiai.R;
import com.zaldevo.imooc.logic.config.ConfigStore;
import com.zaldevo.imooc.logic.constants.AppConstants;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The settings page of the main screen's menu and the screens it opens, against the stub server. */
@RunWith(RobolectricTestRunner.class)
@Config(application = LocalServerApp.class)
public class SettingsTest {

	/**
	 * openSettings sets this afresh before each test, and serverProfile also uses it as its
	 * context.
	 */
	private MCMainActivity main;

	@Before
	public void openSettings() {
		main = TestSession.loginToMain("zhangsan", "123456");
		TestSession.openMenu(main, R.id.setting_layout);
	}

	/**
	 * Returns the intent the click started, or null if it started nothing.
	 */
	private Intent click(Activity from, int id) {
		from.findViewById(id).performClick();
		return shadowOf(from).getNextStartedActivity();
	}

	/**
	 * Checking the component first makes a wrong destination fail here with both class names, not
	 * later on a missing view.
	 */
	private static <T extends Activity> T start(Class<T> type, Intent intent) {
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** Hands a finished screen's result back to the screen that started it. */
	private static void answer(Activity caller, Intent started, Activity done) {
		ShadowActivity s = shadowOf(done);
		// The screen must really have finished before its result code and intent are handed on.
		assertTrue(done.isFinishing());
		shadowOf(caller).receiveResult(started, s.getResultCode(), s.getResultIntent());
	}

	private WebtrnUserInfoModel serverProfile() {
		AtomicReference<List> got = new AtomicReference<>();
		// The await result is ignored, so if no reply arrives the list is still null and the get
		// below fails.
		new WebtrnUserInfoService().getUserInfo((result, list) -> got.set(list), main);
		TestSession.await(() -> got.get() != null);
		return (WebtrnUserInfoModel) got.get().get(0);
	}

	@Test
	public void personalDataSavesGenderSignAndAvatar() throws Exception {
		Intent userIntent = click(main, R.id.setting_user);
		SettingUserMoocActivity user = start(SettingUserMoocActivity.class, userIntent);

		// The click handlers are called directly with a null view; each starts its screen for a
		// result.
		user.settingGender(null);
		Intent genderIntent = shadowOf(user).getNextStartedActivityForResult().intent;
		SettingUserGenderMoocActivity gender = start(SettingUserGenderMoocActivity.class, genderIntent);
		View female = gender.findViewById(R.id.female_layout);
		// Only ACTION_DOWN is sent, and that alone picks female and finishes the screen.
		female.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 1, 1, 0));
		answer(user, genderIntent, gender);
		assertEquals("女", ((TextView) user.findViewById(R.id.genderValueTV)).getText().toString());

		user.signClick(null);
		Intent signIntent = shadowOf(user).getNextStartedActivityForResult().intent;
		SettingUserSignMoocActivity sign = start(SettingUserSignMoocActivity.class, signIntent);
		((EditText) sign.findViewById(R.id.setting_user_sign_ET)).setText("天天向上");
		sign.settSign(null);
		answer(user, signIntent, sign);
		assertEquals("天天向上", ((TextView) user.findViewById(R.id.signValueTV)).getText().toString());
		// Female reaches the server as gender 0. Both values are polled together, since the saves
		// may land after the screens have closed.
		assertTrue(TestSession.await(() -> "0".equals(serverProfile().getGender()) && "天天向上".equals(serverProfile().getSign())));

		// avatar: the camera writes into the file the app shares, the crop hands back a small bitmap
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		user.settingPhoto(null);
		Intent photoIntent = shadowOf(user).getNextStartedActivityForResult().intent;
		SettingUserPhotoMoocActivity photo = start(SettingUserPhotoMoocActivity.class, photoIntent);
		// Touching photoLayout starts the camera for a result. Its output is a content uri under
		// the app's FileProvider authority.
		photo.findViewById(R.id.photoLayout).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
		Intent camera = shadowOf(photo).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		Uri out = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		assertEquals("content", out.getScheme());
		assertEquals("com.jalnorio.yiai.fileprovider", out.getAuthority());
		// The uri's last segment names the file inside HAND_IMAGE_PATH, and an 8 by 8 JPEG is
		// written there as a camera would.
		File shared = new File(SettingUserPhotoMoocActivity.HAND_IMAGE_PATH, out.getLastPathSegment());
		try (OutputStream os = new FileOutputStream(shared)) {
			Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, os);
		}
		// A RESULT_OK with no data is enough for the screen to start the crop on the same uri.
		shadowOf(photo).receiveResult(camera, Activity.RESULT_OK, null);
		Intent crop = shadowOf(photo).getNextStartedActivityForResult().intent;
		assertEquals(out, crop.getData());
		Bitmap cropped = BitmapFactory.decodeFile(shared.getPath());
		assertNotNull(cropped);
		// The cropped bitmap comes back under data. The screen then stores a local .jpg, and the
		// server's avatar becomes avatar_ plus the user id with .png.
		shadowOf(photo).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", cropped));
		assertTrue(TestSession.await(photo::isFinishing));
		answer(user, photoIntent, photo);
		String local = ConfigStore.getLocalAvatarPath(main);
		assertTrue(local.endsWith(".jpg"));
		assertTrue(ConfigStore.getHeadUrl(main).endsWith("/media/avatar_" + ConfigStore.getValue(AppConstants.KEY_USER_ID, main) + ".png"));
		assertTrue(serverProfile().getAvatar().endsWith(".png"));
		// Idling lets the menu header take the new avatar; a width of 8 shows it is the bitmap
		// written above.
		org.robolectric.shadows.ShadowLooper.idleMainLooper();
		android.graphics.drawable.Drawable head = ((android.widget.ImageView) main.findViewById(R.id.pic)).getDrawable();
		assertEquals(8, ((android.graphics.drawable.BitmapDrawable) head).getBitmap().getWidth());
	}

	@Test
	public void nicknameReturnsToSettingsAndMenu() {
		Intent nickIntent = click(main, R.id.setting_nickname);
		SettingNickNameActivity nick = start(SettingNickNameActivity.class, nickIntent);
		((EditText) nick.findViewById(R.id.nickname)).setText("小张");
		nick.findViewById(R.id.edit).performClick();
		// The nickname screen finishes with result code 4. Once that result reaches main,
		// ConfigStore and the menu header both show the new name.
		assertEquals(4, shadowOf(nick).getResultCode());
		answer(main, nickIntent, nick);
		org.robolectric.shadows.ShadowLooper.idleMainLooper();
		assertEquals("小张", ConfigStore.getValue(AppConstants.KEY_USER_NAME, main).toString());
		assertEquals("小张", ((TextView) main.findViewById(R.id.nickname)).getText().toString());
	}

	@Test
	public void emptyNicknameIsRefused() {
		SettingNickNameActivity nick = start(SettingNickNameActivity.class, click(main, R.id.setting_nickname));
		((EditText) nick.findViewById(R.id.nickname)).setText("  ");
		nick.findViewById(R.id.edit).performClick();
		assertEquals("昵称不能为空", ShadowToast.getTextOfLatestToast());
		assertFalse(nick.isFinishing());
	}

	@Test
	public void accountOpensResetPasswordAndChangePhone() {
		SettingAccountActivity account = start(SettingAccountActivity.class, click(main, R.id.setting_account));
		SettingResetPwdActivity reset = start(SettingResetPwdActivity.class, click(account, R.id.resetPwd_layout));
		// Pressing either button here shows a toast with a fixed text; nothing else about these
		// screens is checked.
		reset.findViewById(R.id.confirm_pwd_bnt).performClick();
		assertEquals("确定", ShadowToast.getTextOfLatestToast());
		SettingModifyPhoneActivity phone = start(SettingModifyPhoneActivity.class, click(account, R.id.modify_phone_layout));
		phone.findViewById(R.id.cancel_phone_bnt).performClick();
		assertEquals("取消", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void feedbackFillsAppDetailsAndStorageSavesPath() throws java.io.IOException {
		NewSuggestActivity suggest = start(NewSuggestActivity.class, click(main, R.id.setting_suggest));
		WebView web = suggest.findViewById(R.id.wb);
		assertTrue(shadowOf(web).getLastLoadedUrl().endsWith("feed_back.jsp?color=028D54"));
		// Reporting progress 100 makes the screen load a javascript: url that fills the page's
		// loginId and packageName fields.
		shadowOf(web).getWebChromeClient().onProgressChanged(web, 100);
		String script = shadowOf(web).getLastLoadedUrl();
		assertTrue(script.startsWith("javascript:"));
		assertTrue(script.contains("$('#loginId').val('" + ConfigStore.getValue(AppConstants.KEY_USER_ID, main) + "')"));
		assertTrue(script.contains("$('#packageName').val('com.jalnorio.yiai')"));

		// downloadPath is a static shared by the whole app, so it is saved here and put back at
		// the end.
		String downloads = AppConstants.downloadPath;
		java.io.File kept = new java.io.File(downloads, "s1/a.mp4");
		kept.getParentFile().mkdirs();
		// A 3-byte file in the old folder lets the move be checked by its length at the new place
		// and by the old file being gone.
		java.nio.file.Files.write(kept.toPath(), new byte[] {1, 2, 3});
		main.findViewById(R.id.setting_storage).performClick();
		android.app.Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertTrue(((TextView) dialog.findViewById(R.id.phone_size)).getText().length() > 0);
		assertTrue(((TextView) dialog.findViewById(R.id.sdcard_size)).getText().length() > 0);
		// Picking phone storage and continuing closes the dialog, saves the first storage path and
		// moves downloadPath under it.
		dialog.findViewById(R.id.phone_layout).performClick();
		dialog.findViewById(R.id.continue_tv).performClick();
		assertFalse(dialog.isShowing());
		String phone = com.zaldevo.imooc.logic.utils.FileUtils.getStoragePaths(main)[0];
		assertEquals(phone, ConfigStore.getStoragePath(main));
		assertTrue(AppConstants.downloadPath.startsWith(phone + "/"));
		java.io.File moved = new java.io.File(AppConstants.downloadPath, "s1/a.mp4");
		// The move is awaited instead of checked at once.
		assertTrue(TestSession.await(() -> moved.length() == 3 && !kept.exists()));
		AppConstants.downloadPath = downloads;
	}
}
