/*
 * Stands in for the learning-platform server that the app talks to (login, sites, profile,
 * projects, course packages, cards and balances, credits, study records, exams, questions, notes,
 * notices, forum, media files). The real server can't be had here; this one keeps its store in
 * memory, seeded from data.json beside it, and answers only the paths the app calls, in the
 * envelope the app parses (errorCode / errorDesc / timestamp, payload under result and data).
 * Start: StubServer.start(port) from tests (0 = free port), or stubs/server/run [PORT].
 */
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.TreeSet;
import java.util.UUID;
import java.util.function.Predicate;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class StubServer {
	static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
	static final String SESSION_COOKIE = "JSESSIONID";
	static final String PNG_1X1 = "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAIAAACQd1PeAAAADElEQVR4nGPQ6w0BAAH8ARDh38t6AAAAAElFTkSuQmCC";
	static StubServer last;
	/** The forgot-password web page: SMS code, then a new password; "成功" in the alert closes the app screen. */
	static final String RESET_PAGE = "<!DOCTYPE html><html><head><meta charset='utf-8'><meta name='viewport' content='width=device-width'>"
			+ "<style>body{font-family:sans-serif;padding:16px}input,button{display:block;width:100%;margin:8px 0;padding:8px}"
			+ "button{background:#COLOR;color:#fff;border:0}</style></head><body>"
			+ "<input id='m' placeholder='手机号'><button onclick='code()'>获取验证码</button><input id='c' placeholder='验证码'>"
			+ "<input id='p' type='password' placeholder='新密码'><button onclick='reset()'>重置密码</button><script>"
			+ "if(window.app)app.onInit();function v(i){return encodeURIComponent(document.getElementById(i).value)}"
			+ "function post(u,b,f){var x=new XMLHttpRequest();x.open('POST',u);x.setRequestHeader('Content-Type','application/x-www-form-urlencoded');"
			+ "x.onload=function(){f(JSON.parse(x.responseText))};x.send(b)}"
			+ "function code(){post('/m/message_getValidCode.action','business='+encodeURIComponent('找回密码')+'&mobile='+v('m'),function(r){alert(r.errorCode==1?'验证码已发送':r.errorDesc)})}"
			+ "function reset(){post('/m/register_updatePwd.action','mobile='+v('m')+'&validCode='+v('c')+'&password='+v('p'),"
			+ "function(r){if(r.errorCode==1){alert('密码重置成功');if(window.app)app.onOver()}else alert(r.errorDesc)})}"
			+ "</script></body></html>";

	final Path dir;
	/**
	 * The whole store is the parsed data.json, kept only in memory. Handlers change this object in
	 * place and nothing writes it back to the file, so a restart or reset() returns every table to
	 * the seed. A server that keeps its data across restarts behaves differently here.
	 */
	JsonObject db;
	/**
	 * Sessions live only in this map and carry no expiry time. A login lasts until logout, reset()
	 * or expireSessions(), which is how tests imitate a timeout.
	 */
	final Map<String, String> sessions = new HashMap<>(); // token -> user id
	final Map<String, String> codes = new HashMap<>(); // mobile -> SMS code
	final Map<String, List<String>> outbox = new HashMap<>(); // mobile -> SMS texts sent
	final Map<String, byte[]> uploads = new HashMap<>(); // media name -> uploaded bytes, kept in memory
	final List<String> learningLog = new ArrayList<>(); // learning log lines received
	final Map<String, Route> routes = new LinkedHashMap<>();
	final Random random = new Random();
	/**
	 * Every new row id is a prefix plus this counter, for example "u101" and then "o102". reset()
	 * does not rewind the counter, so ids keep rising across resets within one run.
	 */
	int seq = 100;
	HttpServer http;

	interface Route {
		JsonObject handle(Req r) throws Exception;
	}

	/** One request: path, form/query parameters (first value wins), uploaded files, session user. */
	static class Req {
		String path, host, token;
		final Map<String, List<String>> params = new LinkedHashMap<>();
		final Map<String, byte[]> files = new LinkedHashMap<>();
		JsonObject user;
		final List<String> setCookies = new ArrayList<>();

		String get(String... keys) {
			for (String k : keys) {
				List<String> v = params.get(k);
				if (v != null) for (String s : v) if (s != null && !s.isEmpty()) return s;
			}
			return "";
		}

		boolean has(String k) {
			return params.containsKey(k);
		}
	}

	// ---------------------------------------------------------------- start / stop

	public StubServer(Path dir) throws IOException {
		this.dir = dir;
		seed();
		makeMedia();
		routes();
	}

	/** Starts a server on loopback (port 0 = a free port) and returns the port it listens on. */
	public static int start(int port) throws IOException {
		last = new StubServer(Paths.get(System.getProperty("stubserver.dir", "stubs/server")));
		return last.listen(port);
	}

	void seed() throws IOException {
		db = JsonParser.parseString(new String(Files.readAllBytes(dir.resolve("data.json")), StandardCharsets.UTF_8)).getAsJsonObject();
	}

	/** Puts the running server back to its seed data, with no sessions, codes, uploads or logs. */
	public static void reset() throws IOException {
		if (last != null) synchronized (last) {
			last.seed();
			last.sessions.clear();
			last.codes.clear();
			last.outbox.clear();
			last.uploads.clear();
			last.learningLog.clear();
		}
	}

	public static void stop() {
		if (last != null && last.http != null) last.http.stop(0);
	}

	/** Last SMS code issued for a mobile by the running server (what the user would read on the phone). */
	public static String code(String mobile) {
		return last == null ? null : last.codes.get(mobile);
	}

	/** Ends every login session of the running server, as when they time out. */
	public static void expireSessions() {
		if (last != null) synchronized (last) {
			last.sessions.clear();
		}
	}

	/** Every crash log and crash report the running server received, as their fields. */
	public static List<JsonObject> crashes() {
		return last == null ? new ArrayList<>() : last.where("crashes", c -> true);
	}

	/** Every learning log line the running server received. */
	public static List<String> learningLog() {
		return last == null ? new ArrayList<>() : last.learningLog;
	}

	/** The study seconds the running server holds for a user's item (0 when none). */
	public static double studyTime(String userId, String itemId) {
		if (last == null) return 0;
		synchronized (last) {
			for (JsonObject rec : last.where("records", x -> s(x, "userId").equals(userId) && s(x, "itemId").equals(itemId))) return num(s(rec, "studyTime"));
		}
		return 0;
	}

	/** Every SMS text the running server "sent" to a mobile. */
	public static List<String> sms(String mobile) {
		return last == null ? new ArrayList<>() : last.outbox.getOrDefault(mobile, new ArrayList<>());
	}

	public int listen(int port) throws IOException {
		http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		http.createContext("/", this::exchange);
		http.start();
		return http.getAddress().getPort();
	}

	public static void main(String[] args) throws IOException {
		int port = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
		System.out.println("stub server on http://127.0.0.1:" + port);
	}

	// ---------------------------------------------------------------- HTTP plumbing

	synchronized void exchange(HttpExchange ex) throws IOException {
		try {
			Req r = new Req();
			r.path = ex.getRequestURI().getPath();
			r.host = ex.getRequestHeaders().getFirst("Host");
			if (r.host == null) r.host = "127.0.0.1:" + http.getAddress().getPort();
			if (r.path.startsWith("/media/")) {
				media(ex, r.path.substring(7));
				return;
			}
			if (r.path.startsWith("/scorm/") && r.path.endsWith("/nodes.xml")) {
				send(ex, 200, "text/xml;charset=UTF-8", scormNodes(r.path.substring(7, r.path.length() - 10)).getBytes(StandardCharsets.UTF_8));
				return;
			}
			form(r, ex.getRequestURI().getRawQuery());
			if (r.path.equals("/password/thty/getPassword_mobileIdentify.action")) {
				String color = r.get("color").matches("[0-9A-Fa-f]{6}") ? r.get("color") : "028D54";
				send(ex, 200, "text/html;charset=UTF-8", RESET_PAGE.replace("COLOR", color).getBytes(StandardCharsets.UTF_8));
				return;
			}
			if (r.path.equals("/homework.html")) { // the homework page (the app's homework setting), by homeworkId and courseId
				JsonObject hw = find("homeworks", "id", r.get("homeworkId"));
				boolean found = hw != null && s(hw, "courseId").equals(r.get("courseId"));
				String page = found ? "<html><head><meta charset='utf-8'></head><body><h3>" + s(hw, "title") + "</h3>" + s(hw, "content") + "</body></html>" : "<p>该作业不存在</p>";
				send(ex, found ? 200 : 404, "text/html;charset=UTF-8", page.getBytes(StandardCharsets.UTF_8));
				return;
			}
			byte[] body = readAll(ex.getRequestBody());
			String ct = ex.getRequestHeaders().getFirst("Content-Type");
			if (ct != null && ct.startsWith("multipart/")) multipart(r, body, ct.substring(ct.indexOf("boundary=") + 9).split(";")[0].trim());
			else if (ct == null || ct.contains("urlencoded")) form(r, new String(body, StandardCharsets.UTF_8));
			else if (body.length > 0) r.files.put("file", body);
			session(r, ex.getRequestHeaders().getFirst("Cookie"));
			Route route = routes.get(r.path);
			JsonObject reply;
			if (route == null) {
				send(ex, 404, "text/plain", ("no such path " + r.path).getBytes(StandardCharsets.UTF_8));
				return;
			} else if (r.user == null && !(r.path.startsWith("/m/") || r.path.startsWith("/v1/")
					|| r.path.equals("/app/appLogin.action") || r.path.startsWith("/app/crash"))) {
				reply = fail(403, "登录已过期，请重新登录");
			} else {
				reply = route.handle(r);
			}
			for (String c : r.setCookies) ex.getResponseHeaders().add("Set-Cookie", c);
			send(ex, 200, "application/json;charset=UTF-8", GSON.toJson(reply).getBytes(StandardCharsets.UTF_8));
		} catch (Exception e) {
			e.printStackTrace();
			send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		}
	}

	static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		try (OutputStream o = ex.getResponseBody()) {
			o.write(body);
		}
	}

	static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		in.transferTo(b);
		return b.toByteArray();
	}

	static void form(Req r, String s) {
		if (s == null || s.isEmpty()) return;
		for (String kv : s.split("&")) {
			int i = kv.indexOf('=');
			String k = URLDecoder.decode(i < 0 ? kv : kv.substring(0, i), StandardCharsets.UTF_8);
			String v = i < 0 ? "" : URLDecoder.decode(kv.substring(i + 1), StandardCharsets.UTF_8);
			r.params.computeIfAbsent(k, x -> new ArrayList<>()).add(v);
		}
	}

	static void multipart(Req r, byte[] body, String boundary) {
		String all = new String(body, StandardCharsets.ISO_8859_1);
		for (String part : all.split(java.util.regex.Pattern.quote("--" + boundary.replace("\"", "")))) {
			int h = part.indexOf("\r\n\r\n");
			if (h < 0) continue;
			String head = part.substring(0, h);
			String value = part.substring(h + 4);
			if (value.endsWith("\r\n")) value = value.substring(0, value.length() - 2);
			int n = head.indexOf("name=\"");
			if (n < 0) continue;
			String name = head.substring(n + 6, head.indexOf('"', n + 6));
			if (head.contains("filename=")) r.files.put(name, value.getBytes(StandardCharsets.ISO_8859_1));
			else r.params.computeIfAbsent(name, x -> new ArrayList<>())
					.add(new String(value.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
		}
	}

	/** The session comes from the JSESSIONID cookie, or else from a token parameter the app sends. */
	void session(Req r, String cookie) {
		List<String> tokens = new ArrayList<>();
		if (cookie != null) for (String c : cookie.split(";\\s*")) if (c.startsWith(SESSION_COOKIE + "=")) tokens.add(c.substring(SESSION_COOKIE.length() + 1));
		for (String k : new String[] {"token", "loginType", "params.loginType", "unTyxlLoginToken"}) tokens.addAll(r.params.getOrDefault(k, List.of()));
		for (String t : tokens) {
			String uid = sessions.get(t);
			if (uid != null) {
				r.token = t;
				r.user = find("users", "id", uid);
				return;
			}
		}
	}

	/**
	 * Files come from the media folder beside data.json, and uploaded avatars come from memory,
	 * which wins over a file of the same name. HEAD returns only the size. Range support covers
	 * just the open-ended "bytes=N-" form. For example, "bytes=100-" on a 300-byte file gives 206
	 * with "bytes 100-299/300". Any other Range form, or N at or past the end, gets the whole file
	 * with 200, unlike a full HTTP file server.
	 */
	void media(HttpExchange ex, String name) throws IOException {
		Path f = dir.resolve("media").resolve(name).normalize();
		byte[] up = uploads.get(name);
		if (up == null && (!f.startsWith(dir.resolve("media")) || !Files.isRegularFile(f))) {
			send(ex, 404, "text/plain", new byte[0]);
			return;
		}
		String type = name.endsWith(".html") ? "text/html;charset=UTF-8" : name.endsWith(".mp4") ? "video/mp4" : name.endsWith(".png") ? "image/png" : name.endsWith(".zip") ? "application/zip" : name.endsWith(".json") ? "application/json" : "application/octet-stream";
		byte[] data = up != null ? up : Files.readAllBytes(f);
		if ("HEAD".equals(ex.getRequestMethod())) { // size only, as downloads ask before queueing
			ex.getResponseHeaders().set("Content-Type", type);
			ex.getResponseHeaders().set("Content-Length", String.valueOf(data.length));
			ex.sendResponseHeaders(200, -1);
			ex.close();
			return;
		}
		String range = ex.getRequestHeaders().getFirst("Range"); // "bytes=N-": a download resumes from N
		int from = range != null && range.matches("bytes=\\d+-") ? Integer.parseInt(range.substring(6, range.length() - 1)) : 0;
		if (from > 0 && from < data.length) {
			ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + (data.length - 1) + "/" + data.length);
			send(ex, 206, type, java.util.Arrays.copyOfRange(data, from, data.length));
			return;
		}
		send(ex, 200, type, data);
	}

	/** The files the seed data links to, generated small on first start. */
	void makeMedia() throws IOException {
		Path m = dir.resolve("media");
		Files.createDirectories(m);
		if (!Files.exists(m.resolve("sample.mp4"))) {
			byte[] ftyp = {0, 0, 0, 24, 'f', 't', 'y', 'p', 'i', 's', 'o', 'm', 0, 0, 2, 0, 'i', 's', 'o', 'm', 'm', 'p', '4', '1'};
			Files.write(m.resolve("sample.mp4"), ftyp);
		}
		for (String png : new String[] {"avatar.png", "p1.png"}) {
			if (!Files.exists(m.resolve(png))) Files.write(m.resolve(png), Base64.getDecoder().decode(PNG_1X1));
		}
		if (!Files.exists(m.resolve("lecture.json"))) { // a video in two quality levels of two segments each
			StringBuilder levels = new StringBuilder();
			for (int h : new int[] {360, 720}) {
				levels.append(levels.length() > 0 ? "," : "").append("\"").append(h).append("p\":{\"height\":").append(h)
						.append(",\"width\":").append(h * 16 / 9).append(",\"list\":[");
				for (int i = 0; i < 2; i++) {
					Files.write(m.resolve("lecture_" + h + "_" + i + ".ts"), new byte[h / 10]);
					levels.append(i > 0 ? "," : "").append("{\"filename\":\"lecture_").append(h).append("_").append(i)
							.append(".ts\",\"start\":").append(i * 120).append("}");
				}
				levels.append("]}");
			}
			Files.write(m.resolve("lecture.json"), ("{\"duration\":240,\"levels\":{" + levels + "}}").getBytes(StandardCharsets.UTF_8));
		}
		if (!Files.exists(m.resolve("live.html"))) Files.write(m.resolve("live.html"), "<html><body>live</body></html>".getBytes(StandardCharsets.UTF_8));
		if (!Files.exists(m.resolve("sample.zip"))) {
			try (ZipOutputStream z = new ZipOutputStream(Files.newOutputStream(m.resolve("sample.zip")))) {
				z.putNextEntry(new ZipEntry("index.html"));
				z.write("<html><body>SCORM</body></html>".getBytes(StandardCharsets.UTF_8));
				z.closeEntry();
			}
		}
	}

	// ---------------------------------------------------------------- envelope and store helpers

	static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	static String today() {
		return now().substring(0, 10);
	}

	static JsonObject env(int code, String desc) {
		JsonObject o = new JsonObject();
		o.addProperty("errorCode", code);
		o.addProperty("errorDesc", desc);
		o.addProperty("timestamp", System.currentTimeMillis());
		o.addProperty("currentDate", now());
		return o;
	}

	static JsonObject fail(int code, String desc) {
		return env(code, desc);
	}

	/** Success with the payload under both result and data (list readers use one or the other). */
	static JsonObject ok(JsonElement payload) {
		JsonObject o = env(1, "成功");
		o.add("result", payload);
		o.add("data", payload);
		return o;
	}

	/** Success for object readers: the object's keys at top level as well as under result and data. */
	static JsonObject obj(JsonObject x) {
		JsonObject o = ok(x);
		for (Map.Entry<String, JsonElement> e : x.entrySet()) o.add(e.getKey(), e.getValue());
		return o;
	}

	static String s(JsonObject o, String k) {
		JsonElement e = o == null ? null : o.get(k);
		return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString();
	}

	static double num(String s) {
		try {
			return Double.parseDouble(s);
		} catch (Exception e) {
			return 0;
		}
	}

	static String fmt(double d) {
		return d == Math.rint(d) ? String.valueOf((long) d) : String.valueOf(d);
	}

	static JsonObject of(Object... kv) {
		JsonObject o = new JsonObject();
		for (int i = 0; i < kv.length; i += 2) {
			Object v = kv[i + 1];
			o.add((String) kv[i], v instanceof JsonElement ? (JsonElement) v : v instanceof Number ? new JsonPrimitive((Number) v) : new JsonPrimitive(String.valueOf(v)));
		}
		return o;
	}

	static JsonArray arr(List<JsonObject> list) {
		JsonArray a = new JsonArray();
		list.forEach(a::add);
		return a;
	}

	static boolean contains(JsonObject o, String k, String v) {
		JsonArray a = o.getAsJsonArray(k);
		if (a == null) return false;
		for (JsonElement e : a) if (e.getAsString().equals(v)) return true;
		return false;
	}

	static void addTo(JsonObject o, String k, String v) {
		if (!o.has(k)) o.add(k, new JsonArray());
		if (!contains(o, k, v)) o.getAsJsonArray(k).add(v);
	}

	JsonArray t(String table) {
		if (!db.has(table)) db.add(table, new JsonArray());
		return db.getAsJsonArray(table);
	}

	List<JsonObject> where(String table, Predicate<JsonObject> p) {
		List<JsonObject> l = new ArrayList<>();
		for (JsonElement e : t(table)) if (p.test(e.getAsJsonObject())) l.add(e.getAsJsonObject());
		return l;
	}

	JsonObject find(String table, String key, String value) {
		List<JsonObject> l = where(table, o -> s(o, key).equals(value));
		return l.isEmpty() ? null : l.get(0);
	}

	String id(String prefix) {
		return prefix + (++seq);
	}

	/** Pages by startIndex/pageSize, page.curPage/page.pageSize or page/size, whichever the request carries. */
	static JsonArray page(List<JsonObject> list, Req r) {
		int size = (int) num(r.get("pageSize", "params.pageSize", "page.pageSize", "size"));
		if (size <= 0) return arr(list);
		int start;
		if (!r.get("startIndex", "params.startIndex").isEmpty()) start = (int) num(r.get("startIndex", "params.startIndex"));
		else start = (Math.max(1, (int) num(r.get("page.curPage", "page"))) - 1) * size;
		return arr(list.subList(Math.min(start, list.size()), Math.min(start + size, list.size())));
	}

	// ---------------------------------------------------------------- routes

	void on(Route h, String... paths) {
		for (String p : paths) routes.put(p, h);
	}

	void routes() {
		on(this::login, "/m/register_login.action", "/app/appLogin.action");
		on(this::sendCode, "/m/message_getValidCode.action");
		on(this::register, "/m/register_toRegist.action");
		on(this::updatePwd, "/m/register_updatePwd.action");
		on(r -> personInfo(r.user), "/t/m/user_getUserInfo.action");
		on(this::saveInfo, "/t/m/user_saveInfo.action");
		on(this::logout, "/t/m/user_loginOut.action");
		on(this::area, "/m/register_getAreaNew.action");
		on(r -> ok(arr(where("careers", o -> true))), "/m/register_getCareer.action");
		on(r -> ok(t("educations")), "/m/register_getEducation.action");
		on(r -> ok(tree("")), "/m/register_getDepartment.action");
		on(this::itemList, "/m/basicData_getClassInfoList.action");
		on(this::courseClasses, "/t/m/eeds_getCourseClass.action", "/t/m/project_getCmeCourseClss.action");
		on(r -> ok(t("creditTypes")), "/t/m/eeds_getCourseType.action", "/t/m/project_getCmeSubjectType.action");
		on(r -> ok(t("functions")), "/t/m/project_getFunction.action", "/t/m/project_getShowFunction.action");
		on(this::categories, "/v1/course/categoryAndClassInfo.action");
		// packages and courses
		on(r -> packageList(r, true), "/t/m/project_getMyCoursePac.action", "/t/m/eeds_getSelectCourse.action");
		on(r -> packageList(r, false), "/t/m/project_getAllCourse.action", "/t/m/project_getCourseList.action", "/t/m/eeds_getSelCourseCenter.action",
				"/t/m/eeds_getSubjectCourse.action", "/t/m/project_getCmeCourse.action", "/t/m/project_getCoursePac.action");
		on(this::packageCheck, "/t/m/project_checkStuSelectPacCourse.action");
		on(this::packageCourses, "/t/m/project_getCourse.action", "/t/m/project_getClassPackage.action");
		on(this::selectPackage, "/t/m/project_selectPacCourse.action");
		on(this::chooseCourse, "/t/m/eeds_chooseCourse.action");
		on(r -> obj(progress(r.user, find("packages", "id", r.get("classPackageId", "cpid")))), "/t/m/project_getCoursePackageProgress.action");
		on(this::credit, "/t/m/card_creditApply.action");
		on(this::classScore, "/t/m/eeds_getClassScore.action");
		on(this::courseDetail, "/t/m/course_getDetail.action", "/app/course/courseDetail.action", "/app/course/courseDetailCache.action");
		on(this::sections, "/t/m/course_getSections.action", "/app/course/openCourseSearch.action");
		on(this::programme, "/t/m/course_getProgramme.action", "/app/course/focusCourse.action", "/app/course/focusPoc.action");
		on(this::resource, "/t/m/course_getResource.action", "/app/course/resource.action");
		// cards, balances, orders
		on(r -> card(r, false), "/t/m/card_checkCard.action");
		on(r -> card(r, true), "/t/m/card_bindCard.action");
		on(this::accountInfo, "/t/m/card_getMyAccountInfo.action");
		on(this::myCards, "/t/m/card_getMyCardsInfo.action");
		on(r -> ok(page(where("orders", o -> s(o, "userId").equals(s(r.user, "id"))), r)), "/t/m/card_getConsumeRecord.action");
		on(r -> ok(arr(where("goods", o -> r.get("type").isEmpty() || s(o, "type").equals(r.get("type"))))), "/t/m/card_getCardGoodsList.action");
		// study records and SCORM
		on(this::saveStudy, "/t/m/record_saveScormStudy.action", "/learning/scorm_saveSfpRecord.action", "/learning/scorm_saveStudyRecord.action");
		on(this::studyRecords, "/t/m/record_getStudyRecord.action", "/learning/record_getStudyRecord.action");
		on(this::scoChildren, "/t/m/record_getScoChildren.action", "/learning/sco_getChildren.action");
		on(this::saveSco, "/t/m/record_saveScoRecord.action", "/learning/sco_saveScoRecord.action");
		on(this::syncScos, "/t/m/record_syncCourseSco.action", "/learning/sco_syncCourseSco.action");
		// exams
		on(this::examList, "/t/m/exam_getExamList.action");
		on(this::examQuestions, "/t/m/exam_getQuestions.action", "/app/exam/exam_getQuestions.action");
		on(this::examSubmit, "/t/m/exam_submit.action", "/app/exam/exam_submitAnswer.action");
		on(this::testList, "/t/m/test_list.action", "/app/test/test_list.action", "/app/test/test_myList.action");
		on(this::testQuestions, "/t/m/test_getQuestions.action", "/app/test/test_getQuestions.action");
		on(this::testSubmit, "/t/m/test_submit.action", "/app/test/test_submit.action");
		on(r -> ok(arr(where("homeworks", h -> r.get("sectionId").isEmpty() || s(h, "sectionId").equals(r.get("sectionId"))))),
				"/t/m/homework_list.action", "/app/homework/homework_list.action");
		on(r -> ok(page(where("homeworks", h -> s(h, "courseId").equals(r.get("courseId"))), r)), "/app/homework/homework_page.action");
		on(this::live, "/t/m/live_getLesson.action", "/app/live/live_getLesson.action");
		on(this::crash, "/app/crashLog.action", "/app/crashReport.action");
		on(r -> { learningLog.addAll(r.params.getOrDefault("info", new ArrayList<>())); return ok(new JsonArray()); }, "/app/learningLog.action");
		// questions, notes, notices, forum
		on(this::questionList, "/t/m/question_list.action", "/app/question/question_list.action");
		on(this::questionAdd, "/t/m/question_add.action", "/app/question/question_submit.action");
		on(this::questionDetail, "/app/question/question_detail.action");
		on(this::noteList, "/t/m/note_list.action", "/app/note/note_myList.action");
		on(this::noteSave, "/t/m/note_save.action");
		on(this::noteDelete, "/t/m/note_delete.action");
		on(this::noticeList, "/v1/notice/list.action");
		on(this::noticeView, "/v1/notice/view.action");
		on(this::themes, "/t/m/forum_getThemes.action", "/app/forum/forum_list.action");
		on(this::themeAdd, "/t/m/forum_addTheme.action");
		on(this::replies, "/t/m/forum_getReplies.action", "/app/forum/forum_replyList.action");
		on(this::reply, "/t/m/forum_reply.action", "/app/forum/forum_reply.action");
		on(this::like, "/t/m/forum_like.action", "/app/forum/forum_zan.action");
		// menu user info and avatar
		on(this::webtrnUser, "/app/study/appUserInfo.action", "/app/study/appUserInfo_updateUserInfo.action");
		on(this::avatar, "/t/m/user_uploadAvatar.action", "/learning/appSave/avatar_saveUserAvatar.action", "/saveAvatarServlet");
	}

	// ---------------------------------------------------------------- users, login, register

	JsonObject userByLogin(String loginId) {
		List<JsonObject> l = where("users", u -> !loginId.isEmpty() && (s(u, "name").equals(loginId) || s(u, "mobile").equals(loginId)));
		return l.isEmpty() ? null : l.get(0);
	}

	static JsonObject loginFail(int code, String tip) {
		JsonObject o = fail(code, tip);
		o.addProperty("loginStatus", 0);
		o.addProperty("loginTip", tip);
		return o;
	}

	/** loginId (user name or mobile) + password, or studentID (an earlier login token). */
	JsonObject login(Req r) {
		JsonObject u = r.get("studentID").isEmpty() ? userByLogin(r.get("loginId")) : find("users", "id", sessions.getOrDefault(r.get("studentID"), ""));
		if (u == null) return loginFail(2002, "用户不存在");
		if (r.get("studentID").isEmpty() && !s(u, "password").equals(r.get("password"))) return loginFail(2001, "用户名或密码错误");
		String siteCode = r.get("siteCode");
		List<JsonObject> sites = where("sites", site -> contains(u, "sites", s(site, "id")) && (siteCode.isEmpty() || s(site, "path").equals(siteCode)));
		if (sites.isEmpty()) return loginFail(2003, "该用户不属于此站点");
		// The token is a random UUID with its dashes removed. It is known only to this process's
		// sessions map and goes back both as the JSESSIONID cookie and as the loginType/loginToken
		// fields the app sends on later calls.
		String token = UUID.randomUUID().toString().replace("-", "");
		sessions.put(token, s(u, "id"));
		r.setCookies.add(SESSION_COOKIE + "=" + token + "; Path=/");
		JsonArray siteArr = new JsonArray();
		for (JsonObject site : sites) siteArr.add(of("id", s(site, "id"), "type", r.host, "path", s(site, "path"), "url", s(site, "url")));
		JsonObject x = userJson(u);
		x.addProperty("loginType", token);
		x.addProperty("loginToken", token);
		x.addProperty("learLoginType", token);
		x.addProperty("learSpaceAddress", "http://" + r.host);
		x.addProperty("has_update", 0);
		x.add("sites", siteArr);
		JsonObject o = ok(arr(List.of(x)));
		for (Map.Entry<String, JsonElement> e : x.entrySet()) o.add(e.getKey(), e.getValue());
		o.addProperty("loginStatus", 1);
		o.addProperty("loginTip", sites.size() > 1 ? "本用户名有多个站点" : "登录成功");
		o.addProperty("errorDesc", sites.size() > 1 ? "本用户名有多个站点" : "登录成功");
		return o;
	}

	static JsonObject userJson(JsonObject u) {
		return of("userID", s(u, "id"), "uId", s(u, "id"), "nickName", s(u, "nickName"), "trueName", s(u, "trueName"),
				"mobile", s(u, "mobile"), "email", s(u, "email"), "qq", "", "photo", s(u, "photo"), "headphotoURL", s(u, "photo"),
				"gender", s(u, "gender"), "company_id", 0, "is_v", 0);
	}

	JsonObject sendCode(Req r) {
		String mobile = r.get("mobile");
		if (!mobile.matches("1\\d{10}")) return fail(2007, "手机号格式不正确");
		boolean known = userByLogin(mobile) != null && s(userByLogin(mobile), "mobile").equals(mobile);
		if ("找回密码".equals(r.get("business")) && !known) return fail(2006, "该手机号未注册");
		if (!"找回密码".equals(r.get("business")) && known) return fail(2005, "该手机号已注册");
		// The code is six digits, zero-padded, for example 4217 becomes "004217". Only the latest
		// code per mobile is kept, and register or updatePwd removes it once used.
		String code = String.format("%06d", random.nextInt(1000000));
		codes.put(mobile, code);
		text(mobile, "【" + r.get("business") + "】验证码：" + code);
		return ok(new JsonArray());
	}

	/**
	 * Nothing is delivered to a phone. The text is appended to the in-memory outbox and printed to
	 * standard output, and tests read it back through sms() or code(). A real SMS gateway would
	 * actually send the message.
	 */
	void text(String mobile, String msg) {
		outbox.computeIfAbsent(mobile, x -> new ArrayList<>()).add(msg);
		System.out.println("SMS to " + mobile + ": " + msg);
	}

	JsonObject register(Req r) {
		String mobile = r.get("mobile");
		if (r.get("validCode").isEmpty() || !r.get("validCode").equals(codes.get(mobile))) return fail(2011, "验证码错误");
		if (userByLogin(mobile) != null) return fail(2012, "该手机号已注册");
		if (r.get("password").isEmpty()) return fail(2013, "密码不能为空");
		JsonObject site = find("sites", "path", r.get("siteCode"));
		JsonObject u = of("id", id("u"), "name", mobile, "mobile", mobile, "password", r.get("password"), "trueName", "", "nickName", mobile,
				"photo", "/media/avatar.png", "gender", "", "sign", "", "idCard", r.get("cardNo"), "isComplete", "1", "XF1", "0", "XF2", "0", "charge", "0");
		for (String k : new String[] {"sites", "items", "packages", "courses"}) u.add(k, new JsonArray());
		addTo(u, "sites", s(site != null ? site : t("sites").get(0).getAsJsonObject(), "id"));
		t("users").add(u);
		codes.remove(mobile);
		return ok(new JsonArray());
	}

	/** Checks the SMS code; sets the password sent, or a new one that goes out by SMS. */
	JsonObject updatePwd(Req r) {
		String mobile = r.get("mobile");
		if (r.get("validCode").isEmpty() || !r.get("validCode").equals(codes.get(mobile))) return fail(2011, "验证码错误");
		JsonObject u = find("users", "mobile", mobile);
		if (u == null) return fail(2006, "该手机号未注册");
		String pwd = r.get("password", "newPassword");
		if (pwd.isEmpty()) {
			pwd = String.format("%06d", random.nextInt(1000000));
			text(mobile, "您的新密码为：" + pwd);
		}
		u.addProperty("password", pwd);
		codes.remove(mobile);
		JsonObject o = ok(new JsonArray());
		o.addProperty("errorDesc", "密码已重置");
		return o;
	}

	JsonObject logout(Req r) {
		sessions.remove(r.token);
		r.setCookies.add(SESSION_COOKIE + "=; Path=/; Max-Age=0");
		return ok(new JsonArray());
	}

	String name(String table, String id) {
		return s(find(table, "id", id), "name");
	}

	/** Profile keys at top level only: the profile parser reads "result" as a list of education strings. */
	JsonObject personInfo(JsonObject u) {
		JsonObject o = env(1, "成功");
		JsonObject p = of("userName", s(u, "trueName"), "gender", s(u, "gender"), "mobile", s(u, "mobile"), "major", s(u, "major"),
				"education", s(u, "education"), "career", s(u, "career"), "careerName", name("careers", s(u, "career")),
				"companyGroupId", s(u, "companyGroupId"), "companyGroupName", name("units", s(u, "companyGroupId")),
				"isComplete", s(u, "isComplete"), "proId", s(u, "proId"), "proName", name("areas", s(u, "proId")),
				"cityId", s(u, "cityId"), "cityName", name("areas", s(u, "cityId")), "countyId", s(u, "countyId"),
				"countName", name("areas", s(u, "countyId")), "department", s(u, "department"),
				"departmentName", name("departments", s(u, "department")), "workspace", s(u, "workspace"),
				"idCard", s(u, "idCard"), "icCard", s(u, "icCard"));
		for (Map.Entry<String, JsonElement> e : p.entrySet()) o.add(e.getKey(), e.getValue());
		return o;
	}

	JsonObject saveInfo(Req r) {
		if (r.get("userName").isEmpty()) return fail(2008, "请填写姓名");
		String[][] map = {{"proId", "proId"}, {"cityId", "cityId"}, {"countyId", "countyId"}, {"idCard", "idCard"}, {"icCard", "icCard"},
				{"companyGroupId", "companyGroupId"}, {"department", "department"}, {"workSpace", "workspace"}, {"gender", "gender"},
				{"career", "career"}, {"major", "major"}, {"education", "education"}, {"userName", "trueName"}};
		for (String[] m : map) if (r.has(m[0])) r.user.addProperty(m[1], r.get(m[0]));
		boolean done = true;
		for (String k : new String[] {"trueName", "gender", "proId", "companyGroupId"}) done &= !s(r.user, k).isEmpty();
		r.user.addProperty("isComplete", done ? "0" : "1");
		return ok(new JsonArray());
	}

	/** areaCode: the work units of that district; else the child areas of prov_id/city_id/area_id; else the provinces. */
	JsonObject area(Req r) {
		if (!r.get("areaCode").isEmpty()) return ok(arr(where("units", u -> s(u, "areaCode").equals(r.get("areaCode")))));
		String parent = r.get("area_id", "city_id", "prov_id");
		List<JsonObject> l = new ArrayList<>();
		for (JsonObject a : where("areas", a -> s(a, "pid").equals(parent))) l.add(of("id", s(a, "id"), "name", s(a, "name"), "code", s(a, "id")));
		return ok(arr(l));
	}

	JsonArray tree(String pid) {
		JsonArray a = new JsonArray();
		for (JsonObject d : where("departments", d -> s(d, "pid").equals(pid))) {
			JsonObject n = of("id", s(d, "id"), "name", s(d, "name"), "pid", s(d, "pid"));
			n.add("children", tree(s(d, "id")));
			a.add(n);
		}
		return a;
	}

	// ---------------------------------------------------------------- projects, packages, courses

	JsonObject itemList(Req r) {
		String site = r.get("siteCode");
		if (site.isEmpty() && r.user != null) site = s(find("sites", "id", r.user.getAsJsonArray("sites").get(0).getAsString()), "path");
		String siteCode = site;
		List<JsonObject> l = new ArrayList<>();
		for (JsonObject i : where("items", i -> siteCode.isEmpty() || s(i, "siteCode").equals(siteCode))) {
			JsonObject x = i.deepCopy();
			x.addProperty("queryDate", today());
			x.addProperty("currentDate", now());
			x.addProperty("isSelected", r.user != null && contains(r.user, "items", s(i, "id")) ? "1" : "0");
			l.add(x);
		}
		return ok(page(l, r));
	}

	JsonObject courseClasses(Req r) {
		JsonArray a = new JsonArray();
		for (JsonObject c : where("classes", c -> true)) {
			JsonArray subs = new JsonArray();
			for (JsonElement e : c.getAsJsonArray("subjects")) {
				JsonObject sub = e.getAsJsonObject().deepCopy();
				sub.addProperty("id", s(sub, "subjectId"));
				sub.addProperty("name", s(sub, "subjectName"));
				subs.add(sub);
			}
			JsonObject x = of("id", s(c, "id"), "name", s(c, "name"), "subjectId", s(c, "id"), "subjectName", s(c, "name"));
			x.add("subjectList", subs);
			a.add(x);
		}
		return ok(a);
	}

	JsonObject categories(Req r) {
		JsonArray a = new JsonArray();
		for (JsonObject c : where("categories", c -> true)) {
			JsonObject x = c.deepCopy();
			x.addProperty("numbers", where("courses", k -> s(k, "categoryId").equals(s(c, "id"))).size());
			a.add(x);
		}
		JsonObject o = ok(a);
		o.add("categories", a);
		return o;
	}

	JsonObject pkgJson(JsonObject p, JsonObject u) {
		JsonObject x = p.deepCopy();
		x.remove("courses");
		x.addProperty("courseName", s(p, "name"));
		x.addProperty("courseImg", s(p, "imgUrl"));
		x.addProperty("courseId", s(p, "id"));
		JsonArray ks = p.getAsJsonArray("courses"); // an EEDS row opens its course (pocId); other rows open the package
		if (ks.size() > 0 && "EEDS".equals(s(find("items", "id", s(p, "itemId")), "typeCode"))) x.addProperty("pocId", ks.get(0).getAsString());
		x.addProperty("eleId", s(p, "id"));
		x.addProperty("pteScore", s(p, "creditValue"));
		x.addProperty("pteTime", "");
		x.addProperty("courseCount", p.getAsJsonArray("courses").size());
		x.addProperty("studentState", contains(u, "packages", s(p, "id")) ? "1" : "0");
		x.addProperty("completedStatus", num(s(progress(u, p), "progress")) >= 100 ? "1" : "0");
		return x;
	}

	/** classId = project; creditType/courseType; subjectId/firSubject/secSubject against class or subject; name filter. */
	JsonObject packageList(Req r, boolean mine) {
		String item = r.get("classId", "pacClassId"), type = r.get("creditType", "courseType");
		String name = r.get("params.courseName", "courseName");
		List<String> subjects = new ArrayList<>();
		for (String k : new String[] {"subjectId", "firSubject", "secSubject"}) if (!r.get(k).isEmpty()) subjects.add(r.get(k));
		List<JsonObject> l = new ArrayList<>();
		for (JsonObject p : where("packages", p -> (!mine || contains(r.user, "packages", s(p, "id")))
				&& (item.isEmpty() || s(p, "itemId").equals(item)) && (type.isEmpty() || s(p, "creditType").equals(type))
				&& (subjects.isEmpty() || subjects.contains(s(p, "classId")) || subjects.contains(s(p, "subjectId")))
				&& (name.isEmpty() || s(p, "name").contains(name)))) l.add(pkgJson(p, r.user));
		return ok(page(l, r));
	}

	JsonObject courseJson(JsonObject k, JsonObject u) {
		JsonObject x = k.deepCopy();
		x.remove("chapters");
		x.addProperty("studentState", contains(u, "courses", s(k, "id")) ? "1" : "0");
		x.addProperty("progress", fmt(courseProgress(u, k)));
		return x;
	}

	List<JsonObject> coursesOf(JsonObject p) {
		List<JsonObject> l = new ArrayList<>();
		for (JsonElement e : p.getAsJsonArray("courses")) l.add(find("courses", "id", e.getAsString()));
		return l;
	}

	JsonObject packageCheck(Req r) {
		JsonObject p = find("packages", "id", r.get("classPackageId", "cpid"));
		if (p == null) return fail(2001, "课程包不存在");
		if (p.getAsJsonArray("courses").size() == 0) return fail(2002, "课程包下没有课程");
		if (!contains(r.user, "packages", s(p, "id"))) return fail(2004, "尚未选择该课程包");
		List<JsonObject> l = new ArrayList<>();
		for (JsonObject k : coursesOf(p)) l.add(courseJson(k, r.user));
		return ok(arr(l));
	}

	JsonObject packageCourses(Req r) {
		if (r.has("courseName")) { // the course search: the courses whose name holds the words
			List<JsonObject> l = new ArrayList<>();
			for (JsonObject k : where("courses", k -> s(k, "name").contains(r.get("courseName")))) l.add(courseJson(k, r.user));
			return ok(page(l, r));
		}
		JsonObject p = find("packages", "id", r.get("classPackageId", "cpid"));
		if (p == null) return fail(2001, "课程包不存在");
		List<JsonObject> l = new ArrayList<>();
		JsonArray head = new JsonArray(); // each row carries the package, which the page's header shows
		head.add(of("name", s(p, "name"), "description", s(p, "introduce").replaceAll("<[^>]+>", ""), "personWork", s(p, "expertWork"), "manager", s(p, "expertName")));
		for (JsonObject k : coursesOf(p)) {
			JsonObject x = courseJson(k, r.user);
			x.add("courseList", head);
			l.add(x);
		}
		return ok(page(l, r));
	}

	/** Choosing a package pays its price from the prepaid balance and lists it and its courses as mine. */
	JsonObject selectPackage(Req r) {
		JsonObject u = r.user, p = find("packages", "id", r.get("classPackageId", "cpid"));
		if (p == null) return fail(2001, "选课失败，课程包不存在");
		if (contains(u, "packages", s(p, "id"))) return fail(2002, "已选过该课程包");
		double price = num(s(p, "price"));
		if (price > num(s(u, "charge"))) return fail(2003, "余额不足，请先充值");
		u.addProperty("charge", fmt(num(s(u, "charge")) - price));
		addTo(u, "packages", s(p, "id"));
		addTo(u, "items", s(p, "itemId"));
		for (JsonElement e : p.getAsJsonArray("courses")) addTo(u, "courses", e.getAsString());
		t("orders").add(of("id", id("o"), "userId", s(u, "id"), "name", s(p, "name"), "className", name("items", s(p, "itemId")),
				"createDate", now(), "imgUrl", s(p, "imgUrl"), "credit", fmt(price), "creditType", s(p, "creditType"), "projectNo", s(p, "itemId")));
		return ok(arr(List.of(pkgJson(p, u))));
	}

	JsonObject chooseCourse(Req r) {
		JsonObject k = find("courses", "id", r.get("courseId", "params.courseId"));
		if (k == null) return fail(2001, "课程不存在");
		addTo(r.user, "courses", s(k, "id"));
		return ok(arr(List.of(courseJson(k, r.user))));
	}

	List<JsonObject> resources(JsonObject k) {
		List<JsonObject> l = new ArrayList<>();
		for (JsonElement ch : k.getAsJsonArray("chapters")) for (JsonElement e : ch.getAsJsonObject().getAsJsonArray("resources")) l.add(e.getAsJsonObject());
		return l;
	}

	JsonObject record(JsonObject u, String courseId, String itemId) {
		List<JsonObject> l = where("records", x -> s(x, "userId").equals(s(u, "id")) && s(x, "courseId").equals(courseId) && s(x, "itemId").equals(itemId));
		return l.isEmpty() ? null : l.get(0);
	}

	String status(JsonObject u, String courseId, JsonObject res) {
		JsonObject rec = record(u, courseId, s(res, "id"));
		if (rec == null) return "untouch";
		return num(s(rec, "studyTime")) >= 0.8 * num(s(rec, "totalTime")) ? "completed" : "incomplete";
	}

	double courseProgress(JsonObject u, JsonObject k) {
		List<JsonObject> res = resources(k);
		res.removeIf(x -> List.of("exam", "test", "topic", "homework").contains(s(x, "type")));
		if (res.isEmpty()) return 0;
		int done = 0;
		for (JsonObject x : res) if ("completed".equals(status(u, s(k, "id"), x))) done++;
		return Math.floor(100.0 * done / res.size());
	}

	JsonObject progress(JsonObject u, JsonObject p) {
		if (p == null) return of("progress", "0", "applyCode", "0", "credit", "0", "buttonState", "0", "applyState", "0");
		List<JsonObject> ks = coursesOf(p);
		double sum = 0;
		for (JsonObject k : ks) sum += courseProgress(u, k);
		double pr = ks.isEmpty() ? 0 : Math.floor(sum / ks.size());
		boolean applied = !where("credits", c -> s(c, "userId").equals(s(u, "id")) && s(c, "packageId").equals(s(p, "id"))).isEmpty();
		return of("progress", fmt(pr), "applyCode", applied ? "1" : "0", "credit", s(p, "creditValue"),
				"buttonState", pr >= 100 && !applied ? "1" : "0", "applyState", applied ? "1" : "0");
	}

	/** With classPackageId: apply for the package's credit; without: my credit list. */
	JsonObject credit(Req r) {
		String pid = r.get("classPackageId", "cpid");
		if (pid.isEmpty()) return ok(page(where("credits", c -> s(c, "userId").equals(s(r.user, "id"))), r));
		JsonObject p = find("packages", "id", pid);
		if (p == null || !contains(r.user, "packages", pid)) return fail(2001, "未选择该课程包");
		JsonObject pr = progress(r.user, p);
		if ("1".equals(s(pr, "applyState"))) return fail(2002, "已申请过该学分");
		if (num(s(pr, "progress")) < 100) return fail(2004, "学习进度不足，不能申请学分");
		t("credits").add(of("id", id("cr"), "userId", s(r.user, "id"), "name", s(p, "name"), "type", s(p, "creditType"),
				"credit", s(p, "creditValue"), "packageId", pid, "itemId", s(p, "itemId"), "createDate", now()));
		return ok(arr(List.of(progress(r.user, p))));
	}

	JsonObject classScore(Req r) {
		double score = 0;
		for (JsonObject c : where("credits", c -> s(c, "userId").equals(s(r.user, "id")) && (r.get("classId").isEmpty() || s(c, "itemId").equals(r.get("classId")))))
			score += num(s(c, "credit"));
		return obj(of("score", fmt(score), "needScore", s(find("items", "id", r.get("classId")), "needScore")));
	}

	JsonObject courseDetail(Req r) {
		JsonObject k = find("courses", "id", r.get("params.courseId", "page.searchItem.openCourse", "courseId"));
		if (k == null) return fail(2001, "课程不存在");
		JsonObject x = of("id", s(k, "id"), "name", s(k, "name"), "courseInfo", s(k, "description"), "targetInfo", s(k, "targetInfo"));
		x.add("teachers", k.getAsJsonArray("teachers"));
		return obj(x);
	}

	JsonObject resJson(Req r, JsonObject k, JsonObject res) {
		JsonObject x = res.deepCopy();
		x.remove("file");
		x.remove("content");
		x.addProperty("scoType", s(res, "type"));
		x.addProperty("status", status(r.user, s(k, "id"), res));
		x.addProperty("link", List.of("scorm", "courseware").contains(s(res, "type")) ? "http://" + r.host + "/scorm/" + s(res, "id") + "/nodes.xml"
				: res.has("file") ? "http://" + r.host + "/media/" + s(res, "file") : "");
		x.addProperty("batchCode", s(k, "id"));
		if (res.has("launch")) x.addProperty("launch", "http://" + r.host + "/media/" + s(res, "launch"));
		x.addProperty("note", "");
		x.addProperty("noteEn", "");
		return x;
	}

	JsonObject sections(Req r) {
		JsonObject k = find("courses", "id", r.get("page.searchItem.opencourseId", "courseId"));
		if (k == null) return fail(1005, "课程不存在");
		JsonArray a = new JsonArray();
		for (JsonElement ch : k.getAsJsonArray("chapters")) {
			JsonArray res = new JsonArray();
			for (JsonElement e : ch.getAsJsonObject().getAsJsonArray("resources")) res.add(resJson(r, k, e.getAsJsonObject()));
			JsonObject g = of("sectionTitle", s(ch.getAsJsonObject(), "sectionTitle"));
			g.add("resources", res);
			a.add(g);
		}
		return ok(a);
	}

	JsonObject programme(Req r) {
		JsonObject k = find("courses", "id", r.get("params.courseId", "pocId"));
		if (k == null) return fail(1005, "课程不存在");
		List<JsonObject> l = new ArrayList<>();
		JsonArray chs = k.getAsJsonArray("chapters");
		for (int c = 0; c < chs.size(); c++) {
			JsonArray res = chs.get(c).getAsJsonObject().getAsJsonArray("resources");
			for (int m = 0; m < res.size(); m++) {
				JsonObject x = res.get(m).getAsJsonObject();
				l.add(of("id", s(x, "id"), "name", s(x, "title"), "desc", s(chs.get(c).getAsJsonObject(), "sectionTitle"), "type", s(x, "type"),
						"media_seq", m + 1, "chapter_seq", c + 1, "chapter_id", c + 1, "info", s(x, "title")));
			}
		}
		return ok(arr(l));
	}

	JsonObject resource(Req r) {
		String rid = r.get("page.searchItem.resourceId", "resourceId");
		for (JsonObject k : where("courses", x -> true))
			for (JsonObject res : resources(k))
				if (s(res, "id").equals(rid)) return obj(of("id", rid, "title", s(res, "title"),
						"content", res.has("content") ? s(res, "content") : "<p>" + s(res, "title") + "</p>"));
		return fail(1005, "资源不存在");
	}

	// ---------------------------------------------------------------- cards and balances

	static JsonObject cardJson(JsonObject c) {
		JsonObject x = c.deepCopy();
		x.remove("userId");
		x.remove("buyerId");
		x.addProperty("isUsed", s(c, "userId").isEmpty() ? "未绑定" : "已绑定");
		x.addProperty("isOverdue", s(c, "validDate").compareTo(today()) < 0 ? "已过期" : "未过期");
		x.addProperty("currentDate", now());
		x.addProperty("projectNo", s(c, "projectId"));
		return x;
	}

	/** Check: the card's details. Bind: the card becomes mine and its value goes to my balance. */
	JsonObject card(Req r, boolean bind) {
		JsonObject c = find("cards", "code", r.get("cardNo"));
		if (c == null) return fail(2001, "卡号不存在");
		if (!s(c, "pwd").equals(r.get("cardPwd"))) return fail(2002, "卡密码错误");
		if (!s(c, "userId").isEmpty()) return fail(2003, "该卡已被绑定");
		if (s(c, "validDate").compareTo(today()) < 0) return fail(2004, "该卡已过期");
		if (!bind) return obj(cardJson(c));
		JsonObject u = r.user;
		c.addProperty("userId", s(u, "id"));
		c.addProperty("activationDate", today());
		switch (s(c, "typeCode")) {
			case "charge": u.addProperty("charge", fmt(num(s(u, "charge")) + num(s(c, "sum")))); break;
			case "credit":
				u.addProperty("XF1", fmt(num(s(u, "XF1")) + num(s(c, "cmeScore1"))));
				u.addProperty("XF2", fmt(num(s(u, "XF2")) + num(s(c, "cmeScore2"))));
				break;
			case "project": addTo(u, "items", s(c, "classId")); break;
			default:
		}
		return obj(cardJson(c));
	}

	List<JsonObject> myCardList(JsonObject u, String typeCode) {
		List<JsonObject> l = new ArrayList<>();
		for (JsonObject c : where("cards", c -> (s(c, "userId").equals(s(u, "id")) || typeCode == null && s(c, "buyerId").equals(s(u, "id")))
				&& (typeCode == null || s(c, "typeCode").equals(typeCode)))) l.add(cardJson(c));
		return l;
	}

	/** Balances at top level (prepaid reader) and the bound credit cards under result (credit-card reader). */
	JsonObject accountInfo(Req r) {
		JsonObject o = ok(page(myCardList(r.user, "credit"), r));
		o.addProperty("XF1", s(r.user, "XF1"));
		o.addProperty("XF2", s(r.user, "XF2"));
		o.addProperty("charge", s(r.user, "charge"));
		return o;
	}

	JsonObject myCards(Req r) {
		return ok(page(myCardList(r.user, null), r));
	}

	// ---------------------------------------------------------------- study records and SCORM

	JsonObject addStudy(JsonObject u, String courseId, String itemId, double time, double total) {
		JsonObject rec = record(u, courseId, itemId);
		if (rec == null) {
			rec = of("userId", s(u, "id"), "courseId", courseId, "itemId", itemId, "studyTime", 0, "totalTime", 0);
			t("records").add(rec);
		}
		rec.addProperty("studyTime", fmt(num(s(rec, "studyTime")) + time));
		if (total > 0) rec.addProperty("totalTime", fmt(total));
		return rec;
	}

	JsonObject saveStudy(Req r) {
		double time = num(r.get("entity.studyTime", "entity.scormTime"));
		double total = num(r.get("entity.resourceTotalTime", "entity.totalTime"));
		JsonObject rec = addStudy(r.user, r.get("entity.courseId"), r.get("entity.itemId"), time, total);
		double pct = r.get("entity.percent").isEmpty() ? 0.8 : num(r.get("entity.percent").trim());
		boolean done = num(s(rec, "studyTime")) >= pct * num(s(rec, "totalTime"));
		return obj(of("iscomplete", done ? "1" : "0", "scormTime", fmt(num(s(rec, "studyTime")))));
	}

	JsonObject studyRecords(Req r) {
		List<JsonObject> l = new ArrayList<>();
		for (JsonObject rec : where("records", x -> s(x, "userId").equals(s(r.user, "id")) && (r.get("courseId").isEmpty() || s(x, "courseId").equals(r.get("courseId")))
				&& (r.get("itemId").isEmpty() || s(x, "itemId").equals(r.get("itemId"))))) {
			JsonObject x = rec.deepCopy();
			x.addProperty("id", s(rec, "itemId"));
			x.addProperty("name", s(find("courses", "id", s(rec, "courseId")), "name"));
			l.add(x);
		}
		return ok(arr(l));
	}

	String scoTime(JsonObject u, String scoId) {
		JsonObject rec = record(u, "sco", scoId);
		return rec == null ? "0" : fmt(num(s(rec, "studyTime")));
	}

	/** fk_parent_id = SCORM resource: its chapter, the chapter's section (an object) and the section's SCOs. */
	/** The split-screen node tree of a SCORM or three-screen (courseware) resource: one folder per section, one node per sco with its slide (none where "slide" is empty), starting where the last ended. */
	String scormNodes(String resId) {
		StringBuilder x = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><nodes>");
		long start = 0;
		for (JsonObject c : where("scos", o -> s(o, "fk_parent_id").equals(resId)))
			for (JsonObject se : where("scos", o -> s(o, "fk_parent_id").equals(s(c, "id")))) {
				x.append("<node id=\"").append(s(se, "id")).append("\" title=\"").append(s(se, "title")).append("\" directory=\"true\">");
				for (JsonObject sco : where("scos", o -> s(o, "fk_parent_id").equals(s(se, "id")))) {
					x.append("<node id=\"").append(s(sco, "id")).append("\" title=\"").append(s(sco, "title"))
							.append("\" startPosition=\"").append(start).append("\" splitScreen=\"true\" mediaId=\"").append(resId)
							.append("\" pptImage=\"").append(sco.has("slide") ? s(sco, "slide") : "/media/p1.png").append("\" imagePath=\"/media/p1.png\" videoUrl=\"/media/sample.mp4\" screenUrl=\"/media/sample.mp4\"/>");
					start += (long) (num(s(sco, "total_time")) * 1000);
				}
				x.append("</node>");
			}
		return x.append("</nodes>").toString();
	}

	JsonObject scoChildren(Req r) {
		List<JsonObject> ch = where("scos", x -> s(x, "fk_parent_id").equals(r.get("fk_parent_id")));
		if (ch.isEmpty()) return fail(1005, "没有课件");
		JsonObject c = ch.get(0);
		List<JsonObject> se = where("scos", x -> s(x, "fk_parent_id").equals(s(c, "id")));
		JsonObject data = of("cid", r.get("fk_parent_id"), "id", s(c, "id"), "level", s(c, "level"), "seq", s(c, "seq"), "title", s(c, "title"), "type", s(c, "type"));
		if (!se.isEmpty()) {
			JsonObject sec = se.get(0);
			JsonArray scos = new JsonArray();
			double study = 0, total = 0; // total so far: where the next sco starts
			for (JsonObject sco : where("scos", x -> s(x, "fk_parent_id").equals(s(sec, "id")))) {
				String st = scoTime(r.user, s(sco, "id"));
				study += Math.min(num(st), num(s(sco, "total_time")));
				scos.add(of("id", s(sco, "id"), "level", s(sco, "level"), "seq", s(sco, "seq"), "start_time", fmt(total), "title", s(sco, "title"),
						"total_study_time", st, "total_time", s(sco, "total_time"), "type", s(sco, "type"),
						"status", num(st) >= num(s(sco, "total_time")) ? "completed" : num(st) > 0 ? "incomplete" : "untouch"));
				total += num(s(sco, "total_time"));
			}
			JsonObject secJ = of("click_num", "0", "id", s(sec, "id"), "level", s(sec, "level"), "sectionTitle", s(sec, "title"), "seq", s(sec, "seq"),
					"type", s(sec, "type"), "percent", fmt(total == 0 ? 0 : Math.floor(100 * study / total)));
			secJ.add("scos", scos);
			data.add("sections", secJ);
		}
		return ok(data);
	}

	JsonObject saveSco(Req r) {
		String id = r.get("sco_id");
		JsonObject sco = find("scos", "id", id);
		if (sco == null) return fail(2001, "课件不存在");
		addStudy(r.user, "sco", id, num(r.get("study_time")), num(s(sco, "total_time")));
		JsonObject x = new JsonObject();
		x.add("sco", of("id", id, "total_study_time", scoTime(r.user, id)));
		return ok(x);
	}

	JsonObject syncScos(Req r) {
		String raw = r.get("scos");
		if (raw.startsWith("%")) raw = URLDecoder.decode(raw, StandardCharsets.UTF_8);
		JsonArray out = new JsonArray();
		for (JsonElement e : JsonParser.parseString(raw).getAsJsonObject().getAsJsonArray("scos")) {
			JsonObject x = e.getAsJsonObject();
			JsonObject sco = find("scos", "id", s(x, "id"));
			if (sco == null) continue;
			addStudy(r.user, "sco", s(x, "id"), num(s(x, "studyTime")), num(s(sco, "total_time")));
			out.add(of("id", s(x, "id"), "total_study_time", scoTime(r.user, s(x, "id"))));
		}
		JsonObject d = new JsonObject();
		d.add("sco", out);
		return ok(d);
	}

	// ---------------------------------------------------------------- exams

	List<JsonObject> examRecords(JsonObject u, String paper) {
		return where("examRecords", x -> s(x, "userId").equals(s(u, "id")) && s(x, "testpaperId").equals(paper));
	}

	JsonObject examList(Req r) {
		List<JsonObject> l = new ArrayList<>();
		for (JsonObject e : where("exams", e -> (r.get("courseId").isEmpty() || s(e, "courseId").equals(r.get("courseId")))
				&& (r.get("sectionId").isEmpty() || s(e, "sectionId").equals(r.get("sectionId"))))) {
			JsonObject x = e.deepCopy();
			x.remove("questions");
			List<JsonObject> recs = examRecords(r.user, s(e, "testpaperId"));
			double best = 0;
			for (JsonObject rec : recs) best = Math.max(best, num(s(rec, "score")));
			Map<String, int[]> struct = new LinkedHashMap<>();
			for (JsonElement q : e.getAsJsonArray("questions")) {
				JsonObject qo = q.getAsJsonObject();
				int[] c = struct.computeIfAbsent(s(qo, "answerType"), k -> new int[2]);
				c[0]++;
				c[1] += (int) num(s(qo, "score"));
			}
			JsonArray st = new JsonArray();
			Map<String, String> names = Map.of("singlechoice", "单选题", "multichoice", "多选题", "bijudgement", "判断题");
			for (Map.Entry<String, int[]> en : struct.entrySet())
				st.add(of("id", en.getKey(), "name", names.getOrDefault(en.getKey(), en.getKey()), "count", en.getValue()[0], "total", en.getValue()[1]));
			x.add("structure", st);
			x.addProperty("nowDate", now());
			x.addProperty("examHistoryTimes", recs.size());
			x.addProperty("studentName", s(r.user, "trueName"));
			x.addProperty("score", recs.isEmpty() ? "" : s(recs.get(recs.size() - 1), "score"));
			x.addProperty("maxScore", recs.isEmpty() ? "" : fmt(best));
			x.addProperty("recordId", recs.isEmpty() ? "" : s(recs.get(recs.size() - 1), "id"));
			l.add(x);
		}
		return ok(arr(l));
	}

	/** A paper id: the paper's questions and options; a record id (recordId or testpaperId): the same with answers, notes and my answers. */
	JsonObject examQuestions(Req r) {
		JsonObject rec = find("examRecords", "id", r.get("recordId", "testpaperId"));
		if (rec != null && !s(rec, "userId").equals(s(r.user, "id"))) rec = null;
		String paper = rec != null ? s(rec, "testpaperId") : r.get("testpaperId");
		JsonObject e = find("exams", "testpaperId", paper);
		if (e == null) return fail(2001, "试卷不存在");
		JsonArray a = new JsonArray();
		JsonArray qs = e.getAsJsonArray("questions");
		for (int i = 0; i < qs.size(); i++) {
			JsonObject q = qs.get(i).getAsJsonObject();
			JsonObject ans = new JsonObject();
			ans.add("subArea", q.get("subArea"));
			if (rec != null) {
				ans.add("answer", q.get("answer"));
				ans.addProperty("note", s(q, "note"));
				ans.addProperty("ownAnswer", s(rec.getAsJsonObject("answers"), s(q, "id")));
			}
			a.add(of("id", s(q, "id"), "title", s(q, "title"), "answerType", s(q, "answerType"), "score", s(q, "score"), "index", i + 1, "answer", ans.toString()));
		}
		JsonObject o = ok(a);
		o.addProperty("testpaperId", paper);
		o.add("testPaperInfo", of("testpaperId", paper, "examName", s(e, "examName"), "examTime", s(e, "examTime")));
		return o;
	}

	static String letters(String indices) {
		StringBuilder b = new StringBuilder();
		for (String i : indices.split("_\\|_")) if (!i.isEmpty()) b.append((char) ('A' + Integer.parseInt(i.trim())));
		return b.toString();
	}

	/** answers = [{"id":questionId,"answer":"0_|_2"}]: scored against the paper, kept as a record. */
	JsonObject examSubmit(Req r) {
		JsonObject e = find("exams", "testpaperId", r.get("testpaperId"));
		if (e == null) return fail(2001, "试卷不存在");
		if (examRecords(r.user, s(e, "testpaperId")).size() >= num(s(e, "MaxExamTimes"))) return fail(2002, "考试次数已用完");
		JsonObject given = new JsonObject();
		String raw = r.get("answers", "answer");
		if (!raw.isEmpty()) for (JsonElement a : JsonParser.parseString(raw).getAsJsonArray()) given.addProperty(s(a.getAsJsonObject(), "id"), s(a.getAsJsonObject(), "answer"));
		JsonArray qs = e.getAsJsonArray("questions");
		double score = 0, max = 0;
		List<JsonObject> l = new ArrayList<>();
		String recId = id("er");
		for (int i = 0; i < qs.size(); i++) {
			JsonObject q = qs.get(i).getAsJsonObject();
			TreeSet<String> right = new TreeSet<>(), mine = new TreeSet<>();
			for (JsonElement x : q.getAsJsonArray("answer")) right.add(x.getAsString());
			for (String x : s(given, s(q, "id")).split("_\\|_")) if (!x.isEmpty()) mine.add(x.trim());
			boolean correct = right.equals(mine);
			max += num(s(q, "score"));
			if (correct) score += num(s(q, "score"));
			l.add(of("questionIndex", i + 1, "correctness", correct ? 1 : 0, "correctOption", letters(String.join("_|_", right)),
					"userOption", letters(String.join("_|_", mine)), "solution", s(q, "note"), "recordId", recId, "testPaperId", s(e, "testpaperId")));
		}
		double best = score;
		for (JsonObject rec : examRecords(r.user, s(e, "testpaperId"))) best = Math.max(best, num(s(rec, "score")));
		for (JsonObject x : l) {
			x.addProperty("score", fmt(score));
			x.addProperty("maxScore", fmt(best));
			x.addProperty("info", "得分 " + fmt(score) + " / " + fmt(max));
		}
		JsonObject rec = of("id", recId, "userId", s(r.user, "id"), "testpaperId", s(e, "testpaperId"), "score", fmt(score), "batchCode", r.get("batchCode"), "createDate", now());
		rec.add("answers", given);
		t("examRecords").add(rec);
		return ok(arr(l));
	}

	/** Self tests of a section: limits, attempts left and per-type statistics. */
	JsonObject testList(Req r) {
		List<JsonObject> l = new ArrayList<>();
		for (JsonObject t : where("selftests", t -> r.get("sectionId").isEmpty() || s(t, "sectionId").equals(r.get("sectionId")))) {
			JsonObject x = t.deepCopy();
			x.remove("questions");
			List<JsonObject> recs = where("selftestRecords", x2 -> s(x2, "userId").equals(s(r.user, "id")) && s(x2, "testId").equals(s(t, "id")));
			double best = 0;
			for (JsonObject rec : recs) best = Math.max(best, num(s(rec, "score")));
			x.addProperty("count", recs.size());
			x.addProperty("remainCount", Math.max(0, (int) num(s(t, "maxCount")) - recs.size()));
			x.addProperty("score", fmt(best));
			JsonObject st = new JsonObject();
			for (JsonElement q : t.getAsJsonArray("questions")) {
				String type = s(q.getAsJsonObject(), "type").toUpperCase();
				JsonObject c = st.has(type) ? st.getAsJsonObject(type) : of("count", 0, "score", 0);
				c.addProperty("count", c.get("count").getAsInt() + 1);
				c.addProperty("score", c.get("score").getAsInt() + (int) num(s(q.getAsJsonObject(), "score")));
				st.add(type, c);
			}
			x.add("statistics", st);
			l.add(x);
		}
		return ok(arr(l));
	}

	/** The test's questions; once my attempts are used up, also the right answers, the analysis and my last answers, judged. */
	JsonObject testQuestions(Req r) {
		JsonObject t = find("selftests", "id", r.get("testId", "id"));
		if (t == null) return fail(2001, "自测不存在");
		List<JsonObject> recs = where("selftestRecords", x -> s(x, "userId").equals(s(r.user, "id")) && s(x, "testId").equals(s(t, "id")));
		boolean review = !recs.isEmpty() && recs.size() >= num(s(t, "maxCount"));
		Map<String, String> mine = new HashMap<>();
		if (review) for (String a : s(recs.get(recs.size() - 1), "answers").split("\\|")) {
			String[] f = a.split(":", -1);
			if (f.length == 3) mine.put(f[0], f[2]);
		}
		List<JsonObject> l = new ArrayList<>();
		for (JsonElement q : t.getAsJsonArray("questions")) {
			JsonObject x = q.getAsJsonObject().deepCopy();
			if (review) {
				String given = mine.getOrDefault(s(x, "id"), "");
				x.addProperty("userAnswer", given);
				x.addProperty("result", s(x, "rightAnswer").equals(given) ? 1 : 0);
			} else {
				x.remove("rightAnswer");
				x.remove("analysis");
			}
			l.add(x);
		}
		return ok(arr(l));
	}

	/** answers = "id:code:AC|id:code:B": each question right or wrong, the score, the attempts left and a summary in primary/secondary/tertiaryText. */
	JsonObject testSubmit(Req r) {
		JsonObject t = find("selftests", "id", r.get("testId", "id"));
		if (t == null) return fail(2001, "自测不存在");
		int done = where("selftestRecords", x -> s(x, "userId").equals(s(r.user, "id")) && s(x, "testId").equals(s(t, "id"))).size();
		if (done >= num(s(t, "maxCount"))) return fail(2002, "自测次数已用完");
		Map<String, String> given = new HashMap<>();
		for (String a : r.get("answers").split("\\|")) {
			String[] f = a.split(":", -1);
			if (f.length == 3) given.put(f[0], f[2]);
		}
		JsonArray qs = t.getAsJsonArray("questions");
		double score = 0, max = 0;
		int right = 0;
		List<JsonObject> l = new ArrayList<>();
		for (int i = 0; i < qs.size(); i++) {
			JsonObject q = qs.get(i).getAsJsonObject();
			boolean ok = s(q, "rightAnswer").equals(given.getOrDefault(s(q, "id"), ""));
			max += num(s(q, "score"));
			if (ok) {
				score += num(s(q, "score"));
				right++;
			}
			l.add(of("index", i + 1, "result", ok ? 1 : 0, "rightAnswer", s(q, "rightAnswer"), "analysis", s(q, "analysis")));
		}
		t("selftestRecords").add(of("userId", s(r.user, "id"), "testId", s(t, "id"), "score", fmt(score), "answers", r.get("answers"), "createDate", now()));
		JsonObject o = ok(arr(l));
		o.addProperty("score", fmt(score));
		o.addProperty("primaryText", fmt(score));
		int remain = (int) num(s(t, "maxCount")) - done - 1;
		o.addProperty("remainCount", remain);
		o.addProperty("secondaryText", "第" + (done + 1) + "次，剩余" + remain + "次");
		o.addProperty("tertiaryText", "答对" + right + "题，共" + qs.size() + "题，满分" + fmt(max));
		return o;
	}

	/** itemsId = the live lesson's section; status 0 not started, 1 live, 2 ended, by the clock. */
	JsonObject live(Req r) {
		JsonObject v = find("lives", "itemsId", r.get("itemsId", "id"));
		if (v == null) return fail(1005, "没有直播");
		JsonObject x = v.deepCopy();
		String now = now();
		int status = now.compareTo(s(v, "startTime")) < 0 ? 0 : now.compareTo(s(v, "endTime")) <= 0 ? 1 : 2;
		x.addProperty("status", status);
		x.addProperty("statusText", new String[] {"未开始", "直播中", "已结束"}[status]);
		x.addProperty("liveLink", "http://" + r.host + s(v, "liveLink"));
		return obj(x);
	}

	JsonObject crash(Req r) {
		JsonObject c = new JsonObject();
		for (String k : r.params.keySet()) c.addProperty(k, r.get(k));
		c.addProperty("createDate", now());
		t("crashes").add(c);
		return ok(new JsonArray());
	}

	// ---------------------------------------------------------------- questions, notes, notices, forum

	JsonObject questionList(Req r) {
		String kw = r.get("keyword");
		boolean mine = "myquestion".equals(r.get("type"));
		return ok(page(where("questions", q -> (r.get("courseId").isEmpty() || s(q, "courseId").equals(r.get("courseId")))
				&& (!mine || s(q, "userId").equals(s(r.user, "id"))) && (kw.isEmpty() || s(q, "body").contains(kw))), r));
	}

	JsonObject questionAdd(Req r) {
		String body = r.get("body", "content", "title");
		if (body.isEmpty()) return fail(2001, "问题内容不能为空");
		JsonObject q = of("id", id("qa"), "courseId", r.get("courseId"), "userId", s(r.user, "id"), "body", body, "submituserName", s(r.user, "trueName"),
				"publishDate", now(), "teacherReplay", "", "userPic", s(r.user, "photo"), "replyCount", "0");
		q.add("imgUrlList", new JsonArray());
		t("questions").add(q);
		return ok(arr(List.of(q)));
	}

	/** The question, then its answers (rows of the same shape). */
	JsonObject questionDetail(Req r) {
		JsonObject q = find("questions", "id", r.get("questionId", "id"));
		if (q == null) return fail(1005, "问题不存在");
		List<JsonObject> l = new ArrayList<>(List.of(q));
		l.addAll(where("answers", a -> s(a, "questionId").equals(s(q, "id"))));
		return ok(page(l, r));
	}

	JsonObject noteJson(JsonObject n) {
		JsonObject u = find("users", "id", s(n, "userId"));
		JsonObject x = n.deepCopy();
		x.addProperty("loginId", s(u, "name"));
		x.addProperty("ssuUserId", s(u, "id"));
		x.addProperty("ssoUserTrueName", s(u, "trueName"));
		x.addProperty("photo", s(u, "photo"));
		return x;
	}

	/** My notes (of a course if courseId is given); isPublic=1 also lists the course's public notes. */
	JsonObject noteList(Req r) {
		boolean pub = "1".equals(r.get("isPublic"));
		List<JsonObject> l = new ArrayList<>();
		for (JsonObject n : where("notes", n -> (r.get("courseId").isEmpty() || s(n, "courseId").equals(r.get("courseId")))
				&& (s(n, "userId").equals(s(r.user, "id")) || pub && "1".equals(s(n, "isPublic")))
				&& (r.get("keyword").isEmpty() || s(n, "title").contains(r.get("keyword")) || s(n, "note").contains(r.get("keyword"))))) l.add(noteJson(n));
		return ok(page(l, r));
	}

	JsonObject noteSave(Req r) {
		JsonObject n = find("notes", "id", r.get("id"));
		if (n != null && !s(n, "userId").equals(s(r.user, "id"))) return fail(2001, "不能修改他人的笔记");
		if (r.get("note").isEmpty()) return fail(2002, "笔记内容不能为空");
		if (n == null) {
			n = of("id", id("n"), "userId", s(r.user, "id"), "courseId", r.get("courseId"), "isTRecommend", "0", "createDate", now());
			t("notes").add(n);
		}
		for (String k : new String[] {"title", "note", "tag", "isPublic"}) if (r.has(k)) n.addProperty(k, r.get(k));
		n.addProperty("updateDate", now());
		return ok(arr(List.of(noteJson(n))));
	}

	JsonObject noteDelete(Req r) {
		JsonObject n = find("notes", "id", r.get("id"));
		if (n == null || !s(n, "userId").equals(s(r.user, "id"))) return fail(2001, "笔记不存在");
		t("notes").remove(n);
		return ok(new JsonArray());
	}

	JsonObject noticeList(Req r) {
		List<JsonObject> l = where("notices", n -> "1".equals(s(n, "isValid")) && (r.get("courseId").isEmpty() || s(n, "courseId").equals(r.get("courseId"))));
		l.sort((a, b) -> s(b, "isTop").compareTo(s(a, "isTop")) != 0 ? s(b, "isTop").compareTo(s(a, "isTop")) : s(b, "publishDate").compareTo(s(a, "publishDate")));
		return ok(page(l, r));
	}

	JsonObject noticeView(Req r) {
		JsonObject n = find("notices", "id", r.get("id"));
		if (n == null) return fail(1005, "通知不存在");
		n.addProperty("readCount", fmt(num(s(n, "readCount")) + 1));
		return obj(n.deepCopy());
	}

	boolean liked(JsonObject u, String pageId) {
		return !where("likes", x -> s(x, "userId").equals(s(u, "id")) && s(x, "pageId").equals(pageId)).isEmpty();
	}

	/** Forum themes of a course: id = the forum, nodeId = the theme. */
	JsonObject themes(Req r) {
		List<JsonObject> l = new ArrayList<>();
		for (JsonObject th : where("themes", th -> r.get("courseId").isEmpty() || s(th, "courseId").equals(r.get("courseId")))) {
			JsonObject x = th.deepCopy();
			x.addProperty("id", s(th, "forumId"));
			x.addProperty("nodeId", s(th, "id"));
			x.addProperty("replyCount", where("replies", p -> s(p, "themeId").equals(s(th, "id"))).size());
			l.add(x);
		}
		return ok(page(l, r));
	}

	JsonObject themeAdd(Req r) {
		if (r.get("title").isEmpty()) return fail(2001, "标题不能为空");
		JsonObject th = of("id", id("th"), "forumId", "f" + r.get("courseId"), "courseId", r.get("courseId"), "title", r.get("title"), "body", r.get("body", "text"),
				"userId", s(r.user, "id"), "userName", s(r.user, "trueName"), "photo", s(r.user, "photo"), "publishDate", now());
		t("themes").add(th);
		return ok(arr(List.of(th)));
	}

	/** A post of a theme with its comments, the likes of others by name, and whether I like it. */
	JsonObject postJson(JsonObject p, JsonObject u) {
		List<String> others = new ArrayList<>();
		for (JsonObject l : where("likes", l -> s(l, "pageId").equals(s(p, "id")) && !s(l, "userId").equals(s(u, "id"))))
			others.add(s(find("users", "id", s(l, "userId")), "trueName"));
		JsonObject x = of("id", s(p, "id"), "parentId", s(p, "themeId"), "body", s(p, "text"), "nickName", s(p, "userName"), "time", s(p, "publishDate"),
				"photo", s(p, "photo"), "digest", new JsonPrimitive("1".equals(s(p, "digest"))), "zambia", new JsonPrimitive(liked(u, s(p, "id"))), "zambiaNames", String.join(",", others));
		JsonArray comments = new JsonArray();
		for (JsonObject c : where("replies", c -> s(c, "postId").equals(s(p, "id"))))
			comments.add(of("id", s(c, "id"), "body", s(c, "text"), "nickName", s(c, "userName"), "replyTo", s(c, "replyTo"), "time", s(c, "publishDate"), "photo", s(c, "photo")));
		x.add("comments", comments);
		return x;
	}

	JsonObject replies(Req r) {
		String theme = r.get("themeId");
		List<JsonObject> l = new ArrayList<>();
		boolean digest = "1".equals(r.get("forumType"));
		for (JsonObject p : where("replies", p -> s(p, "postId").isEmpty() && (!digest || "1".equals(s(p, "digest"))) && (theme.isEmpty()
				? s(find("themes", "id", s(p, "themeId")), "forumId").equals(r.get("forumId")) : s(p, "themeId").equals(theme)))) l.add(postJson(p, r.user));
		return ok(page(l, r));
	}

	/** pageId = a theme (new post) or a post (new comment; targetId = the comment answered, if any), text. */
	JsonObject reply(Req r) {
		String pageId = r.get("pageId");
		if (r.get("text", "replyInfo").isEmpty()) return fail(2002, "回复内容不能为空");
		JsonObject theme = find("themes", "id", pageId), post = find("replies", "id", pageId);
		if (theme == null && (post == null || !s(post, "postId").isEmpty())) return fail(2001, "回复的内容不存在");
		JsonObject target = find("replies", "id", r.get("targetId", "detail"));
		JsonObject p = of("id", id("rp"), "themeId", theme != null ? pageId : s(post, "themeId"), "postId", theme != null ? "" : pageId,
				"replyTo", theme != null ? "" : s(target != null ? target : post, "userName"), "userId", s(r.user, "id"),
				"userName", s(r.user, "trueName"), "photo", s(r.user, "photo"), "text", r.get("text", "replyInfo"), "publishDate", now());
		t("replies").add(p);
		return ok(arr(List.of(postJson(theme != null ? p : post, r.user))));
	}

	/** opcode 0 likes post pageId, 1 takes the like back. */
	JsonObject like(Req r) {
		String pageId = r.get("pageId");
		JsonObject post = find("replies", "id", pageId);
		if (post == null) return fail(2001, "内容不存在");
		boolean on = !"1".equals(r.get("opcode"));
		if (on && !liked(r.user, pageId)) t("likes").add(of("userId", s(r.user, "id"), "pageId", pageId, "parentPageId", r.get("parentPageId")));
		if (!on) for (JsonObject l : where("likes", x -> s(x, "userId").equals(s(r.user, "id")) && s(x, "pageId").equals(pageId))) t("likes").remove(l);
		return ok(arr(List.of(postJson(post, r.user))));
	}

	// ---------------------------------------------------------------- menu user info, avatar

	/** My menu profile (or user uid's); gender / sign given on the update path change mine. */
	JsonObject webtrnUser(Req r) {
		JsonObject u = r.get("uid").isEmpty() ? r.user : find("users", "id", r.get("uid"));
		if (u == null) return fail(1005, "用户不存在");
		if (u == r.user && r.path.endsWith("_updateUserInfo.action")) {
			if (r.has("gender") || r.has("male")) u.addProperty("gender", r.get("male", "gender"));
			if (r.has("sign")) u.addProperty("sign", r.get("sign"));
		}
		JsonObject x = userJson(u);
		x.addProperty("sign", s(u, "sign"));
		x.addProperty("male", s(u, "gender"));
		x.addProperty("avatar", s(u, "photo"));
		x.addProperty("has_update", 0);
		return obj(x);
	}

	JsonObject avatar(Req r) {
		if (r.files.isEmpty()) return fail(2001, "没有上传文件");
		String name = "avatar_" + s(r.user, "id") + ".png";
		uploads.put(name, r.files.values().iterator().next());
		r.user.addProperty("photo", "/media/" + name);
		return obj(of("success", "true", "photo", "/media/" + name, "shortPath", "/media/" + name, "link", "http://" + r.host + "/media/" + name));
	}
}
