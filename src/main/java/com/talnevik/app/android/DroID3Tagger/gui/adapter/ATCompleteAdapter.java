/*
 * Renders each completed tagging result as a row showing the file name, its folder, and "Success"
 * or "Error" with any extra info. Both newView and bindView route through setTextsToView, which
 * reads the filename, status and info columns of the current cursor row.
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

public class ATCompleteAdapter extends SimpleCursorAdapter {
	
	public ATCompleteAdapter(final Context context, final Cursor c) {
		// setTextsToView fills the rows, not this from/to mapping, because bindView is overridden.
		super(context, R.layout.status, c, new String[] {"filename", "status", "info"},
				new int[] {R.id.FILENAME, R.id.FOLDER, R.id.STATUS_INFO});
	}
	
	@Override
	public View newView(final Context context, final Cursor cursor, final ViewGroup parent) {
		// The adapter's cursor is already on the row this view is created for.
		final Cursor c = getCursor();
		final View v = LayoutInflater.from(context).inflate(R.layout.status, parent, false);
		
		setTextsToView(c, v);
		
		return v;
	}
	
	@Override
	public void bindView(final View v, final Context context, final Cursor cursor) {
		setTextsToView(cursor, v);
	}
	
	private void setTextsToView(final Cursor cursor, final View v) {
		final int fileColIndex = cursor.getColumnIndex("filename");
		final int statusColIndex = cursor.getColumnIndex("status");
		final int infoColIndex = cursor.getColumnIndex("info");
		
		final String fileName = cursor.getString(fileColIndex);
		final String nameOfFile = getFileName(fileName);
		final String folderName = getFolderName(fileName);
		final int status = cursor.getInt(statusColIndex);
		final String fileStatus = getStatus(status);
		final String info = cursor.getString(infoColIndex);
		
		final TextView comp_fileName = (TextView)v.findViewById(R.id.FILENAME);
		final TextView comp_folder = (TextView)v.findViewById(R.id.FOLDER);
		final TextView comp_info = (TextView)v.findViewById(R.id.STATUS_INFO);
		
		comp_fileName.setText(nameOfFile);
		comp_folder.setText(folderName);
		// Whitespace-only info is treated as empty, so the row shows only "Success" or "Error".
		// Otherwise it shows e.g. "Success - " followed by the info.
		if (!info.trim().equals(""))
			comp_info.setText(fileStatus + " - " + info);
		else
			comp_info.setText(fileStatus);
	}
	
	private String getFileName(final String fileName) {
		// Text after the last slash: "/mnt/x/song.mp3" yields "song.mp3". With no slash,
		// lastIndexOf returns -1, so the whole path is returned.
		return fileName.substring(fileName.lastIndexOf("/") + 1, fileName.length());
	}
	
	private String getFolderName(final String fileName) {
		// Text up to and including the last slash, e.g. "/mnt/x/". It is empty when the path has
		// no slash.
		return fileName.substring(0, fileName.lastIndexOf("/") + 1);
	}
	
	private String getStatus(final int status) {
		String fileStatus;
		// A status of 1 maps to "Success"; every other integer maps to "Error".
		if (status == 1) {
			fileStatus = "Success";
		}
		else
			fileStatus = "Error";
		return fileStatus;
	}
	
}
