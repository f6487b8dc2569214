/*
 * A Robolectric test of ShowMoocActivity as CourseFlow opens course 0 (id k1). It waits for the
 * course info and notices, which arrive after the page is shown, and checks two chapter rows. It
 * then taps a picture-text section, and a homework section once with the homework setting in place
 * and once after clearing it. The homework page's URL is also fetched directly, to check the
 * served title and text.
 */
package com.zaldevo.imooc.ui.showmooc;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.zaldevo.mooc.R;

import com.jalnorio.imooc.LocalServerApp;

import com.jalnorio.imooc.Steps;
import com.jalnorio.imooc.TestSession;
import com.zaldevo.imooc.logic.config.ConfigStore;
import com.zaldevo.imooc.logic.constants.AppConstants;
import com.zaldevo.imooc.ui.live.MCLiveHomeActivity;

import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = LocalServerApp.class)
public class ShowMoocActivityTest {

	/**
	 * A course opened in the catalogue shows its detail, notices and chapters; a page section opens its page;
	 * a homework section opens the homework page (the homework setting) with its title and text, or says it
	 * can't be done on the phone when the setting is unset.
	 */
	@Test
	public void coursePageShowsDetailNoticesAndChapters() throws Exception {
		final ShowMoocActivity page = CourseFlow.openCourse(0);
		assertEquals("k1", page.getCourse().getId());
		final TextView info = (TextView) page.findViewById(R.id.course_info);
		// Info and notices are polled with TestSession.await instead of being read at once,
		// because they are filled in after the page is shown.
		assertTrue(TestSession.await(() -> "血压测量与分级".equals(info.getText().toString())));
		final ListView notices = (ListView) page.findViewById(R.id.notice_list);
		assertTrue(TestSession.await(() -> notices.getAdapter() != null && notices.getAdapter().getCount() == 1));
		assertEquals("课程开课通知", notices.getAdapter().getItem(0));
		assertNotNull(CourseFlow.row(page, "第一章 概述"));
		assertNotNull(CourseFlow.row(page, "第二章 测量"));

		CourseFlow.row(page, "诊断标准（图文）").performClick();
		Intent next = shadowOf(page).getNextStartedActivity();
		assertEquals(com.zaldevo.imooc.ui.mymooc.PicTxtWebviewActivity.class.getName(), next.getComponent().getClassName());

		CourseFlow.row(page, "病例整理（作业）").performClick();
		// Steps.next returns the activity the tap started; the WebView's last loaded URL must
		// carry homeworkId hw1 and courseId k1.
		WebView homework = (WebView) Steps.next(page, MCLiveHomeActivity.class).findViewById(R.id.live_home);
		String url = shadowOf(homework).getLastLoadedUrl();
		assertEquals(LocalServerApp.URL + "/homework.html?homeworkId=hw1&courseId=k1", url);
		// Opens the loaded URL and reads the whole response as UTF-8, so the check covers the
		// served homework text and not only the URL.
		String shown = new String(new URL(url).openStream().readAllBytes(), StandardCharsets.UTF_8);
		assertTrue(shown, shown.contains("整理一例高血压病例") && shown.contains("写出患者的血压分级与诊断依据。"));
		// Stores an empty string under the homework setting, then taps the same row again, which
		// must now give the alert instead of the homework page.
		ConfigStore.putString(page, AppConstants.HOMEWORK_CONFIG, AppConstants.HOMEWORK_CONFIG, "");
		CourseFlow.row(page, "病例整理（作业）").performClick();
		// The alert is polled because it may appear after the tap returns; String.valueOf turns
		// the CharSequence message into a String for equals.
		assertTrue(TestSession.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& "该作业暂不支持在手机上完成".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()))));
	}
}
