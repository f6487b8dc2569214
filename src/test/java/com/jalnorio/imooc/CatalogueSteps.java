package com.jalnorio.imooc;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.jalnorio.imooc.ui.course.MCItemListActivity;
import com.jalnorio.imooc.ui.index.MCMainActivity;

import org.robolectric.Robolectric;

import static org.robolectric.Shadows.shadowOf;

/** Steps the catalogue tests share: log in, pick a project on the project list, read and click list rows. */
public final class CatalogueSteps {

	private CatalogueSteps() {
	}

	/** Logs in on the login screen, chooses the named project on the project list and returns the main screen it opens. */
	public static MCMainActivity enterProject(String name, String project) {
		Activity login = Steps.login(name, "123456");
		Activity items = Robolectric.buildActivity(MCItemListActivity.class, next(login)).setup().get();
		ListView list = listIn(items.getWindow().getDecorView());
		TestSession.await(() -> row(list, project) >= 0);
		int at = row(list, project);
		list.performItemClick(list.getAdapter().getView(at, null, list), at, at);
		return Robolectric.buildActivity(MCMainActivity.class, next(items)).setup().get();
	}

	/** Waits for the activity that the given one starts and returns its intent. */
	public static Intent next(Activity from) {
		Intent[] found = new Intent[1];
		TestSession.await(() -> (found[0] = shadowOf(from).getNextStartedActivity()) != null);
		if (found[0] == null) {
			throw new AssertionError("nothing started from " + from.getClass().getSimpleName());
		}
		return found[0];
	}

	/** The first list view under the view. */
	public static ListView listIn(View view) {
		return first(view, ListView.class);
	}

	/** The first view of the type in the tree (depth first), or null. */
	public static <T extends View> T first(View root, Class<T> type) {
		if (type.isInstance(root)) {
			return type.cast(root);
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				T found = first(((ViewGroup) root).getChildAt(i), type);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** Position of the first row (headers counted) whose texts contain the text, or -1. */
	public static int row(ListView list, String text) {
		for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
			if (texts(list.getAdapter().getView(i, null, list)).contains(text)) {
				return i;
			}
		}
		return -1;
	}

	/** The row's view at the position, as the list binds it. */
	public static View rowView(ListView list, int position) {
		return list.getAdapter().getView(position, null, list);
	}

	/** Clicks the row that shows the text. */
	public static void clickRow(ListView list, String text) {
		int at = row(list, text);
		if (at < 0) {
			throw new AssertionError("no row shows " + text);
		}
		list.performItemClick(rowView(list, at), at, at);
	}

	/** The visible texts under the view, one per line. */
	public static String texts(View view) {
		StringBuilder out = new StringBuilder();
		collect(view, out);
		return out.toString();
	}

	private static void collect(View view, StringBuilder out) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView) {
			out.append(((TextView) view).getText()).append('\n');
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), out);
			}
		}
	}
}
