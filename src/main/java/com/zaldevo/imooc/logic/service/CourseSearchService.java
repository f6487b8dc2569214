/*
 * Builds and sends the app's course, search, resource and download-queue requests, and turns each
 * response into model objects for the caller. Most request methods fill a parameter map, pass it
 * through PreprocessParams, post it with NetworkManager.postAsync and, in the response callback,
 * hand the raw text to an inherited analyze helper together with the model class to parse into.
 * Paged lists send pageSize 10 and a zero-based startIndex of (pageIndex - 1) * 10. The node
 * methods share a per-section nodeList.xml under AppConstants.downloadPath: they either read that
 * file or fetch the node tree and write it. The download methods run slow work, including
 * resolving .json video addresses to mp4 addresses with resolveMp4Url, inside a BackgroundTask
 * whose DoAfterExecute reports to the caller's AnalyzeCallback.
 */
package com.zaldevo.imooc.logic.service;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.zaldevo.base.define.MCBaseDefine.MCDownloadNodeType;
import com.zaldevo.base.define.MCBaseDefine.MCMediaType;
import com.zaldevo.base.download.DownloadManager;
import com.zaldevo.base.download.MCDownloadVideoNode;
import com.zaldevo.base.log.Logger;
import com.zaldevo.base.model.DownloadNode;
import com.zaldevo.base.model.MCCommonResult;
import com.zaldevo.base.model.MCCommonResult.MCResultCode;
import com.zaldevo.base.network.NetworkCallback;
import com.zaldevo.base.network.NetworkManager;
import com.zaldevo.base.network.NetworkPoster;
import com.zaldevo.base.network.NetworkRequest;
import com.zaldevo.base.node.FileNodeUtils;
import com.zaldevo.imooc.logic.config.ConfigStore;
import com.zaldevo.imooc.logic.constants.AppConstants;
import com.zaldevo.imooc.logic.db.scorm.ScormScoDbUtil;
import com.zaldevo.imooc.logic.model.CategoryModel;
import com.zaldevo.imooc.logic.model.CourseDetailModel;
import com.zaldevo.imooc.logic.model.CreditProgressModel;
import com.zaldevo.imooc.logic.model.MCChapterAndSectionModel;
import com.zaldevo.imooc.logic.model.MCCourseModel;
import com.zaldevo.imooc.logic.model.MCCoursePackageModel;
import com.zaldevo.imooc.logic.model.MCCouserScoreModel;
import com.zaldevo.imooc.logic.model.MCProgrammeModel;
import com.zaldevo.imooc.logic.model.MCResourceModel;
import com.zaldevo.imooc.logic.model.MCScormScoModel;
import com.zaldevo.imooc.logic.model.MCSectionModel;
import com.zaldevo.imooc.logic.model.MCServiceResult;
import com.zaldevo.imooc.logic.model.SectionGroupModel;
import com.zaldevo.imooc.logic.model.StatusModel;
import com.zaldevo.imooc.logic.model.YiAiCourseClassModel;
import com.zaldevo.imooc.logic.utils.AppConfig;
import com.zaldevo.imooc.logic.utils.AppUrls;
import com.zaldevo.imooc.ui.download.DownloadQueue;
import com.zaldevo.imooc.ui.mymooc.MoocApplication;
import com.zaldevo.imooc.ui.scorm.ScormRecordSync;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class CourseSearchService extends BaseApiService implements ContentLoader {
	
	/**
	 * Posts a paged class query to the URL passed in requestMethod. The tab argument only chooses
	 * the parser: "courseHeard" parses one MCCouserScoreModel object, and any other value parses a
	 * list of MCCoursePackageModel.
	 */
	@Override
	public void requestByUrl(int pageIndex, String requestMethod, String tab, String tag, AnalyzeCallback callBack, Context context) {
		NetworkRequest request = new NetworkRequest();
		request.url = requestMethod;
		Map<String, String> params = new HashMap<String, String>();
		params.put("pageSize", "10");
		// startIndex is a zero-based row offset. Page 1 gives 0 and page 3 gives 20; page 0 would
		// give -10.
		params.put("startIndex", (pageIndex - 1) * 10 + "");
		params.put("classId", tag);
		request.params = PreprocessParams(params, context);
		request.callback = new NetworkCallback() {
			
			@Override
			public void onNetworkBackListener(MCCommonResult result, String responeData) {
				Logger.log("MCBaseService", "getChapterByCourseId responeData:"+responeData);
				// Because the literal comes first, a null tab takes the list branch instead of
				// throwing.
				if("courseHeard".equals(tab)){
					analyzeDataWithResultObj(result, responeData, MCCouserScoreModel.class, callBack);
				}else{
				analyzeDataWithResult(result, responeData, MCCoursePackageModel.class, callBack);
				}
			}
		};
		NetworkManager.postAsync(request, context);
	}
	
	/**
	 * Sends the same paging and classId parameters as requestByUrl, but always to myCoursePackUrl.
	 * The response goes through YiAianalyzeDataWithResult with an empty first argument rather than
	 * the standard analyzer.
	 */
	@Override
	public void queryItemCourses(int pageIndex, String tag, AnalyzeCallback callBack, Context context) {
		NetworkRequest request = new NetworkRequest();
		request.url = AppUrls.getInstance().myCoursePackUrl;
		Map<String, String> params = new HashMap<String, String>();
		params.put("pageSize", "10");
		params.put("startIndex", (pageIndex - 1) * 10 + "");
		params.put("classId", tag);
		request.params = PreprocessParams(params, context);
		request.callback = new NetworkCallback() {
			
			@Override
			public void onNetworkBackListener(MCCommonResult result, String responeData) {
				Logger.log("MCBaseService", "getChapterByCourseId responeData:"+responeData);
				
			YiAianalyzeDataWithResult("", result, responeData, MCCoursePackageModel.class, callBack);
			}
		};
		NetworkManager.postAsync(request, context);
	}
	
	/**
	 * requestMethod is dereferenced by equals before anything is posted, so a null URL throws
	 * here. The response is always parsed as a list of MCCoursePackageModel, whatever the URL.
	 */
	@Override
	public void requestSelectCourseList(String requestMethod, String type, int pageIndex, AnalyzeCallback callBack, Context context, String tag,String firSubject,String secSubject,String courseType) {
		NetworkRequest request = new NetworkRequest();
		request.url = requestMethod;
		Log.e("MCBaseService", "MCBaseService******************requestUrl ==  ********" + request.url);
		Map<String, String> params = new HashMap<String, String>();
		// Paging and subject parameters are only sent for the subject course list URLs. Any other
		// URL is posted with just the preprocessed base parameters.
		if(requestMethod.equals(AppUrls.getInstance().courseSubjectUrl) || requestMethod.equals(AppUrls.getInstance().selectCourseListUrl)){
			params.put("courseType",courseType);
			params.put("pageSize", "10");
			params.put("startIndex", (pageIndex - 1) * 10 + "");
			params.put("classId", tag);
			params.put("firSubject", firSubject);
			params.put("secSubject", secSubject);
		}
		
		request.params = PreprocessParams(params, context);
		request.callback = new NetworkCallback() {

			@Override
			public void onNetworkBackListener(MCCommonResult result, String responeData) {
				Logger.log("MCBaseService", "getChapterByCourseId responeData:" + responeData);
				analyzeDataWithResult(result, responeData, MCCoursePackageModel.class, callBack);

			}
		};
		NetworkManager.postAsync(request, context);
	}

	/**
	 * The URL selects one of three parameter sets, and the type string selects one of three
	 * parsers. "MCCoursePackageActivity" parses MCCourseModel items. "MCCoursePackageStudyPro"
	 * parses CreditProgressModel through analyzeDownloadResResult. Any other type parses
	 * MCCoursePackageModel items.
	 */
	@Override
	public void sendRequest(String requestMethod, String type, int pageIndex, final AnalyzeCallback callBack, final Context context,
			String tag,String subjectID,String courseType) {
		NetworkRequest request = new NetworkRequest();
		request.url = requestMethod;
		Log.e("MCBaseService", "MCBaseService******************requestUrl ==  ********" + request.url);
		Map<String, String> params = new HashMap<String, String>();
		// The class package URL gets only the package id (tag) and the class id (subjectID), with
		// no paging.
		if(requestMethod.equals(AppUrls.getInstance().classPackageUrl)){
			params.put("classPackageId", tag);
			params.put("classId", subjectID);
		}else if(requestMethod.equals(AppUrls.getInstance().courseSubjectUrl)){
			params.put("courseType", courseType);
			params.put("pageSize", "10");
			params.put("startIndex", (pageIndex - 1) * 10 + "");
			params.put("classId", tag);
			// The one subjectID value is sent as both firSubject and secSubject.
			params.put("firSubject",subjectID);
			params.put("secSubject", subjectID);
		}else{
			// Any other URL gets courseType as creditType, paging, and the same tag under four
			// keys: classPackageId, pacClassId, classId and cpid.
			params.put("creditType", courseType);
			params.put("classPackageId", tag);
		params.put("pageSize", "10");
		params.put("startIndex", (pageIndex - 1) * 10 + "");
		params.put("subjectId", subjectID);
			params.put("pacClassId", tag);
			params.put("classId", tag);
			params.put("cpid", tag);
		}
		System.out.println("[!] startIndex" + (pageIndex - 1) * 10 + " count" + "10");
		request.params = PreprocessParams(params, context);
		request.callback = new NetworkCallback() {

			@Override
			public void onNetworkBackListener(MCCommonResult result, String responeData) {
				Logger.log("MCBaseService", "getChapterByCourseId responeData:" + responeData);
				// type is only read when the response arrives, so a null type throws inside the
				// callback and not when the request is sent.
				if(type.equals("MCCoursePackageActivity"))
					analyzeDataWithResult(result, responeData, MCCourseModel.class,
							callBack);
				else if(type.equals("MCCoursePackageStudyPro")){
					analyzeDownloadResResult(result, responeData, CreditProgressModel.class,
							callBack);
				}else
				analyzeDataWithResult(result, responeData, MCCoursePackageModel.class, callBack);
			}
		};
		NetworkManager.postAsync(request, context);
	}

	/**
	 * Looks up one open course by the id given in keyword, restricted to AppConfig.siteCode, and
	 * parses the answer as SectionGroupModel items.
	 */
	@Override
	public void searchOpenCourse(String keyword, String type, AnalyzeCallback callBack, Context context) {

		NetworkRequest request = new NetworkRequest();
		request.url = AppUrls.getInstance().openCourseSearchUrl;
		Map<String, String> params = new HashMap<String, String>();
		params.put("page.searchItem.siteCode", AppConfig.siteCode);
		params.put("page.searchItem.opencourseId", keyword);
		request.params = PreprocessParams(params, context);
		request.callback = new NetworkCallback() {

			@Override
			public void onNetworkBackListener(MCCommonResult result, String responeData) {

				// A null or empty response is dropped here, so callBack is not called.
				// searchOpenCourseRaw passes such a response on instead.
				if (responeData != null && !responeData.equals("")) {
					// This is a plain text replace. Every quoted "result" becomes "data",
					// including a string value that is exactly "result", so the analyzer finds the
					// payload under the data key.
					String responeDats = responeData.replace("\"result\"", "\"data\"");
					Logger.log("MCBaseService", "getChapterByCourseId responeData:" + responeDats);
					analyzeDataWithResult(result, responeDats, SectionGroupModel.class, callBack);
				}
			}
		};
		NetworkManager.postAsync(request, context);
	}

	/**
	 * Posts to the bare path "getcoursekeyword" rather than an AppUrls entry. The course id is
	 * sent as uid; concatenating it with "" turns a null id into the text "null".
	 */
	@Override
	public void searchCourseKeyword(String courseId, String keyword, AnalyzeCallback callBack, Context context) {

		NetworkRequest request = new NetworkRequest();
		request.url = "getcoursekeyword";
		Map<String, String> params = new HashMap<String, String>();
		params.put("uid", courseId + "");
		params.put("keyword", keyword);
		request.params = PreprocessParams(params, context);
		request.callback = new NetworkCallback() {

			@Override
			public void onNetworkBackListener(MCCommonResult result, String responeData) {

				analyzeDataWithResult(result, responeData, MCCourseModel.class, callBack);
			}
		};
		NetworkManager.postAsync(request, context);
	}

	/**
	 * Sends the same request as searchOpenCourse. The difference is that a null or empty response
	 * is still passed to analyzeDataWithResult unchanged, so the callback is always reached.
	 */
	@Override
	public void searchOpenCourseRaw(String keyword, String type, AnalyzeCallback callBack, Context context) {

		NetworkRequest request = new NetworkRequest();
		request.url = AppUrls.getInstance().openCourseSearchUrl;
		Map<String, String> params = new HashMap<String, String>();
		params.put("page.searchItem.siteCode", AppConfig.siteCode);
		params.put("page.searchItem.opencourseId", keyword);
		request.params = PreprocessParams(params, context);
		request.callback = new NetworkCallback() {

			@Override
			public void onNetworkBackListener(MCCommonResult result, String responeData) {

				if (responeData == null || responeData.equals("")) {
					analyzeDataWithResult(result, responeData, SectionGroupModel.class, callBack);
				} else {
					String responeDats = responeData.replace("\"result\"", "\"data\"");
					Logger.log("MCBaseService", "getChapterByCourseId responeData:" + responeDats);
					analyzeDataWithResult(result, responeDats, SectionGroupModel.class, callBack);
				}
			}
		};
		NetworkManager.postAsync(request, context);
	}

	/**
	 * Sends the course id as params.courseId and parses the reply as a single CourseDetailModel
	 * object.
	 */
	@Override
	public void loadCourseDetail(String from, String courseId, AnalyzeCallback callback, Context context) {
		NetworkRequest request = new NetworkRequest();
		ConfigStore.getValue(AppConstants.loginType, MoocApplication.getInstance()).toString();
		request.url = AppUrls.getInstance().courseDetailUrl;
		Map<String, String> params = new HashMap<String, String>();
		params.put("params.courseId", courseId);
		request.params = PreprocessParams(params, context);
		request.callback = new NetworkCallback() {

			@Override
			public void onNetworkBackListener(MCCommonResult result, String responeData) {
				Logger.log("MCBaseService", "getCourseDetailByCourseId responeData:" + responeData);
				analyzeDataWithResultObj(result, responeData, CourseDetailModel.class, callback);
			}
		};
		NetworkManager.postAsync(request, context);
	}

	/**
	 * Parses the reply as a list of MCProgrammeModel.
	 */
	@Override
	public void focusCourse(String courseId, AnalyzeCallback callback, Context context) {
		NetworkRequest request = new NetworkRequest();
		request.url = AppUrls.getInstance().focusCourseUrl;
		Map<String, String> params = new HashMap<String, String>();
		params.put("params.courseId", courseId);
		request.params = PreprocessParams(params, context);
		request.callback = new NetworkCallback() {
			@Override
			public void onNetworkBackListener(MCCommonResult result, String responeData) {
				Logger.log("MCBaseService", "focusCourse responeData:" + responeData);
				analyzeDataWithResult(result, responeData, MCProgrammeModel.class, callback);
			}
		};
		NetworkManager.postAsync(request, context);
	}
	
	/**
	 * Unlike focusCourse, it sends the id under "pocId" and parses a single MCProgrammeModel
	 * object instead of a list.
	 */
	@Override
	public void focusPoc(String courseId, AnalyzeCallback callback, Context context) {
		NetworkRequest request = new NetworkRequest();
		request.url = AppUrls.getInstance().focusPocUrl;
		Map<String, String> params = new HashMap<String, String>();
		params.put("pocId", courseId);
		request.params = PreprocessParams(params, context);
		request.callback = new NetworkCallback() {
			@Override
			public void onNetworkBackListener(MCCommonResult result, String responeData) {
				Logger.log("MCBaseService", "focusCourse responeData:" + responeData);
				analyzeDataWithResultObj(result, responeData, MCProgrammeModel.class, callback);
			}

		};
		NetworkManager.postAsync(request, context);
	}

	/**
	 * This overload is picked by its AnalyzeCallback argument. It sends the same resource query as
	 * loadResourceInfo, but parses the reply through analyzeDownloadResResult.
	 */
	@Override
	public void load(String nid, AnalyzeCallback callback, Context context) {
		NetworkRequest request = new NetworkRequest();
		request.url = AppUrls.getInstance().resourceUrl;
		Map<String, String> params = new HashMap<String, String>();
		params.put("page.searchItem.siteCode", AppConfig.siteCode);
		params.put("page.searchItem.resourceId", nid);
		request.params = PreprocessParams(params, context);
		request.callback = new NetworkCallback() {

			@Override
			public void onNetworkBackListener(MCCommonResult result, String responeData) {
				analyzeDownloadResResult(result, responeData, MCResourceModel.class, callback);
			}
		};
		NetworkManager.postAsync(request, context);
	}

	/**
	 * Sends the same request as load(nid, AnalyzeCallback), but parses the reply with the standard
	 * list analyzer.
	 */
	@Override
	public void loadResourceInfo(String nid, AnalyzeCallback callback, Context context) {
		NetworkRequest request = new NetworkRequest();
		request.url = AppUrls.getInstance().resourceUrl;
		Map<String, String> params = new HashMap<String, String>();
		params.put("page.searchItem.siteCode", AppConfig.siteCode);
		params.put("page.searchItem.resourceId", nid);
		request.params = PreprocessParams(params, context);
		request.callback = new NetworkCallback() {

			@Override
			public void onNetworkBackListener(MCCommonResult result, String responeData) {
				analyzeDataWithResult(result, responeData, MCResourceModel.class, callback);
			}
		};
		NetworkManager.postAsync(request, context);
	}

	/**
	 * This overload is picked by its ProgressCallback argument. postList does the post and parses
	 * CategoryModel items, and the result is then adapted to the listener's map form.
	 */
	@Override
	public void load(String key, final ProgressCallback listener, Context context) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("key", key);
		// The categories are handed over in a map under "categories".
		postList(AppUrls.getInstance().categoryAndClassInfoUrl, params, CategoryModel.class, new AnalyzeCallback() {
			@Override
			public void OnAnalyzeBackBlock(MCServiceResult serviceResult, List list) {
				Map<String, Object> data = new HashMap<String, Object>();
				data.put("categories", list);
				// The service result is forwarded as received, so the listener gets failures as
				// well as successes.
				listener.onDataLoaded(serviceResult, data);
			}
		}, context);
	}

	/**
	 * Reports a list of strings, not nodes. Normally it holds one element: a cached state tag, the
	 * fetched xml text, or "0"/"1", telling whether the first non-split-screen node has content.
	 * It is empty only when the fetch yields neither xml nor such a node. Every path reports the
	 * success code.
	 */
	@Override
	public void loadSectionNodes(final MCSectionModel section, final AnalyzeCallback callback, final Context context) {
		// nodeList.xml sits at downloadPath/sectionId/nodeList.xml. loadOnlineNodes,
		// loadSectionNodesSync and loadLocalNodes use the same path, so what one writes the others
		// read.
		final String savePath = AppConstants.downloadPath + File.separator + section.getId() + "/nodeList.xml";
		final String link = section.getMediaUrl();
		File fileNodeList = new File(savePath);
		final List<String> resultList = new ArrayList<String>();
		final List<DownloadNode> nodes = new ArrayList<DownloadNode>();
		if (fileNodeList.exists()) {
			System.out.println(savePath + " already exit");
			try {
				String downloadStateTag = FileNodeUtils.readFileContent(fileNodeList);
				// A tag of "2", or a read that throws, counts as having no cache, and the tree is
				// fetched again.
				if (!"2".equals(downloadStateTag)) {
					resultList.add(downloadStateTag);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// With a usable cached tag, the callback runs at once on the calling thread, before this
		// method returns. Otherwise it runs later from DoAfterExecute.
		if (resultList.size() != 0) {
			MCServiceResult result = MCServiceResult.resultWithData(MCResultCode.MC_RESULT_CODE_SUCCESS, null);
			callback.OnAnalyzeBackBlock(result, resultList);
		} else {
			BackgroundTask task = new BackgroundTask(new TaskCallback() {

				@Override
				public void onProgressUpdate(Integer update) {
				}

				@Override
				public String DoInBackground(BackgroundTask task) {
					String xml;
					try {
						xml = FileNodeUtils.fetchNodeTree(section.getId(), link, nodes);
					} catch (Exception e1) {
						e1.printStackTrace();
						xml = null;
					}
					// A null xml, including after fetchNodeTree throws, takes this branch with
					// whatever nodes were filled so far.
					if (xml == null) {
						// Only the first node that is not split-screen decides the tag, because
						// the loop breaks after it. For nodes [split, withContent, empty] the list
						// gets "0". If every node is split-screen, nothing is added.
						for (DownloadNode node : nodes) {
							if (node.isSplitScreen()) {
								continue;
							}
							if (!TextUtils.isEmpty(node.getContent())) {
								resultList.add("0");
							} else {
								resultList.add("1");
							}
							break;
						}

						InputStream imoocNodeXml;
						try {
							// The bundled nodes.xml asset is passed to writeNodes together with
							// the fetched nodes. A failure here is only printed, and the tag
							// already added is still reported.
							imoocNodeXml = MoocApplication.getInstance().getAssets().open("nodes.xml");
							FileNodeUtils.writeNodes(savePath, nodes, imoocNodeXml);
						} catch (Exception e) {
							e.printStackTrace();
						}
						// DoAfterExecute ignores this return value, so both paths end in the same
						// callback.
						return "";
					}
					resultList.clear();
					// A non-null xml string is reported as the single element in place of a state
					// tag.
					resultList.add(xml);
					return null;
				}

				@Override
				public void DoAfterExecute(String result) {
					MCServiceResult callbackResult = MCServiceResult.resultWithData(MCResultCode.MC_RESULT_CODE_SUCCESS, null);
					callback.OnAnalyzeBackBlock(callbackResult, resultList);
				}
			});

			task.execute(1000);
		}
	}

	/**
	 * Does the same as loadSectionNodes but reports DownloadNode objects. These are the cached
	 * nodes, a single node whose content is the fetched xml, or the fetched nodes after they are
	 * written to nodeList.xml.
	 */
	@Override
	public void loadOnlineNodes(final MCSectionModel section, final AnalyzeCallback callback, final Context context) {
		final String savePath = AppConstants.downloadPath + File.separator + section.getId() + "/nodeList.xml";
		final String link = section.getMediaUrl();
		File fileNodeList = new File(savePath);
		final List<DownloadNode> nodes = new ArrayList<DownloadNode>();
		if (fileNodeList.exists()) {
			System.out.println(savePath + " already exit");
			try {
				FileNodeUtils.loadNodes(fileNodeList, nodes);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// A cache file that fails to parse, or parses to zero nodes, falls through to a fresh
		// fetch.
		if (nodes.size() != 0) {
			MCServiceResult result = MCServiceResult.resultWithData(MCResultCode.MC_RESULT_CODE_SUCCESS, null);
			callback.OnAnalyzeBackBlock(result, nodes);
		} else {
			BackgroundTask task = new BackgroundTask(new TaskCallback() {

				@Override
				public void onProgressUpdate(Integer update) {
				}

				@Override
				public String DoInBackground(BackgroundTask task) {
					String xml;
					try {
						xml = FileNodeUtils.fetchNodeTree(section.getId(), link, nodes);
					} catch (Exception e1) {
						e1.printStackTrace();
						xml = null;
					}
					if (xml != null) {
						// A non-null xml replaces the fetched nodes with one synthetic node that
						// carries the xml as its content; nothing is written to disk.
						DownloadNode node = new DownloadNode();
						nodes.clear();
						node.setContent(xml);
						nodes.add(node);
						return null;
					}
					InputStream imoocNodeXml;
					try {
						imoocNodeXml = MoocApplication.getInstance().getAssets().open("nodes.xml");
						FileNodeUtils.writeNodes(savePath, nodes, imoocNodeXml);
					} catch (Exception e) {
						e.printStackTrace();
						// A failed write empties the list, so the callback then receives no nodes
						// even though the fetch filled them.
						nodes.clear();
					}
					return "";
				}

				@Override
				public void DoAfterExecute(String result) {
					MCServiceResult callbackResult = MCServiceResult.resultWithData(MCResultCode.MC_RESULT_CODE_SUCCESS, null);
					callback.OnAnalyzeBackBlock(callbackResult, nodes);
				}
			});

			task.execute(1000);
		}
	}

	/**
	 * Blocking version of the node lookup, called from the BackgroundTask in addCourseDownloads. A
	 * cache file that parses without throwing is returned as it is, even with no nodes; only an
	 * exception falls through to fetching.
	 */
	private List<DownloadNode> loadSectionNodesSync(MCSectionModel section, Context context) {
		String savePath = AppConstants.downloadPath + File.separator + section.getId() + "/nodeList.xml";
		String link = section.getMediaUrl();
		Logger.log("downloadScorm", "link:" + link);
		Logger.log("downloadScorm", "savePath:" + savePath);
		File fileNodeList = new File(savePath);
		List<DownloadNode> nodes = new ArrayList<DownloadNode>();
		if (fileNodeList.exists()) {
			Logger.log("downloadScorm", savePath + " already exit");
			try {
				FileNodeUtils.loadNodes(fileNodeList, nodes);
				return nodes;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		try {
			// The xml string that fetchNodeTree returns is not used here; only the nodes it fills
			// are written and returned. If anything in this block throws, the nodes filled so far
			// are still returned.
			FileNodeUtils.fetchNodeTree(section.getId(), link, nodes);
			InputStream imoocNodeXml = MoocApplication.getInstance().getAssets().open("nodes.xml");
			FileNodeUtils.writeNodes(savePath, nodes, imoocNodeXml);
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		return nodes;
	}

	/**
	 * 将视频的mp4地址加入下载队列，返回添加失败的个数
	 * 
	 * @param course
	 * @param videoSections
	 * @param context
	 */
	private int addChapterVideos(MCCourseModel course, List<MCChapterAndSectionModel> videoSections, Context context) {

		// Each section takes one of three paths: a direct .mp4 address is queued, a .json address
		// is first resolved over the network, and anything else, including null, adds one to err.
		// resolveMp4Url blocks, so callers run this inside BackgroundTask.DoInBackground.
		int err = 0;
		for (final MCChapterAndSectionModel section : videoSections) {
			final String mp4UrlNewstr = section.getSection().getMediaUrl();
			
			// endsWith is case-sensitive, so an address ending in ".MP4" is counted as an error.
			if (mp4UrlNewstr != null && mp4UrlNewstr.endsWith(".mp4")) {
				Logger.log("MCBaseService", section.getSection().getName() + " 原始路径可用");
				DownloadQueue.addVideo(course, section.getSection(), mp4UrlNewstr, context);
			} else {
				// 如果以 .json 结尾则尝试转码
				if (mp4UrlNewstr != null && mp4UrlNewstr.endsWith(".json")) {
					String mp4 = resolveMp4Url(mp4UrlNewstr, context);
					if (!TextUtils.isEmpty(mp4)) {
						DownloadQueue.addVideo(course, section.getSection(), mp4, context);
					} else {
						// 转码失败
						err++;
					}
				} else {
					err++;
					Logger.log("MCBaseService", section.getSection().getName() + " 原始路径不可用又没在网盘转码……");
				}
			}
			// Runs for every video-type section, whether or not it was queued. isDownloadSco is
			// true when at least one ScormSco row has this section's id.
			if(section.getSection().getType()==MCMediaType.MC_VIDEO_TYPE){
				List<MCScormScoModel> scos = ScormScoDbUtil.querySelected("id=?", new String[]{section.getSection().getId()}, context);
				boolean isDownloadSco = (scos!=null && scos.size()!=0);
				MCChapterAndSectionModel chapterModel = new MCChapterAndSectionModel();
				chapterModel.setSection(section.getSection());
				ScormRecordSync.loadChapterRecordFromServer(chapterModel, isDownloadSco, context ,false,true);
			}
		}
		return err;
	}

	/**
	 * Both lists may be null or empty. Videos go through addChapterVideos. A split-screen section
	 * counts only when every one of its nodes is accepted; it then gets its section total recorded
	 * and its learning records synced by media type. The summary message built from these counts
	 * is the callback's result data.
	 */
	@Override
	public void addCourseDownloads(final MCCourseModel course, final List<MCChapterAndSectionModel> videoSections, final List<MCChapterAndSectionModel> splitScreenSections,
			final AnalyzeCallback callback, final Context context) {
		BackgroundTask background = new BackgroundTask(new TaskCallback() {

			@Override
			public String DoInBackground(BackgroundTask task) {
				int videoErr = 0;
				if (videoSections != null && videoSections.size() > 0) {
					videoErr = addChapterVideos(course, videoSections, context);
				}
				// 添加三分屏资源
				long startTime = System.currentTimeMillis();
				int count = 0;
				if (splitScreenSections != null && splitScreenSections.size() > 0) {
					for (MCChapterAndSectionModel section : splitScreenSections) {
						// Sections without a model, or with a task already keyed id + "SFP", are
						// skipped. They still count toward the failure number in the message, as
						// splitTotal - count.
						if (section.getSection() != null && !DownloadManager.tasks.containsKey(section.getSection().getId() + "SFP")) {
							List<DownloadNode> nodes = loadSectionNodesSync(section.getSection(), context);
							MCDownloadNodeType typeCode = section.getDownloadType();
							long total = 0;
							int success = 0;
							List downloads = new ArrayList();
							for (DownloadNode node : nodes) {
								if (node.isSplitScreen()) {
									String string = node.getScreenUrl();
									if(string != null && string.endsWith(".json")){
										// 地址为.json转码
										String mp4 = resolveMp4Url(string, context);
										// resolveMp4Url returns "" on failure, so the node then
										// holds an empty screen or video address instead of the
										// .json one.
										node.setScreenUrl(mp4);
									}
									String string2 = node.getVideoUrl();
									if(string2 != null && string2.endsWith(".json")){
										// 地址为.json转码
										String mp4 = resolveMp4Url(string2, context);
										node.setVideoUrl(mp4);
									}
								}
								long ret = DownloadQueue.addNode(context, node, section.getSection(), course, typeCode, downloads);
								// -1 counts as accepted without adding bytes to total. 0 stops
								// this section, so success stays below nodes.size(). Any other
								// value is added. Results 100, -1, 250 give total 350 and success
								// 3.
								if (ret == -1) {
									success++;
									continue;
								}
								if (ret == 0)
									break;
								total += ret;
								success++;
							}
							// A section with no nodes also passes, since 0 == 0. It is recorded
							// with total 0 and counted.
							if (success == nodes.size()) {
								DownloadQueue.addSectionTotal(context, section.getSection(), course, total, typeCode, downloads);
								if(section.getSection().getType() == MCMediaType.MC_SCORM_TYPE){
									ScormRecordSync.syncSectionRecords(context, section.getSection(), course);
								}else if(section.getSection().getType() == MCMediaType.MC_COURSEWARE_TYPE) {
									List<MCScormScoModel> scos = ScormScoDbUtil.querySelected("id=?", new String[]{section.getSection().getId()}, context);
									boolean isDownloadSco = (scos != null && scos.size() != 0);
									MCChapterAndSectionModel chapterModel = new MCChapterAndSectionModel();
									chapterModel.setSection(section.getSection());
									ScormRecordSync.loadChapterRecordFromServer(chapterModel, isDownloadSco, context ,false,true);
								}
								count++;
							}
						}
					}
				}
				Logger.log("MCBaseService", "添加三分屏下载成功，耗时：" + (System.currentTimeMillis() - startTime));
				// One flush follows all sections instead of one per section.
				DownloadManager.getInstance().flush();
				String message = "";
				int videoTotal = videoSections != null ? videoSections.size() : 0;
				int splitTotal = splitScreenSections != null ? splitScreenSections.size() : 0;
				// Example: 5 videos with 1 error and 3 split-screen sections with 2 counted give 4
				// videos, 2 split-screen sections, the fixed success suffix, and a failure count
				// of (3 - 2) + 1 = 2.
				if (videoTotal - videoErr > 0) {
					message += (videoTotal - videoErr) + "个视频";
					if(count > 0)
						message+=",";
				}
				if(count > 0){
					message += count+"个三分屏";
				}
				message += "成功添加到下载队列！";
				if (videoErr > 0 || (splitTotal - count) > 0) {
					message += (splitTotal - count + videoErr) + "个已添加过或者请求资源失败";
				}
				return message;
			}

			@Override
			public void DoAfterExecute(String result) {
				// The message is delivered as the result data under the success code even when
				// nothing was queued, and the list is null.
				MCServiceResult callbackResult = MCServiceResult.resultWithData(MCResultCode.MC_RESULT_CODE_SUCCESS, result);
				callback.OnAnalyzeBackBlock(callbackResult, null);
			}

			@Override
			public void onProgressUpdate(Integer update) {

			}
		});

		background.execute(500);

	}

	/**
	 * Rewrites the cached nodes of one section so that they point at downloaded local files. The
	 * local file names come from the download records that DownloadNodeLoaderImpl loads for
	 * courseId and nodeType. If the cache file is missing, fails to parse or holds no nodes, the
	 * method returns without calling callback.
	 */
	@Override
	public void loadLocalNodes(final String courseId, final String sectionId, final MCDownloadNodeType nodeType, final AnalyzeCallback callback, final Context context) {
		final String savePath = AppConstants.downloadPath + File.separator + sectionId + "/nodeList.xml";
		File fileNodeList = new File(savePath);
		final List<DownloadNode> nodes = new ArrayList<DownloadNode>();
		if (fileNodeList.exists()) {
			try {
				FileNodeUtils.loadNodes(fileNodeList, nodes);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		if(nodes.size()!=0){
			DownloadNodeLoaderImpl loader = new DownloadNodeLoaderImpl();
			loader.loadSectionNodes(nodeType, courseId, new AnalyzeCallback() {

				@Override
				public void OnAnalyzeBackBlock(MCServiceResult result, List modelList) {
					// Records are keyed by section id, so a later record with the same id replaces
					// an earlier one.
					Map<String, MCDownloadVideoNode> nodeMap = new HashMap<String, MCDownloadVideoNode>();
					// The cast is unchecked. An element that is not an MCDownloadVideoNode throws
					// ClassCastException inside the loop.
					for (MCDownloadVideoNode n : (List<MCDownloadVideoNode>) modelList) {
						nodeMap.put(n.getSectionId(), n);
					}
					String basePath = AppConstants.downloadPath+ File.separator + sectionId+"/";
					for(DownloadNode n : nodes){
						// Every node is marked selected, whether or not a local file is found for
						// it.
						n.setSelected(true);
						if(n.isSplitScreen()){
							// A split-screen node is matched by its own section id plus "ppt" or
							// "video"; node "s1" looks up "s1ppt" and "s1video". A missing record
							// leaves that address as read from the cache.
							MCDownloadVideoNode pptNode = nodeMap.get(n.getSectionId() + "ppt");
							MCDownloadVideoNode videoNode = nodeMap.get(n.getSectionId() + "video");
							if (pptNode != null)
								n.setScreenUrl(basePath + pptNode.filename);
							if (videoNode != null)
								n.setVideoUrl(basePath + videoNode.filename);
							Logger.log("MCBaseService", "play screenUrl："+n.getScreenUrl());
							Logger.log("MCBaseService", "play VideoUrl："+n.getVideoUrl());
						}else{
							if(nodeMap.get(n.getSectionId())!=null)
							n.setFilePath(basePath + nodeMap.get(n.getSectionId()).filename);
						}
					}
					MCServiceResult result2 = MCServiceResult.resultWithData(MCResultCode.MC_RESULT_CODE_SUCCESS, null);
					callback.OnAnalyzeBackBlock(result2, nodes);
				}
			}, context);
		}
	}

	/**
	 * Queues caller-chosen nodes for one section and then reports success with a null list. Unlike
	 * addCourseDownloads, a 0 result does not stop the loop, -1 is not treated specially, and the
	 * section total is recorded even when nothing was added.
	 */
	@Override
	public void queueSectionNodes(final List<DownloadNode> nodes, final MCSectionModel section, final MCCourseModel course, final MCDownloadNodeType nodeType,
			final AnalyzeCallback callback, final Context context) {
		BackgroundTask task = new BackgroundTask(new TaskCallback() {

			@Override
			public void onProgressUpdate(Integer update) {
			}

			@Override
			public String DoInBackground(BackgroundTask task) {
				long total = 0;
				List downloads = new ArrayList();
				// The section total is the sum of the positive addNode results for all nodes. It is
				// recorded once, after the loop, followed by a single flush.
				for (DownloadNode node : nodes) {
					long ret = DownloadQueue.addNode(context, node, section, course, nodeType, downloads);
					if (ret > 0)
						total += ret;
				}
				DownloadQueue.addSectionTotal(context, section, course, total, nodeType, downloads);
				DownloadManager.getInstance().flush();
				return null;
			}

			@Override
			public void DoAfterExecute(String result) {
				MCServiceResult sresult = MCServiceResult.resultWithData(MCResultCode.MC_RESULT_CODE_SUCCESS, null);
				callback.OnAnalyzeBackBlock(sresult, null);
			}
		});
		task.execute(1000);
	}

	/**
	 * sectionList must not be null, because its size feeds the message. This path calls flushAll
	 * instead of flush.
	 */
	@Override
	public void addCourseVideos(final MCCourseModel course, final List<MCChapterAndSectionModel> sectionList, final AnalyzeCallback callback, final Context context) {
		BackgroundTask background = new BackgroundTask(new TaskCallback() {

			@Override
			public String DoInBackground(BackgroundTask task) {
				int err = addChapterVideos(course, sectionList, context);

				DownloadManager.getInstance().flushAll();
				// With 5 sections and 2 errors, the message reports 2 missing and 3 added; with no
				// errors it reports the full list size as added.
				if (err > 0) {
					return err + "个视频的下载资源不存在，其他" + (sectionList.size() - err) + "个视频成功添加到下载队列！";
				}
				return sectionList.size() + "个视频成功添加到下载队列！";
			}

			@Override
			public void DoAfterExecute(String result) {
				MCServiceResult callbackResult = MCServiceResult.resultWithData(MCResultCode.MC_RESULT_CODE_SUCCESS, result);
				callback.OnAnalyzeBackBlock(callbackResult, null);
			}

			@Override
			public void onProgressUpdate(Integer update) {

			}
		});

		background.execute(500);
	}

	/**
	 * 视频转码：先请求服务器列表，再从最后一个地址开始逐个尝试获取视频的元数据json。
	 * 若返回的json中有mp4字段则直接使用，否则根据JsonObject levels中的
	 * "360p","270p","ori","op"依次查找mp4地址。
	 * 若找不到则返回 ""
	 *
	 * @param mp4UrlNew
	 * @param context
	 * @return
	 */
	private String resolveMp4Url(String mp4UrlNew, Context context) {
		// 请求服务器域名列表
		NetworkRequest request = new NetworkRequest();
		// One NetworkRequest is reused for the server list and for every metadata request by
		// resetting its url.
		String resourcePath = mp4UrlNew;
		if (resourcePath.startsWith("/")) {
			resourcePath = resourcePath.substring(1);
		}
		if (resourcePath != null && resourcePath.contains("%25")) {
			// 所有的%25需要转换成%
			resourcePath = resourcePath.replaceAll("%25", "%");
		}
		request.url = "http://search.example/search_servers?path=" + resourcePath;
		Logger.log("MCBaseService", "searchvideo request.requestUrl：" + request.url);
		try {
			// Both getSync calls block. Any exception, such as a reply that is not JSON or has no
			// "servers" array, ends the whole search and returns "".
			String responeData = NetworkManager.getSync(request, context);
			JSONObject jsonObject = new JSONObject(responeData);
			JSONArray serversArray = jsonObject.getJSONArray("servers");
			if (jsonObject.get("path") != null) {
				jsonObject.get("path").toString();
			}

			// 逐个尝试转码
			for (int i = 0; i < serversArray.length(); i++) {
				// Servers are tried from last to first: with 3 servers, i = 0, 1, 2 use indexes 2,
				// 1, 0. Each metadata address is built from the server name followed by "/" and
				// resourcePath.
				String metaUrl = "http://stream." + (String) serversArray.get(serversArray.length() - 1 - i) + "/" + resourcePath;
				request.url = metaUrl;
				Logger.log("MCBaseService", "metaJsonUrl request.requestUrl：" + request.url);
				String jsonData = NetworkManager.getSync(request, context);
				// An empty reply is retried once against the same server before moving on.
				if (TextUtils.isEmpty(jsonData)) {
					jsonData = NetworkManager.getSync(request, context);
				}
				if (!TextUtils.isEmpty(jsonData)) {
					JSONObject mp4Object = new JSONObject(jsonData);
					String mp4 = mp4Object.optString("mp4");
					String mp4Url = metaUrl;

					if (!TextUtils.isEmpty(mp4)) {
						// 直接取mp4字段
						mp4Url = metaUrl.substring(0, metaUrl.lastIndexOf("/") + 1) + mp4;
						Logger.log("MCBaseService", "[" + i + "]" + "  获得的mp4下载地址为：" + mp4Url);
					}

					// An mp4 value that does not end in ".mp4" is not used. The levels are
					// searched instead, and if none of them works, the next server is tried.
					if (TextUtils.isEmpty(mp4) || !mp4.endsWith(".mp4")) {
						String levels = mp4Object.optString("levels");
						if (TextUtils.isEmpty(levels)) {
							continue;
						}
						JSONObject jsonLevel = new JSONObject(levels);
						// The array order is the priority order: the first listed level whose mp4
						// ends in ".mp4" is returned.
						String[] levelsArray = { "360p", "270p", "ori", "op" };
						for (String level : levelsArray) {
							if (jsonLevel.has(level)) {
								// A level whose value is not a JSON object throws here, and the
								// catch then ends the search for all remaining servers.
								JSONObject jsonPer = new JSONObject(jsonLevel.optString(level));
								if (jsonPer != null) {
									String newmp4 = jsonPer.optString("mp4");
									if (!TextUtils.isEmpty(newmp4)) {
										// 找到mp4地址
										mp4Url = metaUrl.substring(0, metaUrl.lastIndexOf("/") + 1) + newmp4;
										Logger.log("MCBaseService", "[" + i + "]" + "  获得的mp4下载地址为：" + mp4Url);
										// A level mp4 that does not end in ".mp4" moves on to the
										// next level name.
										if (TextUtils.isEmpty(newmp4) || !newmp4.endsWith(".mp4")) {
											continue;
										} else {
											return mp4Url;
										}
									}
								}
							}
						}
						continue;
					} else {
						return mp4Url;
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Reached when every server fails, when the list is empty, or after an exception. Callers
		// treat the empty string as a failed resolution.
		Logger.log("MCBaseService", "未获得到mp4下载地址：" + resourcePath);
		return "";
	}

	/**
	 * Posts only the preprocessed base parameters. requestUrl is compared with four AppUrls
	 * entries when the response arrives, and both matching branches parse YiAiCourseClassModel
	 * items.
	 */
	public void requestCategoryList(String requestUrl, Context context, AnalyzeCallback callBack) {
		NetworkRequest request = new NetworkRequest();
		Map<String, String> params = new HashMap<String, String>();
		request.url = requestUrl;
		request.params = PreprocessParams(params, context);
		request.callback = new NetworkCallback() {
			
			@Override
			public void onNetworkBackListener(MCCommonResult result, String responeData) {
				Logger.log("MCBaseService", "responeData:" + responeData);

				// The class lists use the YiAi analyzer and the credit type lists the standard one.
				// Any other URL gets no callback.
				if(requestUrl.equals(AppUrls.getInstance().courseClassUrl) || requestUrl.equals(AppUrls.getInstance().selectCourseClassUrl)){
					YiAianalyzeDataWithResult("", result, responeData, YiAiCourseClassModel.class, callBack);
				}else if(requestUrl.equals(AppUrls.getInstance().creditTypeUrl) || requestUrl.equals(AppUrls.getInstance().selectCreditTypeUrl)){
					analyzeDataWithResult(result, responeData, YiAiCourseClassModel.class, callBack);
				}
				
			}
		};
		NetworkManager.postAsync(request, context);
	}

	/**
	 * Reads the student id stored under "learloginType" and the stored login type from
	 * ConfigStore. It then posts them with AppConfig.siteCode to loginUrl through
	 * NetworkPoster.post, which reports to resultCallback.
	 */
	public void postLoginInfo(ResultCallback resultCallback, Context context) {
		NetworkRequest request = new NetworkRequest();
		String requestMethod = AppUrls.getInstance().loginUrl;
		String studentID  = ConfigStore.getValue("learloginType", context).toString();
		String loginTyep = ConfigStore.getValue(AppConstants.loginType,MoocApplication.getInstance()).toString();
		Map<String, String> params = new HashMap<String, String>();
		params.put("studentID", studentID);
		params.put("loginType", loginTyep);
		params.put("siteCode", AppConfig.siteCode);
		request.params = PreprocessParams(params, context);
		NetworkPoster.post(requestMethod, params, resultCallback, context);
	}

	/**
	 * Posts to projectIdUrl with only the preprocessed base parameters and parses the reply as
	 * StatusModel items.
	 */
	public void requestFunctionSwitches(final AnalyzeCallback callBack, final Context context) {
		NetworkRequest request = new NetworkRequest();
		request.url = AppUrls.getInstance().projectIdUrl;
		Map<String, String> params = new HashMap<String, String>();
		request.params = PreprocessParams(params, context);
		request.callback = new NetworkCallback() {
			
			@Override
			public void onNetworkBackListener(MCCommonResult result, String responeData) {
				System.out.println("获取projectID"+responeData);
				analyzeDataWithResult(result, responeData, StatusModel.class, callBack);
			}
		};
		NetworkManager.postAsync(request, context);
	}


	@Override
	public void searchCourses(int pageIndex, String keyword, AnalyzeCallback callBack, Context context) {
		// The course search is the course list filtered by name; each result is a course.
		Map<String, String> params = new HashMap<String, String>();
		params.put("courseName", keyword);
		params.put("pageSize", "10");
		// Uses the same paging as the other lists: page 2 asks for rows from offset 10. postList
		// does both the post and the parsing into MCCourseModel items.
		params.put("startIndex", (pageIndex - 1) * 10 + "");
		postList(AppUrls.getInstance().courseUrl, params, MCCourseModel.class, callBack, context);
	}
}
