/*
 * A GUITask that sets a progress dialog's title to the given text in after_execute. Its
 * background, failure and update callbacks are empty.
 */
package com.talnevik.app.android.DroID3Tagger.gui.task;

import android.app.ProgressDialog;

import com.talnevik.app.android.DroID3Tagger.gui.helper.GUITask;

public class UpdateTitle implements GUITask {
	
	private final ProgressDialog pd;
	
	private final String text;
	
	public UpdateTitle(final ProgressDialog _pd, final String _text) {
		pd = _pd;
		text = _text;
	}
	
	@Override
	public void executeNonGuiTask() {
	}
	
	@Override
	public void after_execute() {
		pd.setTitle(text);
	}
	
	@Override
	public void onFailure() {
		
	}
	
	@Override
	public void updateUI() {
		
	}
}
