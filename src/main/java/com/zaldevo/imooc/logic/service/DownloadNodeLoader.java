package com.zaldevo.imooc.logic.service;

import android.content.Context;
import android.widget.TextView;

import com.zaldevo.base.define.MCBaseDefine.MCDownloadNodeType;

import java.util.List;

/**
 * Loads and summarizes download records. Every method reports through AnalyzeCallback with a
 * result code and a list instead of returning a value. The list holds nodes, filenames, or a
 * single size or count, depending on the method.
 */
public interface DownloadNodeLoader {

	/**
	 * 加载资料列表
	 * 
	 * @param resourceSection
	 * @param callback
	 * @param context
	 */
	void loadResourceNodes(String resourceSection, AnalyzeCallback callback,
			Context context);
	
	
	/**
	 * 统计各个课程下指定类型文件的大小
	 * @param type
	 * @param courseId
	 * @param callback
	 * @param context
	 */
	void sumDownloadSize(MCDownloadNodeType type,String courseId,AnalyzeCallback callback,Context context);

	/**
	 * 加载类型下的所有课程的数据
	 */
	void loadCourseNodes(MCDownloadNodeType type, AnalyzeCallback callback,
			Context context);

	/**
	 * 统计已完成文件数
	 * 
	 * @param type
	 * @param courseId
	 * 
	 */
	void countFinishedFiles(MCDownloadNodeType type, String courseId,
			AnalyzeCallback callback, Context context);

	/**
	 * 加载章节节点列表
	 * 
	 * @param courseId
	 * @param callback
	 * @param context
	 * **/
	void loadSectionNodes(MCDownloadNodeType type, String courseId,
			AnalyzeCallback callback, Context context);

	/**
	 * 根据资源分区获取所对应的文件名
	 * @param resourceSection
	 * @param callback
	 * @param context
	 */
	void loadResourceFilenames(String resourceSection,AnalyzeCallback callback,Context context);
	
	
	/**
	 * 转换缓存的文件的域名部分 
	 * @param files
	 * @param oriDomain
	 * @param desDomain
	 * @param deleteOriFiles
	 * @param progressView
	 * @param callback
	 * @param context
	 */
	void convertCachedFiles(List<String> files,String oriDomain,String desDomain,boolean deleteOriFiles,TextView progressView,AnalyzeCallback callback,Context context);
}
