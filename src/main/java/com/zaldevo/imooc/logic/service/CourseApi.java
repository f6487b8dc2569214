/*
 * Declares the course study operations: loading study lists, course and item details, and
 * submitting homework and study records. Each of these hands its result to an AnalyzeCallback and
 * takes a Context from the caller.
 */
package com.zaldevo.imooc.logic.service;

import android.content.Context;

public interface CourseApi {

	/** 加载课程列表 */
	void loadStudyList(String courseId, int pageIndex, int pageSize, AnalyzeCallback callback, Context context);
	
	/** 加载课程详情 */
	void loadCourseDetail(String courseId, String status, String userId, AnalyzeCallback callback, Context context);

	/** 加载知识点列表 */
	void loadItemDetail(String courseId, String nodeId, String status, AnalyzeCallback callback, Context context);

	/**
	 * Sends homework content for a content id, with a status string passed alongside it.
	 */
	void submitHomework(String status, String contentId, String homeworkContent, AnalyzeCallback callback, Context context);

	/** 提交学习记录:courseId-课程ID，cid-资源ID,study_time-学习时间，total_time-资源总时间 **/
	void submitStudyRecord(String contentId, String cid, int study_time, int total_time, String recordType, AnalyzeCallback callback, Context context);

	/**
	 * Unlike the other methods here, this one takes no callback or Context, so it gives no result
	 * back.
	 */
	void clearLocalRecord(String courseId, String userId, String stamp);

}
