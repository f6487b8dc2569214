package com.zaldevo.imooc.ui.scorm;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.os.Looper;
import android.view.View;
import android.widget.SeekBar;
import android.widget.ListView;

import cn.com.zaldevo.mooc.R;

import com.jalnorio.imooc.LocalServerApp;
import com.jalnorio.imooc.TestSession;
import com.zaldevo.imooc.ui.showmooc.CourseFlow;
import com.zaldevo.imooc.ui.showmooc.MCScormScoRecordActivity;
import com.zaldevo.imooc.ui.showmooc.ShadowSurfaceViewWithSurface;
import com.zaldevo.imooc.ui.showmooc.ShowMoocActivity;
import com.zaldevo.uikit.refreshview.MCPullToRefreshView;

import java.time.Duration;
import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = LocalServerApp.class, shadows = ShadowSurfaceViewWithSurface.class)
public class ScormScreenTest {

	/**
	 * The SCORM section opens its record tree; a SCO opens the split screen, which plays the video beside
	 * the slides, the slide player following the video; a seek moves the thumbnails to the slide there, one past
	 * the chapter's last start to the chapter's last slide and node (the next chapter has a node without a slide).
	 * Each SCO opens at its own start.
	 */
	@Test
	public void splitScreenFollowsPlaybackAndSeeks() throws Exception {
		String url = LocalServerApp.URL + "/media/sample.mp4";
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(300000, 0));
		ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(url, new HashMap<String, String>()),
				MediaMetadataRetriever.METADATA_KEY_DURATION, "300000");
		final ShowMoocActivity page = CourseFlow.openCourse(0);
				CourseFlow.row(page, "血压测量（课件）").performClick();
		final Intent[] next = new Intent[1];
		assertTrue(TestSession.await(() -> (next[0] = shadowOf(page).getNextStartedActivity()) != null));
		assertEquals(MCScormScoRecordActivity.class.getName(), next[0].getComponent().getClassName());
		final Activity records = Robolectric.buildActivity(MCScormScoRecordActivity.class, next[0]).setup().get();
		final ListView tree = CourseFlow.list((MCPullToRefreshView) records.findViewById(R.id.synrecord_listV));
		assertTrue(TestSession.await(() -> tree.getAdapter() != null && tree.getAdapter().getCount() > 0));
		View sco = CourseFlow.row(tree, "诊室测量");
		assertNotNull(sco);
		sco.findViewById(R.id.tree_layout).performClick();
		Intent screen = shadowOf(records).getNextStartedActivity();
		assertEquals(MCScormSFPScreenActivity.class.getName(), screen.getComponent().getClassName());

		final MCScormSFPScreenActivity sfp = Robolectric.buildActivity(MCScormSFPScreenActivity.class, screen).setup().get();
		assertTrue(TestSession.await(() -> sfp.screenFragment.getPlayer().isPlaying() && sfp.pptFragment.getPlayer().isPlaying()));
		assertEquals(url, sfp.screenFragment.getUrl());
		assertEquals("sc1", sfp.currentNode.getId());
		// The slide player is moved away; it catches up with the video.
		sfp.pptFragment.seekTo(100000);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertTrue(Math.abs(sfp.pptFragment.getPlayer().getCurrentPosition() - sfp.screenFragment.getPlayer().getCurrentPosition()) < 2000);

		SeekBar bar = (SeekBar) sfp.screenFragment.getView().findViewById(com.jalnorio.yiai.R.id.player_seek);
		bar.setProgress(130000);
		shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
		assertEquals("sc2", sfp.currentNode.getId());
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(sfp.pptFragment.getPlayer().getCurrentPosition() >= 130000);

		// a later sco opens the split screen where it starts (after the 120 s of the first)
		CourseFlow.row(tree, "家庭自测").findViewById(R.id.tree_layout).performClick();
		assertEquals("120", shadowOf(records).getNextStartedActivity().getStringExtra("startTime"));
	}
}
