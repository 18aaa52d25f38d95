package com.talnevik.app.android.DroID3Tagger;

import android.graphics.drawable.Drawable;

/**
 * One row of the file list: a file or folder name, its icon and whether its checkbox is ticked.
 */
public class CheckBoxifiedText {

	public String mText;
	private final Drawable mIcon;
	/**
	 * Starts unticked. The adapter writes the checkbox state back here, so the tick belongs to the
	 * item and not to the row view.
	 */
	private boolean mChecked = false;

	public CheckBoxifiedText(String text, Drawable icon) {
		mText = text;
		mIcon = icon;
	}

	public Drawable getIcon() {
		return mIcon;
	}

	public boolean getChecked() {
		return mChecked;
	}

	public void setChecked(boolean checked) {
		mChecked = checked;
	}
}
