/*
 * Sends course-related POST requests and hands the parsed models to an AnalyzeCallback. Most
 * methods go through postList; the exam-question, test-submit and crash-style methods build a
 * NetworkRequest themselves so they can read extra fields from the raw reply. Two pieces of state
 * outlive a single call. The first is the static homework cache, which loadHomeworks fills and
 * getHomeworkList reads, so a list is only available after a load for the same id. The second is a
 * persisted per-homework "submitted" flag, which submitHomeworkAnswer writes and
 * checkHomeworkSubmitted reads.
 */
package com.zaldevo.imooc.logic.service;

import android.content.Context;
import android.text.TextUtils;

import com.zaldevo.base.model.MCCommonResult;
import com.zaldevo.base.model.MCCommonResult.MCResultCode;
import com.zaldevo.base.network.NetworkCallback;
import com.zaldevo.base.network.NetworkManager;
import com.zaldevo.base.network.NetworkRequest;
import com.zaldevo.imooc.logic.config.ConfigStore;
import com.zaldevo.imooc.logic.model.LiveLesson;
import com.zaldevo.imooc.logic.model.MCExamModel;
import com.zaldevo.imooc.logic.model.MCExamQuesModel;
import com.zaldevo.imooc.logic.model.MCExamResultModel;
import com.zaldevo.imooc.logic.model.MCHomeworkModel;
import com.zaldevo.imooc.logic.model.MCMyNoteModel;
import com.zaldevo.imooc.logic.model.MCNotice;
import com.zaldevo.imooc.logic.model.MCQuestionModel;
import com.zaldevo.imooc.logic.model.MCServiceResult;
import com.zaldevo.imooc.logic.model.MCTestAdditionalData;
import com.zaldevo.imooc.logic.model.MCTestModel;
import com.zaldevo.imooc.logic.model.MCTestQuesModel;
import com.zaldevo.imooc.logic.model.MCTestResultModel;
import com.zaldevo.imooc.logic.model.MCUploadModel;
import com.zaldevo.imooc.logic.utils.AppUrls;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Course data beside the catalogue: exams, self-tests, notices, homework, questions, notes and live
 * lessons. Lists are paged by 10.
 */
public class CourseDataService extends BaseApiService implements HomeworkApi {

	/**
	 * Names the ConfigStore file that holds one "1" entry per homework id whose answer the server
	 * accepted.
	 */
	private static final String SUBMITTED_FILE = "homeworkSubmitted";
	/**
	 * The cache is static, so every instance of this service shares it. Each key is a section id,
	 * and each load replaces the entry for that key. Nothing in this class ever removes an entry.
	 */
	private static final Map<String, List<MCHomeworkModel>> homeworkCache = new HashMap<String, List<MCHomeworkModel>>();

	/**
	 * Builds the endpoint for a homework action from the homework base URL. For example, action
	 * "page" yields homeworkUrl + "homework_page.action".
	 */
	private String homework(String action) {
		return AppUrls.getInstance().homeworkUrl + "homework_" + action + ".action";
	}

	// Exams

	/** The exams of a course section. */
	public void loadExams(String courseId, String sectionId, AnalyzeCallback callback, Context context) {
		postList(AppUrls.getInstance().examListUrl, params("courseId", courseId, "sectionId", sectionId),
				MCExamModel.class, callback, context);
	}

