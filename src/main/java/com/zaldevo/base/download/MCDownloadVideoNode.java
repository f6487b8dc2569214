/*
 * Adds a course name and course image URL to MCDownloadNode. Each saveProgress call writes
 * fileSize and downloadSize into the download table row whose sectionId matches this node, then
 * runs the parent's own saveProgress.
 */
package com.zaldevo.base.download;

import android.content.ContentValues;
import android.content.Context;

import com.zaldevo.imooc.logic.db.DownloadProvider.DownloadColumns;

/**
 * A download entry as the download table keeps it; progress is written back to its row.
 */
public class MCDownloadVideoNode extends MCDownloadNode {
	private final Context context;
	private String courseName;
	private String courseImageUrl;

	public MCDownloadVideoNode(Context context) {
		// Only the application context is kept, so a node that lives on after a screen closes does
		// not hold that screen.
		this.context = context.getApplicationContext();
	}

	@Override
	protected void saveProgress() {
		ContentValues values = new ContentValues();
		values.put("fileSize", fileSize);
		values.put("downloadSize", downloadSize);
		// The row is matched by section id alone; if no row has this node's section, the update
		// changes nothing.
		context.getContentResolver().update(DownloadColumns.CONTENT_URI, values, "sectionId=?",
				new String[] { getSectionId() });
		// The table row is updated before the parent's saving runs.
		super.saveProgress();
	}

	public String getCourseName() {
		return courseName;
	}

	public void setCourseName(String courseName) {
		this.courseName = courseName;
	}

	public String getCourseImageUrl() {
		return courseImageUrl;
	}

	public void setCourseImageUrl(String courseImageUrl) {
		this.courseImageUrl = courseImageUrl;
	}
}
