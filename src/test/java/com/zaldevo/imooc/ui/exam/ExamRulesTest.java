/*
 * Checks two exam rules on the same course section. Answering all three questions submits at once,
 * and full marks show as a pass. The retake code 205 returned from the score screen clears the
 * answers, so a later submit asks for confirmation again.
 */
package com.zaldevo.imooc.ui.exam;

import android.content.Intent;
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

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = LocalServerApp.class)
public class ExamRulesTest {

	/** All answered: submitted without asking, full marks pass; a retake (205) clears the answers, so submitting asks again. */
	@Test
	public void fullMarksPassAndRetakeClearsAnswers() {
		TestSession.loginToMain("zhangsan", "123456");
		ShowMoocActivity page = CoursePage.open("k1");
		CoursePage.tapSection(page, "高血压诊断测验（考试）");
		MCExamDescActivity desc = Steps.next(page, MCExamDescActivity.class);
		desc.findViewById(R.id.bt_start).performClick();
		MCExamDoActivity exam = Steps.next(desc, MCExamDoActivity.class);
		// Waits for the first of three questions to load before answering.
		assertTrue(TestSession.await(() -> " 1/3".equals(((TextView) exam.findViewById(R.id.tv_progress)).getText().toString())));
		AnswerSheet.tap(exam, "≥140/90 mmHg");
		exam.findViewById(R.id.next_question).performClick();
		AnswerSheet.tap(exam, "ACEI");
		AnswerSheet.tap(exam, "利尿剂");
		AnswerSheet.tap(exam, "钙通道阻滞剂");
		exam.findViewById(R.id.next_question).performClick();
		AnswerSheet.tap(exam, "正确");
		AnswerSheet.tap(exam, "交卷");
		// There is no confirm fragment: with every question answered, submitting goes straight on.
		assertNull(exam.getFragmentManager().findFragmentByTag("confirm"));

		Intent toResult = CatalogueSteps.next(exam);
		MCExamResultActivity result = Robolectric.buildActivity(MCExamResultActivity.class, toResult).setup().get();
		assertEquals("本次成绩：100分", ((TextView) result.findViewById(R.id.tv_desc_exam_result)).getText().toString());
		assertEquals("通过", ((TextView) result.findViewById(R.id.tv_cj1)).getText().toString());

		result.findViewById(R.id.bt_agin).performClick();
		assertEquals(205, shadowOf(result).getResultCode());
		// Delivers 205 with no data to the exam screen, as the retake button returns it.
		shadowOf(exam).receiveResult(toResult, 205, null);
		// Two taps move to the third question with nothing selected.
		exam.findViewById(R.id.next_question).performClick();
		exam.findViewById(R.id.next_question).performClick();
		AnswerSheet.tap(exam, "交卷");
		// The prompt appears only because the retake cleared the earlier answers.
		assertTrue(TestSession.await(() -> exam.getFragmentManager().findFragmentByTag("confirm") != null));
		assertTrue(CatalogueSteps.texts(exam.getFragmentManager().findFragmentByTag("confirm").getView())
				.contains("还有题未做,是否提交?"));
		// The submit is unconfirmed, so it has not started the result screen.
		assertNull(shadowOf(exam).peekNextStartedActivity());
	}
}