	/** Questions of a test paper; each is built with the reply's "testPaperInfo" (absent for a checked paper). */
	public void requestExamQuestions(String testpaperId, final AnalyzeCallback callback, Context context) {
		NetworkRequest request = new NetworkRequest();
		request.url = AppUrls.getInstance().examQuestionsUrl;
		request.params = PreprocessParams(params("testpaperId", testpaperId), context);
		request.callback = new NetworkCallback() {
			@Override
			public void onNetworkBackListener(MCCommonResult result, final String responeData) {
				analyzeDataWithResult(result, responeData, MCExamQuesModel.class, new AnalyzeCallback() {
					@Override
					public void OnAnalyzeBackBlock(MCServiceResult serviceResult, List list) {
						// The list parsed by analyzeDataWithResult is ignored. The questions are
						// rebuilt from the raw reply so that each one can receive the paper info.
						List questions = new ArrayList();
						try {
							// If the reply is not JSON, the exception is swallowed and the
							// callback receives an empty list.
							JSONObject json = new JSONObject(responeData);
							Object paperInfo = json.opt("testPaperInfo");
							// The questions are read from "result". The "data" array is used only
							// when "result" is missing or is not an array.
							org.json.JSONArray items = json.optJSONArray("result");
							if (items == null) {
								items = json.optJSONArray("data");
							}
							for (int i = 0; items != null && i < items.length(); i++) {
								// An absent key and a JSON null both reach modelWithData as null.
								// Items for which modelWithData returns null are dropped, so the
								// list can be shorter than the reply's array.
								Object model = new MCExamQuesModel().modelWithData(items.opt(i), paperInfo == JSONObject.NULL ? null : paperInfo);
								if (model != null) {
									questions.add(model);
								}
							}
						} catch (Exception e) {
						}
						// Runs exactly once, after parsing, even when parsing failed part-way. In
						// that case it carries the questions built so far.
						callback.OnAnalyzeBackBlock(serviceResult, questions);
					}
				});
			}
		};
		NetworkManager.postAsync(request, context);
	}

	public void submitExamAnswers(String testpaperId, String answer, String batchCode, final AnalyzeCallback callback, Context context) {
		NetworkRequest request = new NetworkRequest();
		request.url = AppUrls.getInstance().examSubmitUrl;
		request.params = PreprocessParams(params("testpaperId", testpaperId, "answer", answer, "batchCode", batchCode), context);
		request.callback = new NetworkCallback() {
			@Override
			public void onNetworkBackListener(MCCommonResult result, String responeData) {
				// The reply is parsed as MCExamResultModel through the shared download-result
				// analyzer, not through analyzeDataWithResult.
				analyzeDownloadResResult(result, responeData, MCExamResultModel.class, callback);
			}
		};
		NetworkManager.postAsync(request, context);
	}

	// Self-tests

	public void loadQuestions(String testId, String courseId, String sectionId, AnalyzeCallback callback, Context context) {
		postList(AppUrls.getInstance().testQuestionsUrl, params("testId", testId, "courseId", courseId, "sectionId", sectionId),
				MCTestQuesModel.class, callback, context);
	}

	/** Each question's verdict; the reply's summary (primaryText, secondaryText, tertiaryText, remainCount) comes as MCTestAdditionalData. */
	public void submitTestResult(String testId, String answers, int status, final AnalyzeCallback callback, Context context) {
		NetworkRequest request = new NetworkRequest();
		request.url = AppUrls.getInstance().testSubmitUrl;
		// The status int is sent as text; for example, 2 is sent as "2".
		request.params = PreprocessParams(params("testId", testId, "answers", answers, "status", String.valueOf(status)), context);
		request.callback = new NetworkCallback() {
			@Override
			public void onNetworkBackListener(MCCommonResult result, final String responeData) {
				analyzeDataWithResult(result, responeData, MCTestResultModel.class, new AnalyzeCallback() {
					@Override
					public void OnAnalyzeBackBlock(MCServiceResult serviceResult, List list) {
						try {
							// The summary fields are top-level keys of the reply, outside the
							// per-question list.
							JSONObject json = new JSONObject(responeData);
							MCTestAdditionalData summary = new MCTestAdditionalData();
							// Missing text keys become "" and a missing remainCount becomes 0,
							// because the opt getters return those defaults.
							summary.setPrimaryText(json.optString("primaryText"));
							summary.setSecondaryText(json.optString("secondaryText"));
							summary.setTertiaryText(json.optString("tertiaryText"));
							summary.setRemainCount(json.optInt("remainCount"));
							serviceResult.setAddtionalData(summary);
						} catch (Exception e) {
						}
						// When the reply is not JSON, no summary is attached, but the parsed
						// verdict list is still delivered.
						callback.OnAnalyzeBackBlock(serviceResult, list);
					}
				});
			}
		};
		NetworkManager.postAsync(request, context);
	}

