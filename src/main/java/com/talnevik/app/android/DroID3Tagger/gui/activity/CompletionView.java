/*
 * Hosts two tabs, tagged A and B, that show the ATCompleted and ARCompleted activities for the
 * autotag and autorename queues.
 */
package com.talnevik.app.android.DroID3Tagger.gui.activity;

import android.app.TabActivity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;

import com.talnevik.R;

public class CompletionView extends TabActivity {
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tabdisplay);
		
		Intent autoTagIntent = new Intent(this, ATCompleted.class);
		Intent autoRenameIntent = new Intent(this, ARCompleted.class);
		Resources res = getResources();
		
		// Tabs appear in the order they are added, so the autotag tab is shown first.
		getTabHost().addTab(getTabHost().newTabSpec("A").setIndicator("AUTOTAG Q",
				res.getDrawable(R.drawable.tabautotagqueue)).setContent(autoTagIntent));
		
		getTabHost().addTab(
				getTabHost().newTabSpec("B").setIndicator("AUTORENAME Q", res.getDrawable(R.drawable.tabrename))
						.setContent(autoRenameIntent));
		
	}

}
