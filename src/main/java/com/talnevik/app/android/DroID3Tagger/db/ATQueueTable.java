/*
 * Binds the shared queue table logic to the ATQueue table name.
 */
package com.talnevik.app.android.DroID3Tagger.db;

public class ATQueueTable extends QueueTable {
	public static final String TABLE_NAME = "ATQueue";
	public ATQueueTable(Database dbHelper) {		
		super(dbHelper, TABLE_NAME);
	}
}
