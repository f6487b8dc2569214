/*
 * Runs a self-test from the my-self-tests menu. The list fragment loads the server's tests, and
 * the first test opens its rules screen. Both questions are answered and submitted, and the result
 * screen shows the server's score. Leaving that screen returns the test screen to its analysis.
 */
package com.zaldevo.imooc.ui.mymooc;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.widget.TextView;

import cn.com.zaldevo.mooc.R;

import com.jalnorio.imooc.AnswerSheet;
import com.jalnorio.imooc.CatalogueSteps;
import com.jalnorio.imooc.LocalServerApp;
import com.jalnorio.imooc.Steps;
import com.jalnorio.imooc.TestSession;
import com.jalnorio.imooc.ui.index.MCMainActivity;
import com.zaldevo.imooc.logic.model.MCTestModel;
import com.zaldevo.imooc.ui.selftesting.MCTestDescActivity;
import com.zaldevo.imooc.ui.selftesting.MCTestDoActivity;
import com.zaldevo.imooc.ui.selftesting.MCTestResultActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = LocalServerApp.class)
public class MyTestFlowTest {

	private static String text(android.app.Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	/** Menu "my self-tests": a test's rules, its answers, the score the server computed, then the analysis. */
	@Test
	public void selfTestFromMenuAnswerSubmitScoreAndAnalysis() {
		MCMainActivity main = TestSession.loginToMain("zhangsan", "123456");
		TestSession.openMenu(main, R.id.mytest_layout);
		Fragment page = main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
		assertTrue(page instanceof MyMoocFragment);
		final MyMoocFragment tests = (MyMoocFragment) page;
		assertTrue(TestSession.await(() -> tests.adapter.getCount() > 0));
		assertEquals("高血压概述自测", ((MCTestModel) tests.adapter.getItem(0)).getTitle());
		// Pops the activities the login already started, so the next one taken is the one the list
		// tap starts.
		while (shadowOf(main).getNextStartedActivity() != null) {
			// the login's screens
		}
		// A null view is enough; the list's click listener gets position 0, the test checked
		// above.
		CatalogueSteps.listIn(tests.mListView).performItemClick(null, 0, 0);
		MCTestDescActivity desc = Steps.next(main, MCTestDescActivity.class);
		// Two questions at 50 points each, so full marks are 100.
		assertEquals("单选题1题,共50分;\n判断题1题,共50分。\n", text(desc, R.id.tv_constitute));

		desc.findViewById(R.id.bt_start).performClick();
		MCTestDoActivity test = Steps.next(desc, MCTestDoActivity.class);
		// Waits until the question's options are on screen before tapping one.
		assertTrue(TestSession.await(() -> CatalogueSteps.texts(test.getWindow().getDecorView()).contains("27.5%")));
		AnswerSheet.tap(test, "27.5%");
		AnswerSheet.tap(test, "错误");
		AnswerSheet.tap(test, "交卷");

		Intent toResult = CatalogueSteps.next(test);
		MCTestResultActivity result = Robolectric.buildActivity(MCTestResultActivity.class, toResult).setup().get();
		// One of two answers counted right: 1 × 50 = 50, as the line below spells out.
		assertEquals("50", text(result, R.id.tv_desc_exam_result));
		assertEquals("答对1题，共2题，满分100", text(result, R.id.tv_desc_icontv));

		result.findViewById(R.id.bt_look).performClick();
		assertTrue(result.isFinishing());
		// Returns the result screen's code and data to the test screen, which then shows the
		// analysis text.
		shadowOf(test).receiveResult(toResult, shadowOf(result).getResultCode(), shadowOf(result).getResultIntent());
		String shown = CatalogueSteps.texts(test.getWindow().getDecorView());
		assertTrue(shown, shown.contains("约27.5%。"));
	}
}
