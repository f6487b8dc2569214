package com.zaldevo.imooc.ui.openurl;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import cn.com.zaldevo.mooc.R;

import com.jalnorio.common.LoginJsBridge;
import com.jalnorio.imooc.CatalogueSteps;
import com.jalnorio.imooc.CoursePage;
import com.jalnorio.imooc.LocalServerApp;
import com.jalnorio.imooc.Steps;
import com.jalnorio.imooc.TestSession;
import com.jalnorio.imooc.ui.login.MCNewLoginActivity;
import com.zaldevo.imooc.logic.model.MCSectionModel;
import com.zaldevo.imooc.logic.utils.OpenOtherUrlActivity;
import com.zaldevo.imooc.ui.mymooc.PicTxtWebviewActivity;
import com.zaldevo.imooc.ui.showmooc.ShowMoocActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Section text pages, links a page hands over, the open-with sheet and the page's way back to login. */
@RunWith(RobolectricTestRunner.class)
@Config(application = LocalServerApp.class)
public class WebPagesTest {

	private static String shown(WebView view) {
		ShadowWebView.LoadDataWithBaseURL data = shadowOf(view).getLastLoadDataWithBaseURL();
		return data == null ? "" : data.data;
	}

	private static MCSectionModel noted(String note) {
		MCSectionModel section = new MCSectionModel();
		section.setNote(note);
		return section;
	}

	private static PicTxtWebviewActivity textPage(MCSectionModel section) {
		return Robolectric.buildActivity(PicTxtWebviewActivity.class, new Intent().putExtra("section", section)).setup().get();
	}

	/** The course page opens a text section in the text page, which loads the section's content from the server. */
	@Test
	public void textSectionShowsItsContent() {
		Activity login = Steps.login("zhangsan", "123456");
		assertTrue(TestSession.await(() -> shadowOf(login).peekNextStartedActivity() != null));
		ShowMoocActivity course = CoursePage.open("k1");
		CoursePage.tapSection(course, "诊断标准（图文）");
		PicTxtWebviewActivity page = Steps.next(course, PicTxtWebviewActivity.class);
		assertEquals("诊断标准（图文）", ((TextView) page.findViewById(R.id.center_tv)).getText().toString());
		WebView view = (WebView) page.findViewById(R.id.wb_pictxt);
		assertTrue(TestSession.await(() -> shown(view).contains("诊室血压≥140/90 mmHg。")));
	}

	/** A section whose content the server doesn't have says so. */
	@Test
	public void missingContentIsReported() {
		Activity login = Steps.login("zhangsan", "123456");
		assertTrue(TestSession.await(() -> shadowOf(login).peekNextStartedActivity() != null));
		MCSectionModel section = new MCSectionModel();
		section.setId("no-such-resource");
		textPage(section);
		assertTrue(TestSession.await(() -> "暂无内容".equals(ShadowToast.getTextOfLatestToast())));
	}

	/** A section with a note in two languages shows the note and switches between them. */
	@Test
	public void noteSwitchesLanguage() {
		MCSectionModel section = new MCSectionModel();
		section.setId("r2");
		section.setNote("中文内容");
		section.setNoteEn("English text");
		PicTxtWebviewActivity page = textPage(section);
		WebView view = (WebView) page.findViewById(R.id.wb_pictxt);
		TextView toggle = (TextView) page.findViewById(R.id.right_tv);
		assertTrue(shown(view).contains("中文内容"));
		assertEquals("英文", toggle.getText().toString());
		toggle.performClick();
		assertTrue(shown(view).contains("English text"));
		assertEquals("中文", toggle.getText().toString());
		toggle.performClick();
		assertTrue(shown(view).contains("中文内容"));
	}

	/** A link the text page hands over (its bridge "app"): a file goes to an outside app, a page opens in the app's own web view, nothing does nothing. */
	@Test
	public void pageLinkOpensByKind() {
		Activity host = textPage(noted("<a>x</a>"));
		WebView view = (WebView) host.findViewById(R.id.wb_pictxt);
		assertTrue(view.getSettings().getJavaScriptEnabled());
		JsUrlOpener opener = (JsUrlOpener) shadowOf(view).getJavascriptInterface("app");
		opener.openWebView("http://127.0.0.1/files/guide.pdf");
		Intent file = shadowOf(host).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, file.getAction());
		assertEquals("http://127.0.0.1/files/guide.pdf", file.getDataString());
		opener.openWebView("http://127.0.0.1/pages/guide.html");
		Intent page = shadowOf(host).getNextStartedActivity();
		assertEquals(OpenOtherUrlActivity.class.getName(), page.getComponent().getClassName());
		assertEquals("http://127.0.0.1/pages/guide.html", page.getStringExtra("url"));
		opener.openWebView("");
		assertNull(shadowOf(host).getNextStartedActivity());
	}

	/** The outside page loads its address; a long press offers browser, copy and reload. */
	@Test
	public void outsidePageOffersOpenWith() {
		String url = LocalServerApp.URL + "/media/live.html";
		OpenOtherUrlActivity page = Robolectric.buildActivity(OpenOtherUrlActivity.class,
				new Intent().putExtra("url", url)).setup().get();
		WebView view = CatalogueSteps.first(page.getWindow().getDecorView(), WebView.class);
		assertEquals(url, shadowOf(view).getLastLoadedUrl());
		// A WebView hands its long press to its provider, which Robolectric leaves out; this is what the press reaches.
		shadowOf(view).getOnLongClickListener().onLongClick(view);
		assertTrue(TestSession.await(() -> page.getFragmentManager().findFragmentByTag("openWith") != null));
		OtherUrlDialog sheet = (OtherUrlDialog) page.getFragmentManager().findFragmentByTag("openWith");
		sheet.getView().findViewById(R.id.other_url_copy).performClick();
		ClipboardManager clipboard = (ClipboardManager) page.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals(url, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
		shadowOf(view).getOnLongClickListener().onLongClick(view);
		assertTrue(TestSession.await(() -> page.getFragmentManager().findFragmentByTag("openWith") != null));
		((OtherUrlDialog) page.getFragmentManager().findFragmentByTag("openWith")).getView()
				.findViewById(R.id.other_url_webview).performClick();
		Intent browser = shadowOf(page).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals(url, browser.getDataString());
	}

	/** The page's login call sends the user to the login screen and closes the page; other calls do nothing. */
	@Test
	public void pageLoginCallOpensLogin() {
		Activity host = textPage(noted("x"));
		LoginJsBridge bridge = new LoginJsBridge(host);
		bridge.handle("back");
		assertNull(shadowOf(host).getNextStartedActivity());
		assertFalse(host.isFinishing());
		bridge.handle("login");
		assertEquals(MCNewLoginActivity.class.getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());
		assertTrue(host.isFinishing());
	}
}
