/*
 * Shows a tagging job's queued files as rows, each with a name, folder, checkbox and status.
 * Checkbox state and click handling live in the owning activity. Each box is tagged with its
 * cursor position so the activity's listener can map a click back to a row, and getCheckboxState
 * supplies the stored state whenever a row is drawn. The first row shows the activity's latest
 * status and all others show "Queued".
 */
package com.talnevik.app.android.DroID3Tagger.gui.adapter;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.talnevik.R;
import com.talnevik.app.android.DroID3Tagger.gui.activity.ATQueueStatus;

public class ATQueueCursorAdapter extends SimpleCursorAdapter {
	
	private final ATQueueStatus activity;
	
	public ATQueueCursorAdapter(final ATQueueStatus context, final Cursor c) {
		super(context, R.layout.queuedview, c, new String[] {"filename", "position"}, new int[] {R.id.FILENAME, R.id.FOLDER});
		activity = context;
	}
	
	@Override
	public View newView(final Context context, final Cursor cursor, final ViewGroup parent) {
		final Cursor c = getCursor();
		final View v = LayoutInflater.from(context).inflate(R.layout.queuedview, parent, false);
		
		setTextsToView(c, v);
		// Row clicks go to the activity. The listener is set once per inflated view, and a
		// recycled view keeps it.
		v.setOnClickListener(activity);
		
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
		
		final TextView queuedFileName = (TextView)v.findViewById(R.id.FILENAME);
		final TextView queuedFileStatus = (TextView)v.findViewById(R.id.statusText);
		final TextView queuedFolder = (TextView)v.findViewById(R.id.FOLDER);
		final CheckBox cb = (CheckBox)v.findViewById(R.id.checkbox);
		cb.setButtonDrawable(R.drawable.chkbox);
		queuedFileName.setText(fileName);
		queuedFolder.setText(folder);
		final int position = cursor.getPosition();
		// The tick comes from the activity rather than the reused view, so a recycled row does not
		// carry over the previous row's state.
		cb.setChecked(activity.getCheckboxState(position));
		// The position is boxed into an Integer tag for the checkbox listener to read back.
		cb.setTag(position);
		cb.setOnClickListener(activity.getCheckboxListener());
		
		// Taken on the same lock UpdateStatus holds while writing status text, so the first row's
		// text is read consistently.
		synchronized (ATQueueStatus.statusTextLock) {
			if (!cursor.isFirst())
				queuedFileStatus.setText("Queued");
			else
				queuedFileStatus.setText(activity.getLastStatus());
		}
	}
	
	private String getFileName(final String fileName) {
		return fileName.substring(fileName.lastIndexOf("/") + 1, fileName.length());
	}
	
	private String getFolderName(final String fileName) {
		return fileName.substring(0, fileName.lastIndexOf("/") + 1);
	}
	
}
