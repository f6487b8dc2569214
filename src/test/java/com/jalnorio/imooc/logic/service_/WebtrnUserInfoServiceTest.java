/*
 * Logs a fresh account in through the service and stores the user as the login screen does. It
 * then uploads a small file as the avatar, fetches the photo path given in the reply from the stub
 * server, and compares the bytes. One callback lambda serves both calls by writing the shared
 * result and list fields.
 */
package com.jalnorio.imooc.logic.service_;

import android.content.Context;

import com.jalnorio.imooc.LocalServerApp;
import com.jalnorio.imooc.Steps;
import com.jalnorio.imooc.TestSession;
import com.jalnorio.imooc.logic.model.DeleteUpdateModel;
import com.jalnorio.imooc.logic.model.MCMyUserModel;
import com.zaldevo.base.model.MCCommonResult.MCResultCode;
import com.zaldevo.base.runstat.MCRunStart.MCAPPType;
import com.zaldevo.base.runstat.MCRunStart.MCPlatType;
import com.zaldevo.base.runstat.MCRunStart.MCServiceType;
import com.zaldevo.imooc.logic.config.ConfigStore;
import com.zaldevo.imooc.logic.model.MCServiceResult;
import com.zaldevo.imooc.logic.service.AnalyzeCallback;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The avatar upload as the photo screen calls it after the login screen saved the user: the file
 * reaches the stub server and is served back as my photo.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = LocalServerApp.class)
public class WebtrnUserInfoServiceTest {

	private final Context context = RuntimeEnvironment.getApplication();
	private MCServiceResult result;
	private List list;

	/**
	 * Waits until the callback has set result; if result is already non-null, this returns at
	 * once.
	 */
	private void await() {
		assertTrue(TestSession.await(() -> result != null));
	}

	@Test
	public void avatarUploadIsStoredAsMyPhoto() throws Exception {
		String mobile = Steps.newUser("abc12345");
		AnalyzeCallback answer = (r, l) -> {
			list = l;
			result = r;
		};
		new MCCommonService().loginByJalnorio(mobile, "abc12345", MCServiceType.MC_SERVICE_TYPE_APP, "device",
				MCPlatType.MC_PLAT_TYPE_ANDROID, MCAPPType.MC_APP_TYPE_IMOOC, "480*800", answer, context);
		await();
		assertEquals(MCResultCode.MC_RESULT_CODE_SUCCESS, result.getResultCode());
		// Saves the user as the login screen does, which is the state the photo screen calls the
		// upload in.
		ConfigStore.saveUser((MCMyUserModel) list.get(0), context);

		byte[] picture = { (byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10, 0, 1, 2, (byte) 0xFF };
		File file = new File(context.getCacheDir(), "photo.png");
		Files.write(file.toPath(), picture);
		// Cleared so the next await waits for the upload's answer, not the login's.
		result = null;
		new WebtrnUserInfoService().uploadAvatar(file.getAbsolutePath(), answer, context);
		await();

		// If the assertion fails, its message shows the server's error code and description.
		assertEquals(result.getErrorcode() + " " + result.getResultDesc(), MCResultCode.MC_RESULT_CODE_SUCCESS, result.getResultCode());
		DeleteUpdateModel reply = (DeleteUpdateModel) list.get(0);
		assertEquals("true", reply.getSuccess());
		// The reply's photo is a path on the stub server, and the bytes served there must equal
		// the ones written to the file.
		try (InputStream in = new URL(LocalServerApp.URL + reply.getPhoto()).openStream()) {
			assertArrayEquals(picture, in.readAllBytes());
		}
	}
}
