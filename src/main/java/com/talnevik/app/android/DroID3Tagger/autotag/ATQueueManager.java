/*
 * Coordinates the auto-tag queue. DBManager holds the queue and results, one QueueThread processes
 * it, ATNotificationManager mirrors progress in the status bar, and the attached status and
 * completed screens are refreshed as files finish. Screens attach and detach through the set and
 * reset methods, and status text reaches whichever screen is attached. The queue and result
 * methods pass straight through to DBManager. sendRefreshBroadcast has a static form so that the
 * rename manager can reuse it.
 */
package com.talnevik.app.android.DroID3Tagger.autotag;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;

import com.talnevik.app.android.DroID3Tagger.DroID3Tagger;
import com.talnevik.app.android.DroID3Tagger.QueueThread;
import com.talnevik.app.android.DroID3Tagger.db.DBManager;
import com.talnevik.app.android.DroID3Tagger.gui.activity.ATCompleted;
import com.talnevik.app.android.DroID3Tagger.gui.activity.ATQueueStatus;
import com.talnevik.app.android.DroID3Tagger.gui.helper.GUITaskQueue;
import com.talnevik.app.android.DroID3Tagger.gui.task.UpdateQueueActivity;

import java.util.ArrayList;

public class ATQueueManager {

	private ATQueueStatus qs;
	private QueueThread qt;
	/**
	 * Static, so each new manager replaces the DBManager used by every instance.
	 */
	private static DBManager dbManager = null;
	private final DroID3Tagger app;
	private final ATNotificationManager nm;
	private String lastStatusText = "Queued";
	private ATCompleted comp;
	
	public ATQueueManager(DroID3Tagger _app, DBManager _dbManager){
		app = _app;
		dbManager = _dbManager;
		nm = new ATNotificationManager(app);
	}
	
	public void startQueueThread() {
		// Starts a thread only when none exists or the last one has stopped, so repeated calls
		// don't start a second thread while one runs.
		if (qt == null || !qt.isRunning()) {
			qt = new QueueThread(this);
			qt.start();
		}
	}

	public void stopQueueThread() {
		// The notification is cleared before the thread is stopped, even when no thread exists.
		nm.cancelNotification();
		if (qt != null) {
			qt.stop(true);
		}
	}

	public void autoTagComplete(AutoTagResult result) {
		// Stores the result, then posts a refresh task for each attached screen.
		dbManager.autoTagComplete(result);
		if (qs != null) {
			UpdateQueueActivity task = new UpdateQueueActivity(qs);
			GUITaskQueue.getInstance().addTask(task);
		}
		if (comp != null) {
			UpdateQueueActivity task = new UpdateQueueActivity(comp);
			GUITaskQueue.getInstance().addTask(task);
		}
	}

	public int addFileToQueue ( String filename ){
		return dbManager.addFileToQueue(filename);
	}
	
	public void clearAll(){
		dbManager.clearCompletedFiles();
	}
	
	public Cursor getFirstFileInQ(){
		return dbManager.getFirstFileInQ();
	}
	
	public Cursor getQueuedFiles(){
		return dbManager.getQueuedFiles();
	}
	
	public void moveFileUp(int id){
		dbManager.moveFileUp(id);
	}
	
	public void moveFileDown(int id){
		dbManager.moveFileDown(id);
	}
	
	public void removeSelectedFiles(ArrayList<Integer> fileID){
		dbManager.removeSelectedFiles(fileID);
	}
	
	public DroID3Tagger getApp(){
		return app;
	}
	
	public void remove(int id){
		dbManager.remove(id);
	}
	
	public void setQueueActivity(ATQueueStatus _qs) {
		if(qs != _qs){
			qs = _qs;
			// Unlike in the rename manager, load runs only when a different screen is attached.
			qs.load();
		}
	}

	public void resetQueueActivity() {
		if(qs != null){
			qs = null;
		}
	}

	public void setStatus(String text, String filename) {
		lastStatusText = text;
		// The notification changes only while the thread runs, but the status screen gets the text
		// either way.
		if(isRunning() && text != null){
			nm.updateNotification(text, filename);
		}

		if(qs != null && text != null){
			qs.setStatusText(text);
		}
	}
	
	public void threadStopped() {
		if(qs != null){
			qs.setStatusText("Queued");
		}
	}
	
	public void interruptQT(){
		if(qt != null){
			qt.interrupt();
		}
	}
	
	public Cursor getCompletedFiles(){
		return dbManager.getCompletedFiles();
	}
	
	public boolean isRunning() {
		return qt != null && qt.isRunning();
	}
	
	public void setCompletedActivity(ATCompleted atCompleted) {
		if(comp != atCompleted){
			comp = atCompleted;
		}
	}
	
	public void resetCompletedActivity(){
		if(comp != null){
			comp = null;
		}
	}

	public String getLastStatusText() {
		// When no thread is running, "Queued" is reported regardless of the last stored status.
		if(qt == null || !qt.isRunning()){
			return "Queued";
		}
		
		return lastStatusText;
	}
	
	public void notifyATComplete() {
		// Swaps the ongoing notification for the completion notice, then requests a media rescan.
		nm.notifyComplete();
		sendRefreshBroadcast();
	}
	
	public boolean isFileInQueue(String s) {
		return dbManager.isFileInQueue(s);
	}
	public void sendRefreshBroadcast()
	{
		sendRefreshBroadcast(app);
	}

	/**
	 * Asks the media scanner to rescan external storage; the rename queue manager calls this too.
	 */
	public static void sendRefreshBroadcast(Context context)
	{
		try {
		 context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file://" + Environment.getExternalStorageDirectory())));
		} catch (SecurityException e) {
			// Newer platforms keep this broadcast for the system, so the scanner is asked directly.
			MediaScannerConnection.scanFile(context, new String[] {Environment.getExternalStorageDirectory().getPath()}, null, null);
		}

	}
}
