package com.zaldevo.imooc.ui.course;

import android.content.Intent;
import android.widget.ListView;

import com.jalnorio.imooc.CatalogueSteps;
import com.jalnorio.imooc.CoursePage;
import com.jalnorio.imooc.LocalServerApp;
import com.jalnorio.imooc.TestSession;
import com.jalnorio.imooc.ui.index.MCMainActivity;
import com.jalnorio.yiai.R;
import com.zaldevo.imooc.logic.model.MCCourseModel;
import com.zaldevo.imooc.ui.showmooc.ShowMoocActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static com.jalnorio.imooc.CatalogueSteps.listIn;
import static com.jalnorio.imooc.CatalogueSteps.row;
import static com.jalnorio.imooc.CatalogueSteps.rowView;
import static com.jalnorio.imooc.CatalogueSteps.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** My courses / all courses (CourseListFragment) from the sliding menu. */
@RunWith(RobolectricTestRunner.class)
@Config(application = LocalServerApp.class)
public class CourseListFragmentTest {

	/** In an EEDS project my courses lists the packages with the EEDS rows and the credit header; a row opens its course. */
	@Test
	public void myCoursesListAndOpenCourse() {
		MCMainActivity main = CatalogueSteps.enterProject("zhangsan", "2026年度继续医学教育项目");
		TestSession.openMenu(main, R.id.mycourse_layout);
		ListView list = listIn(main.findViewById(R.id.content_frame));
		assertTrue(TestSession.await(() -> row(list, "高血压规范化诊治") >= 0));
		String shown = texts(rowView(list, row(list, "高血压规范化诊治")));
		assertTrue(shown, shown.contains("讲师：王教授"));
		assertTrue(texts(list).contains("您已获得2学分，还需要23学分"));

		CatalogueSteps.clickRow(list, "高血压规范化诊治");
		Intent opened = shadowOf(main).getNextStartedActivity();
		assertEquals(ShowMoocActivity.class.getName(), opened.getComponent().getClassName());
		MCCourseModel course = (MCCourseModel) opened.getSerializableExtra("course");
		assertEquals("高血压规范化诊治", course.getName());
		// the row opens its course (the package's first), whose page loads its chapters
		assertEquals("k1", course.getId());
		CoursePage.open(course);
	}

	/** Rule: the course types are the ones loaded from the server; choosing one titles the all-courses page with it. */
	@Test
	public void courseTypeFilter() {
		MCMainActivity main = TestSession.loginToMain("zhangsan", "123456");
		ListView types = listIn(main.getCourseTypeViewLayout());
		assertTrue(TestSession.await(() -> row(types, "公共卫生") >= 0));
		assertTrue(row(types, "体育类") < 0);
		CatalogueSteps.clickRow(types, "公共卫生");
		TestSession.openMenu(main, R.id.allcourse_layout);
		assertTrue(texts(main.getmSlidingmSlidingTitle()).contains("公共卫生"));
	}
}
