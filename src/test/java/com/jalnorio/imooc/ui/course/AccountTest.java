/*
 * Exercises the account pages reached from the main screen's menu against the stub server's seed
 * data, after each test logs in as zhangsan. Page state is read as text: collect joins the visible
 * TextView texts with '|', and content reads the fragment in content_frame. Most checks are
 * therefore contains or regex matches, polled through TestSession.await while requests answer.
 * Card bindings go through bind and the check dialog, and the last test delivers a WeChat pay
 * result straight to the pay entry activity.
 */
package com.jalnorio.imooc.ui.course;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.jalnorio.imooc.LocalServerApp;
import com.jalnorio.imooc.TestSession;
import com.jalnorio.imooc.ui.index.MCMainActivity;
import com.jalnorio.yiai.R;
import com.jalnorio.yiai.wxapi.WXPayEntryActivity;
import com.tencent.mm.opensdk.constants.Build;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelpay.PayResp;

import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** My account, study cards, credits, store and orders from the main screen's menu, against the stub server. */
@RunWith(RobolectricTestRunner.class)
@Config(application = LocalServerApp.class)
public class AccountTest {

	private MCMainActivity main;

	@Before
	public void login() {
		main = TestSession.loginToMain("zhangsan", "123456");
	}

	private static String texts(View view) {
		StringBuilder b = new StringBuilder();
		collect(view, b);
		return b.toString();
	}