	public void loadSelfTests(String sectionId, int page, AnalyzeCallback callback, Context context) {
		// Sends the raw page number, whereas loadMyTests and the other lists send a startIndex
		// derived by start(page).
		postList(AppUrls.getInstance().selfTestListUrl, params("sectionId", sectionId, "page", String.valueOf(page)),
				MCTestModel.class, callback, context);
	}

	public void loadMyTests(int page, AnalyzeCallback callback, Context context) {
		postList(AppUrls.getInstance().myTestListUrl, params("startIndex", start(page), "pageSize", "10"),
				MCTestModel.class, callback, context);
	}

	// Notices, questions, notes, live lessons

	public void loadNotices(String courseId, int page, AnalyzeCallback callback, Context context) {
		postList(AppUrls.getInstance().noticeListUrl, params("courseId", courseId, "startIndex", start(page), "pageSize", "10"),
				MCNotice.class, callback, context);
	}

	/** Questions of a course ("" for all courses); type "myquestion" asks only the user's own. */
	public void searchQuestions(String courseId, int page, String type, String keyword, AnalyzeCallback callback, Context context) {
		// Each list request sends the page as startIndex = start(page) together with a fixed
		// pageSize of "10".
		postList(AppUrls.getInstance().questionListUrl, params("courseId", courseId, "type", type, "keyword", keyword,
				"startIndex", start(page), "pageSize", "10"), MCQuestionModel.class, callback, context);
	}

	/** The question first, then its answers. */
	public void loadQuestionDetail(String questionId, String courseId, int page, AnalyzeCallback callback, Context context) {
		postList(AppUrls.getInstance().questionDetailUrl, params("questionId", questionId, "courseId", courseId,
				"startIndex", start(page), "pageSize", "10"), MCQuestionModel.class, callback, context);
	}

	public void submitQuestion(String courseId, String body, AnalyzeCallback callback, Context context) {
		postList(AppUrls.getInstance().questionSubmitUrl, params("courseId", courseId, "body", body),
				MCQuestionModel.class, callback, context);
	}

	public void loadMyNotes(int page, String keyword, AnalyzeCallback callback, Context context) {
		postList(AppUrls.getInstance().myNoteListUrl, params("keyword", keyword, "startIndex", start(page), "pageSize", "10"),
				MCMyNoteModel.class, callback, context);
	}

	public void getLiveLesson(String itemsId, AnalyzeCallback callback, Context context) {
		postList(AppUrls.getInstance().liveLessonUrl, params("itemsId", itemsId), LiveLesson.class, callback, context);
	}

	// Homework

	/** Homework of a section; the list is also kept for getHomeworkList. */
	public void loadHomeworks(final String sectionId, int page, final AnalyzeCallback callback, Context context) {
		postList(AppUrls.getInstance().homeworkListUrl, params("sectionId", sectionId, "page", String.valueOf(page)),
				MCHomeworkModel.class, new AnalyzeCallback() {
					@Override
					public void OnAnalyzeBackBlock(MCServiceResult result, List list) {
						// Caches a copy under sectionId, so the list the callback receives is not
						// the cached object. Loading page 2 overwrites page 1, so the cache holds
						// only the last page loaded.
						homeworkCache.put(sectionId, new ArrayList<MCHomeworkModel>(list));
						callback.OnAnalyzeBackBlock(result, list);
					}
				}, context);
	}

	/** The homework last loaded by loadHomeworks for the node; empty when none was loaded. */
	@Override
	public List<MCHomeworkModel> getHomeworkList(String courseId, String nodeId, Context ctx) {
		// The lookup uses nodeId only; courseId and ctx play no part. A hit returns the cached
		// list itself, so a caller's edits show in later calls. A miss returns a fresh empty list.
		List<MCHomeworkModel> list = homeworkCache.get(nodeId);
		return list == null ? new ArrayList<MCHomeworkModel>() : list;
	}

