/*
 * A Robolectric test that uploads study times for two nodes through ScormRecordSync, taps a
 * courseware section on course 1 and checks the record screen it starts. The screen must show four
 * nested rows, and the topic's progress is computed from the uploaded times.
 */
package com.zaldevo.imooc.ui.showmooc;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.zaldevo.mooc.R;

import com.jalnorio.imooc.LocalServerApp;
import com.jalnorio.imooc.TestSession;
import com.zaldevo.imooc.logic.model.MCScormScoModel;
import com.zaldevo.imooc.ui.scorm.ScormRecordSync;
import com.zaldevo.uikit.refreshview.MCPullToRefreshView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = LocalServerApp.class)
public class StudyRecordScreenTest {

	/**
	 * A courseware section opens the video record screen, its chapter, topic and nodes nested; the
	 * topic's progress is its nodes' study time over their summed length (120 s and 30 s of 120 s
	 * and 180 s give 50%).
	 */
	@Test
	public void coursewareSectionShowsItsRecordTree() throws Exception {
		final ShowMoocActivity page = CourseFlow.openCourse(1);
		// Each upload is awaited before the next, so both records exist before the section opens;
		// saved is a one-element array because the callback lambda cannot assign a local variable.
		for (String[] studied : new String[][] { { "sv1", "120" }, { "sv2", "30" } }) {
			MCScormScoModel sco = new MCScormScoModel();
			sco.setId(studied[0]);
			sco.setStudy_time(studied[1]);
			final boolean[] saved = new boolean[1];
			ScormRecordSync.uploadScoRecord(sco, (result, list) -> saved[0] = true, page);
			assertTrue(TestSession.await(() -> saved[0]));
		}
		CourseFlow.row(page, "联合用药（三分屏）").performClick();
		final Intent[] next = new Intent[1];
		// The start may come after the tap returns, so getNextStartedActivity is polled and the
		// intent is kept in next[0].
		assertTrue(TestSession.await(() -> (next[0] = shadowOf(page).getNextStartedActivity()) != null));
		assertEquals(MCVideoRecordActivity.class.getName(), next[0].getComponent().getClassName());
		MCVideoRecordActivity records = Robolectric.buildActivity(MCVideoRecordActivity.class, next[0]).setup().get();
		ListView tree = CourseFlow.list((MCPullToRefreshView) records.findViewById(R.id.synrecord_listV));
		// The adapter's count includes footer views, so they are subtracted, leaving the chapter,
		// the topic and its two nodes.
		assertEquals(4, tree.getAdapter().getCount() - tree.getFooterViewsCount());
		assertNotNull(CourseFlow.row(tree, "联合用药"));
		assertNotNull(CourseFlow.row(tree, "用药原则"));
		assertNotNull(CourseFlow.row(tree, "两药联合"));
		assertNotNull(CourseFlow.row(tree, "三药联合"));
		// (120 + 30) s studied over (120 + 180) s of length is 150/300, shown as 50%.
		assertEquals("50%", ((TextView) CourseFlow.row(tree, "用药原则").findViewById(R.id.completion_percentage)).getText().toString());
	}
}
