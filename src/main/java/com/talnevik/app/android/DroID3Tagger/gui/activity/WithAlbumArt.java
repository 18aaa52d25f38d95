package com.talnevik.app.android.DroID3Tagger.gui.activity;

import android.os.Bundle;
import android.preference.PreferenceActivity;

import com.talnevik.R;

/**
 * The Settings screen: the listPref choice of auto-tagging with or without album art, which
 * QueueThread reads.
 */
public class WithAlbumArt extends PreferenceActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The choice is stored in the default shared preferences under the key in
		// res/xml/withalbumart.
		addPreferencesFromResource(R.xml.withalbumart);
	}
}
