/*
 * Immutable record of one rename attempt, handed to ARQueueManager.autoRenameComplete, which
 * passes it to DBManager.
 */
package com.talnevik.app.android.DroID3Tagger.autoraname;

public class AutoRenameResult{
	public final int id;
	public final String filename;
	public final boolean success;
	public final String info;
	
	public AutoRenameResult(int _id, String _filename, boolean _success, String _info){
		id = _id;
		filename = _filename;
		success = _success;
		info = _info;
	}
}
