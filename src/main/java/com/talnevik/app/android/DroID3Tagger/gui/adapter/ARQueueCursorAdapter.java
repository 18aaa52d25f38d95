/*
 * Shows a rename job's queued files as list rows, with the file name and folder split out of each
 * stored path. Only the row at the cursor's first position shows the activity's latest status
 * text; every other row reads "Queued".
 */
package com.talnevik.app.android.DroID3Tagger.gui.adapter;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.talnevik.R;
import com.talnevik.app.android.DroID3Tagger.gui.activity.ARQueueStatus;

public class ARQueueCursorAdapter extends SimpleCursorAdapter {
	
	/**
	 * The owning screen, asked for the current status text of the first row.
	 */
	private final ARQueueStatus activity;
	
	public ARQueueCursorAdapter(final ARQueueStatus context, final Cursor c) {
		super(context, R.layout.arqueueview, c, new String[] {"filename", "position"}, new int[] {R.id.arFilename, R.id.arFolder});
		activity = context;
	}
	
	@Override
	public View newView(final Context context, final Cursor cursor, final ViewGroup parent) {
		// Uses the adapter's cursor, already positioned on the row being created.
		final Cursor c = getCursor();
		final View v = LayoutInflater.from(context).inflate(R.layout.arqueueview, parent, false);
		
		setTextsToView(c, v);
		
		return v;
	}
	
	@Override
	public void bindView(final View v, final Context context, final Cursor cursor) {
		setTextsToView(cursor, v);
	}
	
	private void setTextsToView(final Cursor cursor, final View v) {
		final int fileColIndex = cursor.getColumnIndex("filename");
		final String path = cursor.getString(fileColIndex);
		
		final String fileName = getFileName(path);
		final String folder = getFolderName(path);
		
		final TextView queuedFileName = (TextView)v.findViewById(R.id.arFilename);
		final TextView queuedFileStatus = (TextView)v.findViewById(R.id.arStatusText);
		final TextView queuedFolder = (TextView)v.findViewById(R.id.arFolder);
		queuedFileName.setText(fileName);
		queuedFolder.setText(folder);
		
		// The status is read while holding the activity's shared lock, so it is not read while
		// other code holding the same lock is changing it.
		synchronized (ARQueueStatus.renameStatusTextLock) {
			if (!cursor.isFirst())
				queuedFileStatus.setText("Queued");
			else
				queuedFileStatus.setText(activity.getLastStatus());
		}
	}
	
	private String getFileName(final String fileName) {
		// "/sdcard/a/b.mp3" splits into "b.mp3" here and "/sdcard/a/" below. With no slash, the
		// name is the whole path and the folder is empty.
		return fileName.substring(fileName.lastIndexOf("/") + 1, fileName.length());
	}
	
	private String getFolderName(final String fileName) {
		return fileName.substring(0, fileName.lastIndexOf("/") + 1);
	}
	
}