	/** One page of the homework of a course; page is the page number in text, from "1". */
	@Override
	public void loadHomeworkPage(String courseId, String page, AnalyzeCallback callback, Context ctx) {
		int pageIndex = 1;
		// An unparsable or null page falls back to 1. For example, "3" gives 3, while "abc" gives
		// 1, because Integer.parseInt throws NumberFormatException for both "abc" and null.
		try {
			pageIndex = Integer.parseInt(page);
		} catch (NumberFormatException e) {
		}
		postList(homework("page"), params("courseId", courseId, "startIndex", start(pageIndex), "pageSize", "10"),
				MCHomeworkModel.class, callback, ctx);
	}

	@Override
	public void loadHomeworkInfo(String hid, AnalyzeCallback callback, Context ctx) {
		postList(homework("info"), params("hid", hid), MCHomeworkModel.class, callback, ctx);
	}

	@Override
	public void loadHomeworkDetail(String hid, int hdetailI, AnalyzeCallback callback, Context ctx) {
		postList(homework("detail"), params("hid", hid, "hdetailI", String.valueOf(hdetailI)), MCHomeworkModel.class, callback, ctx);
	}

	@Override
	public void loadHomeworkHistory(String hid, AnalyzeCallback callback, Context ctx) {
		postList(homework("history"), params("hid", hid), MCHomeworkModel.class, callback, ctx);
	}

	@Override
	public void loadHomeworkRecords(String hid, int thid, AnalyzeCallback callback, Context ctx) {
		postList(homework("records"), params("hid", hid, "thid", String.valueOf(thid)), MCHomeworkModel.class, callback, ctx);
	}

	@Override
	public void loadHomeworkTeacher(String hid, AnalyzeCallback callback, Context ctx) {
		postList(homework("teacher"), params("hid", hid), MCHomeworkModel.class, callback, ctx);
	}

	@Override
	public void loadHomeworkAnswers(String hid, int thid, AnalyzeCallback callback, Context ctx) {
		postList(homework("answers"), params("hid", hid, "thid", String.valueOf(thid)), MCHomeworkModel.class, callback, ctx);
	}

	@Override
	public void loadHomeworkUsers(String hid, String userId, int thid, AnalyzeCallback callback, Context ctx) {
		postList(homework("users"), params("hid", hid, "userId", userId, "thid", String.valueOf(thid)), MCHomeworkModel.class, callback, ctx);
	}

	@Override
	public void loadHomeworkComments(String hid, int userId, AnalyzeCallback callback, Context ctx) {
		postList(homework("comments"), params("hid", hid, "userId", String.valueOf(userId)), MCHomeworkModel.class, callback, ctx);
	}

	@Override
	public void loadHomeworkReview(int hid, int thid, String userId, AnalyzeCallback callback, Context ctx) {
		postList(homework("review"), params("hid", String.valueOf(hid), "thid", String.valueOf(thid), "userId", userId), MCHomeworkModel.class, callback, ctx);
	}

	@Override
	public void loadHomeworkResult(Context ctx, String courseId, String nodeId, String status, AnalyzeCallback callback) {
		postList(homework("result"), params("courseId", courseId, "nodeId", nodeId, "status", status), MCHomeworkModel.class, callback, ctx);
	}

	@Override
	public void loadHomeworkStatus(String hid, String userId, String hdetailI, int thid, AnalyzeCallback callback, Context ctx) {
		postList(homework("status"), params("hid", hid, "userId", userId, "hdetailI", hdetailI, "thid", String.valueOf(thid)), MCHomeworkModel.class, callback, ctx);
	}

	@Override
	public void loadHomeworkById(String hid, int hdetailI, AnalyzeCallback callback, Context ctx) {
		postList(homework("byId"), params("hid", hid, "hdetailI", String.valueOf(hdetailI)), MCHomeworkModel.class, callback, ctx);
	}

	@Override
	public void saveHomeworkDraft(String hid, int hstatus, String hcontent, String borrowId, AnalyzeCallback callback, Context ctx) {
		postList(homework("saveDraft"), params("hid", hid, "hstatus", String.valueOf(hstatus), "hcontent", hcontent, "borrowId", borrowId), MCHomeworkModel.class, callback, ctx);
	}

