/*
 * Declares the learning record operations: uploading a SCORM record, skipping an upload, loading a
 * chapter's record and uploading the local learning log. uploadLearningLog is the only one with no
 * callback.
 */
package com.zaldevo.imooc.logic.service;

import android.content.Context;

import com.zaldevo.imooc.logic.model.MCScormScoModel;

/**
 * 学习记录相关接口
 */
public interface LearningRecordApi {

	/** 上传学习记录：cid,id 课程，章节ID，type 资源类型 ,total_time 资源总时间，study_time学习时间 **/
	void uploadScormRecord(MCScormScoModel model, AnalyzeCallback callback,final Context context);
	
	void skipUpload(String id, AnalyzeCallback callback,final Context context);

	/** 加载章节列表 :cid 课程，id 章节ID**/
	void loadCourseItem(String cid,String id,AnalyzeCallback callback, Context context);

	/** 上传日志 */
	void uploadLearningLog(Context context);

}
