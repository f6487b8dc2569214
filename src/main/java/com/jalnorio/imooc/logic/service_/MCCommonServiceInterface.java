/*
 * Declares the service calls for the course list, course detail, login and section download setup.
 * Each call reports through an AnalyzeCallback and takes a Context.
 */
package com.jalnorio.imooc.logic.service_;

import android.content.Context;

import com.zaldevo.base.define.MCBaseDefine;
import com.zaldevo.base.model.DownloadNode;
import com.zaldevo.base.runstat.MCRunStart;
import com.zaldevo.imooc.logic.model.MCCourseModel;
import com.zaldevo.imooc.logic.model.MCSectionModel;
import com.zaldevo.imooc.logic.service.AnalyzeCallback;

import java.util.List;

/**
 * Course list, course detail, login and split-screen download calls of the app shell.
 */
public interface MCCommonServiceInterface {

	void getAllCourse(int startIndex, String courseName, AnalyzeCallback resultBack, Context mContext);

	void initSFPDownloadInfo(List<DownloadNode> modelList, MCSectionModel section, MCCourseModel course,
			MCBaseDefine.MCDownloadNodeType downloadType, AnalyzeCallback resultBack, Context mContext);

	/**
	 * This overload of loginByJalnorio takes no device code.
	 */
	void loginByJalnorio(String loginId, String password, MCRunStart.MCServiceType serviceType, String serviceCode,
			MCRunStart.MCPlatType platType, MCRunStart.MCAPPType appType, String appCode,
			AnalyzeCallback resultBack, Context mContext);

	void getCourseDetailByCourseId(String isCache, String courseId, AnalyzeCallback resultBack, Context context);

	/**
	 * This overload differs from the first only in the deviceCode argument, which follows the
	 * password; the rest keep the same order.
	 */
	void loginByJalnorio(String loginId, String password, String deviceCode, MCRunStart.MCServiceType serviceType,
			String serviceCode, MCRunStart.MCPlatType platType, MCRunStart.MCAPPType appType, String appCode,
			AnalyzeCallback resultBack, Context mContext);
}
