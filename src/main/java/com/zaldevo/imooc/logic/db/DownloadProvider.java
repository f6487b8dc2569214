/*
 * Maps each content URI to one table through a UriMatcher and runs queries and writes on the
 * database from DatabaseHelper. Every write notifies its URI, and every returned cursor watches
 * that URI, so open cursors on a table hear about changes to it. BatchOperation's updates arrive
 * through applyBatch, which runs them inside one transaction. Only the three bare table paths
 * match; any other URI makes table() throw IllegalArgumentException.
 */
package com.zaldevo.imooc.logic.db;

import android.content.ContentProvider;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.OperationApplicationException;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.zaldevo.imooc.logic.config.ConfigStore;
import com.zaldevo.imooc.logic.constants.AppConstants;

import java.util.ArrayList;

/**
 * Content provider of the download, course study and SCO tables. Selections reach SQLite as the
 * caller wrote them (a selection may end in "group by ..."). A SCO query with the sort order
 * "getAllScormScos" and the args {sectionId} answers that section, its chapter and its SCOs for
 * the logged-in user and site.
 */
public class DownloadProvider extends ContentProvider {

	public static final String AUTHORITY = "com.jalnorio.yiai.download";

	public static final class DownloadColumns {
		public static final String TABLE_NAME = "download";
		public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + TABLE_NAME);
		/**
		 * Lists the same columns, in the same order, as the download table in DatabaseHelper; a
		 * column added there must also be added here for callers that project with this array.
		 */
		public static final String[] TABLE_COLUMNS = { "_id", "courseId", "courseName", "courseImageUrl",
				"chapter_seq", "section_seq", "sectionId", "sectionName", "resourceSection", "downloadUrl",
				"filename", "fileSize", "downloadSize", "type", "site_code" };
	}

	public static final class CourseStudyTable {
		public static final String TABLE_NAME = "course_study";
		public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + TABLE_NAME);
	}

	public static final class ScormScoTable {
		public static final String TABLE_NAME = "scorm_sco";
		public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + TABLE_NAME);
	}

	/**
	 * A sort-order value that selects the SCO tree query instead of a plain table query; it never
	 * reaches SQLite as an ORDER BY.
	 */
	private static final String ALL_SCORM_SCOS = "getAllScormScos";
	private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
	private static final int DOWNLOAD = 1;
	private static final int COURSE_STUDY = 2;
	private static final int SCORM_SCO = 3;

	static {
		MATCHER.addURI(AUTHORITY, DownloadColumns.TABLE_NAME, DOWNLOAD);
		MATCHER.addURI(AUTHORITY, CourseStudyTable.TABLE_NAME, COURSE_STUDY);
		MATCHER.addURI(AUTHORITY, ScormScoTable.TABLE_NAME, SCORM_SCO);
	}

	private DatabaseHelper helper;

	@Override
	public boolean onCreate() {
		helper = new DatabaseHelper(getContext());
		return true;
	}

	private static String table(Uri uri) {
		switch (MATCHER.match(uri)) {
		case DOWNLOAD:
			return DownloadColumns.TABLE_NAME;
		case COURSE_STUDY:
			return CourseStudyTable.TABLE_NAME;
		case SCORM_SCO:
			return ScormScoTable.TABLE_NAME;
		default:
			throw new IllegalArgumentException("Unknown uri " + uri);
		}
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		SQLiteDatabase db = helper.getReadableDatabase();
		String table = table(uri);
		Cursor cursor;
		// Here the caller's projection and selection are ignored and only selectionArgs[0] is
		// used. For section s1 the query returns s1 itself, its children (fk_parent_id = s1) and
		// its parent (found by the subquery), for the user and site stored in ConfigStore. The
		// rows come back by ascending level.
		if (MATCHER.match(uri) == SCORM_SCO && ALL_SCORM_SCOS.equals(sortOrder)) {
			String id = selectionArgs[0];
			String userId = ConfigStore.getValue(AppConstants.KEY_USER_ID, getContext()).toString();
			String siteCode = ConfigStore.getValue(AppConstants.KEY_SITE_CODE, getContext()).toString();
			cursor = db.rawQuery("SELECT * FROM " + table + " WHERE user_id=? AND site_code=? AND (sco_id=? OR fk_parent_id=?"
					+ " OR sco_id IN (SELECT fk_parent_id FROM " + table + " WHERE sco_id=? AND user_id=? AND site_code=?))"
					+ " ORDER BY level",
					new String[] { userId, siteCode, id, id, id, userId, siteCode });
		} else {
			cursor = db.query(table, projection, selection, selectionArgs, null, null, sortOrder);
		}
		cursor.setNotificationUri(getContext().getContentResolver(), uri);
		return cursor;
	}

	@Override
	public String getType(Uri uri) {
		return "vnd.android.cursor.dir/vnd." + AUTHORITY + "." + table(uri);
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		long id = helper.getWritableDatabase().insert(table(uri), null, values);
		getContext().getContentResolver().notifyChange(uri, null);
		// Returns null when SQLite reports -1; otherwise it returns the row URI, such as
		// .../download/5, which this provider's matcher does not accept back.
		return id < 0 ? null : ContentUris.withAppendedId(uri, id);
	}

	@Override
	public int bulkInsert(Uri uri, ContentValues[] values) {
		SQLiteDatabase db = helper.getWritableDatabase();
		String table = table(uri);
		int count = 0;
		// The inserts run in one transaction. A row that SQLite rejects returns -1 and is skipped
		// without undoing the others, so three values with one rejected commit two rows and return
		// 2.
		db.beginTransaction();
		try {
			for (ContentValues value : values) {
				if (db.insert(table, null, value) >= 0) {
					count++;
				}
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
		getContext().getContentResolver().notifyChange(uri, null);
		return count;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		int count = helper.getWritableDatabase().update(table(uri), values, selection, selectionArgs);
		getContext().getContentResolver().notifyChange(uri, null);
		return count;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		int count = helper.getWritableDatabase().delete(table(uri), selection, selectionArgs);
		getContext().getContentResolver().notifyChange(uri, null);
		return count;
	}

	/** Applies the operations in one transaction: all of them or none. */
	@Override
	public ContentProviderResult[] applyBatch(ArrayList<ContentProviderOperation> operations) throws OperationApplicationException {
		SQLiteDatabase db = helper.getWritableDatabase();
		db.beginTransaction();
		try {
			// super.applyBatch calls this provider's update, insert or delete for each operation
			// on this thread's open transaction. If one of them throws, setTransactionSuccessful
			// is skipped and endTransaction rolls back all of them.
			ContentProviderResult[] results = super.applyBatch(operations);
			db.setTransactionSuccessful();
			return results;
		} finally {
			db.endTransaction();
		}
	}
}
