/*
 * Coordinates the auto-rename queue. Queue storage and queries go to the DBManager, a
 * RenameQueueThread does the work, and the attached status and completed screens are refreshed
 * when a file finishes. Screens attach and detach through the set and reset methods. While no
 * screen is attached, status text is only remembered in lastStatusText. setQueueActivity should
 * run before startQueueThread, because the thread receives whatever status screen is attached at
 * that moment, possibly null.
 */
package com.talnevik.app.android.DroID3Tagger.autoraname;

import android.app.Application;
import android.database.Cursor;

import com.talnevik.app.android.DroID3Tagger.RenameQueueThread;
import com.talnevik.app.android.DroID3Tagger.autotag.ATQueueManager;
import com.talnevik.app.android.DroID3Tagger.db.DBManager;
import com.talnevik.app.android.DroID3Tagger.gui.activity.ARCompleted;
import com.talnevik.app.android.DroID3Tagger.gui.activity.ARQueueStatus;
import com.talnevik.app.android.DroID3Tagger.gui.helper.GUITaskQueue;
import com.talnevik.app.android.DroID3Tagger.gui.task.UpdateQueueActivity;

public class ARQueueManager {

	private ARQueueStatus rqs;
	private RenameQueueThread rqt;
	/**
	 * Static, so each new manager replaces the DBManager used by every instance.
	 */
	private static DBManager dbManager = null;
	private String lastStatusText = "Queued";
	private ARCompleted rcomp;
	private Application app;
	
	public ARQueueManager(DBManager _dbmanager, Application _app){
		dbManager = _dbmanager;
		app = _app;
	}
	
	public void startQueueThread() {
		// A new thread is created on every call, with no check for one that is already running.
		rqt = new RenameQueueThread(this, rqs);
		rqt.start();
	}

	public int addFileToRename ( String filename ){
		return dbManager.addFileToRenameQueue(filename);
	}
	
	public void clearAll(){
		dbManager.clearRenameCompletedFiles();
	}
	
	public Cursor getFirstFileInRenameQ(){
		return dbManager.getFirstFileInRenameQ();
	}
	
	public Cursor getRenamingQueuedFiles(){
		return dbManager.getRenamingQueuedFiles();
	}
	
	public void setQueueActivity(ARQueueStatus _qs) {
		if(rqs != _qs){
			rqs = _qs;
		}
		// load runs on every call, even when the same screen is attached again.
		rqs.load();
	}

	public void resetQueueActivity() {
		if(rqs != null){
			rqs = null;
		}
	}

	public void setStatus(String text) {
		// Stored even when null, so getLastStatusText can return null.
		lastStatusText = text;

		
		if(rqs != null && text != null){
			rqs.setStatusText(text);
		}
	}
	
	public void interruptQT(){
		if(rqt != null){
			rqt.interrupt();
		}
	}
	
	public Cursor getRenameCompletedFiles(){
		return dbManager.getRenameCompletedFiles();
	}
	
	public void setCompletedActivity(ARCompleted arCompleted) {
		if(rcomp != arCompleted){
			rcomp = arCompleted;
		}
	}
	
	public void resetCompletedActivity(){
		if(rcomp != null){
			rcomp = null;
		}
	}

	public String getLastStatusText() {
		return lastStatusText;
	}
	
	public boolean isRenameFileInQueue(String s) {
		return dbManager.isRenameFileInQueue(s);
	}
	
	public void autoRenameComplete(AutoRenameResult result) {
		// Records the result first, then queues an UpdateQueueActivity task on the GUI task queue
		// for each attached screen.
		dbManager.autoRenameComplete(result);
		
		if (rqs != null) {
			UpdateQueueActivity task = new UpdateQueueActivity(rqs);
			GUITaskQueue.getInstance().addTask(task);
		}
		if (rcomp != null) {
			UpdateQueueActivity task = new UpdateQueueActivity(rcomp);
			GUITaskQueue.getInstance().addTask(task);
		}
	}
	public void sendRefreshBroadcast()
	{
		// Delegates to the static media rescan in the auto-tag manager.
		ATQueueManager.sendRefreshBroadcast(app);

	}
}
