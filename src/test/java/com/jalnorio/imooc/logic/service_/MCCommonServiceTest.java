/*
 * Calls the account service directly, as the login, register and personal-info screens do, against
 * the stub server that LocalServerApp resets before each test. Each call gets a fresh Answer as
 * its callback. Answer.await polls through TestSession.await until the result is set, and the test
 * then checks result codes, error codes and the models in the reply list. Registrations use new
 * mobiles from Steps and read the issued validation code back from the stub server, so no test
 * depends on another test's accounts.
 */
package com.jalnorio.imooc.logic.service_;

import android.content.Context;
import android.content.Intent;

import com.jalnorio.imooc.LocalServerApp;
import com.jalnorio.imooc.Steps;
import com.jalnorio.imooc.TestSession;
import com.jalnorio.imooc.logic.model.MCBindCardAttesModel;
import com.jalnorio.imooc.logic.model.MCGetPersonInfoModel;
import com.jalnorio.imooc.logic.model.MCMyUserModel;
import com.jalnorio.imooc.ui.login.MCNewLoginActivity;
import com.zaldevo.base.model.MCCommonResult.MCResultCode;
import com.zaldevo.base.runstat.MCRunStart.MCAPPType;
import com.zaldevo.base.runstat.MCRunStart.MCPlatType;
import com.zaldevo.base.runstat.MCRunStart.MCServiceType;
import com.zaldevo.imooc.logic.model.MCServiceResult;
import com.zaldevo.imooc.logic.model.MediaItem;
import com.zaldevo.imooc.logic.service.AnalyzeCallback;

import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The account services as the login, register and personal-info screens call them, against the stub server. */
@RunWith(RobolectricTestRunner.class)
@Config(application = LocalServerApp.class)
public class MCCommonServiceTest {

	/**
	 * JUnit makes a new test object for each test, so every test gets a fresh service and reads
	 * the application context anew.
	 */
	private final Context context = RuntimeEnvironment.getApplication();
	private final MCCommonService service = new MCCommonService();

	/** The answer of one service call. */
	static class Answer implements AnalyzeCallback {
		MCServiceResult result;
		List list;

		/**
		 * list is set before result, because await watches only result and the assertions read
		 * list as soon as result is non-null.
		 */
		public void OnAnalyzeBackBlock(MCServiceResult result, List list) {
			this.list = list;
			this.result = result;
		}

		Answer await() {
			assertTrue(TestSession.await(() -> result != null));
			return this;
		}
	}

	/**
	 * Every argument except name and password is fixed, including the 480*800 screen string.
	 */
	private Answer login(String name, String password) {
		Answer answer = new Answer();
		service.loginByJalnorio(name, password, MCServiceType.MC_SERVICE_TYPE_APP, "device", MCPlatType.MC_PLAT_TYPE_ANDROID,
				MCAPPType.MC_APP_TYPE_IMOOC, "480*800", answer, context);
		return answer.await();
	}

	private Answer register(String mobile, String code, String password) {
		Answer answer = new Answer();
		service.YiaiUSERRegister("register", mobile, code, "110101199001011237", password, context, answer);
		return answer.await();
	}

	/**
	 * Asserts error code 1 for the send, then asks the stub server for the code it issued to that
	 * mobile.
	 */
	private String sendCode(String mobile) {
		Answer answer = new Answer();
		service.YiaiRegisterSendCode("用户注册", mobile, context, answer);
		assertEquals(1, answer.await().result.getErrorcode());
		return StubServer.code(mobile);
	}

	@Test
	public void loginWithRightPasswordGivesUserAndSite() {
		Answer answer = login("zhangsan", "123456");
		assertEquals(MCResultCode.MC_RESULT_CODE_SUCCESS, answer.result.getResultCode());
		MCMyUserModel user = (MCMyUserModel) answer.list.get(0);
		assertEquals(1, user.getSites().size());
		// The site's type carries the stub server's own host address; the second login then checks
		// that lisi has two sites.
		assertTrue(((MediaItem) user.getSites().get(0)).getType().startsWith("127.0.0.1:"));

		assertEquals(2, ((MCMyUserModel) login("lisi", "123456").list.get(0)).getSites().size());
	}

	@Test
	public void loginOnAChosenSiteGivesThatSiteOnly() {
		Answer answer = new Answer();
		// The overload with a site argument narrows the reply to that site: lisi has two, but only
		// the site with path demo comes back.
		service.loginByJalnorio("lisi", "123456", "demo", MCServiceType.MC_SERVICE_TYPE_APP, "device", MCPlatType.MC_PLAT_TYPE_ANDROID,
				MCAPPType.MC_APP_TYPE_IMOOC, "480*800", answer, context);
		List<MediaItem> sites = ((MCMyUserModel) answer.await().list.get(0)).getSites();
		assertEquals(1, sites.size());
		assertEquals("demo", sites.get(0).getPath());
	}

