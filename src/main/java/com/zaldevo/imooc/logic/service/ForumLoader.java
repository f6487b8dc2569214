package com.zaldevo.imooc.logic.service;

import android.content.Context;

/**
 * Forums (discussion themes) of a course.
 */
public interface ForumLoader {
	void loadForums(String courseId, int page, int pageSize, AnalyzeCallback callback, Context context);
}
