/*
 * Tests the course selection centre, reached through the main screen's sliding menu. It covers
 * filtering by class and credit type through the picker activity, how row content depends on the
 * project's type code, and choosing a course so it appears under my courses. Each test enters a
 * project through CatalogueSteps, then uses centre() to show the fragment and find its list. It
 * waits on server-filled rows with TestSession.await. The picker is built as its own Robolectric
 * activity from the intent the main screen started, and its result is handed back with
 * receiveResult.
 */
package com.jalnorio.imooc.ui.course;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.jalnorio.imooc.CatalogueSteps;
import com.jalnorio.imooc.LocalServerApp;
import com.jalnorio.imooc.TestSession;
import com.jalnorio.imooc.ui.index.MCMainActivity;
import com.jalnorio.yiai.R;
import com.zaldevo.imooc.logic.model.MCCourseModel;
import com.zaldevo.imooc.ui.mymooc.MCCourseClasActivity;
import com.zaldevo.imooc.ui.showmooc.ShowMoocActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import static com.jalnorio.imooc.CatalogueSteps.listIn;
import static com.jalnorio.imooc.CatalogueSteps.row;
import static com.jalnorio.imooc.CatalogueSteps.rowView;
import static com.jalnorio.imooc.CatalogueSteps.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Selection centre (WebtrnCourseFragment on MCCourseListFragment) from the sliding menu. */
@RunWith(RobolectricTestRunner.class)
@Config(application = LocalServerApp.class)
public class WebtrnCourseFragmentTest {

	/**
	 * Selecting the menu entry replaces the content in content_frame, so each call returns the
	 * list of the freshly shown fragment.
	 */
	private static ListView centre(MCMainActivity main) {
		TestSession.openMenu(main, R.id.synrecord_layout);
		return listIn(main.findViewById(R.id.content_frame));
	}

