/*
 * Drives the question screens against the local test server. One test follows the side menu to the
 * user's question list and into a question's detail. The other asks a new question from a course
 * page and checks that it appears under the user's own questions. Each test logs in first and then
 * moves between screens by taking the next started intent and building that activity itself,
 * because Robolectric records started activities rather than launching them. Lists fill
 * asynchronously, so checks on adapters wait through TestSession.await.
 */
package com.zaldevo.imooc.ui.question;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.widget.EditText;
import android.widget.ListView;

import cn.com.zaldevo.mooc.R;

import com.jalnorio.imooc.LocalServerApp;
import com.jalnorio.imooc.Steps;
import com.jalnorio.imooc.TestSession;
import com.jalnorio.imooc.CatalogueSteps;
import com.jalnorio.imooc.CoursePage;
import com.jalnorio.imooc.ui.index.MCMainActivity;
import com.zaldevo.imooc.logic.model.MCQuestionModel;
import com.zaldevo.imooc.ui.showmooc.ShowMoocActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = LocalServerApp.class)
public class QuestionFlowTest {

	/** Menu "my questions" lists the user's question; a tap shows it with its answer. */
	@Test
	public void myQuestionsFromMenuShowDetailWithAnswers() {
		MCMainActivity main = TestSession.loginToMain("zhangsan", "123456");
		TestSession.openMenu(main, R.id.myquestion_layout);
		Fragment page = main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
		assertTrue(page instanceof QuestionFragment);
		final QuestionFragment questions = (QuestionFragment) page;
		// The list fills only after the server answers, so the test waits for a non-empty adapter
		// before getItem(0) reads the first question.
		assertTrue(TestSession.await(() -> questions.adapter.getCount() > 0));
		assertEquals("家庭自测血压的标准是多少？", ((MCQuestionModel) questions.adapter.getItem(0)).getBody());

		// Drains every intent queued so far, which are the ones the login started. The next intent
		// read after the item click is then the detail screen's and not a leftover.
		while (shadowOf(main).getNextStartedActivity() != null) {
			// the login's screens
		}
		ListView list = CatalogueSteps.listIn(questions.mListView);
		// A null view at position 0 still fires the list's item listener, as a tap on the first
		// question would.
		list.performItemClick(null, 0, 0);
		Intent next = CatalogueSteps.next(main);
		assertEquals(MCQuestionDetailActivity.class.getName(), next.getComponent().getClassName());
		// The detail screen is built from the very intent the tap started, so it gets whatever
		// extras the list put in.
		final MCQuestionDetailActivity detail = Robolectric.buildActivity(MCQuestionDetailActivity.class, next).setup().get();
		// Two rows are expected: the question itself at position 0 and one answer after it, whose
		// author is checked by name.
		assertTrue(TestSession.await(() -> detail.adapter.getCount() == 2));
		assertEquals("家庭自测血压的标准是多少？", ((MCQuestionModel) detail.adapter.getItem(0)).getBody());
		assertEquals("王教授", ((MCQuestionModel) detail.adapter.getItem(1)).getSubmituserName());
	}

	/** The course page's questions ask a new one: empty refused, a text saved and listed under mine. */
	@Test
	public void askQuestionRefusesEmptyAndListsTheNewOne() {
		TestSession.loginToMain("zhangsan", "123456");
		ShowMoocActivity page = CoursePage.open("k1");
		page.findViewById(R.id.course_question).performClick();
		final MCQuestionMainActivity course = Steps.next(page, MCQuestionMainActivity.class);
		course.findViewById(R.id.edit).performClick();
		Intent ask = CatalogueSteps.next(course);
		assertEquals(MCQuestionCommitActivity.class.getName(), ask.getComponent().getClassName());
		final Activity commit = Robolectric.buildActivity(MCQuestionCommitActivity.class, ask).setup().get();

		// The first press comes with the text box empty. The screen must refuse with a toast and
		// stay open.
		commit.findViewById(R.id.bt_commit).performClick();
		// Runs queued main-thread work so the toast has been shown before it is read.
		ShadowLooper.idleMainLooper();
		assertEquals("问题内容不能为空", ShadowToast.getTextOfLatestToast());
		assertFalse(commit.isFinishing());

		((EditText) commit.findViewById(R.id.et_question)).setText("袖带应该选多大？");
		commit.findViewById(R.id.bt_commit).performClick();
		// Saving goes to the server, so the test waits until the screen finishes itself.
		assertTrue(TestSession.await(commit::isFinishing));
		// Result code 1 is what the commit screen hands back after saving, and the same code is
		// fed to the question screen below.
		assertEquals(1, shadowOf(commit).getResultCode());

		// Delivers that result to the question screen as the system would on return from the
		// commit screen. The new question is then looked for in the my-questions fragment.
		shadowOf(course).receiveResult(ask, 1, null);
		// Takes the first MyQuestionListFragment among the attached fragments; get() throws if
		// none is attached.
		final MyQuestionListFragment mine = (MyQuestionListFragment) course.getSupportFragmentManager().getFragments().stream()
				.filter(f -> f instanceof MyQuestionListFragment).findFirst().get();
		// Polls until some row's body equals the text just typed. Every row is scanned because the
		// new question's place in the list is not fixed.
		assertTrue(TestSession.await(() -> {
			for (int i = 0; i < mine.adapter.getCount(); i++) {
				if ("袖带应该选多大？".equals(((MCQuestionModel) mine.adapter.getItem(i)).getBody())) {
					return true;
				}
			}
			return false;
		}));
	}
}
