/*
 * A GUITask that writes text into a TextView in after_execute. It holds
 * ATQueueStatus.statusTextLock, the lock ATQueueCursorAdapter also takes when filling the first
 * row's status.
 */
package com.talnevik.app.android.DroID3Tagger.gui.task;

import android.widget.TextView;

import com.talnevik.app.android.DroID3Tagger.gui.activity.ATQueueStatus;
import com.talnevik.app.android.DroID3Tagger.gui.helper.GUITask;

public class UpdateStatus implements GUITask {
	
	private final TextView tv;
	
	private final String text;
	
	public UpdateStatus(final TextView _tv, final String _text) {
		tv = _tv;
		text = _text;
	}
	
	@Override
	public void executeNonGuiTask() {
		
	}
	
	@Override
	public void after_execute() {
		synchronized (ATQueueStatus.statusTextLock) {
			tv.setText(text);
		}
	}
	
	@Override
	public void onFailure() {
		
	}
	
	@Override
	public void updateUI() {
		
	}
	
}
