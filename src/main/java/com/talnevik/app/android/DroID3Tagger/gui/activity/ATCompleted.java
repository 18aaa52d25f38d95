/*
 * Shows the completed entries held by the shared tagging queue manager in a list, with a button
 * that clears them. The manager comes from the Application object. This activity registers itself
 * as the manager's completed view in onCreate, onStart, onRestart and onResume, and unregisters in
 * onPause, onStop and onDestroy. load keeps one cursor, fetched from the manager on first use and
 * requeried on later calls, and closeCursor releases it at destroy.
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
import com.talnevik.app.android.DroID3Tagger.autotag.ATQueueManager;
import com.talnevik.app.android.DroID3Tagger.gui.QueueActivity;
import com.talnevik.app.android.DroID3Tagger.gui.adapter.ATCompleteAdapter;

/**
 * An Activity for viewing completed tasks
 * 
 *
 */
public class ATCompleted extends Activity implements QueueActivity {

	/**
	 * queue manager instance
	 */
	private ATQueueManager qm;

	/**
	 * database cursor
	 */
	private Cursor cursor;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.completionstatus);
		// qm must be set here before load() and the lifecycle callbacks use it.
		getQueueManager();
		load();
		addListener();
	}

	/**
	 * get the instance of the queue manager for this activity
	 */
	private void getQueueManager() {
		qm = ((DroID3Tagger) getApplication()).getQueueManager();
		qm.setCompletedActivity(this);
	}

	@Override
	protected void onStart() {
		qm.setCompletedActivity(this);
		super.onStart();
	}

	@Override
	protected void onRestart() {
		qm.setCompletedActivity(this);
		super.onRestart();
	}

	@Override
	protected void onPause() {
		qm.resetCompletedActivity();
		super.onPause();
	}

	@Override
	protected void onResume() {
		load();
		qm.setCompletedActivity(this);
		super.onResume();
	}

	@Override
	protected void onStop() {
		qm.resetCompletedActivity();
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		qm.resetCompletedActivity();
		closeCursor();
		super.onDestroy();
	}

	/**
	 * closes the database cursor
	 */
	private void closeCursor() {
		if (cursor != null) {
			cursor.close();
			cursor = null;
		}
	}

	public void load() {

		// A cursor already held is refreshed in place, and a new adapter is still built around it
		// below whenever it has rows.
		if (cursor != null) {
			cursor.requery();
		} else {
			cursor = qm.getCompletedFiles();
		}

		if (cursor.getCount() != 0) {

			ATCompleteAdapter adapter = new ATCompleteAdapter(this, cursor);

			ListView listView = (ListView) findViewById(R.id.COMPLETIONSTATUS);

			listView.setAdapter(adapter);
		}

	}

	/**
	 * add a listener for the 'Clear All' button
	 */
	private void addListener() {

		ImageButton clearAll = (ImageButton) findViewById(R.id.clearall);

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
		// Reload after clearing so the list is refreshed from the emptied data.
		qm.clearAll();
		load();
	}
}
