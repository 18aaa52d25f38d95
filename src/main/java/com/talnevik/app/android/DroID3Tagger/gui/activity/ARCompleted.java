/*
 * Lists the completed entries of the shared rename queue manager and lets the user clear them.
 * onCreate takes the manager from the Application object, registers this activity with it as the
 * completed view, fills the list and then wires the clear button. The lifecycle callbacks register
 * again on start, restart and resume, and unregister on pause, stop and destroy. One cursor is
 * kept: load obtains it from the manager the first time, requeries it afterwards, and onDestroy
 * closes it.
 */
package com.talnevik.app.android.DroID3Tagger.gui.activity;

import android.app.Activity;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;

import com.talnevik.R;
import com.talnevik.app.android.DroID3Tagger.DroID3Tagger;
import com.talnevik.app.android.DroID3Tagger.autoraname.ARQueueManager;
import com.talnevik.app.android.DroID3Tagger.gui.QueueActivity;
import com.talnevik.app.android.DroID3Tagger.gui.adapter.ARCompleteAdapter;

/**
 * An Activity for viewing completed rename tasks
 */
public class ARCompleted extends Activity implements QueueActivity {

	/**
	 * the queue manager
	 */
	private ARQueueManager rqm;

	/**
	 * the cursor
	 */
	private Cursor cursor;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.autorenamecomplete);
		// Must come before load(), which reads rqm.
		getRenameQueueManager();
		load(); // load cursor
		addListener();
	}

	/**
	 * Get associated instance of the queue manager
	 */
	private void getRenameQueueManager() {
		rqm = ((DroID3Tagger) getApplication()).getArQueueManager();
		rqm.setCompletedActivity(this);
	}

	@Override
	protected void onStart() {
		rqm.setCompletedActivity(this);
		super.onStart();
	}

	@Override
	protected void onRestart() {
		rqm.setCompletedActivity(this);
		super.onRestart();
	}

	@Override
	protected void onPause() {
		rqm.resetCompletedActivity();
		super.onPause();
	}

	@Override
	protected void onResume() {
		// Requery before registering again, so returning to the screen shows rows that changed
		// while the activity was paused.
		load();
		rqm.setCompletedActivity(this);
		super.onResume();
	}

	@Override
	protected void onStop() {
		rqm.resetCompletedActivity();
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		rqm.resetCompletedActivity();
		closeCursor();
		super.onDestroy();
	}

	/**
	 * Close the database cursor
	 */
	private void closeCursor() {
		// Clearing the field after close means a later load asks the manager for a new cursor
		// instead of requerying a closed one.
		if (cursor != null) {
			cursor.close();
			cursor = null;
		}
	}

	@Override
	public void load() {

		if (cursor != null) {
			cursor.requery();
		} else {
			cursor = rqm.getRenameCompletedFiles();
		}

		// With zero rows no adapter is made and the list keeps the one it already has.
		if (cursor.getCount() != 0) {

			ARCompleteAdapter adapter = new ARCompleteAdapter(this, cursor);

			ListView listView = (ListView) findViewById(R.id.autorenamestatus);

			listView.setAdapter(adapter);

		}
	}

	/**
	 * add a listener for the 'Clear All' button
	 */
	private void addListener() {

		ImageButton clearAll = (ImageButton) findViewById(R.id.autorenameclearall);

		clearAll.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				clearAll();
			}
		});
	}

	/**
	 * Clears the list of all completed files
	 */
	private void clearAll() {
		rqm.clearAll();
		load();
	}
}
