/*
 * Batch-edits ID3v2.4 tags: each tag field on screen has a checkbox, and only ticked fields are
 * written to every file passed in the launching intent. Pressing save starts DoInBackground, which
 * shows a cancel dialog, holds a partial wake lock and walks the file list on a worker thread. For
 * each file, saveTagData loads the MP3, gets or creates the v2.4 tag, and lets setTagAttributes
 * copy the enabled fields into it before committing. Progress titles and error toasts are queued
 * through GUITaskQueue rather than touching views from the worker. The dialog's Cancel sets a
 * volatile flag that the loop checks between files.
 */
package com.talnevik.app.android.DroID3Tagger.gui.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.PowerManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import com.talnevik.R;
import com.talnevik.app.android.DroID3Tagger.ReadTagToEdit;
import com.talnevik.app.android.DroID3Tagger.gui.helper.GUITaskQueue;
import com.talnevik.app.android.DroID3Tagger.gui.task.ShowToast;
import com.talnevik.app.android.DroID3Tagger.gui.task.UpdateTitle;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.audio.exceptions.CannotReadException;
import org.jaudiotagger.audio.exceptions.CannotWriteException;
import org.jaudiotagger.audio.exceptions.InvalidAudioFrameException;
import org.jaudiotagger.audio.exceptions.ReadOnlyFileException;
import org.jaudiotagger.audio.mp3.MP3File;
import org.jaudiotagger.tag.FieldDataInvalidException;
import org.jaudiotagger.tag.FieldKey;
import org.jaudiotagger.tag.TagException;
import org.jaudiotagger.tag.id3.ID3v24Tag;
import org.jaudiotagger.tag.reference.GenreTypes;

