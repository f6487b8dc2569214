/*
 * Reads download records from the download content provider and reports each result through an
 * AnalyzeCallback as a result code plus a list. Every query method builds a selection from a node
 * type and a course or resource-section key, walks the cursor, closes it in a finally block, and
 * then calls the callback exactly once with FAILURE, SUCCESS or, for the list loaders, EMPTY.
 * readNode turns a row into a node, and buildTypeSelection supplies the shared type clause.
 * convertCachedFiles instead runs on a BackgroundTask, pausing the DownloadManager while it copies
 * files from one domain path to another.
 */
package com.zaldevo.imooc.logic.service;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;
import android.widget.TextView;

import com.zaldevo.base.define.MCBaseDefine.MCDownloadNodeType;
import com.zaldevo.base.download.DownloadManager;
import com.zaldevo.base.download.MCDownloadVideoNode;
import com.zaldevo.base.model.MCCommonResult.MCResultCode;
import com.zaldevo.imooc.logic.config.ConfigStore;
import com.zaldevo.imooc.logic.constants.AppConstants;
import com.zaldevo.imooc.logic.db.DownloadProvider;
import com.zaldevo.imooc.logic.db.DownloadProvider.DownloadColumns;
import com.zaldevo.imooc.logic.model.MCServiceResult;
import com.zaldevo.imooc.logic.utils.FileUtils;
import com.zaldevo.imooc.ui.mymooc.MoocApplication;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Holds no per-instance state, so one instance can serve any number of calls, and each call gets
 * its own cursor and result list.
 */
public class DownloadNodeLoaderImpl implements DownloadNodeLoader {
	
	private static String TAG = DownloadNodeLoaderImpl.class.getSimpleName();

	
	@Override
	public void loadResourceNodes(String resourceSection,AnalyzeCallback callback,Context context) {
		// On failure the callback gets this list with whatever rows were read before the
		// exception, not an empty list.
		List<MCDownloadVideoNode> list = new ArrayList<MCDownloadVideoNode>();
		Cursor cursor = null;
		try{
			// Only the section key is a bound argument; the resource type is fixed in the
			// selection text, so rows of other types in the same section are never returned.
			cursor = context.getContentResolver().query(DownloadColumns.CONTENT_URI,
					DownloadColumns.TABLE_COLUMNS,
					"resourceSection=? and type='"+MCDownloadNodeType.MC_RESOURCE_TYPE.value()+"'",
					new String[] { String.valueOf(resourceSection) }, null);
			while(cursor.moveToNext()){
				MCDownloadVideoNode node = readNode(cursor, context);
				// Overrides the type that readNode parsed from the row, so every node in this list
				// is marked as a resource whatever its stored type string says.
				node.setNodeType(MCDownloadNodeType.MC_RESOURCE_TYPE);
				list.add(node);
			}
			
		}catch(Exception e){
			e.printStackTrace();
			callback.OnAnalyzeBackBlock(MCServiceResult.resultWithData(MCResultCode.MC_RESULT_CODE_FAILURE, null), list);
			return;
		}finally{
			if(cursor != null)
				cursor.close();
		}
		if (list.size()>0)
			callback.OnAnalyzeBackBlock(MCServiceResult.resultWithData(MCResultCode.MC_RESULT_CODE_SUCCESS, null), list);
		else
			callback.OnAnalyzeBackBlock(MCServiceResult.resultWithData(MCResultCode.MC_RESULT_CODE_EMPTY, null), list);
	}

