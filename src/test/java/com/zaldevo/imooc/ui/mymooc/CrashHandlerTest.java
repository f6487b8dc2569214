package com.zaldevo.imooc.ui.mymooc;

import com.google.gson.JsonObject;
import com.jalnorio.imooc.LocalServerApp;
import com.jalnorio.imooc.TestSession;
import com.zaldevo.imooc.logic.utils.AppConfig;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import stubserver.StubServer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/**
 * The crash handler the app installs at its start. Its uncaughtException ends the process after saving,
 * so these tests run the saving part it calls (file, report, log upload), as on a crash.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = LocalServerApp.class)
public class CrashHandlerTest {

	/** The report switch as the app starts with it. */
	private static final boolean AT_START = AppConfig.crashReportEnabled;

	@After
	public void reportAsAtStart() {
		AppConfig.crashReportEnabled = AT_START;
	}

	/** What the handler does with an uncaught exception before it ends the process. */
	private static void crash(Throwable ex) throws Exception {
		Method save = CrashHandler.class.getDeclaredMethod("saveCrashInfo", Throwable.class);
		save.setAccessible(true);
		save.invoke(CrashHandler.getInstance(), ex);
	}

	private static File[] crashFiles() {
		return RuntimeEnvironment.getApplication().getFilesDir().listFiles((dir, name) -> name.startsWith("crash"));
	}

	private static JsonObject received(String field, String text) {
		for (JsonObject c : StubServer.crashes()) {
			if (c.has(field) && c.get(field).getAsString().contains(text)) {
				return c;
			}
		}
		return null;
	}

	/** Installed at start; a crash is written to a crash file, reported (the default) and its log uploaded to the server. */
	@Test
	public void crashIsSavedReportedAndUploaded() throws Exception {
		assertSame(CrashHandler.getInstance(), LocalServerApp.installed);
		String message = "boom " + System.nanoTime();
		crash(new IllegalStateException(message, new ArithmeticException("cause")));
		File[] files = crashFiles();
		assertEquals(1, files.length);
		String saved = new String(Files.readAllBytes(files[0].toPath()), StandardCharsets.UTF_8);
		assertTrue(saved.contains("java.lang.IllegalStateException: " + message));
		assertTrue(saved.contains("java.lang.ArithmeticException: cause"));
		assertTrue(TestSession.await(() -> received("content", message) != null && received("exception", message) != null));
		assertTrue(received("content", message).get("title").getAsString().startsWith("【重要】 - MOOC崩溃记录["));
		assertTrue(received("content", message).get("title").getAsString().endsWith("] " + message));
		assertEquals("java.lang.IllegalStateException: " + message, received("exception", message).get("exception").getAsString());
		assertTrue(received("exception", message).get("trace").getAsString().contains("ArithmeticException: cause"));
	}

	/** With crash reports turned off only the log is uploaded. */
	@Test
	public void reportOnlyWhenEnabled() throws Exception {
		AppConfig.crashReportEnabled = false;
		String message = "quiet " + System.nanoTime();
		crash(new RuntimeException(message));
		assertTrue(TestSession.await(() -> received("content", message) != null));
		Thread.sleep(300);
		assertEquals(null, received("exception", message));
	}

	/** cleanOldLogs removes the saved crash files (every .txt of the files folder) and nothing else. */
	@Test
	public void cleanOldLogsRemovesCrashFiles() throws Exception {
		File dir = RuntimeEnvironment.getApplication().getFilesDir();
		new File(dir, "crash1.txt").createNewFile();
		new File(dir, "crash2.txt").createNewFile();
		new File(dir, "keep.db").createNewFile();
		CrashHandler.getInstance().cleanOldLogs();
		assertArrayEquals(new File[0], crashFiles());
		assertTrue(new File(dir, "keep.db").exists());
	}
}
