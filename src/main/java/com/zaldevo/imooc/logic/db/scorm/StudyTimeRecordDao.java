/*
 * Stores and reads study positions per course node in a SQLite table, always scoped to the current
 * user id and site code read from ConfigStore at each call. insertRecord adds a row and
 * updateRecord rewrites existing rows; the class never checks whether a row exists, so the caller
 * decides which to call. queryRecords returns every row for a course under that same scope. Each
 * method opens the database through the helper built in the constructor; insert and update close
 * it when done.
 */
package com.zaldevo.imooc.logic.db.scorm;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zaldevo.base.log.Logger;
import com.zaldevo.imooc.logic.config.ConfigStore;
import com.zaldevo.imooc.logic.constants.AppConstants;
import com.zaldevo.imooc.logic.db.DatabaseHelper;
import com.zaldevo.imooc.logic.db.MoocContentProvider;
import com.zaldevo.imooc.logic.model.StudyRecord;
import com.zaldevo.imooc.ui.mymooc.MoocApplication;

import java.util.ArrayList;
import java.util.List;

public class StudyTimeRecordDao {
	public DatabaseHelper dbHelper;
	Context context;

	/**
	 * The helper is created once here and reused by every method, so each call opens its database
	 * from the same helper.
	 */
	public StudyTimeRecordDao(Context context) {
		this.context = context;
		this.dbHelper = new DatabaseHelper(this.context);
	}

	public void insertRecord(String courseId, String nodeId,
			String currentPosition) {
		SQLiteDatabase db = this.dbHelper.getWritableDatabase();
		// A failure reading the user id or site code here is not caught, so it reaches the caller
		// before any row is written.
		String userID = ConfigStore.getValue(AppConstants.USER_ID_KEY, MoocApplication.getInstance()).toString();
		String siteCode = ConfigStore.getValue(AppConstants.SITE_CODE_KEY, MoocApplication.getInstance()).toString();
		ContentValues values = new ContentValues();
		values.put("courseId", courseId);
		values.put("nodeId", nodeId);
		values.put("courseceCurrentPosition", currentPosition);
		values.put("site_code", siteCode);
		values.put("userId", userID);
		db.insert(MoocContentProvider.STUDY_RECORD_TABLE, null, values);
		db.close();
	}

	/**
	 * Rows are matched on course, site and user together, so rows written under another user or
	 * site are never returned. With no match the list is empty.
	 */
	public List<StudyRecord> queryRecords(String courseId) {
		// Built before the try block, so any exception (including in the config lookups) still
		// returns this list, empty or holding the rows read so far.
		ArrayList records = new ArrayList();
		try {
			String userID = ConfigStore.getValue(AppConstants.USER_ID_KEY, MoocApplication.getInstance()).toString();
			String siteCode = ConfigStore.getValue(AppConstants.SITE_CODE_KEY, MoocApplication.getInstance()).toString();
			SQLiteDatabase db = this.dbHelper.getWritableDatabase();
			Cursor cursor = db.query(MoocContentProvider.STUDY_RECORD_TABLE,
					null, "courseId = ? and site_code = ? and userId = ?", new String[] {
							courseId, siteCode, userID }, null, null, null);
			while (cursor.moveToNext()) {
				StudyRecord record = new StudyRecord();
				Logger.debug("MCStudyTImeRecordService", "MCStudyTImeRecordServicegetCurrentPosition getCourseId = "
						+ cursor.getString(cursor.getColumnIndex("courseId")));
				Logger.debug("MCStudyTImeRecordService", "MCStudyTImeRecordServicegetCurrentPosition getNodeId = "
						+ cursor.getString(cursor.getColumnIndex("nodeId")));
				Logger.debug("MCStudyTImeRecordService", "MCStudyTImeRecordServicegetCurrentPosition getCourseceCurrentPosition = "
						+ cursor.getString(cursor.getColumnIndex("courseceCurrentPosition")));
				Logger.debug("MCStudyTImeRecordService", "MCStudyTImeRecordServicegetCurrentPosition getSiteCode = "
						+ cursor.getString(cursor.getColumnIndex("site_code")));
				Logger.debug("MCStudyTImeRecordService", "MCStudyTImeRecordServicegetCurrentPosition getUserId = "
						+ cursor.getString(cursor.getColumnIndex("userId")));
				// Every column is read as a string, so the position comes back in the same string
				// form that insertRecord stored.
				record.setCourseId(cursor.getString(cursor
						.getColumnIndex("courseId")));
				record.setNodeId(cursor.getString(cursor
						.getColumnIndex("nodeId")));
				record.setCurrentPosition(cursor.getString(cursor
						.getColumnIndex("courseceCurrentPosition")));
				record.setSiteCode(cursor.getString(cursor
						.getColumnIndex("site_code")));
				record.setUserId(cursor.getString(cursor
						.getColumnIndex("userId")));
				records.add(record);
			}
			cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return records;
	}

	public void updateRecord(String courseId, String nodeId,
			String currentPosition) {
		SQLiteDatabase db = this.dbHelper.getWritableDatabase();
		String userID = ConfigStore.getValue(AppConstants.USER_ID_KEY, MoocApplication.getInstance()).toString();
		String siteCode = ConfigStore.getValue(AppConstants.SITE_CODE_KEY, MoocApplication.getInstance()).toString();
		ContentValues values = new ContentValues();
		values.put("courseId", courseId);
		values.put("nodeId", nodeId);
		values.put("courseceCurrentPosition", currentPosition);
		values.put("site_code", siteCode);
		values.put("userId", userID);
		// The where clause leaves out nodeId, so every row of this course for this user and site
		// gets the new nodeId and position. For example, two rows for course C with nodes N1 and
		// N2 both become the passed node. If no row matches, nothing is written.
		db.update(MoocContentProvider.STUDY_RECORD_TABLE, values,
				" courseId = ? and site_code = ? and userId = ?",
				new String[] { courseId, siteCode, userID });
		db.close();
	}
}
