/*
 * Sends learning records and the local learning log to the server. Each method builds a
 * NetworkRequest with a URL from AppUrls and parameters run through the inherited
 * PreprocessParams, then posts it asynchronously through NetworkManager. Replies reach an
 * anonymous NetworkCallback, which passes them to the inherited analyze helpers to parse into a
 * model and notify the caller's AnalyzeCallback. uploadLearningLog only logs the outcome, and it
 * deletes the local log file once the server reports success.
 */
package com.zaldevo.imooc.logic.service;

import android.content.Context;

import com.zaldevo.base.log.Logger;
import com.zaldevo.base.model.MCCommonResult;
import com.zaldevo.base.network.NetworkCallback;
import com.zaldevo.base.network.NetworkManager;
import com.zaldevo.base.network.NetworkRequest;
import com.zaldevo.base.utils.StreamUtils;
import com.zaldevo.imooc.logic.model.MCCourseModel;
import com.zaldevo.imooc.logic.model.MCScormScoModel;
import com.zaldevo.imooc.logic.model.StudyRecordResultModel;
import com.zaldevo.imooc.logic.utils.AppUrls;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 学习记录相关接口实现
 */
public class LearningRecordService extends BaseApiService implements LearningRecordApi {

	@Override
	public void uploadScormRecord(MCScormScoModel model, final AnalyzeCallback callback, final Context context) {
		// Starting at 0 means an unparsable study time counts as zero and is dropped by the check
		// below.
		long study_time = 0;
		try {
			study_time = Long.valueOf(model.getStudy_time()).longValue();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Only times other than 0 and not above 600 are sent, so "45" and even "-5" go out while
		// "601" or "abc" return silently. In those cases the callback is never invoked.
		if(study_time == 0 || study_time > 600){
			return;
		}
		NetworkRequest request = new NetworkRequest();
		Map<String, String> params = new HashMap<String,String>();
	
		
		// The "sfp" type posts to scormSfpUrl using scormTime and totalTime fields. Any other
		// type, null included, posts to scormStudyUrl using studyTime and resourceTotalTime.
		if("sfp".equals(model.getType())){
			request.url = AppUrls.getInstance().scormSfpUrl;
			params.put("entity.courseId", model.getCid());
			params.put("entity.scormTime", model.getStudy_time());
			params.put("entity.totalTime", model.getTotal_time());
			params.put("entity.itemId", model.getId());
			// Percent is always the fixed string "0.8 ", trailing space included.
			params.put("entity.percent", "0.8 ");
		
		}else{
			request.url = AppUrls.getInstance().scormStudyUrl;
			params.put("entity.itemId", model.getId());
			params.put("entity.courseId", model.getCid());
			params.put("entity.studyTime", model.getStudy_time());
			params.put("entity.resourceTotalTime", model.getTotal_time());
		}
		
		request.params = PreprocessParams(params, context);
		request.callback = new NetworkCallback() {
			@Override
			public void onNetworkBackListener(MCCommonResult result, String responeData) {
				// The reply is parsed with analyzeDataWithResultObj into StudyRecordResultModel,
				// whereas loadCourseItem uses analyzeDataWithResult.
				analyzeDataWithResultObj(result, responeData, StudyRecordResultModel.class, callback);
				System.out.println("SFP==   "+responeData);
			}
		};
		NetworkManager.postAsync(request,context);
		
	}

	@Override
	public void skipUpload(String id, AnalyzeCallback callback, Context context) {
		// Does nothing, and the callback is never invoked.
		return;
	}

	@Override
	public void loadCourseItem(String cid,String id,final AnalyzeCallback callback, Context context) {
		NetworkRequest request = new NetworkRequest();
		request.url = AppUrls.getInstance().studyRecordUrl;
		Map<String, String> params = new HashMap<String, String>(); 
		// recordType is fixed at "0". The reply is parsed into MCCourseModel.
		params.put("recordType", "0");
		params.put("courseId", cid);
		params.put("itemId", id);
		request.params = PreprocessParams(params, context);
		request.callback = new NetworkCallback() {
			@Override
			public void onNetworkBackListener(MCCommonResult result, String responeData) {
				analyzeDataWithResult(result, responeData, MCCourseModel.class, callback);
			}
		};
		NetworkManager.postAsync(request,context);
	}


	@Override
	public void uploadLearningLog(final Context context) {
		NetworkRequest request = new NetworkRequest();
		final Map<String, String> params = new HashMap<String, String>(); 
		request.url = AppUrls.getInstance().learningLogUrl;
		long ct = System.currentTimeMillis();
		try {
			// Reads all of mooc.txt from app-private storage. If that fails, the exception is only
			// logged and the request is still posted with neither params nor extra params set.
			FileInputStream inputStream = context.openFileInput("mooc.txt");
			String fileContent = StreamUtils.readToString(inputStream);
			// Entries are separated by "@@", and each segment after the first becomes its own
			// "info" pair. For example, "a@@b@@c" sends "b" and "c".
			String[] strs = fileContent.split("@@");
			request.extraParams = new ArrayList<NameValuePair>();
			request.params = PreprocessParams(params, context);
			for(int i=0;i<strs.length;i++){
				try {
					if(strs.length<1){
						break;
					}
					// 第一段不上传
					if(i!=0){
						request.extraParams.add(new BasicNameValuePair("info", strs[i]));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}	
			
		} catch (Exception e1) {
			Logger.debug("MCLearningRecordService", "msg："+e1.getMessage());
		}
		Logger.debug("MCLearningRecordService","解析日志耗时："+(System.currentTimeMillis()-ct));
		request.callback = new NetworkCallback() {
			@Override
			public void onNetworkBackListener(MCCommonResult result, String responeData) {
				// mooc.txt is deleted only on a success result code, so a failed upload leaves the
				// log on disk. The path built here points to the same file that openFileInput
				// read.
				if(result.getResultCode() == MCCommonResult.MCResultCode.MC_RESULT_CODE_SUCCESS){
					File log = new File(context.getFilesDir().getAbsolutePath()+"/mooc.txt");
					if(log.exists()){
						log.delete();
					}
					Logger.debug("MCLearningRecordService", "日志上传成功并已删除！");
				}else{
					Logger.debug("MCLearningRecordService", "日志上传失败！");
				}
			}
		};
		NetworkManager.postAsync(request,context);
	}

}
