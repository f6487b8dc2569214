/*
 * Follows a course's self-test from the course page through the description, answer and result
 * screens. The first test submits with nothing answered. It meets a confirmation dialog before any
 * result opens and then reads a score of 0 out of 2. The second test uses a newly made user,
 * spends all three attempts and then checks that the section opens the result directly, with retry
 * hidden and only a review of the answers. Each screen is built from the intent the previous one
 * started.
 */
package com.zaldevo.imooc.ui.selftesting;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import cn.com.zaldevo.mooc.R;

import com.jalnorio.imooc.AnswerSheet;
import com.jalnorio.imooc.CatalogueSteps;
import com.jalnorio.imooc.CoursePage;
import com.jalnorio.imooc.LocalServerApp;
import com.jalnorio.imooc.Steps;
import com.jalnorio.imooc.TestSession;
import com.zaldevo.imooc.ui.showmooc.ShowMoocActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = LocalServerApp.class)
public class SelfTestRulesTest {

	/** A self-test section of the course page opens the test; submitting with nothing answered asks first and then scores 0. */
	@Test
	public void coursePageTestAsksBeforeSubmittingUnanswered() {
		TestSession.loginToMain("zhangsan", "123456");
		ShowMoocActivity page = CoursePage.open("k1");
		CoursePage.tapSection(page, "高血压概述自测（自测）");
		MCTestDescActivity desc = Steps.next(page, MCTestDescActivity.class);
		assertEquals("高血压概述自测", ((TextView) desc.findViewById(R.id.tv_title)).getText().toString());
		desc.findViewById(R.id.bt_start).performClick();
		MCTestDoActivity test = Steps.next(desc, MCTestDoActivity.class);
		// The answer screen fills in after the questions load. Seeing the "交卷" text means the
		// submit button is there to tap.
		assertTrue(TestSession.await(() -> CatalogueSteps.texts(test.getWindow().getDecorView()).contains("交卷")));

		AnswerSheet.tap(test, "交卷");
		// Submitting with questions unanswered shows a dialog fragment tagged "confirm" instead of
		// going to the result.
		assertTrue(TestSession.await(() -> test.getFragmentManager().findFragmentByTag("confirm") != null));
		assertTrue(CatalogueSteps.texts(test.getFragmentManager().findFragmentByTag("confirm").getView())
				.contains("还有题未做,是否提交?"));
		// peek leaves the queue as it is. No screen may have started while the dialog is up.
		assertNull(shadowOf(test).peekNextStartedActivity());
		AnswerSheet.confirm(test);

		Intent toResult = CatalogueSteps.next(test);
		MCTestResultActivity result = Robolectric.buildActivity(MCTestResultActivity.class, toResult).setup().get();
		// No correct answers out of two gives the score "0" and the line for 0 of 2 correct, full
		// marks 100.
		assertEquals("0", ((TextView) result.findViewById(R.id.tv_desc_exam_result)).getText().toString());
		assertEquals("答对0题，共2题，满分100", ((TextView) result.findViewById(R.id.tv_desc_icontv)).getText().toString());
	}

	/** Once the attempts are used up (three, the last with the right answers) the section opens the result: no retry, a review of my answers with the analysis. */
	@Test
	public void usedUpTestOpensResultWithReviewOnly() {
		// A newly made user has not used any attempts at this test, which the remaining-count
		// check below relies on.
		String mobile = Steps.newUser("123456");
		TestSession.loginToMain(mobile, "123456");
		ShowMoocActivity page = CoursePage.open("k1");
		CoursePage.tapSection(page, "高血压概述自测（自测）");
		MCTestDescActivity desc = Steps.next(page, MCTestDescActivity.class);
		desc.findViewById(R.id.bt_start).performClick();
		MCTestDoActivity test = Steps.next(desc, MCTestDoActivity.class);
		assertTrue(TestSession.await(() -> CatalogueSteps.texts(test.getWindow().getDecorView()).contains("交卷")));
		// One round per attempt. Only the third round picks the answers "27.5%" and "正确" before
		// submitting.
		for (int round = 1; round <= 3; round++) {
			if (round == 3) {
				AnswerSheet.tap(test, "27.5%");
				AnswerSheet.tap(test, "正确");
			}
			AnswerSheet.tap(test, "交卷");
			// Rounds 1 and 2 submit with nothing answered and so must confirm. Round 3 has
			// answered both questions, so no confirmation is taken.
			if (round < 3) {
				AnswerSheet.confirm(test);
			}
			Intent toResult = CatalogueSteps.next(test);
			MCTestResultActivity result = Robolectric.buildActivity(MCTestResultActivity.class, toResult).setup().get();
			// The remaining count after round r is 3 - r: 2, then 1, then 0.
			assertEquals("剩余次数：" + (3 - round), ((TextView) result.findViewById(R.id.tv_cj1)).getText().toString());
			result.findViewById(R.id.bt_agin).performClick();
			if (round < 3) {
				// In the first two rounds, the result screen's own result code is handed back to
				// the answer screen, as the system would do on finish.
				shadowOf(test).receiveResult(toResult, shadowOf(result).getResultCode(), null);
			} else {
				// With 0 left, retry keeps the result screen open and shows a toast instead.
				assertFalse(result.isFinishing());
				assertEquals("自测次数已经用完", ShadowToast.getTextOfLatestToast());
			}
		}

		CoursePage.tapSection(page, "高血压概述自测（自测）");
		// Tapping the section again now goes straight to the result screen, not the description.
		MCTestResultActivity done = Steps.next(page, MCTestResultActivity.class);
		// The retry button is hidden. The review button opens the answer screen to look over the
		// answers.
		assertEquals(View.GONE, done.findViewById(R.id.bt_agin).getVisibility());
		done.findViewById(R.id.bt_look).performClick();
		MCTestDoActivity review = Steps.next(done, MCTestDoActivity.class);
		String shown = CatalogueSteps.texts(review.getWindow().getDecorView());
		// The review shows the right-answer message and the analysis text, and has no submit
		// button.
		assertTrue(shown, shown.contains("恭喜你,答对了!") && shown.contains("约27.5%。"));
		assertFalse(shown.contains("交卷"));
	}
}
