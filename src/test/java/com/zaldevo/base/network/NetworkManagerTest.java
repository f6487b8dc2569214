/*
 * Drives NetworkManager's asynchronous post and upload against a loopback HTTP server. The server
 * records the last request's Content-Type and body and answers every path with the same JSON,
 * using status 500 only for /broken. Each request's callback stores the reply text and the parsed
 * result; tests poll until the result is set, then inspect what the server captured. form decodes
 * a captured urlencoded body into a map, so the checks don't depend on field order.
 */
package com.zaldevo.base.network;

import com.jalnorio.imooc.LocalServerApp;
import com.jalnorio.imooc.TestSession;
import com.sun.net.httpserver.HttpServer;
import com.zaldevo.base.model.MCCommonResult;
import com.zaldevo.base.model.MCCommonResult.MCResultCode;

import java.io.File;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Posts and uploads through NetworkManager reach a server with their fields, and a server error comes back as a failure. */
@RunWith(RobolectricTestRunner.class)
@Config(application = LocalServerApp.class)
public class NetworkManagerTest {

	private HttpServer server;
	private String base;
	/**
	 * Volatile because these are written on the server thread and read on the test thread after
	 * the wait.
	 */
	private volatile String contentType;
	private volatile byte[] body;
	private MCCommonResult result;
	private String reply;

	@Before
	public void startServer() throws Exception {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", ex -> {
			contentType = ex.getRequestHeaders().getFirst("Content-Type");
			body = ex.getRequestBody().readAllBytes();
			// The success test expects errorCode 1 in this body to map to MC_RESULT_CODE_SUCCESS;
			// the body is the same for /broken, so only the status differs there.
			byte[] out = "{\"errorCode\":1,\"errorDesc\":\"ok\"}".getBytes(StandardCharsets.UTF_8);
			ex.sendResponseHeaders(ex.getRequestURI().getPath().equals("/broken") ? 500 : 200, out.length);
			try (OutputStream o = ex.getResponseBody()) {
				o.write(out);
			}
		});
		server.start();
		base = "http://127.0.0.1:" + server.getAddress().getPort();
	}

	@After
	public void stopServer() {
		server.stop(0);
	}

	private NetworkRequest request(String path) {
		NetworkRequest request = new NetworkRequest();
		request.url = base + path;
		// result is set after reply because tests wait for result to be non-null and then read
		// reply.
		request.callback = (r, msg) -> {
			reply = msg;
			result = r;
		};
		return request;
	}

	private Map<String, String> form() {
		Map<String, String> fields = new HashMap<String, String>();
		// Splits each pair on its first = only, and URL-decodes as UTF-8 so the non-ASCII note
		// compares equal to the text sent.
		for (String kv : new String(body, StandardCharsets.UTF_8).split("&")) {
			String[] p = kv.split("=", 2);
			fields.put(URLDecoder.decode(p[0], StandardCharsets.UTF_8), URLDecoder.decode(p[1], StandardCharsets.UTF_8));
		}
		return fields;
	}

	@Test
	public void formPostSendsParamsAndExtraPairs() {
		NetworkRequest request = request("/m/note_save.action");
		request.params.put("courseId", "k1");
		request.params.put("note", "高血压笔记");
		// Extra pairs are expected in the same form body as params.
		request.extraParams = new ArrayList<NameValuePair>();
		request.extraParams.add(new BasicNameValuePair("isPublic", "1"));
		NetworkManager.postAsync(request, RuntimeEnvironment.getApplication());
		assertTrue(TestSession.await(() -> result != null));

		assertEquals(MCResultCode.MC_RESULT_CODE_SUCCESS, result.getResultCode());
		assertEquals("{\"errorCode\":1,\"errorDesc\":\"ok\"}", reply);
		assertTrue(contentType, contentType.startsWith("application/x-www-form-urlencoded"));
		Map<String, String> fields = form();
		assertEquals("k1", fields.get("courseId"));
		assertEquals("高血压笔记", fields.get("note"));
		assertEquals("1", fields.get("isPublic"));
		// loginType is never set by the test, so its presence shows NetworkManager adds it itself.
		assertTrue(fields.containsKey("loginType"));
	}

	@Test
	public void uploadSendsFileAndFields() throws Exception {
		File file = File.createTempFile("avatar", ".png");
		// ISO-8859-1 maps each byte to one char, so the multipart body can be matched as a string.
		Files.write(file.toPath(), "PNG-BYTES-1234".getBytes(StandardCharsets.ISO_8859_1));
		NetworkRequest request = request("/t/m/user_uploadAvatar.action");
		request.params.put("siteCode", "yiai");
		request.extraParams = new ArrayList<NameValuePair>();
		// The value is a file path; the test expects a file part under this key, carrying the
		// file's name as filename.
		request.extraParams.add(new BasicNameValuePair("entity.file.file", file.getAbsolutePath()));
		NetworkManager.uploadAsync(request, RuntimeEnvironment.getApplication());
		assertTrue(TestSession.await(() -> result != null));

		assertEquals(MCResultCode.MC_RESULT_CODE_SUCCESS, result.getResultCode());
		assertTrue(contentType, contentType.startsWith("multipart/form-data"));
		String sent = new String(body, StandardCharsets.ISO_8859_1);
		// (?s) lets . span line breaks; a part's content follows the blank line (CRLF CRLF) after
		// its headers and ends with CRLF.
		assertTrue(sent, sent.matches("(?s).*name=\"entity.file.file\"; filename=\"" + file.getName() + "\".*\r\n\r\nPNG-BYTES-1234\r\n.*"));
		assertTrue(sent, sent.matches("(?s).*name=\"siteCode\".*\r\n\r\nyiai\r\n.*"));
	}

	@Test
	public void serverErrorAnswersFailure() {
		// The body still carries errorCode 1, so the 500 status alone has to yield
		// MC_RESULT_CODE_FAILURE.
		NetworkManager.postAsync(request("/broken"), RuntimeEnvironment.getApplication());
		assertTrue(TestSession.await(() -> result != null));
		assertEquals(MCResultCode.MC_RESULT_CODE_FAILURE, result.getResultCode());
	}
}
