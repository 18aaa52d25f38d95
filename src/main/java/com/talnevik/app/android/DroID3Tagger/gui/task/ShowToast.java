/*
 * A GUITask whose only work is showing a long toast with the given text. Its background step,
 * failure callback and UI-update callback do nothing.
 */
package com.talnevik.app.android.DroID3Tagger.gui.task;

import android.content.Context;
import android.widget.Toast;

import com.talnevik.app.android.DroID3Tagger.gui.helper.GUITask;

public class ShowToast implements GUITask {
	
	private final Context context;
	
	private final String text;
	
	public ShowToast(final Context _context, final String _text) {
		context = _context;
		text = _text;
	}
	
	@Override
	public void executeNonGuiTask() {
	}
	
	@Override
	public void after_execute() {
		final Toast toast = Toast.makeText(context, text, Toast.LENGTH_LONG);
		toast.show();
	}
	
	@Override
	public void onFailure() {
		
	}
	
	@Override
	public void updateUI() {
		
	}
	
}