	private static void collect(View view, StringBuilder b) {
		// A null view or a hidden subtree adds nothing. Each TextView's text, even an empty one,
		// is followed by '|', which the regexes below match literally.
		if (view == null || view.getVisibility() != View.VISIBLE) return;
		if (view instanceof TextView) b.append(((TextView) view).getText()).append('|');
		if (view instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), b);
	}

	private String content() {
		Fragment shown = main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
		// Gives an empty string while no fragment is shown, so awaits keep polling instead of
		// failing.
		return shown == null ? "" : texts(shown.getView());
	}

	/** The texts of the nested list in row `row` of my account's record rows (consumption 0, cards 1), its row views recycled as a list does. */
	private String accountRow(int row) {
		MCMyAccountFragment2 account = (MCMyAccountFragment2) main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
		// The outer row is built with no view to reuse. Each nested row then gets the previous
		// nested row as its convertView, so a row that keeps stale values from another card would
		// show up here.
		View v = account.accountListAdapter.getView(row, null, new FrameLayout(main));
		ListAdapter nested = ((ListView) v.findViewById(R.id.expandListView)).getAdapter();
		StringBuilder b = new StringBuilder(texts(v));
		View item = null;
		for (int i = 0; nested != null && i < nested.getCount(); i++) b.append(texts(item = nested.getView(i, item, new FrameLayout(main))));
		return b.toString();
	}

	/** The card-check dialog (okcancel_dialog1) when it is showing. */
	private static Dialog confirmDialog() {
		// Only a dialog that is still showing and has a dialog_confirm button counts; otherwise
		// this returns null.
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			if (d.isShowing() && d.findViewById(R.id.dialog_confirm) != null) return d;
		}
		return null;
	}

	private void bind(String code, String pwd) {
		// This menu entry opens the binding page, whose card_num and pwd_num fields are filled
		// next.
		TestSession.openMenu(main, R.id.mymessage_layout);
		((EditText) main.findViewById(R.id.card_num)).setText(code);
		((EditText) main.findViewById(R.id.pwd_num)).setText(pwd);
		main.findViewById(R.id.save_bnt).performClick();
	}

	@Test
	public void myAccountShowsCreditsBalancesAndRecords() {
		TestSession.openMenu(main, R.id.mycredit_layout);
		// Digits after both credit labels show that the balances have loaded.
		assertTrue(content(), TestSession.await(() -> content().matches(".*一类学分\\|\\d+\\|二类学分\\|\\d+\\|.*")));
		main.findViewById(R.id.prepaid_card_balance).performClick();
		assertTrue(content(), TestSession.await(() -> content().contains("金额：20元")));
		// Row 0 holds the consumption records and row 1 the cards, both read through accountRow.
		assertTrue(TestSession.await(() -> accountRow(0).contains("高血压规范化诊治") && accountRow(1).contains("CZ0003")));
	}

	@Test
	public void bindingACardAddsItToBalanceAndCards() {
		TestSession.openMenu(main, R.id.mycredit_layout);
		assertTrue(TestSession.await(() -> main.findViewById(R.id.one_clas_cread) != null));
		// The balances are read before binding so the later check can expect them raised by the
		// card's credits: with 10 and 3 before, XF0001 should give 16 and 7.
		int one = Integer.parseInt(((TextView) main.findViewById(R.id.one_clas_cread)).getText().toString());
		int two = Integer.parseInt(((TextView) main.findViewById(R.id.two_clas_cread)).getText().toString());
		bind("XF0001", "222222");
		assertTrue(TestSession.await(() -> confirmDialog() != null));
		Dialog confirm = confirmDialog();
		// The check dialog shows the credits XF0001 would add, 6 and 4.
		assertTrue(texts(confirm.getWindow().getDecorView()), texts(confirm.getWindow().getDecorView()).contains("国家一类学分6\n远程二类学分4"));
		ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
		confirm.findViewById(R.id.dialog_confirm).performClick();
		// The card field is cleared once the bind has gone through, which is the signal to go on.
		assertTrue(TestSession.await(() -> ((EditText) main.findViewById(R.id.card_num)).getText().length() == 0));

		TestSession.openMenu(main, R.id.mycredit_layout);
		assertTrue(content(), TestSession.await(() -> content().contains("一类学分|" + (one + 6) + "|二类学分|" + (two + 4) + "|")));
		main.findViewById(R.id.credit_card_balance).performClick();
		// The credit-card balance view splits those 6 and 4 credits into its two sums.
		assertTrue(TestSession.await(() -> texts(main.findViewById(R.id.guo_one_sum)).equals("6|")
				&& texts(main.findViewById(R.id.yuan_two_sum)).equals("4|")));
		assertTrue(TestSession.await(() -> accountRow(1).contains("XF0001")));
	}

	/**
	 * Bound project and credit cards list beside the charge cards, and each card row shows its own
	 * values whichever card was drawn on its recycled view before, wherever the list puts it.
	 */
	@Test
	public void boundProjectCardListsBesideChargeCard() {
		// A project card and two credit cards are bound in turn, each through the same dialog
		// steps.
		for (String[] card : new String[][] {{"XM0001", "333333"}, {"XF0001", "222222"}, {"XF0002", "777777"}}) {
			bind(card[0], card[1]);
			assertTrue(TestSession.await(() -> confirmDialog() != null));
			ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
			confirmDialog().findViewById(R.id.dialog_confirm).performClick();
			assertTrue(TestSession.await(() -> ((EditText) main.findViewById(R.id.card_num)).getText().length() == 0));
		}
		TestSession.openMenu(main, R.id.mycredit_layout);
		assertTrue(TestSession.await(() -> accountRow(1).contains("XF0002|777777|")));
		String rows = accountRow(1);
		// XF0002's row must show its code, its password, the 2099-12-31 expiry, a second date, and
		// its own 5 credits rather than the 4 shown for XF0001.
		assertTrue(rows, rows.contains("项目名称：全科医生岗位培训|") && rows.contains("金额：|20|")
				&& rows.contains("国家一类学分：|6学分|远程二类学分：|4学分|") && rows.matches("(?s).*XF0002\\|777777\\|2099-12-31\\|[-0-9]+\\|远程二类学分：\\|5学分\\|.*"));
		MCMyAccountFragment2 account = (MCMyAccountFragment2) main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
		ListAdapter cards = ((ListView) account.accountListAdapter.getView(1, null, new FrameLayout(main)).findViewById(R.id.expandListView)).getAdapter();
		// For each row, binding it onto a view already bound to every row must give the same texts
		// as a fresh view, so no field is left over from another card.
		for (int i = 0; i < cards.getCount(); i++) {
			String own = texts(cards.getView(i, null, new FrameLayout(main)));
			for (int j = 0; j < cards.getCount(); j++) assertEquals(own, texts(cards.getView(i, cards.getView(j, null, new FrameLayout(main)), new FrameLayout(main))));
		}
	}

	@Test
	public void goBindLinkOfABoughtCardFillsTheBindPage() {
		TestSession.openMenu(main, R.id.mycredit_layout);
		// CZ0004 with password 666666 is a bought card in the seed data.
		assertTrue(TestSession.await(() -> accountRow(1).contains("CZ0004|666666|")));
		MCMyAccountFragment2 account = (MCMyAccountFragment2) main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
		View cards = account.accountListAdapter.getView(1, null, new FrameLayout(main));
		ListAdapter nested = ((ListView) cards.findViewById(R.id.expandListView)).getAdapter();
		for (int i = 0; i < nested.getCount(); i++) {
			View card = nested.getView(i, null, new FrameLayout(main));
			// Taps the tv_bound link on CZ0004's row only.
			if (texts(card).contains("CZ0004")) card.findViewById(R.id.tv_bound).performClick();
		}
		// Done once the binding fragment is in content_frame with the card code filled in; the
		// password is checked afterwards.
		assertTrue(TestSession.await(() -> main.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof MCBindingStudyCardFragment
				&& "CZ0004".equals(((EditText) main.findViewById(R.id.card_num)).getText().toString())));
		assertEquals("666666", ((EditText) main.findViewById(R.id.pwd_num)).getText().toString());
	}

	@Test
	public void wrongCardPasswordIsRefusedWithServerMessage() {
		bind("CZ0001", "000000");
		// The server's refusal reaches the user as a toast, and no check dialog opens.
		assertTrue(TestSession.await(() -> "卡密码错误".equals(ShadowToast.getTextOfLatestToast())));
		assertEquals(null, confirmDialog());
	}

	@Test
	public void myCreditListsApplicationsWithTotals() {
		// This page is switched in directly, not through a menu entry.
		main.switchContent(new MCMyCreditFragment(), 0);
		assertTrue(content(), TestSession.await(() -> content().contains("2025年度必修课申请了XF1\t\t2学分")
				&& content().contains("2025年度选修课申请了XF2\t\t3学分") && content().contains("国家一类学分：2分|国家二类学分：3分")));
	}

	@Test
	public void storeListsCardGoodsAndOrdersListMyCards() {
		TestSession.openMenu(main, R.id.store_layout);
		assertTrue(content(), TestSession.await(() -> content().contains("100元充值卡|") && content().contains("10学分卡|")));
		TestSession.openMenu(main, R.id.myorder_layout);
		// The orders list shows CZ0003 with its validity date, its bound state and its not-expired
		// state.
		assertTrue(content(), TestSession.await(() -> content().matches(".*充值卡  CZ0003\\|有效期：[-0-9]+  已绑定  未过期\\|.*")));
	}

	@Test
	public void payResultFromWeChatIsShown() {
		PayResp resp = new PayResp();
		// The pay response's fields, including this error code, go into the intent extras through
		// toBundle.
		resp.errCode = -2;
		Bundle extras = new Bundle();
		resp.toBundle(extras);
		// as WeChat hands it back: its token, the message checksum and the pay command
		String content = "weixin://sendresp?appid=YOUR_WECHAT_APP_ID";
		Intent intent = new Intent(main, WXPayEntryActivity.class).putExtras(extras)
				.putExtra("wx_token_key", "com.tencent.mm.openapi.token")
				.putExtra("_mmessage_content", content)
				.putExtra("_mmessage_sdkVersion", Build.SDK_INT)
				.putExtra("_mmessage_appPackage", "com.tencent.mm")
				.putExtra("_mmessage_checksum", com.tencent.mm.opensdk.channel.a.a.a(content, Build.SDK_INT, "com.tencent.mm"))
				.putExtra("_wxapi_command_type", ConstantsAPI.COMMAND_PAY_BY_WX);
		// Building the activity with this intent makes it handle the response; it must show the
		// cancel toast and finish.
		WXPayEntryActivity pay = Robolectric.buildActivity(WXPayEntryActivity.class, intent).setup().get();
		assertEquals("用户取消", ShadowToast.getTextOfLatestToast());
		assertTrue(pay.isFinishing());
	}
}
