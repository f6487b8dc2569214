/*
 * Drives a user with a complete profile from login to MCItemListActivity, then checks the two ways
 * off that screen. Clicking a project row stores the project id and an "IntoItem" marker and
 * starts MCMainActivity. Confirming the exit dialog clears the login state and sends the logout
 * broadcast. Both tests start from itemsFromLogin. Because the list loads from the server, they
 * poll with TestSession.await instead of asserting at once.
 */
package com.jalnorio.imooc.ui.course;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.jalnorio.imooc.LocalServerApp;
import com.jalnorio.imooc.Steps;
import com.jalnorio.imooc.TestSession;
import com.jalnorio.imooc.logic.model.MCItemListModel;
import com.jalnorio.imooc.ui.index.MCMainActivity;
import com.jalnorio.yiai.R;
import com.zaldevo.imooc.logic.config.ConfigStore;
import com.zaldevo.imooc.logic.constants.AppConstants;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The project list a complete person reaches from login: picking a project, the exit dialog. */
@RunWith(RobolectricTestRunner.class)
@Config(application = LocalServerApp.class)
public class ItemListTest {

	/**
	 * Depth-first search that returns the view itself if it is a ListView, else the first ListView
	 * found in child order, else null. The test therefore works whether mListView is the list or a
	 * container holding it.
	 */
	private static ListView list(View v) {
		if (v instanceof ListView) {
			return (ListView) v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				ListView l = list(((ViewGroup) v).getChildAt(i));
				if (l != null) {
					return l;
				}
			}
		}
		return null;
	}

	/** zhangsan's info is complete (state "0"), so login opens the project list. */
	private static MCItemListActivity itemsFromLogin() {
		MCItemListActivity items = Steps.next(Steps.login("zhangsan", "123456"), MCItemListActivity.class);
		// From this path the "classType" extra is "MCItemListActivity" less the list prefix, i.e.
		// it names the login screen that opened the list.
		assertEquals("MCNewLoginActivity", items.getIntent().getStringExtra("classType"));
		return items;
	}

	@Test
	public void pickingAProjectStoresItAndOpensTheMainScreen() {
		MCItemListActivity items = itemsFromLogin();
		ListView list = list(items.mListView);
		// The adapter fills from the server after the activity is created; waiting for more than
		// two rows makes index 1 a loaded project row.
		assertTrue(TestSession.await(() -> list.getAdapter().getCount() > 2));
		int row = 1;
		MCItemListModel item = (MCItemListModel) list.getAdapter().getItem(row);
		// A fresh row view, built with a null convertView, is both name-checked and passed to
		// performItemClick, so the click acts on the row just verified.
		View view = list.getAdapter().getView(row, null, list);
		assertEquals(item.getName(), ((TextView) view.findViewById(R.id.item_name)).getText().toString());
		list.performItemClick(view, row, row);

		assertTrue(TestSession.await(() -> shadowOf(items).peekNextStartedActivity() != null));
		Intent next = shadowOf(items).getNextStartedActivity();
		assertEquals(MCMainActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(item.getId(), ConfigStore.getString(items, "ItemListId", "ItemListId"));
		assertEquals("IntoItem", ConfigStore.getString(items, "IntoItem", "IntoItem"));
		// The list finishes itself once the main screen has been started.
		assertTrue(items.isFinishing());
	}

	@Test
	public void exitDialogLogsOut() {
		MCItemListActivity items = itemsFromLogin();
		items.titleView.leftImage.performClick();
		// Advancing the main looper 300 ms lets the dialog fragment's transaction commit so its
		// view exists for the lookup below.
		ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
		items.getFragmentManager().findFragmentByTag("").getView().findViewById(R.id.dialog_confirm).performClick();
		assertTrue(items.isFinishing());
		assertEquals("", ConfigStore.getValue(AppConstants.LOGIN_STATE_KEY, items).toString());
		// The logout broadcast may arrive after the dialog closes, so every broadcast the
		// application has sent is rescanned on each poll.
		assertTrue(TestSession.await(() -> {
			for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
				if (AppConstants.ACTION_LOGOUT.equals(i.getAction())) {
					return true;
				}
			}
			return false;
		}));
	}
}
