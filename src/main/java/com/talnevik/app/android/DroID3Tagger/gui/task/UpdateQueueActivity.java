/*
 * A GUITask that only reloads the given queue screen by calling its load method in after_execute;
 * every other callback is empty.
 */
package com.talnevik.app.android.DroID3Tagger.gui.task;

import com.talnevik.app.android.DroID3Tagger.gui.QueueActivity;
import com.talnevik.app.android.DroID3Tagger.gui.helper.GUITask;

public class UpdateQueueActivity implements GUITask {
	
	private QueueActivity qs;
	
	public UpdateQueueActivity(final QueueActivity _qs) {
		qs = _qs;
	}
	
	@Override
	public void executeNonGuiTask() {
	}
	
	@Override
	public void onFailure() {
		
	}
	
	@Override
	public void updateUI() {
		
	}
	
	@Override
	public void after_execute() {
		qs.load();
	}
	
}
