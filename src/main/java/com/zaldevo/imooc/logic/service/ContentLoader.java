/*
 * Declares the operations for loading the course catalogue, course details, section nodes and
 * downloads. Each operation takes a Context and returns nothing. Results arrive later through a
 * callback. Every method answers through AnalyzeCallback except one overload of load, which hands
 * back keyed values through ProgressCallback.
 */
package com.zaldevo.imooc.logic.service;

import android.content.Context;

import com.zaldevo.base.define.MCBaseDefine.MCDownloadNodeType;
import com.zaldevo.base.model.DownloadNode;
import com.zaldevo.imooc.logic.model.MCChapterAndSectionModel;
import com.zaldevo.imooc.logic.model.MCCourseModel;
import com.zaldevo.imooc.logic.model.MCSectionModel;

import java.util.List;

/**
 * Course catalogue, course content and section node loading, as CourseSearchService offers it.
 */
public interface ContentLoader {
	void requestByUrl(int pageIndex, String requestMethod, String tab, String tag, AnalyzeCallback callBack, Context context);
	void queryItemCourses(int pageIndex, String tag, AnalyzeCallback callBack, Context context);
	/**
	 * The tag parameter comes after context here, unlike in requestByUrl. Callers must keep this
	 * argument order. The subject filter is split into a first and a second subject.
	 */
	void requestSelectCourseList(String requestMethod, String type, int pageIndex, AnalyzeCallback callBack, Context context, String tag,String firSubject,String secSubject,String courseType);
	/**
	 * Has the same layout as requestSelectCourseList, but takes a single subjectID where that
	 * method takes two subject levels.
	 */
	void sendRequest(String requestMethod, String type, int pageIndex, AnalyzeCallback callBack, Context context, String tag,String subjectID,String courseType);
	void searchOpenCourse(String keyword, String type, AnalyzeCallback callBack, Context context);
	void searchCourseKeyword(String courseId, String keyword, AnalyzeCallback callBack, Context context);
	void searchOpenCourseRaw(String keyword, String type, AnalyzeCallback callBack, Context context);
	void loadCourseDetail(String from, String courseId, AnalyzeCallback callback, Context context);
	void focusCourse(String courseId, AnalyzeCallback callback, Context context);
	void focusPoc(String courseId, AnalyzeCallback callback, Context context);
	/**
	 * Overloaded with the load below, which differs only in its callback type. A call passing a
	 * bare null callback does not compile until the null is cast to one of the two types.
	 */
	void load(String nid, AnalyzeCallback callback, Context context);
	void loadResourceInfo(String nid, AnalyzeCallback callback, Context context);
	/**
	 * Reports through ProgressCallback.onDataLoaded, which hands back a Map rather than a List of
	 * models.
	 */
	void load(String key, ProgressCallback listener, Context context);
	void loadSectionNodes(MCSectionModel section, AnalyzeCallback callback, Context context);
	void loadOnlineNodes(MCSectionModel section, AnalyzeCallback callback, Context context);
	/**
	 * Video sections and split-screen sections are passed as separate lists for the same course.
	 */
	void addCourseDownloads(MCCourseModel course, List<MCChapterAndSectionModel> videoSections, List<MCChapterAndSectionModel> splitScreenSections, AnalyzeCallback callback, Context context);
	void loadLocalNodes(String courseId, String sectionId, MCDownloadNodeType nodeType, AnalyzeCallback callback, Context context);
	/**
	 * Takes nodes the caller already holds, together with the section and course they belong to,
	 * and the node type.
	 */
	void queueSectionNodes(List<DownloadNode> nodes, MCSectionModel section, MCCourseModel course, MCDownloadNodeType nodeType, AnalyzeCallback callback, Context context);
	void addCourseVideos(MCCourseModel course, List<MCChapterAndSectionModel> sectionList, AnalyzeCallback callback, Context context);
	void searchCourses(int pageIndex, String keyword, AnalyzeCallback callBack, Context context);
}
