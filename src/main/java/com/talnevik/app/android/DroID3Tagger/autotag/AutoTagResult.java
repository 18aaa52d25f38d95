/*
 * Immutable record of one auto-tag attempt, handed to ATQueueManager.autoTagComplete, which passes
 * it to DBManager for storage.
 */
package com.talnevik.app.android.DroID3Tagger.autotag;

public class AutoTagResult {

	public final int id;
	public final String filename;
	public final boolean success;
	public final String info;
	
	public AutoTagResult(int _id, String _filename, boolean _success, String _info){
		id = _id;
		filename = _filename;
		success = _success;
		info = _info;
	}
}
