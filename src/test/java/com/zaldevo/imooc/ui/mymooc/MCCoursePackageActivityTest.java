/*
 * Drives the course-package screen from two menus of the main screen after entering a project. One
 * test chooses a package from the selection centre, then finds it under my courses, marked as
 * selected and showing its credit and progress. The other taps a package the server reports as
 * having no courses and expects only a toast. The open helper links a menu list to the package
 * screen by building that screen from the intent the list tap started.
 */
package com.zaldevo.imooc.ui.mymooc;

import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.jalnorio.imooc.AnswerSheet;
import com.jalnorio.imooc.CatalogueSteps;
import com.jalnorio.imooc.LocalServerApp;
import com.jalnorio.imooc.TestSession;
import com.jalnorio.imooc.ui.index.MCMainActivity;
import com.jalnorio.yiai.R;
import com.zaldevo.imooc.logic.config.ConfigStore;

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
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Course packages (MCCoursePackageActivity), opened from the selection centre and from my courses. */
@RunWith(RobolectricTestRunner.class)
@Config(application = LocalServerApp.class)
public class MCCoursePackageActivityTest {

	/**
	 * Waits for the named row before tapping, since the menu's list fills asynchronously.
	 */
	private static MCCoursePackageActivity open(MCMainActivity main, int menu, String pkg) {
		TestSession.openMenu(main, menu);
		ListView list = listIn(main.findViewById(R.id.content_frame));
		assertTrue(TestSession.await(() -> row(list, pkg) >= 0));
		CatalogueSteps.clickRow(list, pkg);
		return Robolectric.buildActivity(MCCoursePackageActivity.class, CatalogueSteps.next(main)).setup().get();
	}

	/**
	 * A package not yet chosen lists its courses and is chosen with "立即选课"; it then shows under my courses,
	 * where the already-selected check opens it as selected, with its study progress.
	 */
	@Test
	public void choosePackageThenItIsMine() {
		MCMainActivity main = CatalogueSteps.enterProject("zhangsan", "全科医生岗位培训");
		MCCoursePackageActivity pkg = open(main, R.id.synrecord_layout, "全科常见病");
		// The default is true, so this passes only if the intent carries an explicit false.
		assertFalse(pkg.getIntent().getBooleanExtra("selectCourseState", true));
		// The course list of the package screen itself, not of the main screen.
		ListView courses = listIn(pkg.mListView);
		assertTrue(TestSession.await(() -> row(courses, "慢阻肺的管理") >= 0));
		assertEquals("全科常见病", ((TextView) pkg.findViewById(R.id.package_name)).getText().toString());
		assertEquals("负责人：孙教授", ((TextView) pkg.findViewById(R.id.charge_person)).getText().toString());
		CatalogueSteps.clickRow(courses, "慢阻肺的管理");
		// Before the package is chosen, tapping a course shows a toast instead of opening it.
		assertEquals("请您先选课", ShadowToast.getTextOfLatestToast());
		Button select = (Button) pkg.findViewById(R.id.select_text);
		assertEquals("立即选课", select.getText().toString());
		select.performClick();
		// Choosing is done once the flag is saved as YES in the config store; only then is the
		// confirm dialog answered.
		assertTrue(TestSession.await(() -> "YES".equals(ConfigStore.getString(pkg, "isSelectCouse", "isSelectCouse"))));
		AnswerSheet.confirm(pkg, "课程包选课");
		assertTrue(TestSession.await(() -> "申请学分".equals(select.getText().toString())));

		MCCoursePackageActivity mine = open(main, R.id.mycourse_layout, "全科常见病");
		// This is now the my-courses list, whose row for the package carries the credit.
		ListView list = listIn(main.findViewById(R.id.content_frame));
		String shown = texts(rowView(list, row(list, "全科常见病")));
		assertTrue(shown, shown.contains("学分：3"));
		// The default is false here, so only an explicit true passes.
		assertTrue(mine.getIntent().getBooleanExtra("selectCourseState", false));
		assertTrue(TestSession.await(() -> "申请学分".equals(((Button) mine.findViewById(R.id.select_text)).getText().toString())));
		assertTrue(texts(mine.findViewById(R.id.study_progress_layout)).contains("0.0%"));
	}

	/** Branch: the check answers that a package has no courses; a toast says so and no package page opens. */
	@Test
	public void packageWithoutCoursesIsRefused() {
		MCMainActivity main = CatalogueSteps.enterProject("zhangsan", "全科医生岗位培训");
		TestSession.openMenu(main, R.id.synrecord_layout);
		ListView list = listIn(main.findViewById(R.id.content_frame));
		assertTrue(TestSession.await(() -> row(list, "骨折急救（筹备中）") >= 0));
		CatalogueSteps.clickRow(list, "骨折急救（筹备中）");
		assertTrue(TestSession.await(() -> "课程包下没有课程".equals(ShadowToast.getTextOfLatestToast())));
		// Nothing was started, so no package page opened.
		assertNull(shadowOf(main).getNextStartedActivity());
	}
}
