package com.zaldevo.imooc.ui.showmooc;

import android.content.Context;
import android.content.Intent;

import com.jalnorio.imooc.LocalServerApp;
import com.jalnorio.imooc.TestSession;
import com.zaldevo.imooc.logic.db.scorm.ScormScoDbUtil;
import com.zaldevo.imooc.logic.model.MCCourseModel;
import com.zaldevo.imooc.logic.model.MCScormScoModel;
import com.zaldevo.imooc.logic.model.MCSectionModel;
import com.zaldevo.imooc.logic.model.PlaybackTimer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(application = LocalServerApp.class)
public class ShowMoocRulesTest {

	/** The demo list passes another model as "course": there is no course to show. */
	@Test
	public void anotherModelAsCourseClosesThePage() {
		Intent intent = new Intent().putExtra("course", new MCSectionModel());
		ShowMoocActivity page = Robolectric.buildActivity(ShowMoocActivity.class, intent).setup().get();
		assertTrue(page.isFinishing());
	}

	/** A course the server does not know: the chapters fail to load and the user is told. */
	@Test
	public void unknownCourseSaysChaptersFailed() throws Exception {
		CourseFlow.logIn();
		MCCourseModel course = new MCCourseModel();
		course.setId("k404");
		Robolectric.buildActivity(ShowMoocActivity.class, new Intent().putExtra("course", course)).setup();
		assertTrue(TestSession.await(() -> "课程章节加载失败".equals(ShadowToast.getTextOfLatestToast())));
	}

	/** Time studied on a QINIU page is recorded and sent as "video" time, against a 300 s length. */
	@Test
	public void qiniuStudyIsRecordedAsVideo() throws Exception {
		CourseFlow.logIn();
		Context context = RuntimeEnvironment.getApplication();
		PlaybackTimer timer = new PlaybackTimer();
		timer.setCid("k2");
		timer.setStartTime(System.currentTimeMillis() - 30000);
		ShowMoocHelper.createRecordTask(timer, "r4", "降压药物", "qiniu", 60000, context).run();
		assertTrue(TestSession.await(() -> ScormScoDbUtil.querySelected("id=?", new String[] { "r4" }, context) != null));
		MCScormScoModel row = ScormScoDbUtil.querySelected("id=?", new String[] { "r4" }, context).get(0);
		assertEquals("video", row.getType());
		assertEquals("00:05:00", row.getTotal_time());
		assertEquals("30", row.getTotal_study_time());
	}
}
