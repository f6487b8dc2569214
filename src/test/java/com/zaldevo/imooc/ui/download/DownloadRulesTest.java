/*
 * Checks two download rules against the app's storage and a local HTTP server. The first test puts
 * a row the loader cannot read into the download provider and counts the loader's callbacks. The
 * second serves a 200 KiB file that stalls halfway, pauses the row on the sections screen, resumes
 * it, and checks the finished file byte for byte and the Range header of the second request.
 */
package com.zaldevo.imooc.ui.download;

import android.content.ContentValues;
import android.content.Context;
import android.view.View;
import android.widget.ListView;

import com.jalnorio.imooc.CatalogueSteps;
import com.jalnorio.imooc.LocalServerApp;
import com.jalnorio.imooc.TestSession;
import com.sun.net.httpserver.HttpServer;
import com.zaldevo.base.download.DownloadManager;
import com.zaldevo.base.model.MCCommonResult.MCResultCode;
import com.zaldevo.imooc.logic.constants.AppConstants;
import com.zaldevo.imooc.logic.db.DownloadProvider.DownloadColumns;
import com.zaldevo.imooc.logic.model.MCCourseModel;
import com.zaldevo.imooc.logic.model.MCSectionModel;
import com.zaldevo.imooc.logic.model.MCServiceResult;
import com.zaldevo.imooc.logic.service.AnalyzeCallback;
import com.zaldevo.imooc.logic.service.DownloadNodeLoaderImpl;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Rules the download screens rest on: one answer from the course loader on a read error; pause, resume and finish of a row. */
@RunWith(RobolectricTestRunner.class)
@Config(application = LocalServerApp.class)
public class DownloadRulesTest {

	/** A record the loader cannot read (a type that is no number) gives one failure answer, not a second one after it. */
	@Test
	public void courseLoaderAnswersOnceWhenARecordCannotBeRead() {
		// The type column gets a word where the loader expects a number, so reading this row must
		// fail.
		Context context = RuntimeEnvironment.getApplication();
		ContentValues values = new ContentValues();
		values.put("courseId", "k1");
		values.put("sectionId", "bad");
		values.put("type", "video");
		context.getContentResolver().insert(DownloadColumns.CONTENT_URI, values);
		// Collects every callback, and the assertions run as soon as loadCourseNodes returns, so
		// only answers given before that point are counted.
		final List<MCResultCode> answers = new ArrayList<MCResultCode>();
		new DownloadNodeLoaderImpl().loadCourseNodes(null, new AnalyzeCallback() {
			public void OnAnalyzeBackBlock(MCServiceResult result, List list) {
				answers.add(result.getResultCode());
			}
		}, context);
		assertEquals(1, answers.size());
		assertEquals(MCResultCode.MC_RESULT_CODE_FAILURE, answers.get(0));
	}

	/** Tapping a running row pauses it with a part on disk; tapping it again resumes from the part, and the row shows the end. */
	@Test
	public void pausedRowResumesFromItsPartAndShowsTheEnd() throws Exception {
		// 204,800 bytes in a repeating non-constant pattern, so the final comparison checks
		// content as well as length.
		final byte[] media = new byte[200 * 1024];
		for (int i = 0; i < media.length; i++) {
			media[i] = (byte) (i * 7);
		}
		// Holds the first response after its first half until the test has paused the row.
		final CountDownLatch hold = new CountDownLatch(1);
		final List<String> ranges = new ArrayList<String>();
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/media/", ex -> {
			String range = ex.getRequestHeaders().getFirst("Range");
			ranges.add(String.valueOf(range));
			// Keeps only the digits of the header, so the open-ended form bytes=102400- gives from
			// = 102400; an absent header starts at 0.
			int from = range == null ? 0 : Integer.parseInt(range.replaceAll("\\D", ""));
			ex.sendResponseHeaders(range == null ? 200 : 206, media.length - from);
			try (OutputStream out = ex.getResponseBody()) {
				// On the first request half = 102400, so 102400 bytes go out and the handler
				// waits. On the resumed request half = from, so the first write is empty and, with
				// the latch already released, the rest follows at once.
				int half = from == 0 ? media.length / 2 : from;
				out.write(media, from, half - from);
				out.flush();
				hold.await(30, TimeUnit.SECONDS);
				out.write(media, half, media.length - half);
			} catch (IOException | InterruptedException e) {
				// the paused download hung up
			}
		});
		server.start();
		try {
			Context context = RuntimeEnvironment.getApplication();
			DownloadFlowTest.onWifi(context);
			// Downloads go to a fresh temp folder, and the file is expected there under the URL's
			// last segment, held.mp4.
			File dir = Files.createTempDirectory("downloads").toFile();
			AppConstants.downloadPath = dir.getAbsolutePath();
			// The static task list is cleared so no task from another test runs alongside this
			// one.
			DownloadManager.tasks.clear();
			MCCourseModel course = new MCCourseModel();
			course.setId("k9");
			course.setName("课程九");
			MCSectionModel section = new MCSectionModel();
			section.setId("held");
			section.setName("第一节");
			DownloadQueue.addVideo(course, section, "http://127.0.0.1:" + server.getAddress().getPort() + "/media/held.mp4", context);
			DownloadManager.getInstance().flush();

			DownloadSectionsActivity screen = DownloadFlowTest.sections("k9", "课程九");
			ListView list = (ListView) screen.findViewById(cn.com.zaldevo.mooc.R.id.mListView);
			File file = new File(dir, "held.mp4");
			// Half the file on disk means the server is now blocked on the latch.
			assertTrue(TestSession.await(() -> CatalogueSteps.row(list, "第一节") >= 0 && file.length() >= media.length / 2));
			assertEquals(2, level(list));
			CatalogueSteps.clickRow(list, "第一节");
			// Released only after the pause tap, so the second half cannot reach the download
			// before it is paused; the paused connection's write then fails and is caught.
			hold.countDown();
			// Level 1 means stopped, and a file shorter than 204,800 bytes is the part left to
			// resume from.
			assertTrue(TestSession.await(() -> level(list) == 1));
			assertTrue(file.length() < media.length);

			CatalogueSteps.clickRow(list, "第一节");
			// The row's progress bar, tagged with the section id, is hidden once the download has
			// ended.
			assertTrue(TestSession.await(() -> list.findViewWithTag("mSeekbar_held") != null
					&& list.findViewWithTag("mSeekbar_held").getVisibility() == View.GONE));
			assertArrayEquals(media, Files.readAllBytes(file.toPath()));
			// ranges.get(0) is "null" for the first request, and the second must be open-ended:
			// bytes=N- with only digits for N.
			assertEquals("bytes=" + ranges.get(1).replaceAll("\\D", "") + "-", ranges.get(1));
		} finally {
			server.stop(0);
		}
	}

	/** The state level of the row as the list binds it now (0 waiting, 1 stopped, 2 downloading, 3 done). */
	private static int level(ListView list) {
		// Finds the row by the section name set above and reads the level of the control's
		// background drawable.
		View row = CatalogueSteps.rowView(list, CatalogueSteps.row(list, "第一节"));
		return row.findViewById(cn.com.zaldevo.mooc.R.id.download_controll).getBackground().getLevel();
	}
}
