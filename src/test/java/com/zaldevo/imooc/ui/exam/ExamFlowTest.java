/*
 * Walks an exam section from start to finish in a logged-in session: the rules screen, then three
 * questions with one left unanswered, then the confirm step and the score screen, and finally the
 * return to the exam screen showing the analysis.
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
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = LocalServerApp.class)
public class ExamFlowTest {

	/**
	 * Reads a TextView's text by id; a wrong id or view type throws.
	 */
	private static String text(android.app.Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	/** An exam section: rules, answering with one question left open (asked), the score the server computed, then the analysis. */
	@Test
	public void examFromCoursePageAnswerSubmitScoreAndAnalysis() {
		TestSession.loginToMain("zhangsan", "123456");
		ShowMoocActivity page = CoursePage.open("k1");
		CoursePage.tapSection(page, "高血压诊断测验（考试）");
		MCExamDescActivity desc = Steps.next(page, MCExamDescActivity.class);
		assertEquals("高血压诊断测验", text(desc, R.id.tv_title));
		assertEquals("30分钟", text(desc, R.id.tv_limit_time));
		assertTrue(text(desc, R.id.tv_constitute).contains("多选题1题,共40分"));

		desc.findViewById(R.id.bt_start).performClick();
		MCExamDoActivity exam = Steps.next(desc, MCExamDoActivity.class);
		// Questions load asynchronously, so this waits until the counter reads " 1/3", leading
		// space included, before answering.
		assertTrue(TestSession.await(() -> " 1/3".equals(text(exam, R.id.tv_progress))));
		AnswerSheet.tap(exam, "≥140/90 mmHg");
		exam.findViewById(R.id.next_question).performClick();
		AnswerSheet.tap(exam, "ACEI");
		AnswerSheet.tap(exam, "利尿剂");
		exam.findViewById(R.id.next_question).performClick();
		// The third question is left open, so submitting asks first, and confirm answers that
		// prompt.
		AnswerSheet.tap(exam, "交卷");
		AnswerSheet.confirm(exam);

		Intent toResult = CatalogueSteps.next(exam);
		// Robolectric does not start launched activities, so the result screen is built from the
		// captured intent.
		MCExamResultActivity result = Robolectric.buildActivity(MCExamResultActivity.class, toResult).setup().get();
		assertEquals("本次成绩：40分", text(result, R.id.tv_desc_exam_result));

		result.findViewById(R.id.bt_look).performClick();
		assertTrue(result.isFinishing());
		// Feeds the result screen's code and data back to the exam screen, which then shows the
		// analysis checked below.
		shadowOf(exam).receiveResult(toResult, shadowOf(result).getResultCode(), shadowOf(result).getResultIntent());
		String shown = CatalogueSteps.texts(exam.getWindow().getDecorView());
		assertTrue(shown, shown.contains("诊室血压≥140/90 mmHg。"));
		assertTrue(shown, shown.contains("恭喜你,答对了!"));
	}
}
