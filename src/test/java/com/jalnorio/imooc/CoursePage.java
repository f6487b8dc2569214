package com.jalnorio.imooc;

import android.content.Intent;
import android.widget.ListView;

import com.zaldevo.imooc.logic.model.MCCourseModel;
import com.zaldevo.imooc.ui.showmooc.ShowMoocActivity;

import org.robolectric.Robolectric;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The course page as the course lists open it (extra "course"), and its section rows. */
public final class CoursePage {

	private CoursePage() {
	}

	/** Opens the page of the course and waits for its section tree; screens started before it are dropped. */
	public static ShowMoocActivity open(String courseId) {
		MCCourseModel course = new MCCourseModel();
		course.setId(courseId);
		return open(course);
	}

	/** As open(courseId), for a course model as a course list passes it (with its name). */
	public static ShowMoocActivity open(MCCourseModel course) {
		ShowMoocActivity page = Robolectric.buildActivity(ShowMoocActivity.class,
				new Intent().putExtra("course", course)).setup().get();
		ListView tree = CatalogueSteps.listIn(page.findViewById(cn.com.zaldevo.mooc.R.id.section_tree));
		assertTrue(TestSession.await(() -> tree.getAdapter() != null && tree.getAdapter().getCount() > 1));
		while (shadowOf(page).getNextStartedActivity() != null) {
			// screens started before this page (the login's) are not this page's
		}
		return page;
	}

	/** Taps the section row that shows the title. */
	public static void tapSection(ShowMoocActivity page, String title) {
		ListView tree = CatalogueSteps.listIn(page.findViewById(cn.com.zaldevo.mooc.R.id.section_tree));
		int at = CatalogueSteps.row(tree, title);
		if (at < 0) {
			throw new AssertionError("no section " + title);
		}
		CatalogueSteps.rowView(tree, at).performClick();
	}
}
