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
 * carries the total size. A file is named after its entry, with the extension of its URL.
 */
public class DownloadQueue {
	private static final String TAG = "DownloadQueue";

	/**
	 * Queues the files of one courseware node: a split-screen node's video and slides under its
	 * section id plus "video" and "ppt", another node's file under its section id. Returns -1 when
	 * there is nothing more to queue (already queued, or a node without files), 0 when a file
	 * cannot be reached (the section should stop), else the bytes queued.
	 */
	public static long addNode(Context context, DownloadNode node, MCSectionModel section, MCCourseModel course,
			MCDownloadNodeType type, List downloads) {
		String[] urls = node.isSplitScreen() ? new String[] { node.getVideoUrl(), node.getScreenUrl() }
				: new String[] { node.getVideoUrl() };
		String[] ids = node.isSplitScreen() ? new String[] { node.getSectionId() + "video", node.getSectionId() + "ppt" }
				: new String[] { node.getSectionId() };
		long total = 0;
		for (int i = 0; i < urls.length; i++) {
			String url = urls[i];
			if (url == null || url.length() == 0)
				continue;
			String entryId = ids[i];
			if (exists(context, entryId))
				continue;
			long size = contentLength(url);
			if (size <= 0)
				return 0;
			ContentValues values = entry(context, section, course, type, entryId, url, entryId + extensionOf(url), size);
			values.put("sectionName", node.getTitle());
			context.getContentResolver().insert(DownloadColumns.CONTENT_URI, values);
			downloads.add(toNode(context, values));
			total += size;
		}
		return total == 0 ? -1 : total;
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
		String filename = section.getId() + extensionOf(mp4Url);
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

	/** The extension of the URL's file name with its dot, ".mp4" when it has none. */
	private static String extensionOf(String url) {
		String path = url;
		int query = path.indexOf('?');
		if (query >= 0)
			path = path.substring(0, query);
		String name = path.substring(path.lastIndexOf('/') + 1);
		int dot = name.lastIndexOf('.');
		return dot >= 0 ? name.substring(dot) : ".mp4";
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
