/*
 * Drives the personal-info screen for a brand-new account, opened either from login or from the
 * splash screen. picker taps a field and returns the wheel dialog it opens. The tests then move
 * the activity's own wheel fields (selectAddressDialog, keShiselectAddressDialog), so a picker
 * must be opened before its wheel is touched. Results are checked in the screen's text and on the
 * server through MCCommonService.YiaiGetPersonInfo, the app's own call. The area, work unit and
 * department pickers chain, since the work units offered follow the district confirmed last.
 */
package com.jalnorio.imooc.ui.setting;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.jalnorio.imooc.LocalServerApp;
import com.jalnorio.imooc.Steps;
import com.jalnorio.imooc.TestSession;
import com.jalnorio.imooc.logic.model.MCGetPersonInfoModel;
import com.jalnorio.imooc.logic.service_.MCCommonService;
import com.jalnorio.imooc.ui.course.MCItemListActivity;
import com.jalnorio.imooc.ui.index.WelcomeActivity;
import com.jalnorio.yiai.R;
import com.zaldevo.imooc.logic.config.ConfigStore;
import com.zaldevo.imooc.logic.constants.AppConstants;

import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Completing personal info: its pickers, saving, the refusal of an empty field, the exit dialog. */
@RunWith(RobolectricTestRunner.class)
@Config(application = LocalServerApp.class)
public class PersonInfoTest {

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Taps the field, waits for its picker to come up and returns the picker's window. */
	private static Dialog picker(Activity info, int field) {
		// Remembering the previous dialog makes the wait accept only a newly shown one with a
		// confirm button, not an earlier picker still known to ShadowDialog.
		Dialog before = ShadowDialog.getLatestDialog();
		info.findViewById(field).performClick();
		assertTrue(TestSession.await(() -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog().isShowing()
				&& ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm) != null));
		return ShadowDialog.getLatestDialog();
	}

	/** The person's data as the server now holds it, read through the app's own call. */
	private static MCGetPersonInfoModel serverInfo() {
		AtomicReference<List> got = new AtomicReference<>();
		new MCCommonService().YiaiGetPersonInfo(RuntimeEnvironment.getApplication(), (result, list) -> got.set(list));
		assertTrue(TestSession.await(() -> got.get() != null));
		// The first element of the callback's list is the person model the server returned.
		return (MCGetPersonInfoModel) got.get().get(0);
	}

	/** A new account logged in on the login screen, which opens personal info. */
	private static MCPersonComInfoActivity newPersonFromLogin() {
		// A new user with password abc123 has incomplete info, so logging in lands on personal
		// info.
		String mobile = Steps.newUser("abc123");
		return Steps.next(Steps.login(mobile, "abc123"), MCPersonComInfoActivity.class);
	}

	@Test
	public void completeInfoThroughThePickersAndSave() {
		MCPersonComInfoActivity info = newPersonFromLogin();
		// The orientation extra names the screen that opened personal info.
		assertEquals("MCNewLoginActivity", info.getIntent().getStringExtra("orientation"));
		((EditText) info.findViewById(R.id.personname_edit)).setText("王五");
		info.findViewById(R.id.gender_boy).performClick();
		((EditText) info.findViewById(R.id.detail_addr_edit)).setText("急诊部");
		((EditText) info.findViewById(R.id.specialty_edit)).setText("临床医学");

		Dialog area = picker(info, R.id.area_content);
		// Wheel indexes start at 0, so 1 is the second district; the other wheels keep their first
		// entry, as the text below shows.
		info.selectAddressDialog.mViewDistrict.setCurrentItem(1);
		area.findViewById(R.id.btn_confirm).performClick();
		assertEquals("北京市 北京市 西城区", text(info, R.id.area_content));
		// Confirming without moving a wheel takes its first entry, here the first work unit of the
		// district chosen above.
		picker(info, R.id.work_unit_edit).findViewById(R.id.btn_confirm).performClick();
		assertEquals("西城区中医院", text(info, R.id.work_unit_edit));
		Dialog keshi = picker(info, R.id.keshi_edit);
		// Moves the department picker's second wheel to its second entry.
		info.keShiselectAddressDialog.mViewCity.setCurrentItem(1);
		keshi.findViewById(R.id.btn_confirm).performClick();
		assertEquals("内科 呼吸内科", text(info, R.id.keshi_edit));
		picker(info, R.id.profess_edit).findViewById(R.id.btn_confirm).performClick();
		assertEquals("住院医师", text(info, R.id.profess_edit));
		picker(info, R.id.xueli_content).findViewById(R.id.btn_confirm).performClick();
		assertEquals("博士", text(info, R.id.xueli_content));

		info.findViewById(R.id.save_personinfo_bnt).performClick();
		// Saving with every field set opens the project list, which receives classType marking
		// that it came from personal info.
		MCItemListActivity items = Steps.next(info, MCItemListActivity.class);
		assertEquals("MCPersonComInfoActivity", items.getIntent().getStringExtra("classType"));
		// The area text is also kept locally under cityName.
		assertEquals("北京市 北京市 西城区", ConfigStore.getString(info, "cityName", "cityName"));
		MCGetPersonInfoModel saved = serverInfo();
		assertEquals("王五", saved.getUserName());
		assertEquals(MCPersonComInfoActivity.SEX_BOY, saved.getGender());
		// The server holds codes for county, work unit group, department and career, but education
		// as its shown text.
		assertEquals("110102", saved.getCountyId());
		assertEquals("w3", saved.getCompanyGroupId());
		assertEquals("d12", saved.getDepartment());
		assertEquals("c1", saved.getCareer());
		assertEquals("博士", saved.getEducation());
		assertEquals("0", saved.getState());
	}

	@Test
	public void workUnitsFollowTheDistrictChosenLast() {
		MCPersonComInfoActivity info = newPersonFromLogin();
		picker(info, R.id.area_content).findViewById(R.id.btn_confirm).performClick();
		picker(info, R.id.work_unit_edit).findViewById(R.id.btn_confirm).performClick();
		// The untouched work-unit picker first offers the first district's unit; after the second
		// district is confirmed, it offers that district's unit instead.
		assertEquals("东城区人民医院", text(info, R.id.work_unit_edit));

		Dialog area = picker(info, R.id.area_content);
		info.selectAddressDialog.mViewDistrict.setCurrentItem(1);
		area.findViewById(R.id.btn_confirm).performClick();
		picker(info, R.id.work_unit_edit).findViewById(R.id.btn_confirm).performClick();
		assertEquals("西城区中医院", text(info, R.id.work_unit_edit));
	}

	@Test
	public void savingWithARequiredFieldEmptyIsRefused() {
		MCPersonComInfoActivity info = newPersonFromLogin();
		// The count of toasts is compared instead of their text. The first save has every field
		// empty and the second lacks all but the name, so each must add one refusal.
		int toasts = ShadowToast.shownToastCount();
		info.findViewById(R.id.save_personinfo_bnt).performClick();
		((EditText) info.findViewById(R.id.personname_edit)).setText("王五");
		info.findViewById(R.id.save_personinfo_bnt).performClick();
		// Idling makes any toast posted by the second click count.
		shadowOf(info.getMainLooper()).idle();
		assertEquals(toasts + 2, ShadowToast.shownToastCount());
		assertNull(shadowOf(info).getNextStartedActivity());
		// The server still has an empty name, so neither click saved anything.
		assertEquals("", serverInfo().getUserName());
	}

	@Test
	public void splashOpensInfoForAnIncompletePersonAndItsExitDialogLogsOut() {
		// Only the login matters here: the state it leaves sends the splash screen on to personal
		// info.
		newPersonFromLogin();
		Activity splash = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		// The splash screen starts its next screen after a delay, so each poll moves the main
		// looper clock 100 ms ahead before peeking.
		assertTrue(TestSession.await(() -> {
			ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
			return shadowOf(splash).peekNextStartedActivity() != null;
		}));
		MCPersonComInfoActivity info = Steps.next(splash, MCPersonComInfoActivity.class);
		assertEquals("WelcomeActivity", info.getIntent().getStringExtra("orientation"));

		info.findViewById(R.id.left_img).performClick();
		// left_img opens the exit dialog. Idling 300 ms lets it show before it is looked up under
		// the empty tag.
		ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
		info.getFragmentManager().findFragmentByTag("").getView().findViewById(R.id.dialog_confirm).performClick();
		assertTrue(info.isFinishing());
		// Confirming the exit logs out: the login state becomes empty and an ACTION_LOGOUT
		// broadcast appears among those the application sent.
		assertEquals("", ConfigStore.getValue(AppConstants.LOGIN_STATE_KEY, info).toString());
		assertTrue(TestSession.await(() -> {
			for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
				if (AppConstants.ACTION_LOGOUT.equals(i.getAction())) {
					return true;
				}
			}
			return false;
		}));
	}
}
