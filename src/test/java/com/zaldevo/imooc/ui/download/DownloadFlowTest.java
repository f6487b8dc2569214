/*
 * Walks the download features through real screens against the stub server. It covers choosing a
 * section on a course page, the per-course section list with select-all and delete, the menu's
 * download page, and offline playback. The task map and download path are statics, so setUp resets
 * them for each test. Helpers open a course page and tick a section in its download dialog, read
 * the stored download size from the content provider, and open DownloadSectionsActivity for a
 * course.
 */
package com.zaldevo.imooc.ui.download;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.app.Fragment;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import com.jalnorio.imooc.CatalogueSteps;
import com.jalnorio.imooc.CoursePage;
import com.jalnorio.imooc.LocalServerApp;
import com.jalnorio.imooc.Steps;
import com.jalnorio.imooc.TestSession;
import com.jalnorio.imooc.ui.index.MCMainActivity;
import com.jalnorio.yiai.R;
import com.zaldevo.base.download.DownloadManager;
import com.zaldevo.imooc.logic.constants.AppConstants;
import com.zaldevo.imooc.logic.db.DownloadProvider.DownloadColumns;
import com.zaldevo.imooc.logic.db.scorm.ScormScoDbUtil;
import com.zaldevo.imooc.logic.model.MCCourseModel;
import com.zaldevo.imooc.logic.model.MCScormScoModel;
import com.zaldevo.imooc.ui.showmooc.ShowMoocActivity;
import com.zaldevo.uikit.dialog.ConfirmDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Downloads from the course page, my downloads from the menu, and offline play of a downloaded video. */
@RunWith(RobolectricTestRunner.class)
@Config(application = LocalServerApp.class)
public class DownloadFlowTest {

	/**
	 * Title of the video section whose record and file use id r1, as the tests below expect.
	 */
	private static final String VIDEO = "高血压概述（视频）";

	private Context context;
	private File dir;

	@Before
	public void setUp() throws Exception {
		context = RuntimeEnvironment.getApplication();
		// a fresh device: empty storage and no downloads held from an earlier run; on Wi-Fi
		dir = Files.createTempDirectory("downloads").toFile();
		AppConstants.downloadPath = dir.getAbsolutePath();
		// Without clearing, a task left in the static map by an earlier test could satisfy the
		// waits below.
		DownloadManager.tasks.clear();
		onWifi(context);
	}

	/** The device is on Wi-Fi (downloads run without asking). */
	static void onWifi(Context context) {
		// Both the Wi-Fi slot and the active network are set, so a lookup by type and a lookup of
		// the active network both find connected Wi-Fi.
		NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
		ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
		shadowOf(connectivity).setActiveNetworkInfo(wifi);
	}

