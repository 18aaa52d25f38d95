/*
 * Runs GUITask callbacks on the thread that owns this handler. The message code picks the
 * callback, and msg.obj carries the task.
 */
package com.talnevik.app.android.DroID3Tagger.gui.helper;

import android.os.Handler;
import android.os.Message;

public class DroID3Handler extends Handler {
	public static final int HANDLE_EXCEPTION = 4919;
	public static final int HANDLE_AFTER_EXECUTE = 4920;
	
	private static final int UPDATE_UI = 4921;
	
	@Override
	public void handleMessage(final Message msg) {
		switch (msg.what) {
		case HANDLE_EXCEPTION:
			// Failure messages carry the task wrapped with its throwable. onFailure is not inside
			// a try, so an exception there leaves handleMessage.
			final GUITaskWithThrowable taskWithThrowable = (GUITaskWithThrowable)msg.obj;
			taskWithThrowable.guiTask.onFailure();
			break;
		case HANDLE_AFTER_EXECUTE:
			final GUITask task = (GUITask)msg.obj;
			try {
				task.after_execute();
			} catch (final Throwable e) {
				// errors from the task are ignored
			}
			break;
		case UPDATE_UI:
			final GUITask guiTask = (GUITask)msg.obj;
			try {
				guiTask.updateUI();
			} catch (final Throwable e) {
				// errors from the task are ignored
			}
			break;
		}
		super.handleMessage(msg);
	}
	
}
