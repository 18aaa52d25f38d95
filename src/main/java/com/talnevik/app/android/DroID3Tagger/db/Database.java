package com.talnevik.app.android.DroID3Tagger.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Opening in the constructor makes onCreate or onUpgrade run at construction rather than on first
 * use.
 */
public class Database extends SQLiteOpenHelper {
	// Database name
	private static final String DATABASE_NAME = "droid3tagger.db";
	// Tracks which upgrades have been preformed on this database
	private static final int DATABASE_VERSION = 2;
	
	public Database(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
		//Open the database for writing, creating or upgrading it if needed
		getWritableDatabase();
	}
	
	/**
	 * All four tables are built here for fresh installs; onUpgrade only adds the two rename tables
	 * for version 1 databases.
	 */
	public void onCreate(SQLiteDatabase db) {
		// Creates the auto tagging queue table
		db.execSQL(createQueueQuery());
		// Creates the auto tagging completion table
		db.execSQL(createCompletedFiles());
		// Creates the renaming queue table
		db.execSQL(createRenamingFilesQuery());
		// Creates the renaming completion table
		db.execSQL(createRenameCompletedFilesQuery());
	}

	private String createRenamingFilesQuery() {
		// The filename and position columns are UNIQUE, so duplicate files or positions make the
		// insert fail.
		return "CREATE TABLE " + ARQueueTable.TABLE_NAME + "( '" + ARQueueTable.COL_ID + "' INTEGER PRIMARY KEY AUTOINCREMENT, " + "'" 
		+ ARQueueTable.COL_FILENAME + "' VarChar(1000) NOT NULL UNIQUE, " + "'" + ARQueueTable.COL_POSITION + "' INTEGER NOT NULL UNIQUE" + ");";
	}

	private String createQueueQuery() {
		return "CREATE TABLE " + ATQueueTable.TABLE_NAME + "( '" + ATQueueTable.COL_ID + "' INTEGER PRIMARY KEY AUTOINCREMENT, " + "'" 
		+ ATQueueTable.COL_FILENAME + "' VarChar(1000) NOT NULL UNIQUE, " + "'" + ATQueueTable.COL_POSITION + "' INTEGER NOT NULL UNIQUE" + ");";
	}

	private String createCompletedFiles() {
		return "CREATE TABLE " + ATCompleteTable.TABLE_NAME + "( '" + ATCompleteTable.COL_ID + "' INTEGER PRIMARY KEY AUTOINCREMENT, " + "'" 
		+ ATCompleteTable.COL_FILENAME + "' VarChar(1000) NOT NULL, " + "'" + ATCompleteTable.COL_STATUS + "' INTEGER NOT NULL," 
		+ "'" + ATCompleteTable.COL_INFO + "' VarChar(1000) NOT NULL" + ");";
	}
	
	private String createRenameCompletedFilesQuery() {
		return "CREATE TABLE " + ARCompleteTable.TABLE_NAME + "( '" + ARCompleteTable.COL_ID + "' INTEGER PRIMARY KEY AUTOINCREMENT, " + "'" 
		+ ARCompleteTable.COL_FILENAME + "' VarChar(1000) NOT NULL, " + "'" + ARCompleteTable.COL_STATUS + "' INTEGER NOT NULL," 
		+ "'" + ARCompleteTable.COL_INFO + "' VarChar(1000) NOT NULL" + ");";
	}
	/**
	 * What upgrades need to be preformed on a previous database.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion,
			int newVersion) {
		//If switching db versions from v1 -> v2 we need to add the auto rename queue tables to the database
		if(oldVersion == 1 && newVersion == 2){
			// Any other version jump creates nothing, so raising DATABASE_VERSION requires a
			// matching branch here.
			sqLiteDatabase.execSQL(createRenamingFilesQuery());
			sqLiteDatabase.execSQL(createRenameCompletedFilesQuery());
		}
	}
}
