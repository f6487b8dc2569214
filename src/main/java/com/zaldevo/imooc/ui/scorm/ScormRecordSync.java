/*
 * Keeps SCORM learning records (trees of SCOs) in step between the local ScormScoStore database
 * and the server, and opens the record screens. A local SCO's study_time holds time not yet
 * reported. The upload paths send it, and on success they rewrite the local rows with study_time
 * "0" and the server's total_study_time. The section and chapter "syncAndOpen" entry points first
 * create the shared loadingDialog, then upload any pending time, reload the tree from the server
 * and start a record activity; the server callbacks dismiss the dialog. loadStudyRecords runs the
 * upload for one course or for every course and reports through the static courseCount and
 * syncCount counters.
 */
package com.zaldevo.imooc.ui.scorm;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.zaldevo.base.define.MCBaseDefine.MCMediaType;
import com.zaldevo.base.dialog.DialogFactory;
import com.zaldevo.base.log.Logger;
import com.zaldevo.base.model.MCCommonResult.MCResultCode;
import com.zaldevo.base.network.NetworkManager;
import com.zaldevo.base.network.NetworkRequest;
import com.zaldevo.imooc.logic.db.scorm.ScormScoDbUtil;
import com.zaldevo.imooc.logic.db.scorm.ScormScoStore;
import com.zaldevo.imooc.logic.model.MCChapterAndSectionModel;
import com.zaldevo.imooc.logic.model.MCCourseModel;
import com.zaldevo.imooc.logic.model.MCScormScoModel;
import com.zaldevo.imooc.logic.model.MCSectionModel;
import com.zaldevo.imooc.logic.model.MCServiceResult;
import com.zaldevo.imooc.logic.model.StudyRecordResultModel;
import com.zaldevo.imooc.logic.service.AnalyzeCallback;
import com.zaldevo.imooc.logic.service.BackgroundTask;
import com.zaldevo.imooc.logic.service.BaseApiService;
import com.zaldevo.imooc.logic.service.LearningRecordService;
import com.zaldevo.imooc.logic.service.ResultCallback;
import com.zaldevo.imooc.logic.service.TaskCallback;
import com.zaldevo.imooc.logic.utils.AppUrls;
import com.zaldevo.imooc.logic.utils.NumberUtil;
import com.zaldevo.imooc.ui.showmooc.MCScormScoRecordActivity;
import com.zaldevo.imooc.ui.showmooc.MCVideoRecordActivity;
import com.zaldevo.imooc.ui.showmooc.ShowMoocHelper;
import com.zaldevo.uikit.dialog.ConfirmDialog;
import com.zaldevo.uikit.toast.ToastUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * All state is static and shared across callers; the two counters track the progress of one
 * all-course run at a time.
 */
public class ScormRecordSync {
	/**
	 * Created by syncAndOpenSectionRecord or syncAndOpenChapterRecord before any server request,
	 * and dismissed from the load callbacks. The load methods that dismiss it expect one of those
	 * entry points to have created it first.
	 */
	private static ConfirmDialog loadingDialog;
	/**
	 * Section-record requests and most SCO queries and inserts go through this one store instance;
	 * the chapter methods read and write rows through ScormScoDbUtil instead.
	 */
	public static ScormScoStore scormScoDao = new ScormScoStore();
	/**
	 * -1 outside an all-course run. loadStudyRecords sets it to 0 when syncing all courses, then
	 * it counts the replies, and goes back to -1 when the last one is in.
	 */
	private static int courseCount = -1;
	/**
	 * Counts the courses whose upload succeeded and whose rows were saved. It is reset to 0 only
	 * at the start of an all-course run, and notifySyncFinished reports it as the first half of
	 * resultDesc.
	 */
	private static int syncCount = 0;

	/**
	 * Only makes sure the section's SCO tree exists locally; no study time is uploaded here, and
	 * courseModel is not used further down.
	 */
	public static void syncSectionRecords(final Context context,MCSectionModel sectionModel,final MCCourseModel courseModel){

		fetchScoFromServer(context, sectionModel, courseModel);
	}

	/**
	 * 存入sco到数据库
	 * @param context
	 * @param sectionRecordModel
	 */
	public static void storeScoLocally(final Context context, final MCScormScoModel sectionRecordModel) {
		// insertScoTree takes the whole tree in one call, whereas flattenAndSaveScos first lists
		// every nested SCO itself and then saves that list.
		scormScoDao.insertScoTree(context,sectionRecordModel);
	}

