/*
 * Pairs a task with the throwable it failed with, for the handler's failure message.
 */
package com.talnevik.app.android.DroID3Tagger.gui.helper;

class GUITaskWithThrowable {
	final GUITask guiTask;
	private final Throwable throwable;
	
	GUITaskWithThrowable(final GUITask _guiTask, final Throwable throwable) {
		guiTask = _guiTask;
		this.throwable = throwable;
	}
}
