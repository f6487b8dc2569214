/*
 * Starts each site picker directly with two sites in the siteList extra, touches the second row,
 * and checks that the screen finishes with result code 5 and the chosen site's code in the
 * siteCode extra. The class picker of the course package is then run the same way, fed a
 * MyCourseType parsed from JSON. It hands back the touched class name under the same siteCode key.
 */
package com.jalnorio.imooc.ui.login;

import android.app.Activity;
import android.content.Intent;
import android.view.MotionEvent;
import android.widget.TextView;

import com.google.gson.Gson;
import com.jalnorio.imooc.LocalServerApp;
import com.zaldevo.base.model.MyCourseType;
import com.zaldevo.imooc.logic.model.MediaItem;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The site pickers nothing starts yet (MCSelectSiteActivity and its copy under the name
 * MCSelectClassCourseActivity): declared, they start with a site list and hand back the touched site;
 * the class picker of the course part hands back the touched class.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = LocalServerApp.class)
public class SitePickerTest {

	/**
	 * The display name goes into url and the code into path: the picker shows url and hands back
	 * path, as the asserts on demo show.
	 */
	private static MediaItem site(String path, String name) {
		MediaItem item = new MediaItem();
		item.setPath(path);
		item.setUrl(name);
		return item;
	}

	@Test
	public void touchedSiteIsHandedBack() {
		for (Class<? extends Activity> picker : new Class[] {MCSelectSiteActivity.class, MCSelectClassCourseActivity.class}) {
			ArrayList<MediaItem> sites = new ArrayList<MediaItem>();
			sites.add(site("yiai", "医爱继续教育"));
			sites.add(site("demo", "演示站点"));
			Activity screen = Robolectric.buildActivity(picker, new Intent().putExtra("siteList", sites)).setup().get();
			// Both site pickers give the second row this computed view id. Only the ACTION_DOWN
			// half of a touch is sent, and the asserts show that alone picks the row and finishes
			// the screen.
			TextView second = (TextView) screen.findViewById((2 + 801) * 20);
			assertEquals("演示站点", second.getText().toString());
			second.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
			assertTrue(screen.isFinishing());
			assertEquals(5, shadowOf(screen).getResultCode());
			assertEquals("demo", shadowOf(screen).getResultIntent().getCharSequenceExtra("siteCode").toString());
		}
		// With two classes, the row at the same id is the second class, whose name comes back
		// under siteCode.
		MyCourseType model = new Gson().fromJson("{classTypeList:[{name:'全科班'},{name:'心内班'}]}", MyCourseType.class);
		// The name is fully qualified because the simple name refers to the login package's class
		// used in the loop above.
		Activity classes = Robolectric.buildActivity(com.zaldevo.imooc.ui.showmooc.MCSelectClassCourseActivity.class,
				new Intent().putExtra("type", "class").putExtra("model", model)).setup().get();
		classes.findViewById((2 + 801) * 20).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
		assertEquals(5, shadowOf(classes).getResultCode());
		assertEquals("心内班", shadowOf(classes).getResultIntent().getCharSequenceExtra("siteCode").toString());
	}
}