	@Override
	public void submitHomeworkItem(MCHomeworkModel item, int itemType, AnalyzeCallback callback, Context ctx) {
		// The hid sent is the item's own id. Only the id and itemType reach the server.
		postList(homework("submitItem"), params("hid", item.getId(), "itemType", String.valueOf(itemType)), MCHomeworkModel.class, callback, ctx);
	}

	@Override
	public void uploadHomeworkFiles(String fileId, String stamp, List<MCUploadModel> itemFiles, AnalyzeCallback callback, Context ctx) {
		// The files are sent as one comma-separated id string built by fileIds.
		postList(homework("uploadFiles"), params("fileId", fileId, "stamp", stamp, "files", fileIds(itemFiles)), MCUploadModel.class, callback, ctx);
	}

	/** Submits an answer; once the server takes it, checkHomeworkSubmitted answers true for it. */
	@Override
	public void submitHomeworkAnswer(final String hid, String type, String ruserId, List<MCUploadModel> itemFiles, String hcontent, final AnalyzeCallback callback, final Context ctx) {
		postList(homework("submitAnswer"), params("hid", hid, "type", type, "ruserId", ruserId, "files", fileIds(itemFiles), "hcontent", hcontent),
				MCHomeworkModel.class, new AnalyzeCallback() {
					@Override
					public void OnAnalyzeBackBlock(MCServiceResult result, List list) {
						// The flag is stored only on a success code. Failed submissions leave
						// checkHomeworkSubmitted returning false.
						if (result.getResultCode() == MCResultCode.MC_RESULT_CODE_SUCCESS) {
							// The flag is persisted in ConfigStore, so it survives restarts of
							// this service.
							ConfigStore.putString(ctx, SUBMITTED_FILE, hid, "1");
						}
						// The caller's callback runs after the flag is written. A check made
						// inside it already sees the new state.
						callback.OnAnalyzeBackBlock(result, list);
					}
				}, ctx);
	}

	@Override
	public void deleteHomework(List<String> hids, AnalyzeCallback callback, Context context) {
		// Sends the ids as one string. For example, ["4", "7"] becomes "4,7", and an empty list
		// sends "".
		postList(homework("delete"), params("hids", TextUtils.join(",", hids)), MCHomeworkModel.class, callback, context);
	}

	@Override
	public void loadHomeworkTypes(Context ctx, int courseId, AnalyzeCallback callback) {
		postList(homework("types"), params("courseId", String.valueOf(courseId)), MCHomeworkModel.class, callback, ctx);
	}

	@Override
	public void loadHomeworkScore(int hid, int thid, String userId, AnalyzeCallback callback, Context ctx) {
		postList(homework("score"), params("hid", String.valueOf(hid), "thid", String.valueOf(thid), "userId", userId), MCHomeworkModel.class, callback, ctx);
	}

	@Override
	public void loadHomeworkFile(String hid, String fid, int hdetailI, AnalyzeCallback callback, Context ctx) {
		postList(homework("file"), params("hid", hid, "fid", fid, "hdetailI", String.valueOf(hdetailI)), MCUploadModel.class, callback, ctx);
	}

	@Override
	public boolean checkHomeworkSubmitted(MCHomeworkModel model, String stamp, Context ctx) {
		// A null model gives false. The stamp is not consulted, so the answer depends only on the
		// model's id.
		return model != null && "1".equals(ConfigStore.getString(ctx, SUBMITTED_FILE, model.getId()));
	}

	/**
	 * Joins the ids with commas, adding the separator only once something has been written. For
	 * example, files with ids 5 and 9 give "5,9", and a null or empty list gives "".
	 */
	private static String fileIds(List<MCUploadModel> files) {
		StringBuilder ids = new StringBuilder();
		if (files != null) {
			for (MCUploadModel file : files) {
				ids.append(ids.length() == 0 ? "" : ",").append(file.getId());
			}
		}
		return ids.toString();
	}
}
