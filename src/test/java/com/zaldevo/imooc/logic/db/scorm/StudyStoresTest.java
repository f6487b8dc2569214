/*
 * Checks the SCORM and study-position stores against the Robolectric application's SQLite
 * database, with the signed-in user and site read from ConfigStore. as switches that identity, so
 * each test can show that rows written for u1 are hidden from u2. sco builds a model for course k1
 * with optional children, letting the tree test spell out chapter, section and SCO levels inline.
 */
package com.zaldevo.imooc.logic.db.scorm;

import android.content.Context;

import com.jalnorio.imooc.LocalServerApp;
import com.zaldevo.imooc.logic.config.ConfigStore;
import com.zaldevo.imooc.logic.constants.AppConstants;
import com.zaldevo.imooc.logic.model.MCScormScoModel;
import com.zaldevo.imooc.logic.model.StudyRecord;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The SQLite stores keep and return SCORM records and study positions, per user and site. */
@RunWith(RobolectricTestRunner.class)
@Config(application = LocalServerApp.class)
public class StudyStoresTest {

	private final Context context = RuntimeEnvironment.getApplication();

	@Before
	public void signIn() {
		as("u1");
	}

	private void as(String userId) {
		// Queries made after the switch see the new user, as the tests check with u2.
		ConfigStore.putString(context, AppConstants.KEY_USER_ID, AppConstants.KEY_USER_ID, userId);
		ConfigStore.putString(context, AppConstants.KEY_SITE_CODE, AppConstants.KEY_SITE_CODE, "yiai");
	}

	private static MCScormScoModel sco(String id, String level, String studyTime, MCScormScoModel... children) {
		MCScormScoModel m = new MCScormScoModel();
		m.setId(id);
		m.setCid("k1");
		m.setTitle("title " + id);
		m.setLevel(level);
		m.setStudy_time(studyTime);
		// A total of 90 is read back formatted as 00:01:30, i.e. 90 seconds.
		m.setTotal_time("90");
		// Copied into an ArrayList so the child list can grow, unlike the fixed-size Arrays.asList
		// view.
		m.setChildRecordModels(new ArrayList<MCScormScoModel>(Arrays.asList(children)));
		return m;
	}

	@Test
	public void courseStudyRecordKeepsAndMergesStudyTime() {
		ScormScoDbUtil.insertSco(sco("sco1", "5", "30"), context);
		List<MCScormScoModel> stored = ScormScoDbUtil.querySelected("id=?", new String[] { "sco1" }, context);
		assertEquals(1, stored.size());
		assertEquals("30", stored.get(0).getStudy_time());
		assertEquals("00:01:30", stored.get(0).getTotal_time());

		// With false the new time is added, 30 + 20 = 50; with true below it replaces the stored
		// value, leaving 15.
		ScormScoDbUtil.mergeStudyTime(new ArrayList<MCScormScoModel>(List.of(sco("sco1", "5", "20"))), "sco1", false, context);
		stored = ScormScoDbUtil.querySelected("id=?", new String[] { "sco1" }, context);
		assertEquals(1, stored.size());
		assertEquals("50", stored.get(0).getStudy_time());

		ScormScoDbUtil.mergeStudyTime(new ArrayList<MCScormScoModel>(List.of(sco("sco1", "5", "15"))), "sco1", true, context);
		assertEquals("15", ScormScoDbUtil.querySelected("id=?", new String[] { "sco1" }, context).get(0).getStudy_time());

		as("u2");
		// For a user with no rows the query returns null, not an empty list.
		assertNull(ScormScoDbUtil.querySelected("id=?", new String[] { "sco1" }, context));
	}

	@Test
	public void scoTreeReadsBackAsChapterSectionScos() {
		ScormScoStore store = new ScormScoStore();
		// Levels 2 to 5 nest the root, chapter c1, section s1 and the SCOs a and b.
		MCScormScoModel root = sco("root", "2", "0",
				sco("c1", "3", "0", sco("s1", "4", "0", sco("a", "5", "10"), sco("b", "5", "20"))));
		store.insertScoTree(context, root);

		// Querying by the section id returns a tree rooted above the chapter, whose first child is
		// c1.
		MCScormScoModel tree = store.queryScoModel(context, "s1");
		MCScormScoModel chapter = tree.getChildRecordModels().get(0);
		assertEquals("c1", chapter.getId());
		MCScormScoModel section = chapter.getChildRecordModels().get(0);
		assertEquals("s1", section.getId());
		assertEquals(2, section.getChildRecordModels().size());

		MCScormScoModel a = sco("a", "5", "45");
		// Saving only a sets its time to 45 and leaves b at 20.
		store.saveScoList(context, List.of(a));
		// The filter is appended to the store's own where clause, hence the leading and.
		assertEquals("45", store.queryScos(context, " and sco_id='a'").get(0).getStudy_time());
		assertEquals("20", store.queryScos(context, " and sco_id='b'").get(0).getStudy_time());
	}

	@Test
	public void playPositionIsKeptPerCourseAndUser() {
		StudyTimeRecordDao dao = new StudyTimeRecordDao(context);
		dao.insertRecord("k1", "s1", "12000");
		// Updating the same course replaces node and position, leaving one record per course: s2
		// at 34000.
		dao.updateRecord("k1", "s2", "34000");
		List<StudyRecord> records = dao.queryRecords("k1");
		assertEquals(1, records.size());
		assertEquals("s2", records.get(0).getNodeId());
		assertEquals("34000", records.get(0).getCurrentPosition());

		as("u2");
		assertTrue(dao.queryRecords("k1").isEmpty());
	}
}
