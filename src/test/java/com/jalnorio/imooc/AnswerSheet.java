package com.jalnorio.imooc;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zaldevo.uikit.dialog.ConfirmDialog;

import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertTrue;

/** Steps on the code-built question pages of the exam and self-test screens. */
public final class AnswerSheet {

	private AnswerSheet() {
	}

	/** Taps the option or button that shows the text (the nearest clickable view around it). */
	public static void tap(Activity screen, String text) {
		View view = find(screen.getWindow().getDecorView(), text);
		if (view == null) {
			throw new AssertionError("nothing shows " + text);
		}
		while (!view.hasOnClickListeners()) {
			view = (View) view.getParent();
		}
		view.performClick();
		ShadowLooper.idleMainLooper();
	}

	/** Confirms the screen's confirm dialog once its button is armed (200 ms after it opens). */
	public static void confirm(Activity screen) {
		confirm(screen, "confirm");
	}

	/** As confirm, for the dialog shown under the given tag. */
	public static void confirm(Activity screen, String tag) {
		assertTrue(TestSession.await(() -> screen.getFragmentManager().findFragmentByTag(tag) != null));
		ShadowLooper.idleMainLooper(300, java.util.concurrent.TimeUnit.MILLISECONDS);
		ConfirmDialog dialog = (ConfirmDialog) screen.getFragmentManager().findFragmentByTag(tag);
		dialog.getView().findViewById(cn.com.zaldevo.mooc.R.id.dialog_confirm).performClick();
	}

	private static View find(View view, String text) {
		if (view.getVisibility() != View.VISIBLE) {
			return null;
		}
		if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
			return view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = find(((ViewGroup) view).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
