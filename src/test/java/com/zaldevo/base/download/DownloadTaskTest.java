/*
 * Exercises DownloadTask directly against a loopback HTTP server that serves a fixed 100 KiB byte
 * pattern, and DownloadManager through DownloadQueue. Each direct test calls run on the test
 * thread, so events and progress are complete when it returns. The server keeps the last Range
 * header so the resume test can check where the request began. The manager test instead polls the
 * download content provider until the stored size matches.
 */
package com.zaldevo.base.download;

import android.content.Context;
import android.database.Cursor;

import com.jalnorio.imooc.LocalServerApp;
import com.jalnorio.imooc.TestSession;
import com.sun.net.httpserver.HttpServer;
import com.zaldevo.base.define.MCBaseDefine.MCDownloadNodeType;
import com.zaldevo.imooc.logic.constants.AppConstants;
import com.zaldevo.imooc.logic.db.DownloadProvider.DownloadColumns;
import com.zaldevo.imooc.logic.model.MCCourseModel;
import com.zaldevo.imooc.logic.model.MCSectionModel;
import com.zaldevo.imooc.ui.download.DownloadQueue;

import java.io.File;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The download worker writes the file, reports progress and the end, resumes a part and reports a failure. */
@RunWith(RobolectricTestRunner.class)
@Config(application = LocalServerApp.class)
public class DownloadTaskTest {

	/**
	 * 100 * 1024 = 102400 bytes filled with a repeating pattern rather than zeros, so a file of
	 * the right length whose bytes were never written still fails the comparison.
	 */
	private static final byte[] MEDIA = new byte[100 * 1024];

	static {
		for (int i = 0; i < MEDIA.length; i++) {
			MEDIA[i] = (byte) (i * 31);
		}
	}

	private HttpServer server;
	private String base;
	/**
	 * Volatile because the server's handler thread writes it and the test thread reads it
	 * afterwards.
	 */
	private volatile String range;
	private File dir;
	private final List<String> events = new ArrayList<String>();
	private final List<Integer> progress = new ArrayList<Integer>();

	private final DownloadCallback listener = new DownloadCallback() {
		public void onStart(MCDownloadNode node) {
			events.add("start");
		}

		public void onProgress(MCDownloadNode node) {
			progress.add(node.getDownloadProgress());
		}

		public void onError(MCDownloadNode node, String error) {
			events.add("error");
		}

		public void onFinish(MCDownloadNode node) {
			events.add("finish");
		}
	};

