/*
 * Records finished jobs as rows of file name, numeric status and info text in a table whose name
 * each subclass supplies, and lets callers list or clear those rows. Each public method is
 * synchronized on the instance and gets its database from the shared helper on every call.
 */
package com.talnevik.app.android.DroID3Tagger.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public abstract class CompleteTable {

	public static final String COL_FILENAME = "filename";
	public static final String COL_STATUS = "status";
	public static final String COL_INFO = "info";
	public static final String COL_ID = "_id";

	public final String TABLE_NAME;
	private final Database dbHelper;
	public CompleteTable(
			Database dbhelper,
			String tableName) {
		dbHelper = dbhelper;
		TABLE_NAME = tableName;
	}
	
	public synchronized void addCompletedFiles(String fileName, boolean autoTagSuccess, String info) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		int status;
		// Status 1 marks success and 2 marks failure, so a success flag of true is stored as 1.
		if (autoTagSuccess)
			status = 1;
		else
			status = 2;
		ContentValues cv = createCompletedCV(fileName, status, info);
		db.insert(TABLE_NAME, "", cv);
	}
	ContentValues createCompletedCV(String fileName, int status,
			String info) {
		ContentValues cv = new ContentValues(4);
		cv.put(COL_FILENAME, fileName);
		cv.put(COL_STATUS, status);
		cv.put(COL_INFO, info);
		return cv;
	}
	
	public synchronized Cursor getCompletedCursor() {
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		Cursor c = db.query(TABLE_NAME, null, null, null, null, null, null);
		// The cursor is returned open and already moved to its first row, so the caller must close
		// it.
		c.moveToFirst();
		return c;
	}
	public synchronized void clearAll() {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		db.delete(TABLE_NAME, null, null);
	}

}
