package com.zaldevo.imooc.ui.search;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.jalnorio.imooc.CatalogueSteps;
import com.jalnorio.imooc.LocalServerApp;
import com.jalnorio.imooc.TestSession;
import com.jalnorio.imooc.ui.index.MCMainActivity;
import com.jalnorio.yiai.R;
import com.zaldevo.imooc.logic.model.MCCourseModel;
import com.zaldevo.imooc.ui.showmooc.ShowMoocActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import static com.jalnorio.imooc.CatalogueSteps.listIn;
import static com.jalnorio.imooc.CatalogueSteps.row;
import static com.jalnorio.imooc.CatalogueSteps.rowView;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The search screens (MCBaseSearchActivity and its four kinds). */
@RunWith(RobolectricTestRunner.class)
@Config(application = LocalServerApp.class)
public class SearchActivitiesTest {

	private static ListView search(Activity screen, String keyword) {
		((EditText) screen.findViewById(R.id.search_edit)).setText(keyword);
		screen.findViewById(R.id.search_btn).performClick();
		return listIn(screen.getWindow().getDecorView());
	}

	/** Opens the search of a menu page through the title's search icon. */
	private static Activity fromMenu(MCMainActivity main, int menu, Class<? extends Activity> screen) {
		TestSession.openMenu(main, menu);
		main.getmSlidingmSlidingTitle().getChildAt(1).performClick();
		Intent started = shadowOf(main).getNextStartedActivity();
		assertEquals(screen.getName(), started.getComponent().getClassName());
		return Robolectric.buildActivity(screen, started).setup().get();
	}

	/** Courses found by name from the search icon of the all-courses page; a result opens its course page by the course's id. */
	@Test
	public void courseSearch() {
		MCMainActivity main = TestSession.loginToMain("zhangsan", "123456");
		Activity screen = fromMenu(main, R.id.allcourse_layout, MCAllCourseSearchActivity.class);
		ListView list = search(screen, "慢阻肺");
		assertTrue(TestSession.await(() -> row(list, "慢阻肺的管理") >= 0));
		assertTrue(row(list, "慢阻肺诊疗进展") < 0);
		assertTrue(CatalogueSteps.texts(rowView(list, row(list, "慢阻肺的管理"))).contains("稳定期与急性加重期"));
		CatalogueSteps.clickRow(list, "慢阻肺的管理");
		Intent opened = shadowOf(screen).getNextStartedActivity();
		assertEquals(ShowMoocActivity.class.getName(), opened.getComponent().getClassName());
		assertEquals("k3", ((MCCourseModel) opened.getSerializableExtra("course")).getId());
	}

	/** Rule: an empty query is refused with a tip and nothing is searched. */
	@Test
	public void emptyQueryRefused() throws InterruptedException {
		TestSession.loginToMain("zhangsan", "123456");
		Activity screen = Robolectric.buildActivity(MCAllCourseSearchActivity.class).setup().get();
		search(screen, "   ");
		assertEquals("请输入搜索内容", ShadowToast.getTextOfLatestToast());
		Thread.sleep(500);
		ShadowLooper.idleMainLooper();
		assertEquals(0, ((MCBaseSearchActivity) screen).adapter.getCount());
	}

	/** The course's questions found by words of their text. */
	@Test
	public void questionSearch() {
		TestSession.loginToMain("zhangsan", "123456");
		Activity screen = Robolectric.buildActivity(MCAllQueationSearchActivity.class,
				new Intent().putExtra("courseId", "k1")).setup().get();
		ListView list = search(screen, "家庭自测");
		assertTrue(TestSession.await(() -> row(list, "家庭自测血压的标准是多少？") >= 0));
	}

	/** My notes searched from the search icon of the my-notes page. */
	@Test
	public void myNoteSearchFromMenu() {
		MCMainActivity main = TestSession.loginToMain("zhangsan", "123456");
		Activity screen = fromMenu(main, R.id.mynote_layout, MCMyNoteSearchActivity.class);
		ListView list = search(screen, "诊断");
		assertTrue(TestSession.await(() -> row(list, "诊断要点") >= 0));
	}

	/** My questions searched from the search icon of the my-questions page. */
	@Test
	public void myQuestionSearchFromMenu() {
		MCMainActivity main = TestSession.loginToMain("zhangsan", "123456");
		Activity screen = fromMenu(main, R.id.myquestion_layout, MCMyQuestionSearchActivity.class);
		ListView list = search(screen, "家庭");
		assertTrue(TestSession.await(() -> row(list, "家庭自测血压的标准是多少？") >= 0));
	}
}
