/*
 * Binds the shared completed-results table logic to the ARCompleted table name.
 */
package com.talnevik.app.android.DroID3Tagger.db;

public class ARCompleteTable extends CompleteTable {

	public static final String TABLE_NAME = "ARCompleted";
	public ARCompleteTable(Database dbHelper) {
		super(dbHelper, TABLE_NAME);
	}

}
