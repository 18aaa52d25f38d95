/*
 * Binds the shared completed-results table logic to the ATComplete table name.
 */
package com.talnevik.app.android.DroID3Tagger.db;

public class ATCompleteTable extends CompleteTable {

	public static final String TABLE_NAME = "ATComplete";
	public ATCompleteTable(Database sqlDatabase) {
		super(sqlDatabase, TABLE_NAME);
	}
}
