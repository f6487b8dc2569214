/*
 * Drives the app under Robolectric the way a device would start it: launch builds the splash
 * activity, advances the main looper's clock so its timer fires, then builds the activity the
 * splash started from that intent. Each screen reached has its visible texts printed through show
 * and collect. save renders the decor view into a 480×800 bitmap and writes it as a PNG file.
 * Background requests answer on other threads, so the login path alternates real sleeps with
 * looper idling until the expected dialog or started activity shows up.
 */
package com.jalnorio.imooc;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.jalnorio.imooc.ui.index.WelcomeActivity;
import com.jalnorio.yiai.R;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: does the host's part (application, launcher activity, the splash timer) and prints
 * the screen reached with its visible texts; its picture goes to target/screen.png.
 * Run: mvn -q test -Dtest=AppLauncher#start
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = LocalServerApp.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher {

	@Test
	public void start() throws Exception {
		Activity reached = launch();
		save(reached, "screen.png");
	}

	/**
	 * The start, then a log-in on the login screen as the stub server's lisi (two sites: the first
	 * is picked), which opens the main screen; its picture goes to target/main.png.
	 * Run: mvn -q test -Dtest=AppLauncher#startLoggedIn
	 */
	@Test
	public void startLoggedIn() throws Exception {
		Activity login = launch();
		((EditText) login.findViewById(R.id.email_edit)).setText("lisi");
		((EditText) login.findViewById(R.id.password_edit)).setText("123456");
		login.findViewById(R.id.login).performClick();
		// Up to 100 rounds of 50 ms real sleep plus 50 ms of looper time, about 5 s, waiting for
		// the dialog tagged SITE-KEY to exist and for its list to have an item listener, so that
		// the row click below is handled; if the dialog never appears, sites stays null and the
		// next step throws.
		ListView sites = null;
		for (int i = 0; i < 100 && (sites == null || sites.getOnItemClickListener() == null); i++) {
			Thread.sleep(50);
			ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
			DialogFragment choice = (DialogFragment) login.getFragmentManager().findFragmentByTag("SITE-KEY");
			sites = choice == null ? null : (ListView) choice.getDialog().findViewById(cn.com.zaldevo.mooc.R.id.dialog_list);
		}
		StringBuilder choice = new StringBuilder();
		collect(sites.getRootView(), choice);
		System.out.println("Dialog:" + choice);
		// Clicks position 0, the first site, without a row view.
		sites.performItemClick(null, 0, 0);
		Intent next = null;
		for (int i = 0; i < 100 && next == null; i++) {
			Thread.sleep(50);
			ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
			next = shadowOf(login).getNextStartedActivity();
		}
		// The started screen is known only by its intent, so the class is loaded by name and built
		// with that intent, which gives it the intent's extras.
		Activity main = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
				.asSubclass(Activity.class), next).setup().get();
		// About 1 s of real and looper time so the main screen's requests can answer before it is
		// printed and drawn.
		for (int i = 0; i < 20; i++) {
			Thread.sleep(50);
			ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
		}
		show(main);
		save(main, "main.png");
	}

	/** Application and launcher activity, the splash timer, then the screen the splash opened. */
	private static Activity launch() throws Exception {
		Activity splash = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		show(splash);
		ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS);
		Intent next = shadowOf(splash).getNextStartedActivity();
		Activity reached = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
				.asSubclass(Activity.class), next).setup().get();
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		show(reached);
		return reached;
	}

	private static void save(Activity activity, String name) throws Exception {
		View root = activity.getWindow().getDecorView();
		// Measuring with EXACTLY specs and laying out at 480×800 forces a layout at that size
		// before drawing.
		Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, 800);
		root.draw(new Canvas(bitmap));
		// The file goes under the buildDir system property, or under target when that property is
		// unset.
		try (FileOutputStream out = new FileOutputStream(new File(System.getProperty("buildDir", "target"), name))) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}

	private static void show(Activity activity) {
		StringBuilder texts = new StringBuilder();
		collect(activity.getWindow().getDecorView(), texts);
		System.out.println("Screen: " + activity.getClass().getName() + texts);
	}

	private static void collect(View view, StringBuilder texts) {
		// A hidden or gone view skips its whole subtree, so only what is on screen is printed;
		// empty texts are left out.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			texts.append("\n  ").append(((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), texts);
			}
		}
	}
}
