/*
 * Tests the main screen MCMainActivity: which fragment it shows first, the sliding-menu entries,
 * entries that need a login, and the menu header. The helpers content, title and searchShown read
 * the fragment in content_frame and the sliding title bar. The tests reach the screen in three
 * ways: through the login flow, with TestSession.loginToMain, or by building the activity
 * directly. Asynchronous work is driven by TestSession.await and by idling the main looper. Values
 * written through ConfigStore, the SCO DAO and LogicInitializer.unreadCounts are read by the
 * activity when it is created or when a broadcast arrives.
 */
package com.jalnorio.imooc.ui.index;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalnorio.imooc.LocalServerApp;
import com.jalnorio.imooc.Steps;
import com.jalnorio.imooc.TestSession;
import com.jalnorio.imooc.ui.course.MCBindingStudyCardFragment;
import com.jalnorio.imooc.ui.course.MCMyAccountFragment2;
import com.jalnorio.imooc.ui.course.WebtrnCourseFragment;
import com.jalnorio.imooc.ui.login.LoginTest;
import com.jalnorio.imooc.ui.login.MCNewLoginActivity;
import com.jalnorio.imooc.ui.pay.MCMyOrderFragment;
import com.jalnorio.imooc.ui.pay.MCStoreFragment;
import com.jalnorio.imooc.ui.setting.MCSettingFragment;
import com.jalnorio.yiai.R;
import com.zaldevo.imooc.logic.config.ConfigStore;
import com.zaldevo.imooc.logic.constants.AppConstants;
import com.zaldevo.imooc.logic.init.LogicInitializer;
import com.zaldevo.imooc.logic.model.MCScormScoModel;
import com.zaldevo.imooc.ui.course.CourseListFragment;
import com.zaldevo.imooc.ui.download.DownloadFragment;
import com.zaldevo.imooc.ui.mymooc.MyMoocFragment;
import com.zaldevo.imooc.ui.note.NoteFragment;
import com.zaldevo.imooc.ui.question.QuestionFragment;
import com.zaldevo.imooc.ui.scorm.ScormRecordSync;
import com.zaldevo.imooc.ui.search.MCMyNoteSearchActivity;
import com.zaldevo.imooc.ui.search.MCMyQuestionSearchActivity;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The main screen: its first content, every menu entry, login-only entries and the menu header. */
@RunWith(RobolectricTestRunner.class)
@Config(application = LocalServerApp.class)
public class MainMenuTest {

	private static Fragment content(MCMainActivity main) {
		return main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
	}

	/**
	 * The sliding title bar is read by position: its first child is a group whose first child
	 * holds the title text, and its second child is the search button tested by searchShown.
	 */
	private static String title(MCMainActivity main) {
		ViewGroup mid = (ViewGroup) main.getmSlidingmSlidingTitle().getChildAt(0);
		return ((TextView) mid.getChildAt(0)).getText().toString();
	}

	private static boolean searchShown(MCMainActivity main) {
		return main.getmSlidingmSlidingTitle().getChildAt(1).getVisibility() == View.VISIBLE;
	}

	/** lisi picks a site: the login opens the main screen, which shows the selection centre with the menu behind. */
	@Test
	public void afterLoginTheMainScreenShowsTheSelectionCentreInFrontOfTheMenu() {
		MCNewLoginActivity login = LoginTest.fill("lisi", "123456");
		// Choosing the first site in the login screen's site list finishes the login and starts
		// the main screen.
		LoginTest.siteChoice(login).performItemClick(null, 0, 0);
		assertTrue(TestSession.await(() -> shadowOf(login).peekNextStartedActivity() != null));
		Intent next = shadowOf(login).getNextStartedActivity();
		MCMainActivity main = Robolectric.buildActivity(MCMainActivity.class, next).setup().get();
		// Idling lets the first fragment transaction commit before content_frame is inspected.
		ShadowLooper.idleMainLooper();
		assertTrue(content(main) instanceof WebtrnCourseFragment);
		assertEquals("选课中心", title(main));
		assertFalse(main.getSlidingMenu().isMenuShowing());
		// The header name arrives from a server request, so it is awaited; the menu stays hidden
		// until the toggle is pressed.
		assertTrue(TestSession.await(() -> "李四".equals(((TextView) main.findViewById(R.id.nickname)).getText().toString())));
		main.findViewById(R.id.menu_toggle).performClick();
		assertTrue(main.getSlidingMenu().isMenuShowing());
	}

