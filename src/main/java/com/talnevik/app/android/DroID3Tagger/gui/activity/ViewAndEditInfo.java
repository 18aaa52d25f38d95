/*
 * Shows and edits the ID3v2 tag of one file, taken from TabCreation.getId3v2Tag. onCreate reads
 * the artist, album, title, year, track, comment and genre frames into fields, parsing year and
 * track as numbers with Integer.MAX_VALUE meaning "not a number". Save runs DoInBackground, which
 * shows a spinner, writes the edited values back into the same tag object through setAttributes,
 * asks TabCreation to save, and then finishes the activity.
 */
package com.talnevik.app.android.DroID3Tagger.gui.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.talnevik.R;

import java.util.ArrayList;

import org.jaudiotagger.tag.FieldDataInvalidException;
import org.jaudiotagger.tag.FieldKey;
import org.jaudiotagger.tag.id3.AbstractID3v2Tag;
import org.jaudiotagger.tag.reference.GenreTypes;

public class ViewAndEditInfo extends Activity 
{
	/**
	 * Integer.MAX_VALUE is the sentinel for "no numeric value" in both year and track.
	 */
	private int year = Integer.MAX_VALUE;
	private int track = Integer.MAX_VALUE;
	private AbstractID3v2Tag v24Tag;
	private String album;
	private String artist;
	private String title;
	private String genre;
	private String comment;
	private EditText titleText,commentText,trackText,artistText,yearText,albumText;
	private AutoCompleteTextView genreText;
	private String[] autoCompleteGenres;
	private static final GenreTypes genres = GenreTypes.getInstanceOf();
	private ArrayList<String> genreList = new ArrayList<String>();
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.viewcumedit);
		getLayouts();
		String fileName = getIntent().getStringExtra("filename1");
		TextView textObj = (TextView) findViewById(R.id.maintext);
		textObj.setText("                 " + fileName + "                 ");
		v24Tag =TabCreation.getId3v2Tag();
		artist = v24Tag.getFirst("TPE1");
		album = v24Tag.getFirst("TALB");
		title = v24Tag.getFirst("TIT2");
		try {
			// Non-numeric values such as "2004-05" fail to parse; the field then shows the text
			// as the tag holds it.
			year = Integer.valueOf(v24Tag.getFirst("TDRC"));
		} catch (NumberFormatException e) {
			
		}
		try {
			// A track such as "3/12" fails to parse, so track stays MAX_VALUE and the track field
			// is left empty.
			track = Integer.valueOf(v24Tag.getFirst("TRCK"));
		} catch (NumberFormatException e) {
		}
		comment=v24Tag.getFirst("COMM");
		genre=v24Tag.getFirst("TCON");
		setTextViews();
		Button saveOn = (Button) findViewById(R.id.savebutton);
		if (saveOn != null)
		{
			saveOn.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					new DoInBackground().execute();
					 ViewAndEditInfo.this.setResult(RESULT_OK);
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
					ViewAndEditInfo.this.finish();
				}
			});
		}
	}
	
	private void saveData()
	{
		setAttributes();
		TabCreation.saveData();
	}
	private class DoInBackground extends AsyncTask<Void, Void, Void>
	{
		private ProgressDialog dialog;
		@Override
		protected void onPreExecute()
		{
			// Indeterminate spinner, closed in onPostExecute.
			dialog = ProgressDialog.show(ViewAndEditInfo.this, "Please Wait", "Saving Data...", true);
			dialog.setIcon(R.drawable.load);		
		}
		
		@Override
		protected Void doInBackground(Void... v)
		{			
			// setAttributes reads the text fields here on the worker thread before saving.
			saveData();
			return null;
		}
		@Override
		protected void onPostExecute(Void v)
		{
			dialog.dismiss();
			ViewAndEditInfo.this.finish();
		}
	}
	
	private void setTextViews()
	{
		titleText.setText(title);
		artistText.setText(artist);
		albumText.setText(album);
		commentText.setText(comment);
		// A numeric year is shown as a number; any other TDRC text is shown unchanged.
		if(year != Integer.MAX_VALUE)
		{
			yearText.setText(String.valueOf(year));
		}
		else
		{
			yearText.setText(v24Tag.getFirst("TDRC"));
		}
		if(track != Integer.MAX_VALUE)
		{
			trackText.setText(String.valueOf(track));
		}
		
		// Unlike TaggingFiles, the list here belongs to the instance and is rebuilt every time the
		// screen opens.
		for( int i = 0; i < genres.getSize(); i++)
        {
        	String genre = genres.getValueForId(i);
        	genreList.add(genre);
        }
		autoCompleteGenres=new String[genreList.size()];
		autoCompleteGenres=genreList.toArray(autoCompleteGenres);
		ArrayAdapter<String> genreAdapter = new ArrayAdapter<String>(this,android.R.layout.simple_dropdown_item_1line,autoCompleteGenres);
		AutoCompleteTextView viewGenre = (AutoCompleteTextView) findViewById(R.id.editGenre);
		viewGenre.setAdapter(genreAdapter);
		viewGenre.setDropDownHeight(250);
		viewGenre.setDropDownWidth(250);
		
		if(v24Tag!=null)
		{
			if(genre!=null)
		{
		// Handles the numeric ID3 genre form, e.g. "(17)" becomes the name with id 17; a
		// non-number between the brackets, such as "(RX)", is shown as it is.
		if(genre.startsWith("("))
		{
			// The last bracket pair is used, so "(17)(24)" selects the genre with id 24.
			int openPos=genre.lastIndexOf("(");
			int closePos=genre.lastIndexOf(")");
			try {
				int selected=Integer.parseInt(genre.substring(openPos+1, closePos));
				viewGenre.setText(genres.getValueForId(selected));
			} catch (NumberFormatException e) {
				viewGenre.setText(genre);
			}
		}	
		else
		{
			viewGenre.setText(genre);
		}
		}
		else
		{
			// With no genre frame the field shows a single space.
			viewGenre.setText(" ");
		}
		
		}
	}

	/**
	 * Reads every field back and writes it into the shared tag object; year and track are parsed
	 * again so typed text can be checked as numbers.
	 */
	public void setAttributes()
	{
		title=titleText.getText().toString();
		artist=artistText.getText().toString();
		album=albumText.getText().toString();
		comment=commentText.getText().toString();
		genre=genreText.getText().toString();
		try {
			// Invalid or empty input falls back to MAX_VALUE, which removes YEAR and TRACK below
			// instead of writing text; a year left as the tag held it stays.
			year = Integer.valueOf(yearText.getText().toString());
		} catch (NumberFormatException e) {
			year = Integer.MAX_VALUE;
		}
		try {
			track = Integer.valueOf(trackText.getText().toString());
		} catch (NumberFormatException e) {
			track= Integer.MAX_VALUE;
		}
		try
		{
			v24Tag.setField(FieldKey.ARTIST, artist);
			v24Tag.setField(FieldKey.ALBUM, album);
			v24Tag.setField(FieldKey.TITLE, title);
			if (!yearText.getText().toString().trim().equals("")&& (year != Integer.MAX_VALUE)) {
				v24Tag.setField(FieldKey.YEAR, String.valueOf(year));
			} else if (!yearText.getText().toString().equals(v24Tag.getFirst("TDRC"))) {
				v24Tag.deleteField(FieldKey.YEAR);
			}
			if (!trackText.getText().toString().trim().equals("")&& (track != Integer.MAX_VALUE)) {
				v24Tag.setField(FieldKey.TRACK, String.valueOf(track));
			} else {
				// A blank or non-numeric track, e.g. a typed "3/12", removes the track field.
				v24Tag.deleteField(FieldKey.TRACK);
			}
			
				 // Genre and comment are written as typed, including empty text or the
				 // single-space placeholder.
				 v24Tag.setField(FieldKey.GENRE,genre);
				 v24Tag.setField(FieldKey.COMMENT, comment);
				
		}
		catch (FieldDataInvalidException e) 
		{
			e.printStackTrace();
		}
		TabCreation.saveData();
	}
	
	/**
	 * The genre field is an AutoCompleteTextView; setTextViews looks up the same view again to
	 * attach its adapter.
	 */
	private void getLayouts()
	{

		titleText = (EditText) findViewById(R.id.Title);
		artistText = (EditText) findViewById(R.id.Artist);
		albumText = (EditText) findViewById(R.id.Album);
		commentText = (EditText) findViewById(R.id.Comment);
	    yearText=(EditText) findViewById(R.id.Year);
	    trackText=(EditText)findViewById(R.id.TrackNo);
	    genreText=(AutoCompleteTextView) findViewById(R.id.editGenre);
	}
}
