package com.talnevik.app.android.DroID3Tagger.gui;

/**
 * Implemented by the queue screens so the queue managers can ask the visible screen to reload its
 * list.
 */
public interface QueueActivity {

	/*
	 * Load the data for the current view
	 */
	public void load();
	
}
