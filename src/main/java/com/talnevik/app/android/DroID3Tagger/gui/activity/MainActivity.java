package com.talnevik.app.android.DroID3Tagger.gui.activity;

import android.app.TabActivity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.TabHost;

import com.talnevik.R;
import com.talnevik.app.android.DroID3Tagger.DroID3Tagger;
import com.talnevik.app.android.DroID3Tagger.autotag.ATQueueManager;

/*
 * This class uses TabActivity to display three tabs viz.
 * 1. MusicFiles - (the displayed by default activity opened when main activity started )
 * 2. Autotag Queue status (Tab to display entries status of the Autotag Queue)
 * 3. Autorename Queue Status(Tab to display entries status of the Autorename Queue)
 * 
 * Additional Methods: a. onCreateOptionsMenu - provides menu options viz. About,Completion View,Settings,Refresh Library,Exit.
 */


public class MainActivity extends TabActivity
{

	private ATQueueManager qManager;
	

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mainlayout);
		/*
		 * Intent object used to start a particular activity for the respective tab
		 */
		Intent musicFilesIntent = new Intent(this, MusicFilesList.class);//Activity to show the 1st Tab
		Intent autoTagQueueIntent = new Intent(this, ATQueueStatus.class);//Autotag Queue Activity shown as the 2nd Tab
		Intent autoRenameQueueIntent = new Intent(this, ARQueueStatus.class);//Autorename Queue List shown as the 3rd Tab
		Resources res = getResources();
		
		
		// The queue manager is held here so that Exit can stop its thread before the process ends.
		qManager = ((DroID3Tagger) getApplication()).getQueueManager();
		/*Boolean extra used to move directly to tab 2.
		 * The default value is false if no value is returned.
		 */
		boolean autoTagStatus = getIntent().getBooleanExtra("tabstatus", false);
		/*
		 * Creating Tabhost Object
		 */
		TabHost tabHost=getTabHost();
		/*Need to add every tab separately
		 * newTabSpec("A"); new tag indicated by the label A
		 * setIndicator sets the label for the Tab
		 * setContent sets the associated Activity to be launched when the Tab is pressed.
		 */
		tabHost.addTab(tabHost.newTabSpec("A").setIndicator("MusicFiles",
				res.getDrawable(R.drawable.musicfileimage)).setContent(musicFilesIntent));
		// Tab order sets the indices, so "B" at index 1 is the AutoTag queue that the tabstatus
		// extra selects.
		tabHost.addTab(tabHost.newTabSpec("B").setIndicator("AutoTag Q",
				res.getDrawable(R.drawable.tabautotagqueue)).setContent(autoTagQueueIntent));
		tabHost.addTab(tabHost.newTabSpec("C").setIndicator("AutoRename Q",
				res.getDrawable(R.drawable.tabrename)).setContent(autoRenameQueueIntent));
		
		if ( autoTagStatus ){
			// This opens the AutoTag queue tab straight away when the caller asks for it.
			tabHost.setCurrentTab(1);
		} 
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		super.onCreateOptionsMenu(menu);

		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.menu, menu);

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		boolean result = true;
		switch (item.getItemId())
		{
			
		case R.id.aboutDisplay:
			startActivity(new Intent(this, AboutPreference.class));
			break;
		case R.id.completionview:
			startActivity(new Intent(this, CompletionView.class));
			break;
		case R.id.settings:
			// The Settings item opens the WithAlbumArt activity.
			startActivity(new Intent(this, WithAlbumArt.class));
			break;
		case R.id.exit:
			qManager.stopQueueThread();
			// System.exit ends the whole process at once, so the queue thread is stopped first.
			System.exit(0);
			break;
		case R.id.refreshlib:
			// Broadcasting a media-mounted intent for external storage asks the system to rescan
			// the music library.
			qManager.sendRefreshBroadcast();
			// falls through: the item is reported as not consumed
		default:
			// Unknown items return false so the framework can handle them.
			result = false;
			break;
		}

		return result;
	}

}
