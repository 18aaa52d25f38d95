package com.talnevik.app.android.DroID3Tagger;

import android.app.Application;

import com.talnevik.app.android.DroID3Tagger.autoraname.ARQueueManager;
import com.talnevik.app.android.DroID3Tagger.autotag.ATQueueManager;
import com.talnevik.app.android.DroID3Tagger.db.DBManager;

/**
 * The application object: owns the one database and the two queue managers that every screen
 * fetches through getApplication().
 */
public class DroID3Tagger extends Application {

	private ATQueueManager queueManager;
	private ARQueueManager arQueueManager;

	@Override
	public void onCreate() {
		super.onCreate();
		// Both managers get this one DBManager, so the tag queue and the rename queue share one
		// database.
		DBManager dbManager = new DBManager(this);
		queueManager = new ATQueueManager(this, dbManager);
		arQueueManager = new ARQueueManager(dbManager, this);
	}

	public ATQueueManager getQueueManager() {
		return queueManager;
	}

	public ARQueueManager getArQueueManager() {
		return arQueueManager;
	}
}
