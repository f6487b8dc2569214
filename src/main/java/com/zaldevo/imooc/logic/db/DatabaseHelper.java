/*
 * Creates the SQLite file mooc.db and its four tables the first time it is opened.
 * DownloadProvider opens it through this helper for the download, course_study and scorm_sco
 * tables. The study_record table takes its name from MoocContentProvider and cannot be reached
 * through the provider's URIs. Column names here must match the strings callers use in projections
 * and selections, such as DownloadColumns.TABLE_COLUMNS.
 */
package com.zaldevo.imooc.logic.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The app database: downloads, course study records, the SCO tree of SCORM courses and the play
 * positions.
 */
public class DatabaseHelper extends SQLiteOpenHelper {

	private static final String DATABASE_NAME = "mooc.db";
	private static final int DATABASE_VERSION = 1;

	public DatabaseHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// fileSize and downloadSize default to 0, so a new row reads as nothing downloaded until
		// it is updated.
		db.execSQL("CREATE TABLE " + DownloadProvider.DownloadColumns.TABLE_NAME + " ("
				+ "_id INTEGER PRIMARY KEY AUTOINCREMENT, courseId TEXT, courseName TEXT, courseImageUrl TEXT, "
				+ "chapter_seq INTEGER, section_seq INTEGER, sectionId TEXT, sectionName TEXT, resourceSection TEXT, "
				+ "downloadUrl TEXT, filename TEXT, fileSize INTEGER DEFAULT 0, downloadSize INTEGER DEFAULT 0, "
				+ "type TEXT, site_code TEXT)");
		db.execSQL("CREATE TABLE " + DownloadProvider.CourseStudyTable.TABLE_NAME + " ("
				+ "_id INTEGER PRIMARY KEY AUTOINCREMENT, id TEXT, courseId TEXT, user_id TEXT, site_code TEXT, "
				+ "title TEXT, record_time TEXT, study_time TEXT, total_time TEXT, total_study_time TEXT, type TEXT, "
				+ "create_time TEXT, update_time TEXT)");
		// fk_parent_id holds the parent's sco_id and level gives the depth; the getAllScormScos
		// query in DownloadProvider filters on the first and sorts by the second.
		db.execSQL("CREATE TABLE " + DownloadProvider.ScormScoTable.TABLE_NAME + " ("
				+ "_id INTEGER PRIMARY KEY AUTOINCREMENT, user_id TEXT, site_code TEXT, sco_id TEXT, cid TEXT, "
				+ "title TEXT, type TEXT, study_time TEXT, start_time TEXT, total_study_time TEXT, total_time TEXT, "
				+ "seq TEXT, level INTEGER, click_num TEXT, create_time TEXT, update_time TEXT, fk_parent_id TEXT)");
		db.execSQL("CREATE TABLE " + MoocContentProvider.STUDY_RECORD_TABLE + " ("
				+ "_id INTEGER PRIMARY KEY AUTOINCREMENT, courseId TEXT, nodeId TEXT, courseceCurrentPosition TEXT, "
				+ "site_code TEXT, userId TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
