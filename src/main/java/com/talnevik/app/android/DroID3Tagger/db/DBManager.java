/*
 * Gives the app one entry point to four tables that share a single database helper: a queue and a
 * completed table for auto tagging, and the same pair for auto renaming. Callers enqueue file
 * names and read the first queued row. When a job finishes, the caller reports a result that moves
 * the entry from its queue into the matching completed table. Most methods forward to one table.
 */
package com.talnevik.app.android.DroID3Tagger.db;

import android.content.Context;
import android.database.Cursor;

import com.talnevik.app.android.DroID3Tagger.autoraname.AutoRenameResult;
import com.talnevik.app.android.DroID3Tagger.autotag.AutoTagResult;

import java.util.ArrayList;

public class DBManager {

	private final ATQueueTable queueDB;
	private final ATCompleteTable completeDB;
	private final ARQueueTable renameQueueDB; 
	private final ARCompleteTable renameCompletionDB;

	public DBManager(Context context) {
		Database database = new Database(context);
		queueDB = new ATQueueTable(database);
		completeDB = new ATCompleteTable(database);
		renameQueueDB = new ARQueueTable(database);
		renameCompletionDB = new ARCompleteTable(database);
	}
	
	/**
	 * Passes through the queue table's code: 0 on success, -1 if the name is already queued, -2 if
	 * the insert fails.
	 */
	public int addFileToQueue(String filename) {
		return queueDB.addFileToQueue(filename);
	}

	public int addFileToRenameQueue(String filename) {
		return renameQueueDB.addFileToQueue(filename);
	}

	public Cursor getQueuedFiles() {
		return queueDB.getQueueCursor();
	}
	
	public Cursor getRenamingQueuedFiles() {
		return renameQueueDB.getQueueCursor();
	}
	
	public void autoRenameComplete(AutoRenameResult ar) {
		// A completed row is added only if a queue row with that id was actually deleted, so a
		// result for an id already gone from the queue is dropped.
		if (renameQueueDB.remove(ar.id) != 0) {
			renameCompletionDB.addCompletedFiles(ar.filename, ar.success, ar.info);
		}
	}
	

	public void autoTagComplete(AutoTagResult atr) {
		if (queueDB.remove(atr.id) != 0) {
			completeDB.addCompletedFiles(atr.filename, atr.success, atr.info);
		}
	}

	public Cursor getFirstFileInQ() {
		return queueDB.getFirstFile();
	}

	public Cursor getFirstFileInRenameQ() {
		return renameQueueDB.getFirstFileInRenameQ();
	}
	

	public Cursor getCompletedFiles() {
		return completeDB.getCompletedCursor();
	}
	
	public Cursor getRenameCompletedFiles() {
		return renameCompletionDB.getCompletedCursor();
	}

	public void clearRenameCompletedFiles() {
		renameCompletionDB.clearAll();
	}
	
	public void clearCompletedFiles() {
		completeDB.clearAll();
	}

	/**
	 * This acts only on the auto tagging queue, and this class has no rename counterpart.
	 */
	public void remove(int fileID) {
		queueDB.remove(fileID);
	}

	public void removeSelectedFiles(ArrayList<Integer> fileID) {
		queueDB.removeCheckedFilesList(fileID);
	}

	public void moveFileUp(int id) {
		queueDB.moveFileUp(id); 
	}

	public void moveFileDown(int id) {
		queueDB.moveFileDown(id);
	}

	public Cursor renameCompletedFiles() {
		return renameCompletionDB.getCompletedCursor();
	}

	public boolean isFileInQueue(String filename) {
		return queueDB.isFileInQueue(filename);
	}
	
	public boolean isRenameFileInQueue(String filename) {
		return renameQueueDB.isFileInQueue(filename);
	}
}
