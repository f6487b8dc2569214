package com.jalnorio.imooc.ui.login;

import android.app.Activity;
import android.content.Intent;
import android.view.MotionEvent;
import android.widget.TextView;

import com.jalnorio.imooc.LocalServerApp;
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
 * MCSelectClassCourseActivity): declared, they start with a site list and hand back the touched site.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = LocalServerApp.class)
public class SitePickerTest {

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
			TextView second = (TextView) screen.findViewById((2 + 801) * 20);
			assertEquals("演示站点", second.getText().toString());
			second.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
			assertTrue(screen.isFinishing());
			assertEquals(5, shadowOf(screen).getResultCode());
			assertEquals("demo", shadowOf(screen).getResultIntent().getCharSequenceExtra("siteCode").toString());
		}
	}
}
