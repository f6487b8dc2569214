package com.zaldevo.imooc.logic.service;

import android.content.Context;

import com.zaldevo.imooc.logic.model.MCForumModel;
import com.zaldevo.imooc.logic.model.MCThemeForumreply;
import com.zaldevo.imooc.logic.utils.AppUrls;

import java.util.HashMap;
import java.util.Map;

/**
 * Course forums and the replies of a theme. The CourseApi calls serve the theme page:
 * submitStudyRecord loads a page of replies, loadCourseDetail likes or unlikes a reply, and
 * loadItemDetail posts a reply.
 */
public class DefaultForumLoader extends BaseApiService implements CourseApi, ForumLoader {

	@Override
	public void loadForums(String courseId, int page, int pageSize, AnalyzeCallback callback, Context context) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("courseId", courseId);
		params.put("startIndex", String.valueOf((page - 1) * pageSize));
		params.put("pageSize", String.valueOf(pageSize));
		postList(AppUrls.getInstance().forumListUrl, params, MCForumModel.class, callback, context);
	}

	/** A page of the replies of a theme: forumId, themeId, page number, page size, forum type ("1" = digest only). */
	@Override
	public void submitStudyRecord(String forumId, String themeId, int page, int pageSize, String forumType, AnalyzeCallback callback, Context context) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("forumId", forumId);
		params.put("themeId", themeId);
		params.put("startIndex", String.valueOf((page - 1) * pageSize));
		params.put("pageSize", String.valueOf(pageSize));
		params.put("forumType", forumType);
		postList(AppUrls.getInstance().forumReplyListUrl, params, MCThemeForumreply.class, callback, context);
	}

	/** Likes (opcode "0") or unlikes (opcode "1") a reply. */
	@Override
	public void loadCourseDetail(String pageId, String parentPageId, String opcode, AnalyzeCallback callback, Context context) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("pageId", pageId);
		params.put("parentPageId", parentPageId);
		params.put("opcode", opcode);
		postList(AppUrls.getInstance().forumZanUrl, params, MCThemeForumreply.class, callback, context);
	}

	/** Posts a reply to the post pageId. */
	@Override
	public void loadItemDetail(String pageId, String detail, String replyInfo, AnalyzeCallback callback, Context context) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("pageId", pageId);
		params.put("detail", detail);
		params.put("replyInfo", replyInfo);
		postList(AppUrls.getInstance().forumReplyUrl, params, MCThemeForumreply.class, callback, context);
	}

	/** A page of the themes of a course. */
	@Override
	public void loadStudyList(String courseId, int pageIndex, int pageSize, AnalyzeCallback callback, Context context) {
		loadForums(courseId, pageIndex, pageSize, callback, context);
	}

	/** Posts a new theme (contentId = forum, homeworkContent = text). */
	@Override
	public void submitHomework(String status, String contentId, String homeworkContent, AnalyzeCallback callback, Context context) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("forumId", contentId);
		params.put("status", status);
		params.put("detail", homeworkContent);
		postList(AppUrls.getInstance().forumReplyUrl, params, MCThemeForumreply.class, callback, context);
	}

	/** Nothing of the forum is kept on the device, so there is nothing to clear. */
	@Override
	public void clearLocalRecord(String courseId, String userId, String stamp) {
	}
}
