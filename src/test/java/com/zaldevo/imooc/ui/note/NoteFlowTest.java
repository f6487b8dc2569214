/*
 * Checks the my-notes menu and note search for a logged-in user. The note fragment fills from the
 * server, and the title bar opens the search screen. An empty word gives a toast, one word matches
 * a single note, and another matches none.
 */
package com.zaldevo.imooc.ui.note;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.widget.EditText;

import cn.com.zaldevo.mooc.R;

import com.jalnorio.imooc.LocalServerApp;
import com.jalnorio.imooc.TestSession;
import com.jalnorio.imooc.ui.index.MCMainActivity;
import com.zaldevo.imooc.logic.model.MCMyNoteModel;
import com.zaldevo.imooc.ui.search.MCMyNoteSearchActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = LocalServerApp.class)
public class NoteFlowTest {

	/** Menu "my notes" lists the user's note; the title bar's search finds notes by a word, an empty word is refused. */
	@Test
	public void myNotesFromMenuListAndSearch() {
		MCMainActivity main = TestSession.loginToMain("zhangsan", "123456");
		TestSession.openMenu(main, R.id.mynote_layout);
		Fragment page = main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
		assertTrue(page instanceof NoteFragment);
		final NoteFragment notes = (NoteFragment) page;
		assertTrue(TestSession.await(() -> notes.adapter.getCount() > 0));
		assertEquals("诊断要点", ((MCMyNoteModel) notes.adapter.getItem(0)).getTitle());

		// Child 1 of the sliding title bar is the entry whose click starts the search screen.
		main.getmSlidingmSlidingTitle().getChildAt(1).performClick();
		Intent next = shadowOf(main).getNextStartedActivity();
		assertEquals(MCMyNoteSearchActivity.class.getName(), next.getComponent().getClassName());
		// The search screen is built from the captured intent, since Robolectric does not start
		// it.
		final MCMyNoteSearchActivity search = Robolectric.buildActivity(MCMyNoteSearchActivity.class, next).setup().get();
		EditText word = (EditText) search.findViewById(R.id.search_edit);

		search.findViewById(R.id.search_btn).performClick();
		// Runs queued main-thread work so the toast is shown before it is read.
		ShadowLooper.idleMainLooper();
		assertEquals(search.getString(R.string.search_empty_tip), ShadowToast.getTextOfLatestToast());

		word.setText("三次");
		search.findViewById(R.id.search_btn).performClick();
		// Results arrive asynchronously, so the count is awaited, not read at once.
		assertTrue(TestSession.await(() -> search.adapter.getCount() == 1));
		assertEquals("非同日三次测量。", ((MCMyNoteModel) search.adapter.getItem(0)).getContent());

		word.setText("袖带");
		search.findViewById(R.id.search_btn).performClick();
		// The count must drop from the earlier single match to none.
		assertTrue(TestSession.await(() -> search.adapter.getCount() == 0));
	}
}