public class TaggingFiles extends Activity
{
	/**
	 * Tag of the file currently being saved; saveTagData replaces it for each file and
	 * setTagAttributes/setField write into it, so they may only run after saveTagData has assigned
	 * it.
	 */
	private ID3v24Tag v24Tag;
	private ProgressDialog cancelDialog;
	private ArrayList<File> filesToBeTagged;
	/**
	 * Volatile because the dialog's Cancel button sets it on the UI thread while the background
	 * loop reads it.
	 */
	private volatile boolean cancelled=false;
	private EditText titleText,commentText,trackText;
	private AutoCompleteTextView artistText,albumText,yearText,genreText;
	private String[] autoCompleteArtist;
	private String[] autoCompleteAlbum;
	private String[] autoCompleteYear;
	private String[] autoCompleteGenres;
	/**
	 * Static, so the genre names built on the first screen are reused by every later instance
	 * instead of being listed again.
	 */
	private static ArrayList<String> genreList = new ArrayList<String>();
	private static final GenreTypes genres = GenreTypes.getInstanceOf(); 
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tagging_layout);
		// The extra is an Object array; entries that are not File instances are skipped.
		Object[] o=(Object[])getIntent().getSerializableExtra("TaggingFiles");
		if(o!=null)
		{
			filesToBeTagged=new ArrayList<File>();
			for(Object anO : o)
			{
				if(anO instanceof File)
				{
					filesToBeTagged.add((File)anO);
				}
			}
		}
		// Must run before setUnChangedViews, whose listeners take these text views and immediately
		// disable them.
		getLayouts();
		setUnChangedViews();
		Button saveOn = (Button) findViewById(R.id.savebutton);
		if (saveOn != null)
		{
			saveOn.setOnClickListener(new View.OnClickListener()
			{
				public void onClick(View v)
				{
					new DoInBackground().execute();
					// The result is set as soon as the task starts; the activity itself is
					// finished by onPostExecute once every file is done or the run is cancelled.
					TaggingFiles.this.setResult(RESULT_OK);
				}
			});
		}
		
		Button cancel = (Button) findViewById(R.id.cancelbutton);
		if (cancel != null)
		{
			cancel.setOnClickListener(new View.OnClickListener()
			{
				public void onClick(View v)
				{
					TaggingFiles.this.finish();					
				}
			});
		}
	}
	
	/**
	 * Runs the save loop off the UI thread, with the progress dialog opened before it and closed
	 * after it.
	 */
	private class DoInBackground extends AsyncTask<Void, Void, Void>
	{
		
		@Override
		protected void onPreExecute() 
		{
			createCancelProgressDialog();
		}
		
		@Override
		protected Void doInBackground(Void... v)
		{
			if (filesToBeTagged.size() > 0)
			{
				int currentTagFileCount = 1;
				// A partial wake lock keeps the CPU running while the screen is off; it is
				// released after the loop, also when Cancel breaks out early.
				PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
				 PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "DroiD3Tagger");
				 wl.acquire();
				for (File aFileToUpdate : filesToBeTagged) 
				{
					// Cancel is only seen between files, so the file being written when it is
					// pressed is still completed.
					if(cancelled)
					{
						break;
					}
												
					// The title shows position and name, e.g. "[2/5] song.mp3" for the second of
					// five files.
					UpdateTitle task = new UpdateTitle(cancelDialog,"[" + currentTagFileCount + "/"
							+ filesToBeTagged.size() + "] " + aFileToUpdate.getName());

					GUITaskQueue.getInstance().addTask(task);

					saveTagData(aFileToUpdate);
					currentTagFileCount++;
				}
				wl.release();
			}
			// Clears the flag so a later run does not stop at its first file.
			cancelled=false;
			return null;
		}
		@Override
		protected void onPostExecute(Void v)
		{
			if (cancelDialog.isShowing())
				cancelDialog.dismiss();
			TaggingFiles.this.finish();
		}
	}
	
	private void saveTagData(File taggingFile)
	{
		try 
		{
			// An existing ID3v2 tag is converted to v2.4, or an empty v2.4 tag is created when the
			// file has none.
			MP3File mp3File = (MP3File) AudioFileIO.read(taggingFile);
			v24Tag =  mp3File.getID3v2TagAsv24();
			if (v24Tag == null) 
			{	
				v24Tag= new ID3v24Tag();
			} 
			// The tag is attached before the fields are set, so the later commit writes the edited
			// tag object.
			mp3File.setID3v2Tag(v24Tag);
			setTagAttributes();
			try
			{
				mp3File.commit();
			}
			catch(CannotWriteException e)
			{
				// Write failures get their own toast, distinct from read or parse errors, and the
				// loop moves on to the next file.
				showToast("Error occured while saving tag to file " + taggingFile.getName());
			}
		} catch (CannotReadException e) 
		{
			onException(taggingFile, e);
		} catch (IOException e) 
		{
			onException(taggingFile, e);
		} catch (TagException e) 
		{
			onException(taggingFile, e);
		} catch (ReadOnlyFileException e) 
		{
			onException(taggingFile, e);
		} catch (InvalidAudioFrameException e) 
		{
			onException(taggingFile, e);
		} 
		catch (OutOfMemoryError e) 
		{
			System.gc();
			onException(taggingFile, e);
		}
	}
	
	/**
	 * Reports a failed file by toast and stack trace; the caller's loop carries on with the next
	 * file.
	 */
	private void onException(File taggingFile, Throwable e) {
		showToast("Error occured while retriving tag data for file "
				+ taggingFile.getName());
		e.printStackTrace();
	}
	
	private void createCancelProgressDialog() {
		// The empty onBackPressed keeps the back key from closing the dialog, and the search key
		// is consumed by returning true, so Cancel is the only way to interrupt from the dialog.
		cancelDialog = new ProgressDialog(this) {

			@Override
			public void onBackPressed() {

			}

			@Override
			public boolean onKeyDown(int keyCode, KeyEvent event) {

				return ((keyCode == KeyEvent.KEYCODE_SEARCH) || super
						.onKeyDown(keyCode, event));
			}
		};
		cancelDialog.setIcon(R.drawable.load);
		cancelDialog.setTitle("Fetching Files");
		cancelDialog.setMessage("Saving Tag Data...");
		// Only raises the flag; DoInBackground stops after the current file and onPostExecute then
		// dismisses the dialog and finishes the activity.
		cancelDialog.setButton("Cancel", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				 cancelAutoTagging();
			}
		});

		cancelDialog.show();
	}
	
	private void cancelAutoTagging()
	{
		cancelled=true;
	}
	
	/**
	 * Gives each checkbox the custom drawable and a listener bound to its own field; every field
	 * starts disabled, so nothing is written until its box is ticked.
	 */
	private void setUnChangedViews()
	{
		final CheckBox titleCB= (CheckBox)findViewById(R.id.titlecheckbox);
		final CheckBox albumCB= (CheckBox)findViewById(R.id.albumcheckbox);
		final CheckBox artistCB= (CheckBox)findViewById(R.id.artistcheckbox);
		final CheckBox commentCB= (CheckBox)findViewById(R.id.commentcheckbox);
		final CheckBox yearCB= (CheckBox)findViewById(R.id.Yearcheckbox);
		final CheckBox trackCB= (CheckBox)findViewById(R.id.trackcheckbox);
		final CheckBox genreCB= (CheckBox)findViewById(R.id.genrecheckbox);
		titleCB.setButtonDrawable(R.drawable.chkbox);
		albumCB.setButtonDrawable(R.drawable.chkbox);
		artistCB.setButtonDrawable(R.drawable.chkbox);
		commentCB.setButtonDrawable(R.drawable.chkbox);
		yearCB.setButtonDrawable(R.drawable.chkbox);
		trackCB.setButtonDrawable(R.drawable.chkbox);
		genreCB.setButtonDrawable(R.drawable.chkbox);
		titleCB.setOnClickListener(new EnableOnClickListener(titleCB,titleText));
		albumCB.setOnClickListener(new EnableOnClickListener(albumCB,albumText));
		artistCB.setOnClickListener(new EnableOnClickListener(artistCB,artistText));
		commentCB.setOnClickListener(new EnableOnClickListener(commentCB,commentText));
		yearCB.setOnClickListener(new EnableOnClickListener(yearCB,yearText));
		trackCB.setOnClickListener(new EnableOnClickListener(trackCB,trackText));
		genreCB.setOnClickListener(new EnableOnClickListener(genreCB,genreText));
	}
	
	/**
	 * Binds one checkbox to one field: ticking enables it for input, unticking disables it, and an
	 * unticked field is kept empty so setField skips it and the file's existing value stays.
	 */
	public class EnableOnClickListener implements View.OnClickListener, TextWatcher
	{
		private final CheckBox toListen;
		private final EditText toEnable;
		
        
        public EnableOnClickListener(CheckBox toListen,EditText toEnable) 
        {
                this.toListen = toListen;
                this.toEnable = toEnable;
                // Starts disabled to match an unticked box.
                toEnable.setEnabled(false);
                this.toEnable.addTextChangedListener(this);
		}

		public void onClick(View v) 
        {
                if (toListen.isChecked()) 
                {
                        toEnable.setEnabled(true);
                }
                else 
                {
                        toEnable.setEnabled(false);
                }
                // The field is cleared on every toggle, in both directions.
                toEnable.setText("");
        }

		

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
		
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// Text that reaches an unticked field is wiped at once; the listener is removed during the
		// clearing setText so that call does not re-enter this method.
		if (!toListen.isChecked())
		{
		this.toEnable.removeTextChangedListener(this);
		this.toEnable.setText("");
		this.toEnable.addTextChangedListener(this);
		}		
	}

	@Override
	public void afterTextChanged(Editable s) {
		
	}
	}
	
	/**
	 * Writes each enabled field into v24Tag; fields whose box is unticked are left as the file
	 * already has them.
	 */
	public void setTagAttributes()
	{
		setField(titleText,FieldKey.TITLE);
		setField(genreText,FieldKey.GENRE);
		setField(albumText,FieldKey.ALBUM);
		setField(artistText,FieldKey.ARTIST);
		setField(yearText,FieldKey.YEAR);
		// The track is special: if its ticked box is empty the TRACK field is removed, because an
		// empty value could not be stored as a number.
		if(!trackText.getText().toString().trim().equals(""))
		{
		setField(trackText,FieldKey.TRACK);
		}
		else if(trackText.isEnabled())
		{
			// With the track box unticked both branches are skipped, so the file keeps its current
			// track number.
			v24Tag.deleteField(FieldKey.TRACK);
		}
		setField(commentText,FieldKey.COMMENT);
		
	}
	
	private void setField(EditText editText, FieldKey fieldKey)
	{

		// Disabled fields are skipped; an enabled field passes its text on even when empty.
		if (editText.isEnabled()) {
			try {
				v24Tag.setField(fieldKey, editText.getText().toString());
			} catch (FieldDataInvalidException | NumberFormatException e) {
			}
		} 
	}
	
	/**
	 * Adapters are attached first; the fields looked up here are the same views.
	 */
	private void getLayouts()
	{
		setAutoCompleteViewData();
		titleText = (EditText) findViewById(R.id.Title);
		artistText = (AutoCompleteTextView) findViewById(R.id.Artist);
		albumText = (AutoCompleteTextView) findViewById(R.id.Album);
		commentText = (EditText) findViewById(R.id.Comment);
	    yearText=(AutoCompleteTextView) findViewById(R.id.Year);
	    trackText=(EditText)findViewById(R.id.TrackNo);
	    genreText=(AutoCompleteTextView) findViewById(R.id.completeGenre);
	}
	
	private void setAutoCompleteViewData()
	{
		getAutoCompleteArrays();
		ArrayAdapter<String> adapterArtist = new ArrayAdapter<String>(this,android.R.layout.simple_dropdown_item_1line, autoCompleteArtist);
		AutoCompleteTextView viewArtist = (AutoCompleteTextView) findViewById(R.id.Artist);
		
		ArrayAdapter<String> adapterAlbum = new ArrayAdapter<String>(this,android.R.layout.simple_dropdown_item_1line, autoCompleteAlbum);
		AutoCompleteTextView viewAlbum = (AutoCompleteTextView) findViewById(R.id.Album);
		
		ArrayAdapter<String> adapterYear = new ArrayAdapter<String>(this,android.R.layout.simple_dropdown_item_1line, autoCompleteYear);
		AutoCompleteTextView viewYear = (AutoCompleteTextView) findViewById(R.id.Year);
		
		 // Genre drop-down is fixed at 250 by 250 pixels because the list is long.
		 ArrayAdapter<String> genreAdapter = new ArrayAdapter<String>(this,android.R.layout.simple_dropdown_item_1line,autoCompleteGenres);
		 AutoCompleteTextView viewGenre = (AutoCompleteTextView) findViewById(R.id.completeGenre);
		 viewGenre.setAdapter(genreAdapter);
		 viewGenre.setDropDownHeight(250);
		 viewGenre.setDropDownWidth(250);
    	 
		viewArtist.setAdapter(adapterArtist);
		viewAlbum.setAdapter(adapterAlbum);
		viewYear.setAdapter(adapterYear);
	}
	
	/**
	 * Copies the artist, album and year lists from ReadTagToEdit into arrays for the adapters,
	 * then clears the shared lists so their contents are used by this screen only.
	 */
	private void getAutoCompleteArrays()
	{
		ArrayList<String> tagList=ReadTagToEdit.getAlbumList();
		autoCompleteAlbum=new String[tagList.size()];
		autoCompleteAlbum=tagList.toArray(autoCompleteAlbum);
		
		tagList=ReadTagToEdit.getArtistList();
		autoCompleteArtist=new String[tagList.size()];
		autoCompleteArtist=tagList.toArray(autoCompleteArtist);
		
		tagList=ReadTagToEdit.getYearList();
		autoCompleteYear=new String[tagList.size()];
		autoCompleteYear=tagList.toArray(autoCompleteYear);
		
		 // The genre names are listed once and kept for every later screen.
		 if (genreList.isEmpty())
		 {
		 // Genre ids run from 0 to getSize()-1; each name is added in id order.
		 for( int i = 0; i < genres.getSize(); i++)
         {
         	String genre = genres.getValueForId(i);
         	genreList.add(genre);
         }
		 }
		 
		 autoCompleteGenres=new String[genreList.size()];
		 autoCompleteGenres=genreList.toArray(autoCompleteGenres);
		
		ReadTagToEdit.clearList();
	}

	
	/**
	 * Toasts are queued as tasks because this is called from the background loop.
	 */
	private void showToast(String text)
	{
		ShowToast task = new ShowToast(TaggingFiles.this,text);
		GUITaskQueue.getInstance().addTask(task);
	}
	
}
