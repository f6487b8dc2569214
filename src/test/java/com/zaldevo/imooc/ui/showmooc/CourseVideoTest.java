/*
 * Robolectric tests that open a course with CourseFlow, tap a section row and check what follows:
 * the page's embedded player, its quality button, or the separate QINIU page and the record row it
 * leaves. The shared play helper taps a row and blocks until the embedded player has really
 * started. Tests that reopen a course first pause, stop and destroy CourseFlow.pageController, so
 * the next page must read back the saved position or quality. Media lengths are registered with
 * Robolectric's media shadows before the page opens, and the SurfaceView shadow gives the player a
 * surface to draw on.
 */
package com.zaldevo.imooc.ui.showmooc;

import android.media.MediaMetadataRetriever;
import android.os.Looper;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import com.jalnorio.imooc.LocalServerApp;
import com.jalnorio.imooc.TestSession;
import com.jalnorio.media.JalnorioMediaPlayerCommonFragment;
import com.jalnorio.yiai.R;
import com.zaldevo.imooc.logic.db.scorm.ScormScoDbUtil;
import com.zaldevo.imooc.logic.model.MCScormScoModel;

import java.time.Duration;
import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = LocalServerApp.class, shadows = ShadowSurfaceViewWithSurface.class)
public class CourseVideoTest {

	/**
	 * Looks up the fm_course_video fragment, taps the section named by title and waits until the
	 * fragment's player reports playing with a position above 0; a false result from
	 * TestSession.await fails the assertion here rather than in the caller.
	 */
	static JalnorioMediaPlayerCommonFragment play(ShowMoocActivity page, String title) throws Exception {
		JalnorioMediaPlayerCommonFragment video = (JalnorioMediaPlayerCommonFragment) page.getFragmentManager()
				.findFragmentById(cn.com.zaldevo.mooc.R.id.fm_course_video);
		CourseFlow.row(page, title).performClick();
		final JalnorioMediaPlayerCommonFragment.VideoPlayer player = video.getPlayer();
		// isPlaying() holds already while the player's download thread readies the source (buffering); the video has
		// started once its position moves past 0 (a resumed one stands at its saved position from the start).
		assertTrue(TestSession.await(() -> player.isPlaying() && player.getCurrentPosition() > 0));
		return video;
	}

	/** A video section plays in the page's player, which reports its position; it resumes where it was left. */
	@Test
	public void videoPlaysReportsPositionAndResumes() throws Exception {
		String url = LocalServerApp.URL + "/media/sample.mp4";
		// Registers a 300000 ms (05:00) length for the sample URL with both the player shadow and
		// the metadata retriever shadow, before the page opens, so getDuration and the time label
		// can report it.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(300000, 0));
		ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(url, new HashMap<String, String>()),
				MediaMetadataRetriever.METADATA_KEY_DURATION, "300000");
		ShowMoocActivity page = CourseFlow.openCourse(0);
		JalnorioMediaPlayerCommonFragment video = play(page, "高血压概述（视频）");
		assertEquals(View.VISIBLE, video.getView().getVisibility());
		assertEquals(LocalServerApp.URL + "/media/sample.mp4", video.getUrl());
		// Advances the main looper's clock by 12 s; since play returned only once the position was
		// already past 0, the position is expected within 12000 to 14000 ms.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(12));
		int position = video.getPlayer().getCurrentPosition();
		assertTrue("position " + position, position >= 12000 && position < 14000);
		assertEquals(300000, video.getPlayer().getDuration());
		String time = ((TextView) video.getView().findViewById(R.id.player_time)).getText().toString();
		// The label is matched as 00:11 or 00:12 over 05:00, allowing it to trail the player's
		// position by up to a second.
		assertTrue(time, time.matches("00:1[12]/05:00"));

		CourseFlow.pageController.pause().stop().destroy();
		page = CourseFlow.openCourse(0);
		video = play(page, "高血压概述（视频）");
		// A resumed video starts at its saved position, so a position at least equal to the one
		// read before the page was destroyed shows that it resumed rather than restarted.
		assertTrue(video.getPlayer().getCurrentPosition() >= position);
		CourseFlow.pageController.pause().stop().destroy();
	}

	/** A video given in several qualities starts at 360P; the one chosen replays it and is kept for the next time. */
	@Test
	public void videoQualityIsChosenAndKept() throws Exception {
		ShowMoocActivity page = CourseFlow.openCourse(1);
		JalnorioMediaPlayerCommonFragment video = play(page, "降压药物（视频）");
		assertEquals(LocalServerApp.URL + "/media/lecture.json", video.getUrl());
		Button quality = (Button) video.getView().findViewById(R.id.player_quality);
		assertEquals(View.VISIBLE, quality.getVisibility());
		assertEquals("360P", quality.getText().toString());
		quality.performClick();
		// Item 0 of the quality dialog must be the 720P entry for the next assertion to hold.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		assertEquals("720P", quality.getText().toString());
		CourseFlow.pageController.pause().stop().destroy();

		// The course is reopened on a fresh page, so a button still reading 720P shows that the
		// choice outlived the destroyed page.
		page = CourseFlow.openCourse(1);
		video = play(page, "降压药物（视频）");
		assertEquals("720P", ((Button) video.getView().findViewById(R.id.player_quality)).getText().toString());
		CourseFlow.pageController.pause().stop().destroy();
	}

	/** A QINIU section opens its page, whose time is recorded for the course as video time. */
	@Test
	public void qiniuPageIsTimedAsVideo() throws Exception {
		final ShowMoocActivity page = CourseFlow.openCourse(1);
		CourseFlow.row(page, "用药答疑（七牛）").performClick();
		// A QINIU row does not play in place: it starts MCQINIUVideoActivity, whose intent is then
		// built into a real activity with setup.
		Intent next = shadowOf(page).getNextStartedActivity();
		assertEquals(MCQINIUVideoActivity.class.getName(), next.getComponent().getClassName());
		ActivityController<MCQINIUVideoActivity> qiniu = Robolectric.buildActivity(MCQINIUVideoActivity.class, next).setup();
		WebView web = (WebView) qiniu.get().findViewById(cn.com.zaldevo.mooc.R.id.wv_content);
		assertEquals(LocalServerApp.URL + "/media/live.html", shadowOf(web).getLastLoadedUrl());
		// Just over two seconds of real time pass before the pause, so the page has been open for
		// a measurable time when it is paused.
		Thread.sleep(2100);
		qiniu.pause();
		// The row for id r9 appears some time after the pause, so querySelected is polled until it
		// returns a list; the first row then gives type video and course k2.
		assertTrue(TestSession.await(() -> ScormScoDbUtil.querySelected("id=?", new String[] { "r9" }, page) != null));
		MCScormScoModel row = ScormScoDbUtil.querySelected("id=?", new String[] { "r9" }, page).get(0);
		assertEquals("video", row.getType());
		assertEquals("k2", row.getCid());
	}
}
