/*
 * Checks that SCORM study time kept in the local SQLite table is sent to the server and folded
 * into each row's total. Rows are seeded straight through ScormRecordSync.scormScoDao and read
 * back with a raw where-clause. They are sent with loadStudyRecords, given either a null course id
 * or one course's id. After each sync the assertions show study_time reset to "0" and its seconds
 * added to total_study_time. The second test reaches the same sync by opening a SCORM section from
 * a course page.
 */
package com.zaldevo.imooc.ui.scorm;

import android.content.Context;
import android.os.Looper;

import com.jalnorio.imooc.CatalogueSteps;
import com.jalnorio.imooc.LocalServerApp;
import com.jalnorio.imooc.TestSession;
import com.zaldevo.imooc.logic.model.MCScormScoModel;
import com.zaldevo.imooc.logic.model.MCServiceResult;
import com.zaldevo.imooc.logic.service.AnalyzeCallback;
import com.zaldevo.imooc.ui.showmooc.CourseFlow;
import com.zaldevo.imooc.ui.showmooc.MCScormScoRecordActivity;
import com.zaldevo.imooc.ui.showmooc.ShowMoocActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = LocalServerApp.class)
public class ScormRecordSyncTest {

	/**
	 * Seeds one SCO row with unsent study time in seconds, attached under parentId.
	 */
	private static void studied(Context context, String scoId, String courseId, String seconds, String parentId) {
		MCScormScoModel sco = new MCScormScoModel();
		sco.setId(scoId);
		sco.setCid(courseId);
		sco.setType("sco");
		sco.setStudy_time(seconds);
		ScormRecordSync.scormScoDao.insertSco(context, sco, parentId);
	}

	private static MCScormScoModel row(Context context, String scoId) {
		// The sco_id is pasted into a raw SQL fragment, and get(0) throws if no row matches.
		return ScormRecordSync.scormScoDao.queryScos(context, " and sco_id='" + scoId + "'").get(0);
	}

	/**
	 * Study time kept in SQLite goes to the server once per course in a sync-all run, which reports
	 * once; a single-course sync after it still reports its own success.
	 */
	@Test
	public void syncAllSendsEachCourseOnceThenSingleCourseSyncReports() throws Exception {
		CourseFlow.logIn();
		Context context = RuntimeEnvironment.getApplication();
		studied(context, "sv1", "k1", "30", "se2");
		studied(context, "sv2", "k2", "40", "se2");
		// Collects every report the callback receives, so the number of reports can be counted.
		final List<MCServiceResult> reports = new ArrayList<MCServiceResult>();
		AnalyzeCallback callback = new AnalyzeCallback() {
			@Override
			public void OnAnalyzeBackBlock(MCServiceResult result, List list) {
				reports.add(result);
			}
		};
		// A null course id sends the kept study time of every course.
		ScormRecordSync.loadStudyRecords(context, null, callback);
		assertTrue(TestSession.await(() -> reports.size() > 0));
		// Lets the main looper run one more second so that a second report, if any, would arrive
		// before the count is checked.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(1, reports.size());
		assertEquals("2,2", reports.get(0).getResultDesc());
		// sv1's 30 s have moved into its total and its study time is back at "0"; sv2's 40 s are
		// likewise in its total.
		assertEquals("0", row(context, "sv1").getStudy_time());
		assertEquals("30", row(context, "sv1").getTotal_study_time());
		assertEquals("40", row(context, "sv2").getTotal_study_time());

		// Nothing left to send: the run says so.
		ScormRecordSync.loadStudyRecords(context, null, callback);
		// With no row holding study time, the second run reports error code -1.
		assertTrue(TestSession.await(() -> reports.size() > 1));
		assertEquals(-1, reports.get(1).getErrorcode());

		// Gives sv1 20 new seconds and saves it, so a sync of k1 alone has something to send.
		MCScormScoModel sv1 = row(context, "sv1");
		sv1.setStudy_time("20");
		ScormRecordSync.saveScoLocally(sv1, context);
		ScormRecordSync.loadStudyRecords(context, "k1", callback);
		assertTrue(TestSession.await(() -> "同步学习记录成功".equals(ShadowToast.getTextOfLatestToast())));
		// The total adds up: 30 from the first run plus 20 now gives 50.
		assertEquals("50", row(context, "sv1").getTotal_study_time());
		// Still two reports: the single-course run adds nothing to the list, and its success came
		// through the toast checked above.
		assertEquals(2, reports.size());
	}

	/** A SCORM section opened with study time kept on the phone reports it, clears it and opens the records. */
	@Test
	public void sectionWithKeptStudyTimeReportsItAndOpensTheRecords() throws Exception {
		ShowMoocActivity page = CourseFlow.openCourse(0);
		Context context = RuntimeEnvironment.getApplication();
		// Keeps 30 s against a SCO of course k1 before the section is tapped.
		studied(context, "sc3", "k1", "30", "r3");

		CourseFlow.row(page, "血压测量（课件）").performClick();
		assertEquals(MCScormScoRecordActivity.class.getName(), CatalogueSteps.next(page).getComponent().getClassName());
		// Right after the tap, with no waiting, sc3's study time is already "0" and its 30 s are
		// in the total.
		assertEquals("0", row(context, "sc3").getStudy_time());
		assertEquals("30", row(context, "sc3").getTotal_study_time());
	}
}
