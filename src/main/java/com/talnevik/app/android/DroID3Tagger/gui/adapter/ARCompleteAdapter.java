/*
 * Fills each row of a cursor-backed list with a finished file's name, its folder and a status
 * line. newView inflates the row and bindView refills a row, and both hand off to setTextsToView.
 * That method splits the "filename" path and turns the integer "status" column into a word.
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

public class ARCompleteAdapter extends SimpleCursorAdapter {
	
	public ARCompleteAdapter(final Context context, final Cursor c) {
		// Because bindView is overridden, this column-to-view mapping does not fill the rows;
		// setTextsToView sets all three texts itself.
		super(context, R.layout.arcompleteview, c, new String[] {"filename", "status", "info"},
				new int[] {R.id.atRenamedFile, R.id.atFolder, R.id.atStatus});
	}
	
	@Override
	public View newView(final Context context, final Cursor cursor, final ViewGroup parent) {
		// Reads from the adapter's own cursor, which the list has already moved to the row being
		// created.
		final Cursor c = getCursor();
		final View v = LayoutInflater.from(context).inflate(R.layout.arcompleteview, parent, false);
		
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
		
		final TextView comp_fileName = (TextView)v.findViewById(R.id.atRenamedFile);
		final TextView comp_folder = (TextView)v.findViewById(R.id.atFolder);
		final TextView comp_info = (TextView)v.findViewById(R.id.atStatus);
		
		comp_fileName.setText(nameOfFile);
		comp_folder.setText(folderName);
		// A blank or all-space info shows just the status word, e.g. "Error". Otherwise the info
		// is appended, as in "Error - " plus the info text.
		if (!info.trim().equals(""))
			comp_info.setText(fileStatus + " - " + info);
		else
			comp_info.setText(fileStatus);
	}
	
	private String getFileName(final String fileName) {
		// Keeps what follows the last slash, so "/sdcard/music/a.mp3" gives "a.mp3". A path with
		// no slash gives the whole string, since -1 + 1 is 0.
		return fileName.substring(fileName.lastIndexOf("/") + 1, fileName.length());
	}
	
	private String getFolderName(final String fileName) {
		// Keeps everything up to and including the last slash, so the same path gives
		// "/sdcard/music/". With no slash it gives "".
		return fileName.substring(0, fileName.lastIndexOf("/") + 1);
	}
	
	private String getStatus(final int status) {
		String fileStatus;
		// Only 1 counts as success; 0, negatives and any other value show "Error".
		if (status == 1) {
			fileStatus = "Success";
		}
		else
			fileStatus = "Error";
		return fileStatus;
	}
	
}
