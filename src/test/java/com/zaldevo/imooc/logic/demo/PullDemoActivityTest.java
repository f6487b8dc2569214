/*
 * Logs in, waits for login to start its next screen, then builds PullDemoActivity directly with
 * courseId k1. It then checks that the list fills with exactly one homework row and that the back
 * button finishes the activity.
 */
package com.zaldevo.imooc.logic.demo;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import cn.com.zaldevo.mooc.R;

import com.jalnorio.imooc.CatalogueSteps;
import com.jalnorio.imooc.LocalServerApp;
import com.jalnorio.imooc.Steps;

import com.jalnorio.imooc.TestSession;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The demo screen nothing starts yet: declared, it starts with a course, pages that course's homework and closes on back. */
@RunWith(RobolectricTestRunner.class)
@Config(application = LocalServerApp.class)
public class PullDemoActivityTest {

	@Test
	public void listsTheCoursesHomework() {
		Activity login = Steps.login("zhangsan", "123456");
		// Waiting for the next started activity shows login completed before the demo asks the
		// server.
		assertTrue(TestSession.await(() -> shadowOf(login).peekNextStartedActivity() != null));
		PullDemoActivity demo = Robolectric.buildActivity(PullDemoActivity.class,
				new Intent().putExtra("courseId", "k1")).setup().get();
		ListView list = CatalogueSteps.listIn(demo.findViewById(R.id.mListView));
		// Header and footer views count in the adapter, so they are subtracted to leave exactly
		// one data row.
		assertTrue(TestSession.await(() -> list.getAdapter() != null && list.getAdapter().getCount() - list.getHeaderViewsCount()
				- list.getFooterViewsCount() == 1));
		demo.findViewById(R.id.back).performClick();
		assertTrue(demo.isFinishing());
	}
}