	/**
	 * 本地没有记录时，从服务获取所有scorm sectionRecord，并且保存到db
	 * @param context
	 * @param sectionModel
	 */
	public static void fetchScoFromServer(final Context context,MCSectionModel sectionModel,final MCCourseModel courseModel) {
		// The server is asked only when the local tree is missing or has no children, so an
		// existing local tree, with any unsent study time in it, is left untouched.
		MCScormScoModel sectionRecordModel = scormScoDao.queryScoModel(context,sectionModel.getId());
		if(sectionRecordModel == null || sectionRecordModel.getChildRecordModels().size() <= 0){
			scormScoDao.requestSectionRecord(new ResultCallback(){

				@Override
				public void onResult(MCServiceResult result, JSONObject jsonObject) {
					if(result.getResultCode() == MCResultCode.MC_RESULT_CODE_SUCCESS){
						try {
							String data = jsonObject.getString("data");
							// modelWithData parses the "data" JSON string into the section's SCO
							// tree; any parse or cast failure lands in the catch below and is only
							// printed.
							MCScormScoModel sectionRecordModel = (MCScormScoModel) new MCScormScoModel().modelWithData(data);
							// An empty tree from the server is not stored, so the next call asks
							// the server again.
							if(sectionRecordModel.getChildRecordModels().size() > 0){
								//存入sco到数据库
								storeScoLocally(context,sectionRecordModel);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}else if(result.getResultCode() == MCResultCode.MC_RESULT_CODE_NETWORK_FAILURE){
						ToastUtil.show(context, "网络连接失败");
					}else if (result.getResultCode() == MCResultCode.MC_RESULT_CODE_FAILURE){
						ToastUtil.show(context, "请求数据失败");
					}
				}

			}, context, sectionModel.getId());
		}
	}

	/**
	 * 同步每个学时的学习记录
	 * @param sectionRecordModel
	 * @param callback
	 */
	public static void uploadScoRecord(MCScormScoModel sectionRecordModel, AnalyzeCallback callback,Context context) {

		// Builds a single-SCO upload: sco_id and study_time always, total_time only when the model
		// reports itself as the last SCO. It is sent as "saveScoRecord" with no request extra.
		Map<String, String> params = new HashMap<String, String>();
		params.put("sco_id", sectionRecordModel.getId());
		params.put("study_time", sectionRecordModel.getStudy_time());
		if (sectionRecordModel.isLastSco()) {
			params.put("total_time", sectionRecordModel.getTotal_time());
		}
		BaseApiService baseService = new BaseApiService();
		AppUrls urls = AppUrls.getInstance();
		baseService.commonService(urls.scoRecordUrl, "saveScoRecord", params, null, callback,context);
	}

	/**
	 * 上报学习过的sco记录
	 * @param scoModelList
	 * @param requestExtra
	 * @param callback
	 */
	public static void uploadSyncedCourseSco(List<MCScormScoModel> scoModelList,Map requestExtra, AnalyzeCallback callback,Context context){

		// For a null or empty list nothing is sent and the callback is never called.
		if(scoModelList == null || scoModelList.size() == 0){
			return;
		}

		// Each SCO becomes {"id": ..., "studyTime": ...}; two SCOs with ids a and b and times 30
		// and 12 give {"scos":[{"id":"a","studyTime":"30"},{"id":"b","studyTime":"12"}]} after the
		// wrap below.
		JSONArray jsonArray = new JSONArray();
		Map<String, String> params = new HashMap<String, String>();
		try {
			int size = scoModelList.size();
			for(int i = 0;i < size;i++){
				JSONObject json = new JSONObject();
				json.put("id", scoModelList.get(i).getId());
				json.put("studyTime", scoModelList.get(i).getStudy_time());
				jsonArray.put(json);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// The array is wrapped by string concatenation and then URL-encoded as UTF-8, and
		// syncAndOpenSectionRecord decodes it again when it reads the sent params back. If
		// encoding throws, the unencoded text is sent instead.
		String scoReocrdJsonStr="{\"scos\":"+jsonArray.toString()+"}";
		try {
			scoReocrdJsonStr = URLEncoder.encode(scoReocrdJsonStr,"UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// The course id comes from the first SCO only, so the list should hold SCOs of one course;
		// loadStudyRecords groups its SCOs by cid before they reach here.
		params.put("courseId", scoModelList.get(0).getCid());
		params.put("scos",scoReocrdJsonStr);

		BaseApiService baseService = new BaseApiService();
		AppUrls urls = AppUrls.getInstance();
		// requestExtra is handed to the service; syncAndOpenSectionRecord reads it back from the
		// callback's result list, next to the sent request.
		baseService.commonService(urls.syncCourseScoUrl, "saveSyncCourseSco", params, requestExtra, callback,context);
	}

	/**
	 * 同步服务器更新本地数据库,并将两个计数器计数
	 * @param scoModelList 学习记录列表
	 * @param courseTotal 课程数
	 * @param callback 回调
	 */
	private static void syncScoListWithServer(final List<MCScormScoModel> scoModelList, final Context context,final int courseTotal,final AnalyzeCallback callback){
		// Handles the server's reply for one course. On success it reads data.sco, a list of {id,
		// total_study_time}, into a map. It then builds fresh models with study_time "0" for each
		// uploaded SCO and saves them, so the same time is not sent again.
		AnalyzeCallback viewCallback = new AnalyzeCallback(){

			@Override
			public void OnAnalyzeBackBlock(MCServiceResult result,
					List netResultList) {
				if(result.getResultCode() == MCResultCode.MC_RESULT_CODE_SUCCESS){
					try {
						JSONObject resultJson = new JSONObject(result.getResultDesc());
						JSONObject dataJson = new JSONObject(resultJson.getString("data"));
						JSONArray scoaJson = new JSONArray(dataJson.getString("sco"));

						Map<String,String> scoStudyTime = new HashMap<String, String>();
						for(int i = 0; i < scoaJson.length(); i++){
							JSONObject json = new JSONObject(scoaJson.get(i).toString());
							scoStudyTime.put(json.getString("id"), json.getString("total_study_time"));
						}

						// The rows are saved only when the service also returned a non-empty
						// result list.
						if(netResultList != null && netResultList.size() > 0){
							List<MCScormScoModel> scoList = new ArrayList<MCScormScoModel>();
							int size = scoModelList.size();
							for (int i = 0; i < size; i++) {
								// Only id, study_time and, when the server sent a value for that
								// id, total_study_time are set on the new model.
								MCScormScoModel sectionRecord = new MCScormScoModel();
								sectionRecord.setId(scoModelList.get(i).getId());
								//studyTime置成0
								sectionRecord.setStudy_time("0");
								//更新total_study_time
								String studyTime = scoStudyTime.get(sectionRecord.getId());
								if (studyTime != null){
									sectionRecord.setTotal_study_time(studyTime);
								}

								Logger.info("syncSco", "updatesco study_time=0, scoid:" + scoModelList.get(i).getId());
								scoList.add(sectionRecord);
							}
							MCScormScoModel sectionRecordModel = new MCScormScoModel();
							sectionRecordModel.setChildRecordModels(scoList);
							// A failed save still counts as a reply for the all-course counter,
							// but syncCount does not rise.
							if (!flattenAndSaveScos(sectionRecordModel, null, context)) {
								notifySyncFinished(courseTotal, callback);
								return;
							}
							// syncCount rises only after both the upload and the save succeeded.
							// In single-course mode (courseTotal -1) success shows a toast and the
							// callback is not called; in an all-course run the reply is counted by
							// notifySyncFinished.
							syncCount++;
							if (courseTotal==-1){
								ToastUtil.show(context, "同步学习记录成功");
							}else{
								notifySyncFinished(courseTotal, callback);
							}
						}
					} catch (Exception e) {
						// A parse error still counts as a finished reply, so an all-course run
						// still reaches its final callback.
						e.printStackTrace();
						notifySyncFinished(courseTotal, callback);
					}

				}else{
					notifySyncFinished(courseTotal, callback);
				}
			}

		};

		// No requestExtra is needed here because the callback already holds scoModelList.
		uploadSyncedCourseSco(scoModelList, null, viewCallback, context);

	}

	/**
	 * Reports in single-course mode (courseTotal -1), or when this is the last reply of an
	 * all-course run. resultDesc is "syncCount,courseTotal", for
	 * example "2,3" when two of three courses uploaded successfully. The errorcode is 0 even when
	 * some courses failed.
	 */
	private static void notifySyncFinished(int courseTotal,
			final AnalyzeCallback callback) {
		// Example with courseTotal 3: courseCount starts at 0, and the three replies raise it to
		// 1, 2 and 3. Only the third matches; it resets courseCount to -1 and calls back once.
		// With courseTotal -1 the test short-circuits, courseCount is set to -1 anyway, and the
		// callback fires on every call.
		if (courseTotal == -1 || ++courseCount == courseTotal){
			courseCount = -1;
			//返回结果
			MCServiceResult r = new MCServiceResult();
			r.setErrorcode(0);

			r.setResultDesc(syncCount + "," + courseTotal);
			if(callback != null){
				callback.OnAnalyzeBackBlock(r, null);
			}
		}
	}

    /**
     * courseId==null，同步全部课程。否则只同步单独的课程
     *
     * @param context
     * @param courseId
     * @param callback
     */
    public static void loadStudyRecords(final Context context,final String courseId,final AnalyzeCallback callback){
    	// Without a network nothing runs and the callback is never invoked; the query and the
    	// upload requests start from inside the BackgroundTask.
    	if(NetworkManager.isNetworkAvailable(context)){
    		BackgroundTask backgroundTask = new BackgroundTask(new TaskCallback(){

    			@Override
    			public String DoInBackground(BackgroundTask myTask) {
					//查询出来所有课程下studyTime>0的sco
					String cidSql = courseId != null ? " and study_time>0    and cid='"+courseId.replace("'", "''")+"' " :" and study_time>0  ";
					List<MCScormScoModel> scoModelList = scormScoDao.queryScos(context,cidSql);
					if (scoModelList != null && scoModelList.size() > 0){

						if(courseId != null){
							// courseTotal -1 marks the single-course mode.
							syncScoListWithServer(scoModelList, context, -1, callback);
						}else{
							//分科
							Map<String,List<MCScormScoModel>> scoMap = new TreeMap<String, List<MCScormScoModel>>();
							// The TreeMap groups SCOs by cid, so each course gets one upload, and
							// courses are sent in sorted cid order.
							int scoSize = scoModelList.size();
							for (int i = 0; i < scoSize; i++) {
								// The list for a cid is created the first time that cid is seen
								// and put back after each add; rows with cids A, B, A give
								// {A:[first, third], B:[second]}.
								List<MCScormScoModel> scoList = scoMap.get(scoModelList.get(i).getCid());
								if (scoList == null){
									scoList = new ArrayList<MCScormScoModel>();
								}
								scoList.add(scoModelList.get(i));
								scoMap.put(scoModelList.get(i).getCid(), scoList);
							}
							//课程计数
							courseCount = 0;
							//请求计数
							syncCount = 0;
							// courseCount counts the replies, so the callback fires once, after
							// the last course's reply.
							for (String key : scoMap.keySet()){
								//同步课程
								syncScoListWithServer(scoMap.get(key), context, scoMap.keySet().size(), callback);
							}
						}
					} else if (courseId==null&&callback != null){
						// In an all-course run with nothing pending, the caller gets errorcode -1,
						// unlike the 0 from notifySyncFinished. A single-course call with nothing
						// pending gets no callback.
						MCServiceResult r = new MCServiceResult();
						r.setErrorcode(-1);
						callback.OnAnalyzeBackBlock(r, null);
					}

    				return null;
    			}

    		});
    		backgroundTask.execute(1);
    	}
    }


	/**
	 * 保存一个sco到数据库
	 * @param sectionRecordModel
	 */
	public static void saveScoLocally(MCScormScoModel sectionRecordModel,Context context) {
		// Saves one SCO model through saveSco without walking any children.
		scormScoDao.saveSco(context,sectionRecordModel);
	}


	/**
	 * 对sectionRecordModel取出所有子sco并存入数据库
	 * @param sectionRecordModel 每次停留的学习记录
	 */
	public static boolean flattenAndSaveScos(MCScormScoModel sectionRecordModel, AnalyzeCallback callback,Context context){
		// Walks at most three levels and lists SCOs children first: level-3 children, then their
		// level-2 parent, then the level-1 SCO. A level-1 A holding B, which holds C and D, gives
		// C, D, B, A. The root model itself is not saved.
		List<MCScormScoModel> scoModelList = new ArrayList<MCScormScoModel>();
		// A missing or empty tree counts as success.
		if(sectionRecordModel == null || sectionRecordModel.getChildRecordModels() == null || sectionRecordModel.getChildRecordModels().size() == 0){
			return true;
		}
		for (MCScormScoModel level1Sco : sectionRecordModel.getChildRecordModels()){   //一级sco

			if (level1Sco != null && level1Sco.getChildRecordModels() != null) {
				for (MCScormScoModel level2Sco : level1Sco.getChildRecordModels()){//二级sco
					if (level2Sco != null && level2Sco.getChildRecordModels() != null) {
						for (MCScormScoModel level3Sco : level2Sco.getChildRecordModels()){
							scoModelList.add(level3Sco);
						}
					}
					scoModelList.add(level2Sco);
				}
			}
			scoModelList.add(level1Sco);
		}
		// The result of saveScoList is passed back; syncScoListWithServer treats false as a course
		// that did not sync.
		return scormScoDao.saveScoList(context,scoModelList);
	}

	/**
	 * Shows only what the local database holds, with isScorm fixed to true. With no local tree a
	 * toast asks the user to go online, and no activity starts.
	 */
	public static void openSectionRecord(final MCSectionModel sectionModel,final Context context,final boolean isOffLine){
		//sectionRecordModel包含所有scos数据
		MCScormScoModel sectionRecordModel = scormScoDao.queryScoModel(context,sectionModel.getId());

		if(sectionRecordModel != null && sectionRecordModel.getChildRecordModels().size() > 0){
			startRecordActivity(sectionRecordModel, null, sectionModel, context,isOffLine,true);
		}else{
			ToastUtil.show(context, "没有找到学习记录，请联网后再试");
		}
	}

	/**
	 * 从服务器获取课程所有sco数据
	 * @param sectionModel
	 * @param activity
	 */
	public static void loadSectionRecordFromServer(final MCSectionModel sectionModel,final boolean syncSco,final Activity activity,final boolean isScorm) {

		Logger.info("syncSco", "loadRequestData fk_parent_id:"+sectionModel.getId());
		// Called for a first load (syncSco false) and after pending time was uploaded (syncSco
		// true); the section id doubles as the request's parent id.
		scormScoDao.requestSectionRecord(new ResultCallback(){

			@Override
			public void onResult(MCServiceResult result, JSONObject jsonObject) {

				if(result.getResultCode() == MCResultCode.MC_RESULT_CODE_SUCCESS){
					try {
						String data = jsonObject.getString("data");
						final MCScormScoModel scoModel = (MCScormScoModel) new MCScormScoModel().modelWithData(data);

						if(scoModel.getChildRecordModels().size() > 0){
							Logger.info("syncSco", "loadRequestData scos size:"+scoModel.getChildRecordModels().size());

							// Saving runs in a BackgroundTask while the record screen opens at
							// once from the same parsed model. flattenAndSaveScos saves each
							// nested SCO through saveScoList; storeScoLocally inserts the tree
							// through insertScoTree.
							BackgroundTask task = new BackgroundTask(new TaskCallback(){

								@Override
								public String DoInBackground(BackgroundTask myTask) {
									if (syncSco)
										ScormRecordSync.flattenAndSaveScos(scoModel,null,activity);
									else
										ScormRecordSync.storeScoLocally(activity,scoModel);
									return null;
								}

							});
							task.execute(1);
							//启动scorm学习记录页面
							ScormRecordSync.startRecordActivity(scoModel, null,sectionModel,activity,false,isScorm);

							//结束客户操作提示
							loadingDialog.dismiss();
						}
					} catch (Exception e) {
						e.printStackTrace();
						ToastUtil.show(activity, "请求数据失败");
						//结束客户操作提示
						loadingDialog.dismiss();
					}
				}else if(result.getResultCode() == MCResultCode.MC_RESULT_CODE_NETWORK_FAILURE){
					ToastUtil.show(activity, "网络连接失败");
					//结束客户操作提示
					loadingDialog.dismiss();
				}else if (result.getResultCode() == MCResultCode.MC_RESULT_CODE_FAILURE){
					ToastUtil.show(activity, "网络连接失败");
					//结束客户操作提示
					loadingDialog.dismiss();
				}
			}

		}, activity, sectionModel.getId());
	}



	/**
	 * 加载资源，有网从网络，无网读取客户端数据
	 * @param sectionModel
	 */
	public static void syncAndOpenSectionRecord(final MCSectionModel sectionModel, DialogFactory dialogFactory, final Activity activity,final boolean isScorm){
		// The dialog goes into the static field so the server callbacks can dismiss it, and stays
		// up until one of those paths does.
		loadingDialog = dialogFactory.createLoadingDialog(activity, "加载中...", 1);
		//设置不可取消
		loadingDialog.setCancelable(false);

		// Offline, the local copy opens marked offline and the dialog closes at once; no upload is
		// tried.
		if(!NetworkManager.isNetworkAvailable(activity)){
			Logger.info("syncSco", "no network loading local db");
			//从本地数据库读取SectionRecord
			openSectionRecord(sectionModel,activity,true);
			//结束对话框
			loadingDialog.dismiss();
			return;
		}


		//查询已学完课程的学习记录
		String where = "  and fk_parent_id='"+String.valueOf(sectionModel.getId()).replace("'", "''")+"' ";
		List<MCScormScoModel> scoModelList = scormScoDao.queryScos(activity,where);

		//如果本地没有sco
		if(scoModelList == null || scoModelList.size() == 0){
			//本地没有sco则，从服务器获取，并存入数据库
			loadSectionRecordFromServer(sectionModel,false,activity,isScorm);
			return;
		}

		//有网有sco，同步服务器
		List<MCScormScoModel> scoNotSyncedList = new ArrayList<MCScormScoModel>();
		// Only SCOs with unreported study time are uploaded. NumberUtil.toInteger decides what
		// counts as greater than zero.
		int scoSize = scoModelList.size();
		for(int i = 0; i < scoSize; i++){
			if(NumberUtil.toInteger(scoModelList.get(i).getStudy_time()) > 0){
				Logger.debug("syncSco", "id:"+scoModelList.get(i).getId()+",studyTime:"+scoModelList.get(i).getStudy_time()+",totalTime:"+scoModelList.get(i).getTotal_time());
				// This second log line reuses the id, studyTime and totalTime labels for start
				// time, end time and total study time.
				Logger.debug("syncSco", "id:"+scoModelList.get(i).getStart_time()+",studyTime:"+scoModelList.get(i).getEndTime()+",totalTime:"+scoModelList.get(i).getTotal_study_time());
				scoNotSyncedList.add(scoModelList.get(i));
			}
		}

		// With pending time, the upload runs first and its callback reloads the tree; with nothing
		// pending, the tree is reloaded straight away with syncSco true.
		if(scoNotSyncedList != null && scoNotSyncedList.size() > 0){
			Logger.info("syncSco", "study_time>0,scosize:"+scoNotSyncedList.size());
			//上报有studyTime的sco记录
			Map<String,Object> requestExtra = new HashMap<String, Object>();
			// The section model travels in requestExtra and is read back in the callback to reload
			// the same section.
			requestExtra.put("sectionModel", sectionModel);
			uploadSyncedCourseSco(scoNotSyncedList,requestExtra,new AnalyzeCallback(){
				@Override
				public void OnAnalyzeBackBlock(MCServiceResult result,
						List netResultList) {

					if(result.getResultCode() == MCResultCode.MC_RESULT_CODE_SUCCESS){

						try {
							// The reply body arrives as JSON text in resultDesc; data.sco gives
							// each SCO's new total_study_time by id.
							JSONObject resultJson = new JSONObject(result.getResultDesc());
							JSONObject dataJson = new JSONObject(resultJson.getString("data"));
							JSONArray scoaJson = new JSONArray(dataJson.getString("sco"));

							Map<String,String> scoStudyTime = new HashMap<String, String>();
							for(int i = 0; i < scoaJson.length(); i++){
								JSONObject json = new JSONObject(scoaJson.get(i).toString());
								scoStudyTime.put(json.getString("id"), json.getString("total_study_time"));
							}

							if(netResultList != null && netResultList.size() > 0){
								// Element 0 of the result list is read as the NetworkRequest that
								// was sent and element 1 as the requestExtra map. The sent "scos"
								// param decides which SCOs are reset.
								NetworkRequest request = (NetworkRequest)netResultList.get(0);
								final Map<String,Object> requestExtra = (HashMap<String,Object>)netResultList.get(1);
								final Map<String,String> r = request.params;
								final Map<String,String> totalStudyTimes = scoStudyTime;
								// The reset and the reload both run inside this task, so the
								// reload starts only after flattenAndSaveScos has returned.
								BackgroundTask t = new BackgroundTask(new TaskCallback(){
									@Override
									public String DoInBackground(BackgroundTask myTask) {

										try {
											List<MCScormScoModel> scoList = new ArrayList<MCScormScoModel>();
											// The sent value is URL-encoded (uploadSyncedCourseSco).
											JSONObject scoJson = new JSONObject(URLDecoder.decode(r.get("scos").toString(), "UTF-8"));
											// The decoded text is {"scos":[...]} as built by
											// uploadSyncedCourseSco, so the array is read from
											// "scos" again.
											JSONArray scoArray = new JSONArray(scoJson.get("scos").toString());
											int arrayLength = scoArray.length();
											for (int i = 0; i < arrayLength; i++) {
												JSONObject singlescoJson = (JSONObject) scoArray.get(i);
												MCScormScoModel sectionRecord = new MCScormScoModel();
												sectionRecord.setId(singlescoJson.get("id").toString());
												//studyTime置成0
												sectionRecord.setStudy_time("0");
												//更新total_study_time
												String studyTime = totalStudyTimes.get(sectionRecord.getId());
												if (studyTime != null){
													sectionRecord.setTotal_study_time(studyTime);
												}
												Logger.info("syncSco", "updatesco study_time=0, scoid:"+singlescoJson.get("id").toString());
												scoList.add(sectionRecord);
											}

											MCScormScoModel sectionRecordModel = new MCScormScoModel();
											sectionRecordModel.setChildRecordModels(scoList);
											// Each uploaded SCO is saved with study_time "0" and,
											// where the server sent one, its new total_study_time.
											ScormRecordSync.flattenAndSaveScos(sectionRecordModel, null, activity);

											MCSectionModel sectionModel = (MCSectionModel)requestExtra.get("sectionModel");
											// syncSco true makes the reload save through
											// flattenAndSaveScos, then open the record screen and
											// dismiss the dialog.
											ScormRecordSync.loadSectionRecordFromServer(sectionModel,true,activity,isScorm);
										} catch (Exception e) {
											e.printStackTrace();
											ToastUtil.show(activity, "解析数据出错了");
											//结束操作提示
											loadingDialog.dismiss();
										}
										return null;
									}
								});
								t.execute(1);
							}else{
								//结束操作提示
								loadingDialog.dismiss();
							}
						} catch (JSONException e) {
							// After a malformed reply nothing local changes, so study_time stays
							// above zero and the SCOs are picked up again by the next attempt.
							e.printStackTrace();
							//结束操作提示
							loadingDialog.dismiss();
							ToastUtil.show(activity, "提交学习记录失败");
						}
					}else{
						//结束操作提示
						loadingDialog.dismiss();
						ToastUtil.show(activity, "提交学习记录失败");
					}
				}

			},activity);
		}else{
			//如果本地所有studyTime==0
			//联网，从服务器获取，并更新数据库
			loadSectionRecordFromServer(sectionModel,true,activity,isScorm);
		}
	}


	/**
	 * 启动学习记录页面
	 * @param sectionRecordModel 包含所有SectionRecord数据
	 * @param context
	 */
	public static void startRecordActivity(MCScormScoModel sectionRecordModel,MCChapterAndSectionModel chapterAndSectionModel,MCSectionModel sectionModel, Context context, boolean isOffLine,boolean isScorm) {
		// The tree goes under "bundleMode", the section under "section" and the flag under
		// "isOffLine". Both models go in through putSerializable, so their types must implement
		// Serializable.
		Intent intent = new Intent();
		Bundle bundle=new Bundle();
		bundle.putSerializable("bundleMode", sectionRecordModel);
		bundle.putSerializable("section", sectionModel);
		bundle.putBoolean("isOffLine", isOffLine);
		intent.putExtras(bundle);

		// isScorm picks MCScormScoRecordActivity, otherwise MCVideoRecordActivity; the chapter
		// methods always pass false.
		if(isScorm){
			intent.setClass(context, MCScormScoRecordActivity.class);
		}else{
			intent.setClass(context, MCVideoRecordActivity.class);
		}

		context.startActivity(intent);
	}

	/**
	 * 从本地数据库读取学时记录并展示
	 * @param chapterAndSectionModel
	 * @param context
	 */
	public static void openChapterRecord(final MCChapterAndSectionModel chapterAndSectionModel,final Context context,final boolean isOffLine) {
		// The section's own id is looked up in the id column, so here the section is itself one
		// stored SCO row.
		MCSectionModel sectionModel = chapterAndSectionModel.getSection();
		List<MCScormScoModel> list = ScormScoDbUtil.querySelected("id=?", new String[]{sectionModel.getId()},context);
		if (list != null && list.size() > 0){
			// Wraps the row in the three-level shape that the record screen receives: root, then a
			// level titled after the chapter, then a copy of the row's title, times and type, then
			// the row itself. Chapter "Ch1" and row S give root[Ch1[S'[S]]].
			MCScormScoModel thirdRecordModel = list.get(0);
			MCScormScoModel secondRecordModel = new MCScormScoModel();
			secondRecordModel.setTitle(thirdRecordModel.getTitle());
			secondRecordModel.setTotal_study_time(thirdRecordModel.getTotal_study_time());
			secondRecordModel.setTotal_time(thirdRecordModel.getTotal_time());
			secondRecordModel.setType(thirdRecordModel.getType());
			List<MCScormScoModel> listSecond = new ArrayList<MCScormScoModel>();
			listSecond.add(thirdRecordModel);
			secondRecordModel.setChildRecordModels(listSecond);

			MCScormScoModel firstRecordModel = new MCScormScoModel();
			firstRecordModel.setTitle(chapterAndSectionModel.getChapter().getTitle());
			List<MCScormScoModel> listFirst = new ArrayList<MCScormScoModel>();
			listFirst.add(secondRecordModel);
			firstRecordModel.setChildRecordModels(listFirst);

			MCScormScoModel sectionRecordModel = new MCScormScoModel();
			List<MCScormScoModel> sectionListFirst = new ArrayList<MCScormScoModel>();
			sectionListFirst.add(firstRecordModel);
			sectionRecordModel.setChildRecordModels(sectionListFirst);

			// With isScorm false this always opens MCVideoRecordActivity.
			startRecordActivity(sectionRecordModel, chapterAndSectionModel, chapterAndSectionModel.getSection(), context,isOffLine,false);
		}else {
			ToastUtil.show(context, "没有找到学习记录，请联网后再试");
		}
	}

	/**
	 * 从服务器获取课程所有sco数据
	 * @param chapterAndSectionModel
	 * @param syncSco
	 * @param context
	 * @param isOffLine
	 */
	public static void loadChapterRecordFromServer(final MCChapterAndSectionModel chapterAndSectionModel,final boolean syncSco,final Context context,final boolean isOffLine,final boolean onlyLoad) {
		// With onlyLoad true, only the local row is refreshed: no screen opens and the dialog is
		// left alone.
		final MCSectionModel sectionModel = chapterAndSectionModel.getSection();
		Logger.info("showStudyRecord", "loadRequestData fk_parent_id:"+sectionModel.getId());
		scormScoDao.requestSectionRecord(new ResultCallback(){

			@Override
			public void onResult(MCServiceResult result, JSONObject jsonObject) {
				if(result.getResultCode() == MCResultCode.MC_RESULT_CODE_SUCCESS){
					try {
						String data = jsonObject.getString("data");
						final MCScormScoModel scoModel = (MCScormScoModel) new MCScormScoModel().modelWithData(data);
						if(scoModel.getChildRecordModels().size() > 0){
							Logger.info("showStudyRecord", "loadRequestData scos size:"+scoModel.getChildRecordModels().size());

							// Takes the first child at each of three levels as the section's leaf
							// record; a shallower tree throws and lands in the catch below.
							final MCScormScoModel leaf = scoModel.getChildRecordModels().get(0).getChildRecordModels().get(0).getChildRecordModels().get(0);
							// The leaf's type is set from the section's media type, "video" or
							// "sfp"; any other media type keeps the server's value.
							if (sectionModel.getType() == MCMediaType.MC_VIDEO_TYPE){
								leaf.setType("video");
							}else if (sectionModel.getType() == MCMediaType.MC_COURSEWARE_TYPE){
								leaf.setType("sfp");
							}

							BackgroundTask task = new BackgroundTask(new TaskCallback(){

								@Override
								public String DoInBackground(BackgroundTask myTask) {
									// With syncSco, the existing row is updated by id, copying
									// only the non-null title and time fields; otherwise the leaf
									// is inserted as a new row.
									if (syncSco){
										Map<String,String> insertModel = new HashMap<String, String>();
										if(leaf.getTitle() != null){
											insertModel.put("title",leaf.getTitle());
										}
										if(leaf.getTotal_time() != null){
											insertModel.put("total_time",leaf.getTotal_time());
										}
										if(leaf.getStudy_time() != null){
											insertModel.put("study_time",leaf.getStudy_time());
										}
										if(leaf.getTotal_study_time() != null){
											insertModel.put("total_study_time",leaf.getTotal_study_time());
										}
										ScormScoDbUtil.updateById(insertModel, leaf.getId(), context);
									} else {
										ScormScoDbUtil.insertSco(leaf, context);
									}
									return null;
								}

							});
							task.execute(1);
							// The screen receives the full server tree, not just the leaf.
							if (!onlyLoad){
								//启动学习记录页面
								startRecordActivity(scoModel, chapterAndSectionModel, sectionModel, context,isOffLine,false);

								//结束客户操作提示
								loadingDialog.dismiss();
							}
						}

					} catch (Exception e) {
						e.printStackTrace();
						if (!onlyLoad){
							ToastUtil.show(context, "请求数据失败");
							//结束客户操作提示
							loadingDialog.dismiss();
						}
					}
				}else if(result.getResultCode() == MCResultCode.MC_RESULT_CODE_NETWORK_FAILURE){
					// Network failures still show a toast when onlyLoad is set; only the dialog
					// dismissal depends on it.
					ToastUtil.show(context, "网络连接失败");
					if (!onlyLoad){
						//结束客户操作提示
						loadingDialog.dismiss();
					}
				}else if (result.getResultCode() == MCResultCode.MC_RESULT_CODE_FAILURE){
					ToastUtil.show(context, "网络连接失败");
					if (!onlyLoad){
						//结束客户操作提示
						loadingDialog.dismiss();
					}
				}
			}

		}, context, sectionModel.getId());
	}

	/**
	 * 重新从服务获取最后的sco记录
	 * @param chapterAndSectionModel
	 * @param dialogFactory
	 * @param activity
	 * @param isOffLine
	 */
	public static void syncAndOpenChapterRecord(final MCChapterAndSectionModel chapterAndSectionModel,DialogFactory dialogFactory, final Activity activity,final boolean isOffLine) {

		final MCSectionModel sectionModel = chapterAndSectionModel.getSection();
		// The chapter upload goes through LearningRecordService.uploadScormRecord rather than
		// uploadSyncedCourseSco.
		final LearningRecordService recordService = new LearningRecordService();
		loadingDialog = dialogFactory.createLoadingDialog(activity, "加载中...", 1);
		//设置不可取消
		loadingDialog.setCancelable(false);

		if(!NetworkManager.isNetworkAvailable(activity)){
			Logger.info("showStudyRecord", "no network loading local db");
			//从本地数据库读取SectionRecord
			openChapterRecord(chapterAndSectionModel,activity,isOffLine);
			//结束对话框
			loadingDialog.dismiss();
			return;
		}

		// Same id lookup as openChapterRecord: at most the first row is used.
		List<MCScormScoModel> list = ScormScoDbUtil.querySelected("id=?", new String[]{sectionModel.getId()},activity);

		// 如果本地没有sco
		if (list == null || list.size() == 0) {
			// 本地没有sco则，从服务器获取，并存入数据库
			loadChapterRecordFromServer(chapterAndSectionModel,false,activity,isOffLine,false);
			return;
		}

		MCScormScoModel secondSco = list.get(0);
		// Pending time is uploaded first; after the reply, the chapter record is reloaded with
		// syncSco true whatever the outcome.
		if(NumberUtil.toInteger(secondSco.getStudy_time()) > 0){
			Logger.debug("showStudyRecord", "id:" + secondSco.getId() + ",studyTime:"+ secondSco.getStudy_time() + ",totalTime:"+ secondSco.getTotal_time());
			Logger.debug("showStudyRecord","totalTime:" + secondSco.getTotal_study_time());

			// A new model carries only the fields the upload needs, with its id taken from the
			// section rather than from the row.
			final MCScormScoModel secondSco2 = new MCScormScoModel();
			secondSco2.setId(sectionModel.getId());
			secondSco2.setTotal_time(secondSco.getTotal_time());
			secondSco2.setStudy_time(secondSco.getStudy_time()+"");
			secondSco2.setType(secondSco.getType());
			secondSco2.setCid(secondSco.getCid());

			recordService.uploadScormRecord(secondSco2, new AnalyzeCallback() {
				@Override
				public void OnAnalyzeBackBlock(MCServiceResult result,List netResultList) {
					// On success study_time becomes "0" and total_study_time comes from the first
					// result's getScormTime. On failure the copy is saved with its study time
					// kept, so it still counts as pending.
					if (result.getResultCode() == MCResultCode.MC_RESULT_CODE_SUCCESS) {
						//更新本地数据库studyTime(滞空)
						secondSco2.setStudy_time("0");
                        if (netResultList != null && netResultList.size() > 0) {
                            StudyRecordResultModel totalStudy = (StudyRecordResultModel) netResultList.get(0);
                            secondSco2.setTotal_study_time(totalStudy.getScormTime());
                        }
                        ShowMoocHelper.saveStudyRecord(secondSco2,true,activity);
					}else{
						ShowMoocHelper.saveStudyRecord(secondSco2,true,activity);
					}
					// The reload runs after the save in both cases, with onlyLoad false, so the
					// screen opens and the dialog closes.
					loadChapterRecordFromServer(chapterAndSectionModel, true, activity, isOffLine,false);
				}
			},activity);
		}else{
			loadChapterRecordFromServer(chapterAndSectionModel,true,activity,isOffLine,false);
		}

	}
}
