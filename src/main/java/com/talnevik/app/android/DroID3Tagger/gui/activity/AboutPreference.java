/*
 * Shows the about screen: a credit line rendered from HTML with a tappable link, and the app's
 * version name read from the package manager.
 */
package com.talnevik.app.android.DroID3Tagger.gui.activity;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.widget.TextView;

import com.talnevik.R;

/**
 * The About Activity to show information about the Application
 * 
 * 
 */
public class AboutPreference extends Activity {

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.aboutdisplay);

		String text = "DroID3Tagger has been made possible by <br/>"
				+ "<a href='http://www.last.fm'>last.fm</a> and its APIs.";

		TextView textView = (TextView) findViewById(R.id.displaytext);
		textView.setText(Html.fromHtml(text));

		TextView versionText = (TextView) findViewById(R.id.appVersion);
		versionText.setText(" v" + getVersionNumber());

		// Without LinkMovementMethod the anchor produced by Html.fromHtml would render but not
		// respond to taps.
		textView.setMovementMethod(LinkMovementMethod.getInstance());
	}

	/**
	 * Get application version number
	 * 
	 * @return the version of DroID3Tagger
	 */
	private String getVersionNumber() {
		// Returned as is when the package lookup throws, so the screen then shows " v?".
		String version = "?";
		try {
			// Flags 0 asks for the basic PackageInfo, which already carries versionName.
			PackageInfo pi = getPackageManager().getPackageInfo(
					getPackageName(), 0);
			version = pi.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			// don't display an error
		}
		return version;
	}

}