	/** With courses chosen (the project list stores "isSelectCouse" YES) the first content is my projects. */
	@Test
	public void chosenCoursesOpenMyProjectsFirst() {
		MCMainActivity login = TestSession.loginToMain("zhangsan", "123456");
		// Stores the marker the project list writes. A main screen created afterwards reads it and
		// starts on CourseListFragment instead of the selection centre.
		ConfigStore.putString(login, "isSelectCouse", "isSelectCouse", "YES");
		MCMainActivity main = Robolectric.buildActivity(MCMainActivity.class).setup().get();
		assertTrue(content(main) instanceof CourseListFragment);
		assertEquals("我的项目", title(main));
	}

	/** SCO study time kept on the device (a SCORM upload that failed) is sent when the main screen opens after login. */
	@Test
	public void keptScoStudyTimeIsSentWhenTheMainScreenOpens() {
		Activity login = Steps.login("zhangsan", "123456");
		// Login stores the user id asynchronously; the test waits until it differs from
		// AppConstants.NO_USER before writing SCO rows.
		assertTrue(TestSession.await(() -> !AppConstants.NO_USER.equals(String.valueOf(ConfigStore.getValue(AppConstants.KEY_USER_ID, login)))));
		MCScormScoModel sco = new MCScormScoModel();
		sco.setId("sc1");
		sco.setCid("r3");
		sco.setType("sco");
		sco.setStudy_time("0");
		ScormRecordSync.scormScoDao.insertSco(login, sco, "se1");
		// The row is inserted with study time "0" and then saved as "45", leaving 45 unsent
		// seconds on the device. After the upload the local study time returns to "0", the server
		// holds 45, and the total becomes "45".
		sco.setStudy_time("45");
		ScormRecordSync.scormScoDao.saveSco(login, sco);

		// Only creating the main screen is needed; the kept time is sent from its startup.
		Robolectric.buildActivity(MCMainActivity.class).setup();
		assertTrue(TestSession.await(() -> "0".equals(ScormRecordSync.scormScoDao.queryScos(login, " and sco_id='sc1'").get(0).getStudy_time())));
		// The delta of 0 makes the floating-point comparison exact.
		assertEquals(45, StubServer.studyTime("u1", "sc1"), 0);
		assertEquals("45", ScormRecordSync.scormScoDao.queryScos(login, " and sco_id='sc1'").get(0).getTotal_study_time());
	}

	@Test
	public void everyMenuEntryShowsItsScreenWithItsTitle() {
		MCMainActivity main = TestSession.loginToMain("zhangsan", "123456");
		// Each row holds the menu entry's view id, the fragment class it must show, its title, and
		// whether the search button is visible; there are twelve entries.
		Object[][] entries = {
				{R.id.allcourse_layout, CourseListFragment.class, "全部课程", true},
				{R.id.mycourse_layout, CourseListFragment.class, "我的课程", false},
				{R.id.download_layout, DownloadFragment.class, "下载管理", false},
				{R.id.mynote_layout, NoteFragment.class, "我的笔记", true},
				{R.id.mymessage_layout, MCBindingStudyCardFragment.class, "绑定学习卡", false},
				{R.id.mytest_layout, MyMoocFragment.class, "我的自测", false},
				{R.id.setting_layout, MCSettingFragment.class, "设置", false},
				{R.id.myquestion_layout, QuestionFragment.class, "我的问答", true},
				{R.id.synrecord_layout, WebtrnCourseFragment.class, "选课中心", false},
				{R.id.mycredit_layout, MCMyAccountFragment2.class, "我的学分", false},
				{R.id.store_layout, MCStoreFragment.class, "商城", false},
				{R.id.myorder_layout, MCMyOrderFragment.class, "我的订单", false}};
		for (Object[] e : entries) {
			// The menu is reopened before each entry because choosing an entry closes it, as
			// checked below.
			main.getSlidingMenu().showMenu();
			TestSession.openMenu(main, (Integer) e[0]);
			assertEquals(e[2], title(main));
			assertTrue(e[2] + " shows " + content(main), ((Class<?>) e[1]).isInstance(content(main)));
			assertEquals(e[2] + " search", e[3], searchShown(main));
			assertFalse(main.getSlidingMenu().isMenuShowing());
			if (content(main) instanceof NoteFragment || content(main) instanceof QuestionFragment) {
				// Only the notes and questions screens get a search button. Other activities may
				// already be queued from earlier entries, so the queue is drained until the
				// matching search activity appears. If none appears, started becomes null and the
				// assertion fails with a NullPointerException.
				main.getmSlidingmSlidingTitle().getChildAt(1).performClick();
				Class<?> search = content(main) instanceof NoteFragment ? MCMyNoteSearchActivity.class : MCMyQuestionSearchActivity.class;
				Intent started = shadowOf(main).getNextStartedActivity();
				while (started != null && !search.getName().equals(started.getComponent().getClassName())) {
					started = shadowOf(main).getNextStartedActivity();
				}
				assertEquals(search.getName(), started.getComponent().getClassName());
			}
		}
	}