	@Override
	public void sumDownloadSize(MCDownloadNodeType type, String courseId,
			AnalyzeCallback callback, Context context) {
		
		// This query runs before the try block, so an exception thrown here reaches the caller and
		// the callback is never invoked.
		Cursor cursor = context.getContentResolver().query(
				DownloadColumns.CONTENT_URI,
				DownloadColumns.TABLE_COLUMNS,
				buildTypeSelection(type)+ " and courseId=?", new String[] { String.valueOf(courseId) }, null);
		
		// A one-element list carries the byte total, because the callback takes a list.
		List<Long> result = new ArrayList<Long>();
		long total = 0;
		try {
			while (cursor.moveToNext()){
				String nodeType = cursor.getString(cursor.getColumnIndex("type"));
				String sectionId = cursor.getString(cursor.getColumnIndex("sectionId"));
				int nodeTypeInteger = Integer.valueOf(nodeType);
				long size = cursor.getLong(cursor.getColumnIndex("downloadSize"));
				// SFP and SCORM rows count only when their sectionId ends with "SFP"; rows of any
				// other type always count. Example: an SFP row with sectionId "12SFP" and 100
				// bytes, an SFP row with sectionId "12" and 50 bytes, and a video row with 200
				// bytes give a total of 300.
				if((nodeTypeInteger == MCDownloadNodeType.MC_SFP_TYPE.value() || nodeTypeInteger == MCDownloadNodeType.MC_SCORM_TYPE.value())&&sectionId.endsWith("SFP")){
					total += size;
				}else if(nodeTypeInteger != MCDownloadNodeType.MC_SFP_TYPE.value() && nodeTypeInteger != MCDownloadNodeType.MC_SCORM_TYPE.value()){
					total += size;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			// On failure the partial total is still passed back, next to the FAILURE code.
			result.add(total);
			callback.OnAnalyzeBackBlock(
					MCServiceResult.resultWithData(MCResultCode.MC_RESULT_CODE_FAILURE, null), result);
			return;
		}finally{
			if (cursor != null) {
				cursor.close();
			}
		}
		
		result.add(total);
		if (result.size() > 0)
			callback.OnAnalyzeBackBlock(MCServiceResult.resultWithData(MCResultCode.MC_RESULT_CODE_SUCCESS, null), result);
		else
			callback.OnAnalyzeBackBlock(MCServiceResult.resultWithData(MCResultCode.MC_RESULT_CODE_EMPTY, null), result);
	}

	/**
	 * 加载所有课程数据
	 * @param type
	 * @param callback
	 * @param context
	 */
	@Override
	public void loadCourseNodes(MCDownloadNodeType type, AnalyzeCallback callback, Context context) {

		// With a null context the method returns without calling the callback, so callers waiting
		// on it get no answer.
		if (context == null)
			return;
		List<MCDownloadVideoNode> list = new ArrayList<MCDownloadVideoNode>();
		Cursor cursor = null;
		try {
			// The always-true "1=1" lets the site and group-by clauses below be appended with "
			// and" whether or not a type filter was set; a null type matches all types.
			String selection = "   1=1 ";
			if(type!= null)
			{
				if (type == MCDownloadNodeType.MC_SFP_AND_VIDEO_TYPE ) {
					selection = buildTypeSelection(type) + "  ";
				} else {
					selection = "type='"
							+ type.value() + "'  ";
				}
			}
			String siteCode = ConfigStore.getValue(AppConstants.SITE_CODE,
					MoocApplication.getInstance()).toString();
			String[] selectionArgs = null;
			if (!TextUtils.isEmpty(siteCode)) {
				// The site filter is added only when a site code is configured, so with no site
				// code, courses from every site are listed.
				selection += " and site_code=? ";
				selectionArgs = new String[] { siteCode };
			}
			// The group by is appended to the selection text so that each courseId gives one row;
			// the course fields are then read from that row only.
			selection += "  group by courseId ";
			cursor = context.getContentResolver().query(DownloadColumns.CONTENT_URI,
					DownloadColumns.TABLE_COLUMNS, selection, selectionArgs, null);
			
			//遍历各节点信息
			if(cursor != null){
				while (cursor.moveToNext()) {
					// Fills only the course, section and type fields, not the file, URL or size
					// fields that readNode copies.
					MCDownloadVideoNode node = new MCDownloadVideoNode(context);
					node.setCourseId(cursor.getString(cursor
							.getColumnIndex("courseId")));
					node.setCourseName(cursor.getString(cursor
							.getColumnIndex("courseName")));
					node.setCourseImageUrl(cursor.getString(cursor
							.getColumnIndex("courseImageUrl")));
					node.setChapter_seq(cursor.getInt(cursor
							.getColumnIndex("chapter_seq")));
					node.setSection_seq(cursor.getInt(cursor
							.getColumnIndex("section_seq")));
					node.setSectionId(cursor.getString(cursor
							.getColumnIndex("sectionId")));
					node.setSectionName(cursor.getString(cursor
							.getColumnIndex("sectionName")));
					// 设置节点类型---课件类型
					node.setNodeType(MCDownloadNodeType.initWithString(cursor.getString(
							cursor.getColumnIndex("type"))));
					list.add(node);
				}
			}
			
		} catch (Exception e) {
			e.printStackTrace();
			MCServiceResult result = MCServiceResult.resultWithData(MCResultCode.MC_RESULT_CODE_FAILURE, null);
			// Puts the type's name on the result so a caller that loads several types can tell
			// which call answered.
			if(type != null){
				result.setName(type.toString());
			}
			callback.OnAnalyzeBackBlock(result, list);
			return;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
			
		if (list.size() > 0){
			MCServiceResult result = MCServiceResult.resultWithData(MCResultCode.MC_RESULT_CODE_SUCCESS, null);
			if(type != null){
				result.setName(type.toString());
			}
			callback.OnAnalyzeBackBlock(result, list);
		}else{
			MCServiceResult result = MCServiceResult.resultWithData(MCResultCode.MC_RESULT_CODE_EMPTY, null);
			if(type != null){
				result.setName(type.toString());
			}
			callback.OnAnalyzeBackBlock(result, list);
		}
			
		
	}

	/**
	 * 统计已完成的文件
	 */
	@Override
	public void countFinishedFiles(MCDownloadNodeType type,String courseId,
			AnalyzeCallback callback, Context context) {
		List<Integer> result = new ArrayList<Integer>();
		Cursor cursor = null;
		try {
			// The selection comes from buildTypeSelection, so any type other than
			// MC_SFP_AND_VIDEO_TYPE counts SFP rows only.
			cursor = context.getContentResolver().query(DownloadColumns.CONTENT_URI,
					DownloadColumns.TABLE_COLUMNS,buildTypeSelection(type) +" and courseId=?", new String[] { String.valueOf(courseId) }, null);
			int count =0;
			if (cursor != null) {
				while(cursor.moveToNext()){
					int nodeType = Integer.valueOf(cursor.getString(cursor.getColumnIndex("type")));
					// SFP and SCORM rows count only when their sectionId ends with "SFP"; a null
					// sectionId is skipped.
					if(MCDownloadNodeType.MC_SFP_TYPE.value() == nodeType||MCDownloadNodeType.MC_SCORM_TYPE.value() == nodeType){
						String sectionId = cursor.getString(cursor.getColumnIndex("sectionId"));
						if(sectionId != null){
							if(sectionId.endsWith("SFP")){
								count ++;
							}
						}
					}else{
						long downloadSize = cursor.getLong(cursor.getColumnIndex("downloadSize"));
						long fileSize = cursor.getLong(cursor.getColumnIndex("fileSize"));
						// Other rows count when downloadSize differs from fileSize, and also when
						// the two are equal and the file is found on disk. Example: a row with 10
						// of 20 bytes counts, and a row with 20 of 20 bytes counts only if its
						// file is present.
						if(downloadSize == fileSize){
							String filename = cursor.getString(cursor.getColumnIndex("filename"));
							if(FileUtils.fileExists(filename, context)){
								count ++;
							}
						}else{
							count ++;
						}
					}
				}
			}
			// Added only after the loop ends, so on failure the callback gets an empty list.
			result.add(count);
		} catch (Exception e) {
			e.printStackTrace();
			callback.OnAnalyzeBackBlock(
					MCServiceResult.resultWithData(MCResultCode.MC_RESULT_CODE_FAILURE, null), result);
			return;
		}finally{
			if (cursor != null) {
				cursor.close();
			}
		}
		
		callback.OnAnalyzeBackBlock(MCServiceResult.resultWithData(MCResultCode.MC_RESULT_CODE_SUCCESS, null), result);
	}


	@Override
	public void loadSectionNodes(MCDownloadNodeType type,String courseId, AnalyzeCallback callback, Context context) {
		List<MCDownloadVideoNode> list = new ArrayList<MCDownloadVideoNode>();
		Cursor cursor = null;
		try{
			String selection = "";
			if(type != null){
				// With a null type no type clause is added, and the selection filters on courseId
				// alone.
				if (type == MCDownloadNodeType.MC_SFP_AND_VIDEO_TYPE) {
					selection = buildTypeSelection(type) + "and";
				}else{
					// The leading space of the courseId clause below keeps this "and" apart from
					// the next term.
					selection = "type='"
							+ type.value() + "'"+"and";
				}
			}
			
			selection += " courseId=?";

			cursor = context.getContentResolver().query(DownloadColumns.CONTENT_URI,
					DownloadColumns.TABLE_COLUMNS, selection, new String[] { String.valueOf(courseId) }, null);
			while(cursor.moveToNext()){
				list.add(readNode(cursor, context));
			}
			
		}catch(Exception e){
			e.printStackTrace();
			callback.OnAnalyzeBackBlock(MCServiceResult.resultWithData(MCResultCode.MC_RESULT_CODE_FAILURE, null), list);
			return;
		}finally{
			if(cursor != null)
				cursor.close();
		}
		if (list.size()>0)
			callback.OnAnalyzeBackBlock(MCServiceResult.resultWithData(MCResultCode.MC_RESULT_CODE_SUCCESS, null), list);
		else
			callback.OnAnalyzeBackBlock(MCServiceResult.resultWithData(MCResultCode.MC_RESULT_CODE_EMPTY, null), list);
	}

	@Override
	public void loadResourceFilenames(String resourceSection,
			final AnalyzeCallback callback,final Context context) {
		Cursor cursor = null;
		List<String> filenames = new ArrayList<String>();
		try {
			// Filters on section only, so file names of every type in the section are returned;
			// empty and null names are dropped.
			String selection = " resourceSection=?";
			cursor = context.getContentResolver().query(DownloadProvider.DownloadColumns.CONTENT_URI,
					DownloadProvider.DownloadColumns.TABLE_COLUMNS, selection, new String[] { String.valueOf(resourceSection) }, null);
			while (cursor.moveToNext()) {
				String filename = cursor.getString(cursor.getColumnIndex("filename"));
				if(!TextUtils.isEmpty(filename)){
					filenames.add(filename);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			callback.OnAnalyzeBackBlock(MCServiceResult.resultWithData(MCResultCode.MC_RESULT_CODE_FAILURE, null), filenames);
			return;
		}finally{
			if(cursor != null)
			cursor.close();
		}
		
		// Query errors report failure; otherwise the callback reports success with whatever names
		// were read, possibly none.
		callback.OnAnalyzeBackBlock(MCServiceResult.resultWithData(MCResultCode.MC_RESULT_CODE_SUCCESS, null), filenames);
	}
	
	
	/** The download record at the cursor's row. */
	public static MCDownloadVideoNode readNode(Cursor cursor, Context context) {
		// Makes a fresh node for the current row and copies every listed column into it. The
		// cursor is neither moved nor closed here, which is left to the caller's loop.
		MCDownloadVideoNode node = new MCDownloadVideoNode(context);
		node.setCourseId(cursor.getString(cursor.getColumnIndex("courseId")));
		node.setCourseName(cursor.getString(cursor.getColumnIndex("courseName")));
		node.setCourseImageUrl(cursor.getString(cursor.getColumnIndex("courseImageUrl")));
		node.setChapter_seq(cursor.getInt(cursor.getColumnIndex("chapter_seq")));
		node.setSection_seq(cursor.getInt(cursor.getColumnIndex("section_seq")));
		node.setSectionId(cursor.getString(cursor.getColumnIndex("sectionId")));
		node.setSectionName(cursor.getString(cursor.getColumnIndex("sectionName")));
		node.setResourceSection(cursor.getString(cursor.getColumnIndex("resourceSection")));
		node.downloadUrl = cursor.getString(cursor.getColumnIndex("downloadUrl"));
		node.filename = cursor.getString(cursor.getColumnIndex("filename"));
		node.fileSize = cursor.getLong(cursor.getColumnIndex("fileSize"));
		node.downloadSize = cursor.getLong(cursor.getColumnIndex("downloadSize"));
		node.setNodeType(MCDownloadNodeType.initWithString(cursor.getString(cursor.getColumnIndex("type"))));
		return node;
	}

	private String buildTypeSelection(MCDownloadNodeType type){
		
		String selection = "";
		// The combined type matches SFP, video or SCORM rows, in parentheses so that a following "
		// and" binds to the whole group.
		if (type == MCDownloadNodeType.MC_SFP_AND_VIDEO_TYPE) {
			selection = " ("+"type" + "='"
					+ MCDownloadNodeType.MC_SFP_TYPE.value() + "'"+" or "
					+"type" + " = '"
					+ MCDownloadNodeType.MC_VIDEO_TYPE.value() + "'" +" or "
					+"type" + " = '"
					+ MCDownloadNodeType.MC_SCORM_TYPE.value() + "')  ";
		} else {
			// Any type other than the combined one, video included, falls through to the SFP-only
			// clause.
			selection = " "+"type" + "='"
					+ MCDownloadNodeType.MC_SFP_TYPE.value() + "' ";
		}
		
		return selection;
	}

	
	
	/* (non-Javadoc)
	 * @see com.zaldevo.imooc.logic.service.DownloadNodeLoader#convertCachedFiles(java.util.List, java.lang.String, java.lang.String, boolean, android.widget.TextView, com.zaldevo.imooc.logic.service.AnalyzeCallback, android.content.Context)
	 */
	@Override
	public void convertCachedFiles(final List<String> files,final String oriDomain, final String desDomain,final boolean deleteOriFiles,final TextView progressView,
			final AnalyzeCallback callback, final Context context) {
		
		// Progress, the copy loop and the final callback are split across the TaskCallback
		// methods. The result string passed from DoInBackground to DoAfterExecute decides the
		// code.
		BackgroundTask task = new BackgroundTask(new TaskCallback() {
			
			@Override
			public void onProgressUpdate(Integer progress) {
				// Shows the value given to updateProgress against the list size, for example
				// "[3/10]" while the third of ten files is copied.
				if (progressView != null) {
					progressView.setText("["+progress + "/" + files.size()+"] " + "已缓存文件处理中……");
				}
			}
			
			@Override
			public String DoInBackground(BackgroundTask task) {
				
				try{
					// This early return is inside the try, so the finally block still calls
					// startAllTasks even though nothing was stopped.
					if (files == null || files.size() ==0) {
						return "SUCCESS";
					}
					//停止所有下载任务
					DownloadManager.getInstance().stopAllTasks();
					
					int count = 0;
					for (String file : files) {
						// Progress is updated before each copy, so the count names the file being
						// copied rather than the files already done.
						count++;
						task.updateProgress(count);
						String oriPath = file;
						// String.replace swaps every occurrence of oriDomain in the path. Example:
						// "/sd/a.com/x.mp4" with "a.com" to "b.com" becomes "/sd/b.com/x.mp4".
						String desPath = oriPath.replace(oriDomain, desDomain);
						FileUtils.copyFile(oriPath, desPath);
					}
					// Deletion starts only after every copy has finished without an exception, so
					// a failed copy returns FAIL and leaves all originals in place.
					if (deleteOriFiles) {
						for (String file : files) {
							File oriFile = new File(file);
							if (oriFile.exists()) {
								oriFile.delete();
							}
						}
					}
				}catch(Exception e){
					e.printStackTrace();
					return "FAIL";
				}finally{
					// Downloads restart on every path out of the try, whether it ends in success,
					// an empty list or a failure.
					DownloadManager.getInstance().startAllTasks();
				}
				
				return "SUCCESS";
			}
			
			@Override
			public void DoAfterExecute(String result) {
				MCServiceResult callbackRes;
				if("SUCCESS".equals(result)){
					callbackRes = MCServiceResult.resultWithData(MCResultCode.MC_RESULT_CODE_SUCCESS, result);
				}else{
					callbackRes = MCServiceResult.resultWithData(MCResultCode.MC_RESULT_CODE_FAILURE, result);
				}
				// The data field carries the "SUCCESS" or "FAIL" string, and the list argument is
				// null, unlike the query methods above.
				callback.OnAnalyzeBackBlock(callbackRes, null);
			}
		});
		
		task.execute(500);
	}

}
