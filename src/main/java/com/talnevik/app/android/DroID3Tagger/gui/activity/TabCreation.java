package com.talnevik.app.android.DroID3Tagger.gui.activity;

import android.app.TabActivity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.Display;

import com.talnevik.R;
import com.talnevik.app.android.DroID3Tagger.gui.helper.GUITaskQueue;
import com.talnevik.app.android.DroID3Tagger.gui.task.ShowToast;

import java.io.File;
import java.io.IOException;

import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.audio.exceptions.CannotReadException;
import org.jaudiotagger.audio.exceptions.CannotWriteException;
import org.jaudiotagger.audio.exceptions.InvalidAudioFrameException;
import org.jaudiotagger.audio.exceptions.ReadOnlyFileException;
import org.jaudiotagger.audio.mp3.MP3File;
import org.jaudiotagger.tag.TagException;
import org.jaudiotagger.tag.id3.AbstractID3v2Tag;
import org.jaudiotagger.tag.id3.ID3v24Tag;

///file created to hold all the tabs together
public class TabCreation extends TabActivity
{
	private static MP3File mp3File;
	private static AbstractID3v2Tag v24Tag;
	
	private static Bitmap placeholder;
	
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tabdisplay);
		
		// Path supplied by MusicFilesList under this key.
		String sFile = getIntent().getStringExtra("com.boolean.file");
		
		//create an image placeholder
		if(placeholder == null) {
			placeholder = createAlbumArtPlaceholder();
		}

		// Reset first, so a failed read never leaves the previous file or its tag in place.
		v24Tag = null;
		mp3File = null;
		File	oSourceFile = new File(sFile);
		
		try {
			mp3File = (MP3File)AudioFileIO.read(oSourceFile);
			v24Tag = mp3File.getID3v2TagAsv24();	    
		} catch (CannotReadException e) {
			onException(oSourceFile, e);
		} catch (IOException e) {
			onException(oSourceFile, e);
		} catch (TagException e) {
			onException(oSourceFile, e);
		} catch (ReadOnlyFileException e) {
			onException(oSourceFile, e);
		} catch (InvalidAudioFrameException e) {
			onException(oSourceFile, e);
		} catch (OutOfMemoryError e) {
			mp3File = null;
			v24Tag = null;
			System.gc();
			onException(oSourceFile, e);
		}
    
	    //If no tag could be read then create a new one
		if(v24Tag ==  null) v24Tag = new ID3v24Tag();
			
		// The file is edited through this tag object; saveData writes it back with commit.
		if(mp3File != null)	mp3File.setID3v2Tag(v24Tag);

		//recieve the filename from intents
		String fileName = getIntent().getStringExtra("filename");
	
		//to create intents on tab that will have specific information which will be showen under Tag or Album Tab
		Intent tagInfoIntent = new Intent(this,ViewAndEditInfo.class);
	
		//create an intent tabOne and to put of the file name and its path into that intent which will be passed to the activity places in Tag Info Tab
		tagInfoIntent.putExtra("file1", sFile); 									//add path of the file from the first activity where user selected a file
		tagInfoIntent.putExtra("filename1",fileName);							//add file name from the first activity where user selected a file
		
		//create an intent tabtwo and to put of the file path into that intent which will be passed to the activity places in Album Art Tab
		Intent albumArtIntent = new Intent(this,AlbumArt.class);
		albumArtIntent.putExtra("file2", sFile); //add path of the file from the first activity where user selected a file
	
		//two  tabs are added 1)Tag Info 2)Album Art and passes the specific intents for each tabs with passing the content values to getTabHost().addTab method 
		getTabHost().addTab(getTabHost()
				.newTabSpec("A")
				.setIndicator("TAG INFO")
				.setContent(tagInfoIntent));
	
		getTabHost().addTab(getTabHost()
				.newTabSpec("B")
				.setIndicator("ALBUM ART")
				.setContent(albumArtIntent));
	}
	
	/**
	 * Square image with each side 80% of the display width, for example 384x384 on a 480-wide
	 * screen. Returns null if memory runs out, so callers of getPlaceholder must handle null.
	 */
	private Bitmap createAlbumArtPlaceholder() {
		
		Bitmap bitmap = null;
		
		try {
			Bitmap temp = BitmapFactory.decodeResource(getResources(), R.drawable.icon_big);
			Display display = getWindowManager().getDefaultDisplay();
			int width = display.getWidth()*80/100;
			int height = display.getWidth()*80/100;
			bitmap = Bitmap.createScaledBitmap(temp, width, height, true);
		} catch (OutOfMemoryError e) {
			// if not enough memory -> return null
		}
		
		return bitmap;
	}
	
	/**
	 * Notifies the user and closes the activity; onCreate still continues after this call returns.
	 */
	private void onException(File oSourceFile, Throwable e) {
		showToast("Unable to read file " + oSourceFile.getName());
		e.printStackTrace();
		finish();
	}
	
	private void showToast(String text) {
		ShowToast task = new ShowToast(this, text);
		GUITaskQueue.getInstance().addTask(task);
	}
	
	/**
	 * Writes the shared static file, if it could be read. A write failure is silently ignored.
	 */
	public static void saveData() {
		try {
			if(mp3File != null) mp3File.commit();
		} catch (CannotWriteException e) {
		}
	}
	
	public static AbstractID3v2Tag getId3v2Tag() {
		return v24Tag;
	}
	
	public static Bitmap getPlaceholder() {
		return placeholder;
	}
}
