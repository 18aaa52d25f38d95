package com.talnevik.app.android.DroID3Tagger.gui.activity;

import android.app.Activity;
import android.database.Cursor;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.talnevik.R;
import com.talnevik.app.android.DroID3Tagger.DroID3Tagger;
import com.talnevik.app.android.DroID3Tagger.autoraname.ARQueueManager;
import com.talnevik.app.android.DroID3Tagger.gui.QueueActivity;
import com.talnevik.app.android.DroID3Tagger.gui.adapter.ARQueueCursorAdapter;
import com.talnevik.app.android.DroID3Tagger.gui.helper.GUITaskQueue;
import com.talnevik.app.android.DroID3Tagger.gui.task.UpdateStatus;

/**
 * The Activity for viewing Rename Queue Status.
 * 
 * It gives the status of the Current File followed by the list of waiting files
 * under this queue.
 * 
 * 
 */
public class ARQueueStatus extends Activity implements QueueActivity {

	/**
	 * ListView based queue
	 */
	private ListView listOfFiles;

	/**
	 * Queue Manager is used for controlling the status report of Rename Task
	 */
	private static ARQueueManager arQueueManager = null;

	/**
	 * byte used in synchronize block (in setStatusText(..))
	 */
	public static final byte[] renameStatusTextLock = new byte[0];

	/**
	 * the cursor
	 */
	private Cursor cursor;

	/**
	 * Registers with the rename queue manager, loads the queue, then starts the queue thread each
	 * time the screen is created.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.autorenamequeue);

		listOfFiles = (ListView) findViewById(R.id.atRenameFiles);

		getQueueManager();
		load();
		// Runs after load(), so the list already exists when the thread starts sending status
		// updates.
		arQueueManager.startQueueThread();
	}

	/**
	 * called when key is pressed and released
	 * 
	 * @return boolean - true if key was handled, false if not
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		boolean handled = false;
		
		// Back closes this screen directly and reports the key as handled.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			handled = true;
		} else {
			handled = super.onKeyDown(keyCode, event);
		}
		
		return handled;
	}

	/**
	 * Get associated instance of the queue manager
	 */
	private void getQueueManager() {
		// The manager is stored in a static field, so it stays set across instances and is read by
		// getLastStatus().
		arQueueManager = ((DroID3Tagger) getApplication()).getArQueueManager();

		arQueueManager.setQueueActivity(this);
	}


	@Override
	protected void onStart() {
		arQueueManager.setQueueActivity(this);
		super.onStart();
	}

	@Override
	protected void onRestart() {
		arQueueManager.setQueueActivity(this);
		super.onRestart();
	}

	/**
	 * The queue thread is not stopped on pause; only the screen's registration is removed.
	 */
	@Override
	protected void onPause() {
		arQueueManager.resetQueueActivity();
		super.onPause();
	}

	@Override
	protected void onResume() {
		arQueueManager.setQueueActivity(this);
		super.onResume();
	}

	@Override
	protected void onStop() {
		arQueueManager.resetQueueActivity();
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		arQueueManager.resetQueueActivity();
		closeCursor();
		super.onDestroy();
	}

	/**
	 * close cursor on destroy
	 */
	private void closeCursor() {
		if (cursor != null) {
			cursor.close();
			cursor = null;
		}
	}

	/**
	 * Loads the list to be displayed for Rename Queue Activity
	 */
	public synchronized void load() {

		if (cursor != null) {
			cursor.requery();

		} else {
			cursor = arQueueManager.getRenamingQueuedFiles();
		}

		// An empty queue leaves the old adapter in place.
		if (cursor.getCount() != 0) {

			cursor.moveToFirst();

			ARQueueCursorAdapter dca = new ARQueueCursorAdapter(this, cursor);

			listOfFiles.setAdapter(dca);
		}

	}

	/**
	 * sets status when threads are updating the status of Files being processed
	 * in Auto Rename Queue
	 * 
	 * @param statusText
	 *            - Status that has to be shown
	 */
	public void setStatusText(String statusText) {
		// Only the row at list position 0, the file being processed, gets the status text, and
		// only while it is scrolled into view.
		synchronized (renameStatusTextLock) {
			if (listOfFiles.getFirstVisiblePosition() == 0) {
				View v = listOfFiles.getChildAt(0);
				if (v != null) {
					TextView st = (TextView) v.findViewById(R.id.arStatusText);

					if (st != null) {
						// The view is changed through GUITaskQueue rather than here, because this
						// is called from the queue threads.
						UpdateStatus us = new UpdateStatus(st, statusText);
						GUITaskQueue.getInstance().addTask(us);
					}
				}
			}
		}
	}

	/**
	 * Get the last status text displayed on screen
	 * 
	 * @return - the current status text
	 */
	public String getLastStatus() {
		return ARQueueStatus.arQueueManager.getLastStatusText();
	}

}