	private ConnectivityManager connectivity() {
		return (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
	}

	/** On the page of course k1, ticks the video section in the download choice and waits until its file is down. */
	private File downloadVideoFromCoursePage() {
		choose("k1", "高血压的诊断", VIDEO);
		File file = new File(dir, "r1.mp4");
		// 24 bytes is the size of the stub's sample file; the provider's downloadSize and the file
		// length must both reach it.
		assertTrue(TestSession.await(() -> downloaded("r1") == 24 && file.length() == 24));
		return file;
	}

	/** Ticks the section in the download choice of the course's page and confirms. */
	private void choose(String courseId, String courseName, String title) {
		MCCourseModel course = new MCCourseModel();
		course.setId(courseId);
		course.setName(courseName);
		ShowMoocActivity page = CoursePage.open(course);
		page.findViewById(cn.com.zaldevo.mooc.R.id.course_download).performClick();
		// The download button opens an AlertDialog listing sections; clicking a row ticks it and
		// the positive button confirms.
		AlertDialog choice = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		ListView sections = choice.getListView();
		int at = CatalogueSteps.row(sections, title);
		// The row index serves as both position and id.
		sections.performItemClick(null, at, at);
		choice.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
	}

	private long downloaded(String sectionId) {
		Cursor cursor = context.getContentResolver().query(DownloadColumns.CONTENT_URI, DownloadColumns.TABLE_COLUMNS,
				"sectionId=?", new String[] { sectionId }, null);
		try {
			// -1 means no record, which the delete test uses to show that the row was removed.
			return cursor.moveToFirst() ? cursor.getLong(cursor.getColumnIndex("downloadSize")) : -1;
		} finally {
			cursor.close();
		}
	}

	static DownloadSectionsActivity sections(String courseId, String courseName) {
		Intent intent = new Intent().putExtra("courseId", courseId).putExtra("courseName", courseName);
		return Robolectric.buildActivity(DownloadSectionsActivity.class, intent).setup().get();
	}

	/** The chosen section is queued, its file downloaded from the server, listed, and deleted with its record and file. */
	@Test
	public void chosenSectionDownloadsAndIsListedThenDeleted() throws Exception {
		TestSession.loginToMain("zhangsan", "123456");
		File file = downloadVideoFromCoursePage();
		assertEquals(new String(Files.readAllBytes(new File("stubs/server/media/sample.mp4").toPath()), "ISO-8859-1"),
				new String(Files.readAllBytes(file.toPath()), "ISO-8859-1"));

		DownloadSectionsActivity screen = sections("k1", "高血压的诊断");
		ListView list = (ListView) screen.findViewById(cn.com.zaldevo.mooc.R.id.mListView);
		assertTrue(TestSession.await(() -> CatalogueSteps.row(list, VIDEO) >= 0));
		// Only the chosen section may be listed.
		assertEquals(1, list.getAdapter().getCount());

		// Taps the title bar's right text, then select-all, then delete; the delete shows a
		// ConfirmDialog fragment found by its tag.
		screen.findViewById(cn.com.zaldevo.mooc.R.id.rl_titile).findViewById(cn.com.zaldevo.mooc.R.id.right_tv).performClick();
		screen.findViewById(cn.com.zaldevo.mooc.R.id.checkedAll_tv).performClick();
		screen.findViewById(cn.com.zaldevo.mooc.R.id.delete_tv).performClick();
		assertTrue(TestSession.await(() -> screen.getFragmentManager().findFragmentByTag("删除") != null));
		// Runs 300 ms of queued main-thread work so the dialog's view exists before its confirm
		// button is looked up.
		ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
		ConfirmDialog dialog = (ConfirmDialog) screen.getFragmentManager().findFragmentByTag("删除");
		dialog.getView().findViewById(cn.com.zaldevo.mooc.R.id.dialog_confirm).performClick();
		assertTrue(TestSession.await(() -> list.getAdapter().getCount() == 0));
		assertFalse(file.exists());
		assertEquals(-1, downloaded("r1"));
		// Tapping the right text again must bring the select-all label back to its default string.
		screen.findViewById(cn.com.zaldevo.mooc.R.id.rl_titile).findViewById(cn.com.zaldevo.mooc.R.id.right_tv).performClick();
		assertEquals(screen.getString(cn.com.zaldevo.mooc.R.string.chapter_download_checkedall),
				((TextView) screen.findViewById(cn.com.zaldevo.mooc.R.id.checkedAll_tv)).getText().toString());
	}

	/** A courseware section (SCORM or three-screen) downloads the files of its nodes under its folder and is listed once, as one entry. */
	@Test
	public void chosenCoursewareDownloadsItsFilesAndIsListedOnce() {
		TestSession.loginToMain("zhangsan", "123456");
		choose("k1", "高血压的诊断", "血压测量（课件）");
		// Courseware tasks are keyed by section id plus SFP; the first wait covers the task being
		// added, the second its completion.
		assertTrue(TestSession.await(() -> DownloadManager.tasks.containsKey("r3SFP")));
		assertTrue(TestSession.await(() -> DownloadManager.tasks.get("r3SFP").getNode().isDownloadOver()));
		// Files land in a folder named after the section; more than one shows that several node
		// files were fetched.
		File[] files = new File(dir, "r3").listFiles();
		assertTrue(files != null && files.length > 1);

		DownloadSectionsActivity screen = sections("k1", "高血压的诊断");
		ListView list = (ListView) screen.findViewById(cn.com.zaldevo.mooc.R.id.mListView);
		assertTrue(TestSession.await(() -> CatalogueSteps.row(list, "血压测量（课件）") >= 0));
		assertEquals(1, list.getAdapter().getCount());

		// a three-screen section downloads the files of its node tree too; its row shows their size
		choose("k2", "高血压的治疗", "联合用药（三分屏）");
		assertTrue(TestSession.await(() -> DownloadManager.tasks.containsKey("r8SFP")
				&& DownloadManager.tasks.get("r8SFP").getNode().isDownloadOver()));
		ListView three = (ListView) sections("k2", "高血压的治疗").findViewById(cn.com.zaldevo.mooc.R.id.mListView);
		assertTrue(TestSession.await(() -> CatalogueSteps.row(three, "联合用药（三分屏）") >= 0));
		// Row 0 is read because the three-screen section is the only entry for k2.
		String shown = CatalogueSteps.texts(CatalogueSteps.rowView(three, 0));
		assertTrue(shown, shown.contains("96B"));
	}

	/** The menu's download entry lists the course of a downloaded section; its row opens the course's sections. */
	@Test
	public void menuListsDownloadedCourseAndOpensItsSections() {
		MCMainActivity main = TestSession.loginToMain("zhangsan", "123456");
		File file = downloadVideoFromCoursePage();
		assertTrue(file.exists());

		TestSession.openMenu(main, R.id.download_layout);
		// The menu entry must put a DownloadFragment into the content frame.
		Fragment page = main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
		assertTrue(page instanceof DownloadFragment);
		ListView courses = CatalogueSteps.listIn(page.getView());
		assertTrue(TestSession.await(() -> courses.getAdapter() != null && CatalogueSteps.row(courses, "高血压的诊断") >= 0));
		CatalogueSteps.clickRow(courses, "高血压的诊断");
		DownloadSectionsActivity screen = Steps.next(main, DownloadSectionsActivity.class);
		ListView list = (ListView) screen.findViewById(cn.com.zaldevo.mooc.R.id.mListView);
		assertTrue(TestSession.await(() -> CatalogueSteps.row(list, VIDEO) >= 0));
	}

	/** A downloaded video plays from its file; time watched offline is kept and sent with the next time once online. */
	@Test
	public void downloadedVideoPlaysOfflineAndItsTimeIsSentWhenOnline() throws Exception {
		TestSession.loginToMain("zhangsan", "123456");
		File file = downloadVideoFromCoursePage();
		DownloadSectionsActivity screen = sections("k1", "高血压的诊断");
		ListView list = (ListView) screen.findViewById(cn.com.zaldevo.mooc.R.id.mListView);
		assertTrue(TestSession.await(() -> CatalogueSteps.row(list, VIDEO) >= 0));
		// Keeps the active Wi-Fi info so it can be restored later to go back online.
		NetworkInfo online = connectivity().getActiveNetworkInfo();
		// A null active network is the offline state the player sees.
		shadowOf(connectivity()).setActiveNetworkInfo(null);
		CatalogueSteps.clickRow(list, VIDEO);
		Intent play = shadowOf(screen).getNextStartedActivity();
		assertEquals(OfflinePlayerActivity.class.getName(), play.getComponent().getClassName());
		assertEquals("u1", play.getStringExtra("userid"));
		// The server's time for u1 and r1 before playback is the baseline; it must not change
		// while offline.
		double before = StubServer.studyTime("u1", "r1");

		ActivityController<OfflinePlayerActivity> player = Robolectric.buildActivity(OfflinePlayerActivity.class, play).setup();
		VideoView video = (VideoView) player.get().findViewById(cn.com.zaldevo.mooc.R.id.video_view);
		assertEquals(file.getAbsolutePath(), shadowOf(video).getVideoPath());
		// Real sleep of just over a second so the player can count at least one second before
		// pause.
		Thread.sleep(1100);
		player.pause();
		// Offline, the watched time accumulates in the local record of r1 instead of reaching the
		// server.
		assertTrue(TestSession.await(() -> Integer.parseInt(record().getStudy_time()) >= 1));
		int kept = Integer.parseInt(record().getStudy_time());
		assertEquals(before, StubServer.studyTime("u1", "r1"), 0);

		shadowOf(connectivity()).setActiveNetworkInfo(online);
		// A new player, now online, sends the kept time together with the new time; the local
		// record then drops to 0 and the server's total grows by more than the kept amount.
		player = Robolectric.buildActivity(OfflinePlayerActivity.class, play).setup();
		Thread.sleep(1100);
		player.pause();
		assertTrue(TestSession.await(() -> "0".equals(record().getStudy_time())));
		assertTrue(StubServer.studyTime("u1", "r1") - before > kept);
	}

	private MCScormScoModel record() {
		// Reads the local study record of section r1 for the current user; get(0) needs that
		// record to exist.
		return ScormScoDbUtil.querySelected("id=?", new String[] { "r1" }, context).get(0);
	}
}
