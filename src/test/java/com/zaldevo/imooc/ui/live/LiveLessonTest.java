package com.zaldevo.imooc.ui.live;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import cn.com.zaldevo.mooc.R;

import com.jalnorio.imooc.LocalServerApp;
import com.jalnorio.imooc.Steps;

import com.jalnorio.imooc.TestSession;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A live lesson (stub server lives: lv1 on r1 running, lv2 on r4 not started yet) and its live page. */
@RunWith(RobolectricTestRunner.class)
@Config(application = LocalServerApp.class)
public class LiveLessonTest {

	@Before
	public void logIn() {
		Activity login = Steps.login("zhangsan", "123456");
		assertTrue(TestSession.await(() -> shadowOf(login).peekNextStartedActivity() != null));
	}

	private static MCLiveOnLineActivity open(String itemsId) {
		MCLiveOnLineActivity lesson = Robolectric.buildActivity(MCLiveOnLineActivity.class,
				new Intent().putExtra("itemsId", itemsId)).setup().get();
		TextView name = (TextView) lesson.findViewById(R.id.live_name);
		assertTrue(TestSession.await(() -> name.getText().length() > 0));
		return lesson;
	}

	/** A running lesson shows its title and note; entering opens its live link in the live page's web view. */
	@Test
	public void runningLessonOpensItsLivePage() {
		MCLiveOnLineActivity lesson = open("r1");
		assertEquals("高血压病例讨论（直播）", ((TextView) lesson.findViewById(R.id.live_name)).getText().toString());
		assertEquals("王教授在线答疑", ((TextView) lesson.findViewById(R.id.live_note)).getText().toString());
		Button enter = (Button) lesson.findViewById(R.id.come_in_live);
		assertEquals("进入直播", enter.getText().toString());
		enter.performClick();
		MCLiveHomeActivity live = Steps.next(lesson, MCLiveHomeActivity.class);
		WebView page = (WebView) live.findViewById(R.id.live_home);
		assertEquals(LocalServerApp.URL + "/media/live.html", shadowOf(page).getLastLoadedUrl());
		assertEquals(true, page.getSettings().getJavaScriptEnabled());
	}

	/** A lesson that has not started shows so, and its enter button stays off. */
	@Test
	public void lessonNotStartedCannotBeEntered() {
		MCLiveOnLineActivity lesson = open("r4");
		Button enter = (Button) lesson.findViewById(R.id.come_in_live);
		assertEquals("直播未开始", enter.getText().toString());
		assertFalse(enter.isEnabled());
	}
}