	/** Nobody logged in: the header offers login, and an entry that needs login opens the login screen. */
	@Test
	public void entryNeedingLoginShowsLoginWhenNobodyIsLoggedIn() {
		MCMainActivity main = Robolectric.buildActivity(MCMainActivity.class).setup().get();
		assertEquals(View.VISIBLE, main.findViewById(R.id.login_pic).getVisibility());
		assertEquals(View.INVISIBLE, main.findViewById(R.id.nickname).getVisibility());
		// The test keeps the current fragment so it can show that an entry needing login opens the
		// login screen without replacing the content.
		Fragment before = content(main);
		TestSession.openMenu(main, R.id.mynote_layout);
		assertEquals(MCNewLoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		assertEquals(before, content(main));
	}

	/** The header follows login, name, avatar, unread-count and logout broadcasts. */
	@Test
	public void headerFollowsLoginNameAvatarAndUnreadCounts() throws Exception {
		MCMainActivity main = Robolectric.buildActivity(MCMainActivity.class).setup().get();
		main.findViewById(R.id.login_pic).performClick();
		Intent opened = shadowOf(main).getNextStartedActivity();
		// The login screen is built from the intent the header started; its successful login
		// updates the still-open main screen's header.
		MCNewLoginActivity login = Robolectric.buildActivity(MCNewLoginActivity.class, opened).setup().get();
		((TextView) login.findViewById(R.id.email_edit)).setText("zhangsan");
		((TextView) login.findViewById(R.id.password_edit)).setText("123456");
		login.findViewById(R.id.login).performClick();
		TextView name = (TextView) main.findViewById(R.id.nickname);
		assertTrue(TestSession.await(() -> "张三".equals(name.getText().toString())));
		assertEquals(View.VISIBLE, name.getVisibility());
		assertEquals(View.VISIBLE, main.findViewById(R.id.pic).getVisibility());
		assertEquals(View.INVISIBLE, main.findViewById(R.id.login_pic).getVisibility());

		// The header rereads the name from USER_PREFS when ACTION_NAME_CHANGED arrives, so the new
		// name shows after one idle.
		main.getSharedPreferences(AppConstants.USER_PREFS, 0).edit().putString(AppConstants.KEY_USER_NAME, "张医生").commit();
		main.sendBroadcast(new Intent(AppConstants.ACTION_NAME_CHANGED));
		ShadowLooper.idleMainLooper();
		assertEquals("张医生", name.getText().toString());

		// let the header's own avatar requests (login, user info) finish first
		assertTrue(TestSession.await(() -> !ConfigStore.getAvatarUrl(main).isEmpty()));
		// About 500 ms of sleeping and idling lets the header's own avatar loads land first.
		// Otherwise a late network image could replace the local one and the width check would
		// fail.
		for (int i = 0; i < 10; i++) {
			Thread.sleep(50);
			ShadowLooper.idleMainLooper();
		}
		File head = new File(main.getCacheDir(), "head.png");
		try (FileOutputStream out = new FileOutputStream(head)) {
			// A 7 by 7 bitmap has a size no other avatar source gives, so the later width check
			// identifies this file.
			Bitmap.createBitmap(7, 7, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		ConfigStore.setLocalAvatarPath(head.getPath(), main);
		main.sendBroadcast(new Intent(AppConstants.ACTION_HEAD_CHANGED));
		android.widget.ImageView pic = (android.widget.ImageView) main.findViewById(R.id.pic);
		assertTrue(TestSession.await(() -> pic.getDrawable() instanceof BitmapDrawable
				&& ((BitmapDrawable) pic.getDrawable()).getBitmap().getWidth() == 7));

		View unread = main.findViewById(R.id.new_image);
		// Both message and notice broadcasts make the header recount unread items: key 1 at 3
		// shows the badge, and at 0 hides it with GONE.
		LogicInitializer.unreadCounts.put(1, 3);
		main.sendBroadcast(new Intent(AppConstants.ACTION_NEW_MESSAGE));
		ShadowLooper.idleMainLooper();
		assertEquals(View.VISIBLE, unread.getVisibility());
		LogicInitializer.unreadCounts.put(1, 0);
		main.sendBroadcast(new Intent(AppConstants.ACTION_NEW_NOTICE));
		ShadowLooper.idleMainLooper();
		assertEquals(View.GONE, unread.getVisibility());

		// The logout broadcast returns the header to the logged-out layout, hiding the name and
		// showing the login picture.
		main.sendBroadcast(new Intent(AppConstants.ACTION_LOGOUT));
		ShadowLooper.idleMainLooper();
		assertEquals(View.INVISIBLE, name.getVisibility());
		assertEquals(View.VISIBLE, main.findViewById(R.id.login_pic).getVisibility());
	}
}