	@Test
	public void loginWithWrongPasswordIsRefused() {
		Answer answer = login("zhangsan", "654321");
		assertNotEquals(MCResultCode.MC_RESULT_CODE_SUCCESS, answer.result.getResultCode());
		assertEquals(2001, answer.result.getErrorcode());
		assertEquals("用户名或密码错误", answer.result.getResultDesc());
		// A refused login still returns a user model in the list, but that model has no sites.
		assertNull(((MCMyUserModel) answer.list.get(0)).getSites());
	}

	@Test
	public void registerThenLogIn() {
		String mobile = Steps.newMobile();
		String code = sendCode(mobile);
		// Appending a digit makes a code the server never sent, and registration is refused with
		// 2011. The right code then registers the account, which logs in with its mobile as its
		// nickname.
		assertEquals(2011, register(mobile, code + "9", "abc12345").result.getErrorcode());
		assertEquals(MCResultCode.MC_RESULT_CODE_SUCCESS, register(mobile, code, "abc12345").result.getResultCode());

		Answer answer = login(mobile, "abc12345");
		assertEquals(MCResultCode.MC_RESULT_CODE_SUCCESS, answer.result.getResultCode());
		assertEquals(mobile, ((MCMyUserModel) answer.list.get(0)).getNickname());
	}

	@Test
	public void personInfoReadsBackWhatWasSaved() {
		// newUser registers over plain HTTP. The login comes first because the later calls depend
		// on the session: after logout the same read gets 403.
		String mobile = Steps.newUser("abc12345");
		assertEquals(MCResultCode.MC_RESULT_CODE_SUCCESS, login(mobile, "abc12345").result.getResultCode());

		Answer saved = new Answer();
		service.YiaiSavePersonInfo("110000", "110100", "110101", "110101199001011237", "IC-7", "w1", "d11", "门诊部", "女",
				"c2", "临床医学", "本科", "王芳", context, saved);
		assertEquals(MCResultCode.MC_RESULT_CODE_SUCCESS, saved.await().result.getResultCode());

		Answer read = new Answer();
		service.YiaiGetPersonInfo(context, read);
		MCGetPersonInfoModel info = (MCGetPersonInfoModel) read.await().list.get(0);
		assertEquals("王芳", info.getUserName());
		assertEquals("女", info.getGender());
		assertEquals("110000", info.getProId());
		assertEquals("w1", info.getCompanyGroupId());
		assertEquals("d11", info.getDepartment());
		assertEquals("门诊部", info.getWorkspace());
		assertEquals("临床医学", info.getMajor());
		assertEquals("IC-7", info.getIcCard());
		// The county name was never sent; it is what the reply gives for the saved county id
		// 110101.
		assertEquals("东城区", info.getCountName());
	}

	@Test
	public void savingWithoutNameIsRefused() {
		String mobile = Steps.newUser("abc12345");
		login(mobile, "abc12345");
		Answer saved = new Answer();
		// The same call with an empty name (the last argument) and other empty fields is refused
		// with error 2008.
		service.YiaiSavePersonInfo("110000", "110100", "110101", "", "", "w1", "d11", "", "男", "c2", "", "", "", context, saved);
		assertEquals(2008, saved.await().result.getErrorcode());
		assertNotEquals(MCResultCode.MC_RESULT_CODE_SUCCESS, saved.result.getResultCode());
	}

	@Test
	public void bindReplyGivesTheBoundCard() {
		login("zhangsan", "123456");
		Answer bound = new Answer();
		service.YiaiBindCardAttes(context, "BindCard", "CZ0001", "111111", bound);
		assertEquals(MCResultCode.MC_RESULT_CODE_SUCCESS, bound.await().result.getResultCode());
		// The reply model names the card that was bound, CZ0001 from the seed data.
		assertEquals("CZ0001", ((MCBindCardAttesModel) bound.list.get(0)).getCardCode());
	}

	@Test
	public void afterLogoutAnExpiredReplyTakesTheAppBackToLogin() {
		String mobile = Steps.newUser("abc12345");
		login(mobile, "abc12345");
		Answer out = new Answer();
		service.YiaiLoginOut(context, out);
		assertEquals(MCResultCode.MC_RESULT_CODE_SUCCESS, out.await().result.getResultCode());

		Answer read = new Answer();
		service.YiaiGetPersonInfo(context, read);
		// After logout the server answers 403. The app then starts the login screen from the
		// application, and it shows up once 10 s of looper time has run.
		assertEquals(403, read.await().result.getErrorcode());
		ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
		Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(MCNewLoginActivity.class.getName(), next.getComponent().getClassName());
	}
}
