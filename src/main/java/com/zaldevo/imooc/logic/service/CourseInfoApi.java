package com.zaldevo.imooc.logic.service;

import android.content.Context;

import com.zaldevo.imooc.logic.model.ExtraInfoModel;

/**
 * 课程信息相关接口
 */
public interface CourseInfoApi {

	/** 加载课程列表 */
	void loadCourseList(String userId, int type, int pageid, int pageSize, AnalyzeCallback callback, Context context);

	/** 加载单个课程信息 */
	void loadCourseInfo(ExtraInfoModel info, AnalyzeCallback callback, Context context);

	/** 下载资源文件资源信息-fileId 文件标识,courseId 课程标识 */
	void loadCourseFile(String fileId, String courseId, AnalyzeCallback callback, Context context);
	 
}
