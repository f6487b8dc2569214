/*
 * Robolectric tests of ThemeForumInfoActivity, reached from the discussion section of course k1
 * after logging in as zhangsan. The first test reads the reply list in the first fragment, likes
 * the first reply, then sends an empty comment and a real one through the row menu. The second
 * opens the digest tab, fragment 1, before and after recreating the activity. Each change is
 * detected by polling until the adapter's first item is a different object, since the list is
 * reloaded rather than edited in place.
 */
package com.zaldevo.imooc.ui.themeforum;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.zaldevo.mooc.R;

import com.jalnorio.imooc.CatalogueSteps;
import com.jalnorio.imooc.CoursePage;
import com.jalnorio.imooc.LocalServerApp;
import com.jalnorio.imooc.Steps;
import com.jalnorio.imooc.TestSession;
import com.zaldevo.imooc.logic.model.CourseDetail;
import com.zaldevo.imooc.logic.model.MCThemeForumreply;
import com.zaldevo.imooc.ui.showmooc.ShowMoocActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(application = LocalServerApp.class)
public class ThemeForumFlowTest {

	/**
	 * Returns adapter item 0, the first reply; the tests compare it by reference to tell when the
	 * list has been reloaded.
	 */
	private static MCThemeForumreply first(ListView list) {
		return (MCThemeForumreply) list.getAdapter().getItem(0);
	}

	/** A topic section opens its theme with the replies; a reply is liked, an empty comment refused, a comment saved. */
	@Test
	public void themeFromCoursePageRepliesLikeAndReply() {
		TestSession.loginToMain("zhangsan", "123456");
		ShowMoocActivity page = CoursePage.open("k1");
		CoursePage.tapSection(page, "老年高血压的降压目标？（讨论）");
		ThemeForumInfoActivity theme = Steps.next(page, ThemeForumInfoActivity.class);
		assertEquals("老年高血压的降压目标？", ((TextView) theme.findViewById(R.id.center_tv)).getText().toString());

		View all = theme.getSupportFragmentManager().getFragments().get(0).getView();
		final ListView list = CatalogueSteps.listIn(all.findViewById(R.id.listview));
		assertTrue(TestSession.await(() -> list.getAdapter() != null && list.getAdapter().getCount() > 1));
		MCThemeForumreply post = first(list);
		assertEquals("一般先降到150/90 mmHg 以下。", post.getBody());
		// The reply model's fields are reused: a sub-reply's text is read through getSchool, and
		// its author through getEndDate further down.
		assertEquals("谢谢老师！", post.getList().get(0).getSchool());

		View row = CatalogueSteps.rowView(list, 0);
		// The like and comment actions sit in a menu that talk_menu opens on the row, so the menu
		// is clicked first.
		row.findViewById(R.id.talk_menu).performClick();
		row.findViewById(R.id.forum_like).performClick();
		// The wait ends only once item 0 is a new object whose getZambia is true, meaning the
		// liked reply came back from a reload.
		assertTrue(TestSession.await(() -> first(list) != post && first(list).getZambia()));

		final MCThemeForumreply liked = first(list);
		// The row view is fetched again because the list was rebuilt after the like.
		row = CatalogueSteps.rowView(list, 0);
		row.findViewById(R.id.talk_menu).performClick();
		row.findViewById(R.id.forum_comments).performClick();
		View send = all.findViewById(R.id.forum_reply_pinglun);
		send.performClick();
		// Idling the main looper lets the refusal toast be posted before it is read.
		ShadowLooper.idleMainLooper();
		assertEquals("输入内容不能为空！", ShadowToast.getTextOfLatestToast());

		((EditText) all.findViewById(R.id.forum_reply_context)).setText("要看患者能否耐受。");
		send.performClick();
		// A saved comment again replaces item 0; the loop then looks for a sub-reply that has the
		// sent text and the logged-in user's display name as author.
		assertTrue(TestSession.await(() -> first(list) != liked));
		boolean saved = false;
		for (CourseDetail comment : first(list).getList()) {
			saved |= "要看患者能否耐受。".equals(comment.getSchool()) && "张三".equals(comment.getEndDate());
		}
		assertTrue(saved);
	}

	/** The digest tab lists only digest replies: this theme has none, so it says so, also once the screen is turned. */
	@Test
	public void digestTabShowsOnlyDigestReplies() {
		TestSession.loginToMain("zhangsan", "123456");
		ShowMoocActivity page = CoursePage.open("k1");
		CoursePage.tapSection(page, "老年高血压的降压目标？（讨论）");
		// The controller is kept so that the second turn can recreate the activity, as a screen
		// rotation would.
		ActivityController<ThemeForumInfoActivity> controller = Robolectric.buildActivity(ThemeForumInfoActivity.class, CatalogueSteps.next(page)).setup();
		for (int turn = 0; turn < 2; turn++) {
			// Turn 0 uses the first activity and turn 1 the recreated one; the digest tab must
			// show its empty message in both.
			ThemeForumInfoActivity theme = (turn == 0 ? controller : controller.recreate()).get();
			theme.findViewById(R.id.tv_digest_reply).performClick();
			View digest = theme.getSupportFragmentManager().getFragments().get(1).getView();
			assertTrue(TestSession.await(() -> CatalogueSteps.texts(digest).contains("暂无精华帖！")));
			// The adapter holds one row besides the replies, so a count minus one of 0 means no
			// digest replies.
			assertEquals(0, CatalogueSteps.listIn(digest.findViewById(R.id.listview)).getAdapter().getCount() - 1);
		}
	}
}
