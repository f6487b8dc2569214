package com.zaldevo.imooc.logic.service;

import android.content.Context;

import com.zaldevo.imooc.logic.model.MCForumModel;
import com.zaldevo.imooc.logic.model.MCThemeForumreply;
import com.zaldevo.imooc.logic.utils.AppUrls;

/**
 * Course forums and the replies of a theme. The CourseApi calls serve the theme page:
 * submitStudyRecord loads a page of replies, loadCourseDetail likes or unlikes a reply, and
 * loadItemDetail posts a reply.
 */
public class DefaultForumLoader extends BaseApiService implements CourseApi, ForumLoader {

	@Override
	public void loadForums(String courseId, int page, int pageSize, AnalyzeCallback callback, Context context) {
		postList(AppUrls.getInstance().forumListUrl, params("courseId", courseId,
				"startIndex", String.valueOf((page - 1) * pageSize), "pageSize", String.valueOf(pageSize)), MCForumModel.class, callback, context);
	}

	/** A page of the replies of a theme: forumId, themeId, page number, page size, forum type ("1" = digest only). */
	@Override
	public void submitStudyRecord(String forumId, String themeId, int page, int pageSize, String forumType, AnalyzeCallback callback, Context context) {
		postList(AppUrls.getInstance().forumReplyListUrl, params("forumId", forumId, "themeId", themeId,
				"startIndex", String.valueOf((page - 1) * pageSize), "pageSize", String.valueOf(pageSize), "forumType", forumType),
				MCThemeForumreply.class, callback, context);
	}

	/** Likes (opcode "0") or unlikes (opcode "1") a reply. */
	@Override
	public void loadCourseDetail(String pageId, String parentPageId, String opcode, AnalyzeCallback callback, Context context) {
		postList(AppUrls.getInstance().forumZanUrl, params("pageId", pageId, "parentPageId", parentPageId, "opcode", opcode),
				MCThemeForumreply.class, callback, context);
	}

	/** Posts a reply to the post pageId. */
	@Override
	public void loadItemDetail(String pageId, String detail, String replyInfo, AnalyzeCallback callback, Context context) {
		postList(AppUrls.getInstance().forumReplyUrl, params("pageId", pageId, "detail", detail, "replyInfo", replyInfo),
				MCThemeForumreply.class, callback, context);
	}

	/** A page of the themes of a course. */
	@Override
	public void loadStudyList(String courseId, int pageIndex, int pageSize, AnalyzeCallback callback, Context context) {
		loadForums(courseId, pageIndex, pageSize, callback, context);
	}

	/** Posts a new theme (contentId = forum, homeworkContent = text). */
	@Override
	public void submitHomework(String status, String contentId, String homeworkContent, AnalyzeCallback callback, Context context) {
		postList(AppUrls.getInstance().forumReplyUrl, params("forumId", contentId, "status", status, "detail", homeworkContent),
				MCThemeForumreply.class, callback, context);
	}

	/** Nothing of the forum is kept on the device, so there is nothing to clear. */
	@Override
	public void clearLocalRecord(String courseId, String userId, String stamp) {
	}
}