	@Before
	public void setUp() throws Exception {
		dir = Files.createTempDirectory("dl").toFile();
		// Port 0 lets the system pick a free port, and base is then built from the address
		// actually bound.
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/media/", ex -> {
			range = ex.getRequestHeaders().getFirst("Range");
			// Only names ending in .mp4 exist; any other path gets 404 with no body (-1), which is
			// how the missing-file test makes the task fail.
			if (!ex.getRequestURI().getPath().endsWith(".mp4")) {
				ex.sendResponseHeaders(404, -1);
				ex.close();
				return;
			}
			// Strips every non-digit from the header, so bytes=40000- becomes 40000; only the
			// open-ended form bytes=N- yields the start offset.
			int from = range == null ? 0 : Integer.parseInt(range.replaceAll("\\D", ""));
			// A ranged request gets 206 and just the rest of the bytes, e.g. 102400 - 40000 =
			// 62400.
			ex.sendResponseHeaders(range == null ? 200 : 206, MEDIA.length - from);
			try (OutputStream o = ex.getResponseBody()) {
				o.write(MEDIA, from, MEDIA.length - from);
			}
		});
		server.start();
		base = "http://127.0.0.1:" + server.getAddress().getPort();
	}

	@After
	public void tearDown() {
		server.stop(0);
	}

	/**
	 * URL and target file share the given name, so the name decides both the server's answer and
	 * where the bytes land.
	 */
	private MCDownloadNode node(String name) {
		MCDownloadNode node = new MCDownloadNode();
		node.setSectionId(name);
		node.nodeType = MCDownloadNodeType.MC_VIDEO_TYPE;
		node.downloadUrl = base + "/media/" + name;
		node.filename = new File(dir, name).getAbsolutePath();
		return node;
	}

	@Test
	public void writesFileReportsProgressAndFinish() throws Exception {
		MCDownloadNode node = node("s1.mp4");
		new DownloadTask(node, listener).run();

		assertArrayEquals(MEDIA, Files.readAllBytes(new File(dir, "s1.mp4").toPath()));
		assertEquals(Arrays.asList("start", "finish"), events);
		assertTrue(progress.size() > 1);
		// Progress must come more than once and rise strictly to 100, so a repeated or backward
		// report fails.
		for (int i = 1; i < progress.size(); i++) {
			assertTrue(progress.toString(), progress.get(i) > progress.get(i - 1));
		}
		assertEquals(100, (int) progress.get(progress.size() - 1));
		assertEquals(MEDIA.length, node.getFileSize());
	}

	@Test
	public void resumesPartFromWhereItStopped() throws Exception {
		// Writes the first 40000 bytes as a partial file; the task must ask for bytes=40000- and
		// append, leaving the whole media.
		Files.write(new File(dir, "s2.mp4").toPath(), Arrays.copyOf(MEDIA, 40000));
		MCDownloadNode node = node("s2.mp4");
		new DownloadTask(node, listener).run();

		assertEquals("bytes=40000-", range);
		assertArrayEquals(MEDIA, Files.readAllBytes(new File(dir, "s2.mp4").toPath()));
		assertEquals(Arrays.asList("start", "finish"), events);
	}

	@Test
	public void missingFileReportsErrorNotFinish() {
		MCDownloadNode node = node("gone.bin");
		new DownloadTask(node, listener).run();

		assertEquals(Arrays.asList("start", "error"), events);
		// After an error the node must not count as finished.
		assertFalse(node.isDownloadOver());
	}

	@Test
	public void managerRunsQueuedVideoAndStoresProgress() {
		Context context = RuntimeEnvironment.getApplication();
		// The queued video is expected in this directory, named by section id plus .mp4.
		AppConstants.downloadPath = dir.getAbsolutePath();
		MCCourseModel course = new MCCourseModel();
		course.setId("k1");
		course.setName("高血压规范化诊治");
		MCSectionModel section = new MCSectionModel();
		section.setId("sec-dl-1");
		section.setName("第一节");
		section.setMediaSize(MEDIA.length);
		DownloadQueue.addVideo(course, section, base + "/media/sample.mp4", context);
		// The download isn't waited on here, so the results below are polled with
		// TestSession.await.
		DownloadManager.getInstance().flush();

		// Both the provider's stored downloadSize must reach 102400 and the manager's task for the
		// section must report finished.
		assertTrue(TestSession.await(() -> stored(context, "sec-dl-1") == MEDIA.length && DownloadManager.tasks.get("sec-dl-1").getNode().isDownloadOver()));
		assertArrayEquals(MEDIA, readQuietly(new File(dir, "sec-dl-1.mp4")));
	}

	private static long stored(Context context, String sectionId) {
		Cursor cursor = context.getContentResolver().query(DownloadColumns.CONTENT_URI, DownloadColumns.TABLE_COLUMNS,
				"sectionId=?", new String[] { sectionId }, null);
		try {
			// -1 marks that the provider holds no row for the section.
			return cursor.moveToFirst() ? cursor.getLong(cursor.getColumnIndex("downloadSize")) : -1;
		} finally {
			cursor.close();
		}
	}

	/**
	 * Wraps the checked exception so the read can sit inside an assertion in a method that
	 * declares none.
	 */
	private static byte[] readQuietly(File file) {
		try {
			return Files.readAllBytes(file.toPath());
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}
