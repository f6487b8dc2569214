package com.zaldevo.imooc.ui.showmooc;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.zaldevo.mooc.R;

import com.jalnorio.imooc.LocalServerApp;

import com.jalnorio.imooc.TestSession;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = LocalServerApp.class)
public class ShowMoocActivityTest {

	/** A course opened in the catalogue shows its detail, notices and chapters; a page section opens its page. */
	@Test
	public void coursePageShowsDetailNoticesAndChapters() throws Exception {
		final ShowMoocActivity page = CourseFlow.openCourse(0);
		assertEquals("k1", page.getCourse().getId());
		final TextView info = (TextView) page.findViewById(R.id.course_info);
		assertTrue(TestSession.await(() -> "血压测量与分级".equals(info.getText().toString())));
		final ListView notices = (ListView) page.findViewById(R.id.notice_list);
		assertTrue(TestSession.await(() -> notices.getAdapter() != null && notices.getAdapter().getCount() == 1));
		assertEquals("课程开课通知", notices.getAdapter().getItem(0));
		assertNotNull(CourseFlow.row(page, "第一章 概述"));
		assertNotNull(CourseFlow.row(page, "第二章 测量"));

		CourseFlow.row(page, "诊断标准（图文）").performClick();
		Intent next = shadowOf(page).getNextStartedActivity();
		assertEquals(com.zaldevo.imooc.ui.mymooc.PicTxtWebviewActivity.class.getName(), next.getComponent().getClassName());
	}
}
