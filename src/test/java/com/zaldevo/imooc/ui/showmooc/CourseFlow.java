/*
 * Test helpers that log in, reach a course page and find rows in its lists. openCourse logs in and
 * builds the package screen for package p1 with selection on. It then taps the course at the given
 * position and builds the course page from the started intent, waiting at each step for the
 * server-fed list to fill. The course page's controller is kept in the static pageController,
 * which each openCourse call overwrites. row and text look through adapter rows for their first
 * non-empty text.
 */
package com.zaldevo.imooc.ui.showmooc;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.jalnorio.imooc.Steps;
import com.jalnorio.imooc.TestSession;
import com.zaldevo.imooc.logic.model.MCCoursePackageModel;
import com.zaldevo.imooc.ui.mymooc.MCCoursePackageActivity;
import com.zaldevo.uikit.refreshview.MCPullToRefreshView;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Logs in as the login screen does and opens a course of package p1 from the catalogue. */
public final class CourseFlow {

	/** The last course page opened. */
	public static ActivityController<ShowMoocActivity> pageController;

	/**
	 * Logs in as zhangsan and waits until the login screen starts its next activity.
	 * getNextStartedActivity also takes that intent off the queue.
	 */
	public static void logIn() throws Exception {
		final Activity login = Steps.login("zhangsan", "123456");
		// Done when the login screen has moved on to the next screen.
		assertTrue(TestSession.await(() -> shadowOf(login).getNextStartedActivity() != null));
	}

	public static ListView list(MCPullToRefreshView view) {
		// Reaches the ListView inside the pull-to-refresh view: it is the first child of the
		// view's second child. Any other layout makes these casts fail.
		return (ListView) ((ViewGroup) view.getChildAt(1)).getChildAt(0);
	}

	/** Opens the course at position of package p1 (k1, k2) and returns the course page. */
	public static ShowMoocActivity openCourse(int position) throws Exception {
		logIn();
		MCCoursePackageModel pack = new MCCoursePackageModel();
		pack.setCouserId("p1");
		Bundle extras = new Bundle();
		extras.putSerializable("course", pack);
		extras.putBoolean("selectCourseState", true);
		final MCCoursePackageActivity packages = Robolectric.buildActivity(MCCoursePackageActivity.class,
				new Intent().putExtras(extras)).setup().get();
		final ListView list = list(packages.mListView);
		// Waits until the rows outnumber the headers plus one, so at least two courses are listed
		// and position 0 or 1 is valid.
		assertTrue(TestSession.await(() -> list.getAdapter() != null && list.getAdapter().getCount() > list.getHeaderViewsCount() + 1));
		// Adapter positions count header rows first. With one header, position 1 gives index 2.
		int at = list.getHeaderViewsCount() + position;
		// The row view is passed only if a laid-out child exists at that index, otherwise null.
		// The item listener gets the position and id either way.
		list.performItemClick(list.getChildCount() > at ? list.getChildAt(at) : null, at, list.getItemIdAtPosition(at));
		Intent next = shadowOf(packages).getNextStartedActivity();
		// setup() takes the course page through create, start and resume before the tree is read.
		pageController = Robolectric.buildActivity(ShowMoocActivity.class, next).setup();
		final ShowMoocActivity page = pageController.get();
		final ListView tree = list((MCPullToRefreshView) page.findViewById(cn.com.zaldevo.mooc.R.id.section_tree));
		// More than one row means the tree has loaded past its first entry.
		assertTrue(TestSession.await(() -> tree.getAdapter() != null && tree.getAdapter().getCount() > 1));
		return page;
	}

	/** The row of the section tree whose text ends with title, or null. */
	public static View row(ShowMoocActivity page, String title) {
		return row(list((MCPullToRefreshView) page.findViewById(cn.com.zaldevo.mooc.R.id.section_tree)), title);
	}

	public static View row(ListView tree, String title) {
		for (int i = 0; i < tree.getAdapter().getCount(); i++) {
			// Each row is built afresh through the adapter's getView rather than read from
			// laid-out children, so rows off screen are found too. The first match wins.
			View row = tree.getAdapter().getView(i, null, tree);
			String text = text(row);
			// endsWith lets a title match a row whose text begins with something else.
			if (text != null && text.endsWith(title)) {
				return row;
			}
		}
		return null;
	}

	public static String text(View view) {
		// Searches depth-first. A non-empty TextView returns its text, while empty ones are passed
		// over and a group's children are searched in order.
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			return ((TextView) view).getText().toString();
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				String t = text(((ViewGroup) view).getChildAt(i));
				if (t != null) {
					return t;
				}
			}
		}
		return null;
	}
}
