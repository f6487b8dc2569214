package com.zaldevo.imooc.ui.download;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.zaldevo.base.define.MCBaseDefine.MCDownloadNodeType;
import com.zaldevo.base.download.MCDownloadVideoNode;
import com.zaldevo.base.log.Logger;
import com.zaldevo.base.model.DownloadNode;
import com.zaldevo.imooc.logic.config.ConfigStore;
import com.zaldevo.imooc.logic.constants.AppConstants;
import com.zaldevo.imooc.logic.db.DownloadProvider.DownloadColumns;
import com.zaldevo.imooc.logic.model.MCCourseModel;
import com.zaldevo.imooc.logic.model.MCSectionModel;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

/**
 * Puts downloads into the download table, where DownloadManager picks them up on flush. A video
 * is one entry under its section id. A courseware section (SFP/SCORM) has one entry per file of
 * its nodes, kept under downloadPath/sectionId, and a section entry under sectionId + "SFP" that
 * carries the total size.
 */
public class DownloadQueue {
	private static final String TAG = "DownloadQueue";

	/**
	 * Queues the files of one courseware node. Returns -1 when they are already queued, 0 when a
	 * file cannot be reached (the section should stop), else the bytes queued.
	 */
	public static long addNode(Context context, DownloadNode node, MCSectionModel section, MCCourseModel course,
			MCDownloadNodeType type, List downloads) {
		String[] urls = node.isSplitScreen() ? new String[] { node.getVideoUrl(), node.getScreenUrl() }
				: new String[] { node.getVideoUrl() };
		long total = 0;
		boolean queued = false;
		for (int i = 0; i < urls.length; i++) {
			String url = urls[i];
			if (url == null || url.length() == 0)
				continue;
			String entryId = section.getId() + "_" + node.getId() + (i == 0 ? "" : "_screen");
			if (exists(context, entryId)) {
				queued = true;
				continue;
			}
			long size = contentLength(url);
			if (size <= 0)
				return 0;
			ContentValues values = entry(context, section, course, type, entryId, url, fileNameOf(url), size);
			values.put("sectionName", node.getTitle());
			context.getContentResolver().insert(DownloadColumns.CONTENT_URI, values);
			downloads.add(toNode(context, values));
			total += size;
		}
		if (total == 0)
			return queued ? -1 : 0;
		return total;
	}

	/**
	 * Queues the section entry of a courseware section after its nodes.
	 */
	public static void addSectionTotal(Context context, MCSectionModel section, MCCourseModel course, long total,
			MCDownloadNodeType type, List downloads) {
		String entryId = section.getId() + "SFP";
		if (exists(context, entryId)) {
			ContentValues values = new ContentValues();
			values.put("fileSize", total);
			context.getContentResolver().update(DownloadColumns.CONTENT_URI, values, "sectionId=?", new String[] { entryId });
			return;
		}
		ContentValues values = entry(context, section, course, type, entryId, "", section.getId(), total);
		context.getContentResolver().insert(DownloadColumns.CONTENT_URI, values);
	}

	/**
	 * Queues the video of a section; its file is the section id with the URL's extension.
	 */
	public static void addVideo(MCCourseModel course, MCSectionModel section, String mp4Url, Context context) {
		if (exists(context, section.getId())) {
			Logger.log(TAG, section.getName() + " already queued");
			return;
		}
		String name = fileNameOf(mp4Url);
		int dot = name.lastIndexOf('.');
		String filename = section.getId() + (dot >= 0 ? name.substring(dot) : ".mp4");
		ContentValues values = entry(context, section, course, MCDownloadNodeType.MC_VIDEO_TYPE, section.getId(), mp4Url,
				filename, section.getMediaSize());
		context.getContentResolver().insert(DownloadColumns.CONTENT_URI, values);
	}

	private static ContentValues entry(Context context, MCSectionModel section, MCCourseModel course,
			MCDownloadNodeType type, String entryId, String url, String filename, long size) {
		ContentValues values = new ContentValues();
		values.put("courseId", course.getId());
		values.put("courseName", course.getName());
		values.put("courseImageUrl", course.getImageUrl());
		values.put("chapter_seq", section.getChapterSeq());
		values.put("section_seq", section.getSeq());
		values.put("sectionId", entryId);
		values.put("sectionName", section.getName());
		values.put("resourceSection", section.getId());
		values.put("downloadUrl", url);
		values.put("filename", filename);
		values.put("fileSize", size);
		values.put("downloadSize", 0L);
		values.put("type", String.valueOf(type.value()));
		values.put("site_code", ConfigStore.getValue(AppConstants.SITE_CODE, context).toString());
		return values;
	}

	private static MCDownloadVideoNode toNode(Context context, ContentValues values) {
		MCDownloadVideoNode node = new MCDownloadVideoNode(context);
		node.setCourseId(values.getAsString("courseId"));
		node.setSectionId(values.getAsString("sectionId"));
		node.setSectionName(values.getAsString("sectionName"));
		node.setResourceSection(values.getAsString("resourceSection"));
		node.downloadUrl = values.getAsString("downloadUrl");
		node.filename = values.getAsString("filename");
		node.fileSize = values.getAsLong("fileSize");
		node.setNodeType(MCDownloadNodeType.initWithString(values.getAsString("type")));
		return node;
	}

	private static boolean exists(Context context, String entryId) {
		Cursor cursor = context.getContentResolver().query(DownloadColumns.CONTENT_URI, DownloadColumns.TABLE_COLUMNS,
				"sectionId=?", new String[] { entryId }, null);
		if (cursor == null)
			return false;
		try {
			return cursor.getCount() > 0;
		} finally {
			cursor.close();
		}
	}

	private static String fileNameOf(String url) {
		String path = url;
		int query = path.indexOf('?');
		if (query >= 0)
			path = path.substring(0, query);
		return path.substring(path.lastIndexOf('/') + 1);
	}

	/** Size of the file at url as the server reports it, or -1. Runs on the caller's thread. */
	private static long contentLength(String url) {
		HttpURLConnection con = null;
		try {
			con = (HttpURLConnection) new URL(url).openConnection();
			con.setRequestMethod("HEAD");
			con.setConnectTimeout(15 * 1000);
			con.setReadTimeout(15 * 1000);
			if (con.getResponseCode() / 100 != 2)
				return -1;
			return con.getContentLength();
		} catch (Exception e) {
			Logger.log(TAG, "size of " + url + " failed: " + e);
			return -1;
		} finally {
			if (con != null)
				con.disconnect();
		}
	}
}
