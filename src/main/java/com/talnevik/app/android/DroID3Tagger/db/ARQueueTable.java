/*
 * Binds the shared queue table logic to the ARQueue table name.
 */
package com.talnevik.app.android.DroID3Tagger.db;

public class ARQueueTable extends QueueTable {
	public static final String TABLE_NAME = "ARQueue";
	
	public ARQueueTable(Database dbHelper) { 
		super(dbHelper, TABLE_NAME);
	}
}