	/** The class and credit-type lists load into the picker, and the chosen class and credit type filter the list. */
	@Test
	public void filterByCreditType() {
		MCMainActivity main = CatalogueSteps.enterProject("zhangsan", "全科医生岗位培训");
		ListView list = centre(main);
		// Both rows must be present before filtering, so the later absence of one row shows the
		// filter worked rather than an unfinished load.
		assertTrue(TestSession.await(() -> row(list, "骨折急救（筹备中）") >= 0 && row(list, "全科常见病") >= 0));

		Intent pick = openPicker(main);
		// Robolectric records started activities without running them, so the picker is built from
		// the captured intent.
		Activity picker = Robolectric.buildActivity(MCCourseClasActivity.class, pick).setup().get();
		click(picker.findViewById(R.id.flowlayout), "内科学");
		click(picker.findViewById(R.id.sedflowlayout), "心血管病学");
		// The first click chooses a class in the first flow layout and the second a subject in the
		// second flow layout; saving then produces the result intent.
		picker.findViewById(R.id.subject_two_clas).performClick();
		picker.findViewById(R.id.sava_bnt).performClick();
		assertEquals("XF2", shadowOf(picker).getResultIntent().getStringExtra("creditTypeId"));

		// Handing the result to the main screen stands in for the picker returning, which makes
		// the centre reload with the filter.
		shadowOf(main).receiveResult(pick, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
		assertTrue(TestSession.await(() -> row(list, "骨折急救（筹备中）") < 0 && row(list, "全科常见病") >= 0));

		// Opened again, the picker keeps the chosen class and subject, so saving returns the same filter.
		Activity again = Robolectric.buildActivity(MCCourseClasActivity.class, openPicker(main)).setup().get();
		again.findViewById(R.id.sava_bnt).performClick();
		Intent kept = shadowOf(again).getResultIntent();
		assertEquals("cl1", kept.getStringExtra("id1"));
		assertEquals("sj1", kept.getStringExtra("id2"));
		assertEquals("XF2", kept.getStringExtra("creditTypeId"));
	}

	/**
	 * The button is clicked again on every poll until the started intent carries
	 * "creditTypeListKey". Before the page has loaded its lists, a click may start nothing or a
	 * picker without them. Each such intent is taken off the queue by getNextStartedActivity and
	 * dropped.
	 */
	private static Intent openPicker(MCMainActivity main) {
		View look = main.findViewById(R.id.look_course_tv);
		// the picker gets the class and credit-type lists the page has loaded by then
		Intent[] started = new Intent[1];
		assertTrue(TestSession.await(() -> {
			look.performClick();
			started[0] = shadowOf(main).getNextStartedActivity();
			return started[0] != null && started[0].getSerializableExtra("creditTypeListKey") != null;
		}));
		return started[0];
	}

	/**
	 * Scans only the direct children, casting each to TextView, and clicks the first whose text
	 * matches. If none matches, it fails with the texts actually present.
	 */
	private static void click(View group, String text) {
		ViewGroup flow = (ViewGroup) group;
		for (int i = 0; i < flow.getChildCount(); i++) {
			if (text.equals(((TextView) flow.getChildAt(i)).getText().toString())) {
				flow.getChildAt(i).performClick();
				return;
			}
		}
		throw new AssertionError("no " + text + " in " + texts(group));
	}

	/** Rule: the one type-code key picks EEDS rows ("选课学习", lecturer) or non-EEDS rows ("立即学习", credit type). */
	@Test
	public void rowsFollowTheTypeCode() {
		// The two projects carry different type codes, so the same centre shows each kind of row
		// in turn.
		ListView eeds = centre(CatalogueSteps.enterProject("zhangsan", "2026年度继续医学教育项目"));
		assertTrue(TestSession.await(() -> row(eeds, "慢阻肺诊疗进展") >= 0));
		String shown = texts(rowView(eeds, row(eeds, "慢阻肺诊疗进展")));
		assertTrue(shown, shown.contains("选课学习") && shown.contains("讲师：赵教授"));

		ListView other = centre(CatalogueSteps.enterProject("zhangsan", "全科医生岗位培训"));
		assertTrue(TestSession.await(() -> row(other, "全科常见病") >= 0));
		shown = texts(rowView(other, row(other, "全科常见病")));
		assertTrue(shown, shown.contains("立即学习") && shown.contains("学分：3"));
	}

	/**
	 * Opens my courses and waits for a course the user already has. Once that row is present the
	 * list has loaded, so a later absent row is meaningful.
	 */
	private static ListView myCourses(MCMainActivity main) {
		TestSession.openMenu(main, R.id.mycourse_layout);
		ListView list = listIn(main.findViewById(R.id.content_frame));
		assertTrue(TestSession.await(() -> row(list, "高血压规范化诊治") >= 0));
		return list;
	}

	/** In an EEDS project the row button chooses the course and opens it; it then shows under my courses. */
	@Test
	public void chooseCourse() {
		MCMainActivity main = CatalogueSteps.enterProject("zhangsan", "2026年度继续医学教育项目");
		assertTrue(row(myCourses(main), "糖尿病基层管理") < 0);
		ListView list = centre(main);
		assertTrue(TestSession.await(() -> row(list, "糖尿病基层管理") >= 0));
		// The row's study button both chooses the course and starts the course screen.
		rowView(list, row(list, "糖尿病基层管理")).findViewById(R.id.tv_starstudenty).performClick();
		assertTrue(TestSession.await(() -> shadowOf(main).peekNextStartedActivity() != null));
		assertEquals("选课成功", ShadowToast.getTextOfLatestToast());
		Intent opened = shadowOf(main).getNextStartedActivity();
		assertEquals(ShowMoocActivity.class.getName(), opened.getComponent().getClassName());
		assertEquals("糖尿病基层管理", ((MCCourseModel) opened.getSerializableExtra("course")).getName());
		ListView mine = myCourses(main);
		// My courses reloads when reopened, so the chosen course is awaited rather than asserted
		// at once.
		assertTrue(TestSession.await(() -> row(mine, "糖尿病基层管理") >= 0));
	}
}
