/*
 * Declares the chapter homework operations: listing homework; loading its info, details, history,
 * records, answers, reviews and scores; saving drafts; submitting and uploading answers; deleting;
 * and searching questions. Most methods deliver their result to an AnalyzeCallback.
 * getHomeworkList and checkHomeworkSubmitted return theirs directly instead. The homework id is a
 * String in most methods but an int in loadHomeworkReview and loadHomeworkScore.
 */
package com.zaldevo.imooc.logic.service;

import android.content.Context;

import com.zaldevo.imooc.logic.model.MCHomeworkModel;
import com.zaldevo.imooc.logic.model.MCUploadModel;

import java.util.List;

/**
 * 章节作业相关接口类
 */
public interface HomeworkApi {

	/** 章节作业列表 */
	List<MCHomeworkModel> getHomeworkList(String courseId, String nodeId, Context ctx);

	/** 作业具体信息 */
	void loadHomeworkInfo(String hid, AnalyzeCallback callback, Context ctx);

	/**
	 * hdetailI is an int here, but loadHomeworkStatus takes a value of the same name as a String.
	 */
	void loadHomeworkDetail(String hid, int hdetailI, AnalyzeCallback callback, Context ctx);

	void loadHomeworkHistory(String hid, AnalyzeCallback callback, Context ctx);

	void loadHomeworkRecords(String hid, int thid, AnalyzeCallback callback, Context ctx);

	void loadHomeworkTeacher(String hid, AnalyzeCallback callback, Context ctx);

	void loadHomeworkAnswers(String hid, int thid, AnalyzeCallback callback, Context ctx);

	void loadHomeworkPage(String courseId, String nodeId, AnalyzeCallback callback, Context ctx);

	void loadHomeworkUsers(String hid, String userId, int thid, AnalyzeCallback callback, Context ctx);

	void loadHomeworkComments(String hid, int userId, AnalyzeCallback callback, Context ctx);

	void loadHomeworkReview(int hid, int thid, String userId, AnalyzeCallback callback, Context ctx);

	/**
	 * The Context comes first here, ahead of the ids and the callback, unlike most methods of this
	 * interface.
	 */
	void loadHomeworkResult(Context ctx, String courseId, String nodeId, String status, AnalyzeCallback callback);

	void loadHomeworkStatus(String hid,String userId,String hdetailI,int thid,AnalyzeCallback callback, Context ctx);
	
	void loadHomeworkById(String hid, int hdetailI, AnalyzeCallback callback, Context ctx);

	/** Questions of a course (all courses for ""), of one kind ("general", "myquestion"), matching a keyword. */
	void searchQuestions(String courseId, int page, String type, String keyword, AnalyzeCallback callback, Context ctx);
	/**
	 * Saves content together with a status and a borrowId for one homework id, reporting through
	 * the callback.
	 */
	void saveHomeworkDraft(String hid, int hstatus, String hcontent,String borrowId, AnalyzeCallback callback, Context ctx);

	void submitHomeworkItem(MCHomeworkModel item, int itemType, AnalyzeCallback callback, Context ctx);

	/**
	 * Sends a whole list of upload models in one call, keyed by a file id and a stamp.
	 */
	void uploadHomeworkFiles(String fileId,String stamp, List<MCUploadModel> itemFiles, AnalyzeCallback callback, Context ctx);

	void submitHomeworkAnswer(String hid, String type,String ruserId, List<MCUploadModel> itemFiles, String hcontent, AnalyzeCallback callback, Context ctx);

	/**
	 * Takes a list of ids, so several homework items can be deleted in one request.
	 */
	void deleteHomework(List<String> hids, AnalyzeCallback callback,Context context);

	/**
	 * Takes the Context first and the course id as an int, where other methods take the course id
	 * as a String.
	 */
	void loadHomeworkTypes(Context ctx,int courseId ,AnalyzeCallback callback);
	
	void loadHomeworkScore(int hid,int thid,String userId,AnalyzeCallback callback,Context ctx);
	
	void loadHomeworkFile(String hid,String fid,int hdetailI,AnalyzeCallback callback, Context ctx);
	
	/**
	 * Answers directly with a boolean instead of through a callback, judged from the model and a
	 * stamp.
	 */
	boolean checkHomeworkSubmitted(MCHomeworkModel model,String stamp, Context ctx);

}
