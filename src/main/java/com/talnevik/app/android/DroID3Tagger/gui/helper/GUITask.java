package com.talnevik.app.android.DroID3Tagger.gui.helper;

public interface GUITask {
	/**
	 * This would be called in the main GUI thread just after executeNonGuiTask()
	 */
	public void after_execute();
	
	/**
	 * updateUI is called on the handler's thread when an UPDATE_UI message arrives; nothing
	 * outside this class can send that code.
	 */
	public void updateUI();
	
	/**
	 * This method would be called in a seperate non-GUI thread. Any long running tasks can be performed in this method. Please make sure that this method
	 * doesn't operate anything that is related to GUI. The results of this method can be sent to after_execute() method which would be called from GUI
	 * thread.
	 */
	public void executeNonGuiTask();
	
	/**
	 * onFailure is called on the GUI thread when the work fails.
	 */
	public void onFailure();
}
