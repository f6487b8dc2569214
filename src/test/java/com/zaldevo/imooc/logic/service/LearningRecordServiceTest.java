/*
 * Writes a learning log of @@-separated entries into the app's private files, runs
 * uploadLearningLog and waits for the file to disappear. The stub server must then hold exactly
 * the entries after the first, in order, so the leading entry is never sent.
 */
package com.zaldevo.imooc.logic.service;

import android.content.Context;

import com.jalnorio.imooc.LocalServerApp;
import com.jalnorio.imooc.TestSession;
import com.zaldevo.imooc.ui.showmooc.CourseFlow;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(application = LocalServerApp.class)
public class LearningRecordServiceTest {

	/** The learning log lines after the first reach the server, and the log is then deleted. */
	@Test
	public void uploadsLogLinesAndDeletesLog() throws Exception {
		CourseFlow.logIn();
		Context context = RuntimeEnvironment.getApplication();
		// openFileOutput writes under getFilesDir, the same place the File below points to, so its
		// deletion can be polled.
		try (FileOutputStream out = context.openFileOutput("mooc.txt", Context.MODE_PRIVATE)) {
			out.write("head@@k1 r1 300@@k1 r2 60".getBytes("UTF-8"));
		}
		final File log = new File(context.getFilesDir(), "mooc.txt");
		new LearningRecordService().uploadLearningLog(context);
		assertTrue(TestSession.await(() -> !log.exists()));
		assertEquals(Arrays.asList("k1 r1 300", "k1 r2 60"), StubServer.learningLog());
	}
}
