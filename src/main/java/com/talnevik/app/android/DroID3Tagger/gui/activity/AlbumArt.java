/*
 * Shows the cover art stored in the ID3v2.4 tag that TabCreation holds, with its title, artist and
 * album, and lets the user fetch a replacement from a server and write it into the audio file
 * named by the launching Intent. Opening the screen reads the tag, fills the artist, album and
 * title fields and shows a scaled cover or a placeholder. The download task stores its unscaled
 * result in the bmp field, and the save task writes that field to oSourceFile. Both tasks share
 * the dialog field and the volatile cancelled flag with the Cancel button and showToast.
 */
package com.talnevik.app.android.DroID3Tagger.gui.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.talnevik.R;
import com.talnevik.app.android.DroID3Tagger.GetAlbumArt;
import com.talnevik.app.android.DroID3Tagger.GetAlbumArtFromServer;
import com.talnevik.app.android.DroID3Tagger.InsufficientInfoException;
import com.talnevik.app.android.DroID3Tagger.SaveAlbumArt;
import com.talnevik.app.android.DroID3Tagger.gui.helper.GUITaskQueue;
import com.talnevik.app.android.DroID3Tagger.gui.task.ShowToast;

import java.io.File;
import java.io.IOException;

import javax.xml.parsers.ParserConfigurationException;

import org.jaudiotagger.tag.TagException;
import org.jaudiotagger.tag.id3.ID3v24Tag;
import org.xml.sax.SAXException;

/*
 * This class is responsible for displaying the AlbumArt for External Images
 */

public class AlbumArt extends Activity
{
	private Bitmap currentImage, bmp;
	// File oSourceFile is the file provided by Intent
	private File oSourceFile;
	private String artist, album, title;
	private ProgressDialog dialog;
	/**
	 * Written on the UI thread by the Cancel button and read on the worker thread in
	 * doInBackground, so volatile makes the change visible across threads.
	 */
	private volatile boolean cancelled = false;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.albumart);
		
		/*
		 * The new Intent has the extra which store the sourcefile
		 */
		String sFile = getIntent().getStringExtra("file2");
		// new File throws NullPointerException if the "file2" extra is missing.
		oSourceFile = new File(sFile);

		// setupImageView must run before setupTextViews, because it fills artist, album and title
		// from the tag; otherwise the text views would receive null.
		setupImageView();
		setupTextViews();
		setupButtons();

	}

	private void setupButtons()
	{

		Button artSave = (Button) findViewById(R.id.artsavebutton);

		if (artSave != null)
		{
			artSave.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(final View view)
				{
					new DoInBackground().execute();
					// The result is set as soon as the save starts, whatever the background save
					// later reports.
					setResult(RESULT_OK);
				}
			});
		}

		Button getArt = (Button) findViewById(R.id.getartbutton);

		if (getArt != null)
		{
			getArt.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View view)
				{
					new DownLoadImageTask().execute();
					setResult(RESULT_OK);
				}
			});
		}

	}

	private void setupTextViews()
	{

		TextView titleView = (TextView) findViewById(R.id.title1);
		TextView artistView = (TextView) findViewById(R.id.artist1);
		TextView albumView = (TextView) findViewById(R.id.albumcontent);

		titleView.setText(title);
		artistView.setText(artist);
		albumView.setText(album);

	}

	private void setupImageView()
	{

		ImageView image = (ImageView) findViewById(R.id.image);

		ID3v24Tag v24Tag = (ID3v24Tag) TabCreation.getId3v2Tag();
		if (v24Tag != null)
		{
			artist = v24Tag.getFirst("TPE1").trim();
			album = v24Tag.getFirst("TALB").trim();
			title = v24Tag.getFirst("TIT2").trim();
			Bitmap bmp = null;
			try
			{
				bmp = GetAlbumArt.fromTag(v24Tag);
			} catch (IOException e)
			{
				e.printStackTrace();

			}

			if (bmp != null)
			{
				Display display = getWindowManager().getDefaultDisplay();
				// Multiplying before dividing keeps integer precision; a 480-pixel-wide display
				// gives 480*80/100 = 384, and the height uses the same width, so the image is
				// square.
				int width = (display.getWidth() * 80) / 100;
				int height = (display.getWidth() * 80) / 100;

				currentImage = Bitmap.createScaledBitmap(bmp, width, height, true);
				image.setImageBitmap(currentImage);
				// The source bitmap is recycled unless createScaledBitmap returned it unchanged
				// because it already had the size shown.
				if (bmp != currentImage)
				{
					bmp.recycle();
				}
			} else if (TabCreation.getPlaceholder() != null)
			{
				image.setImageBitmap(TabCreation.getPlaceholder());
			}
		}

	}

	@Override
	protected void onDestroy()
	{
		// Bitmaps are released before the superclass tears the activity down.
		destroyBitmaps();
		super.onDestroy();
	}

	private void destroyBitmaps()
	{
		ImageView image = (ImageView) findViewById(R.id.image);
		Drawable drawable = image.getDrawable();

		if (drawable != null)
		{
			// Detaching the callback stops the drawable from keeping a reference to the view.
			drawable.setCallback(null);
		}
		
		if ( currentImage != null )	{
			// Only the scaled tag cover is recycled here; the placeholder from TabCreation is
			// never stored in currentImage.
			currentImage.recycle();
		}
	}

	private void createCancelProgressDialog()
	{
		// The search key and Back are swallowed, so the Cancel button is the only way to close
		// this dialog.
		dialog = new ProgressDialog(this)
		{

			@Override
			public boolean onKeyDown(int keyCode, KeyEvent event)
			{
				if (keyCode == KeyEvent.KEYCODE_SEARCH)
				{
					return true;
				}

				return super.onKeyDown(keyCode, event);
			}

			@Override
			public void onBackPressed()
			{
			}
		};

		dialog.setTitle("Please Wait");
		dialog.setMessage("Getting album art from server...");

		dialog.setButton("Cancel", new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				// The flag is set before the server request is cancelled, so the worker skips its
				// fallback lookup and its toast, and onPostExecute leaves the image untouched.
				cancelled = true;
				GetAlbumArtFromServer.cancel();
				dialog.dismiss();
			}
		});

		dialog.show();
	}

	/**
	 * Callers include the doInBackground methods, so the toast is handed to GUITaskQueue rather
	 * than shown here; the open progress dialog is then closed.
	 */
	private void showToast(String text)
	{
		ShowToast task = new ShowToast(this, text);
		GUITaskQueue.getInstance().addTask(task);
		dialog.cancel();
	}

	private class DownLoadImageTask extends AsyncTask<Void, Void, Bitmap>
	{

		@Override
		protected void onPreExecute()
		{
			// A new lookup is not affected by an earlier cancel.
			cancelled = false;
			createCancelProgressDialog();
		}

		@Override
		protected Bitmap doInBackground(Void... v)
		{
			Bitmap bmp = null;

			try
			{
				// First lookup uses artist and album; its exceptions are ignored so that the
				// title-and-artist fallback can still run.
				String url = GetAlbumArtFromServer.getImageURL(artist, album);
				bmp = GetAlbumArtFromServer.get(url);
			} catch (IOException | InsufficientInfoException | SAXException | ParserConfigurationException e)
			{
			}

			// Fallback only when the first lookup found nothing and the user has not cancelled.
			if ((bmp == null) && (!cancelled))
			{
				try
				{
					String url = GetAlbumArtFromServer.getImageURL2(title, artist);
					bmp = GetAlbumArtFromServer.get(url);
				} catch (IOException e)
				{
					e.printStackTrace();
				} catch (ParserConfigurationException e)
				{
					e.printStackTrace();
				} catch (SAXException e)
				{
					showToast("Error retriving data from server!");
					e.printStackTrace();
				} catch (InsufficientInfoException e)
				{
					showToast("Error retriving data from server!");
					e.printStackTrace();
				}
			}

			// Reached with no image when both lookups failed or the fallback threw, unless
			// cancelled.
			if ((bmp == null) && (!cancelled))
			{
				showToast("Insufficient Data to Retrieve AlbumArt");
			}

			return bmp;
		}

		@Override
		protected void onPostExecute(Bitmap result)
		{

			// When cancelled, the Cancel button has already dismissed the dialog, so nothing is
			// shown.
			if (!cancelled)
			{
				ImageView image = (ImageView) findViewById(R.id.image);

				image.setVisibility(View.VISIBLE);

				if (result != null)
				{
					/*
					 * Check whether the image has been downloaded
					 */
					bmp = result;

					Display display = getWindowManager().getDefaultDisplay();
					int width = (display.getWidth() * 80) / 100;
					int height = (display.getWidth() * 80) / 100;

					Bitmap currentImage = Bitmap.createScaledBitmap(bmp, width, height, true);
					image.setImageBitmap(currentImage);
				}

				dialog.dismiss();
			}
		}
	}

	private class DoInBackground extends AsyncTask<Void, Void, Void>
	{

		@Override
		protected void onPreExecute()
		{

			cancelled = false;

			dialog = ProgressDialog.show(AlbumArt.this, "Please Wait", "Saving AlbumArt...", true);
			dialog.setIcon(R.drawable.load);
		}

		@Override
		protected Void doInBackground(Void... v)
		{
			try
			{
				// bmp is set only by a completed download, so saving before one reports that there
				// is no album art.
				if (bmp != null)
				{
					SaveAlbumArt.toFile(bmp, oSourceFile);
				} else
				{
					showToast("No album art available to save!");
				}

			} catch (TagException e)
			{
				showToast("Error occured while saving album art!");
			} catch (IOException e)
			{
				showToast(e.getMessage());
			} catch (OutOfMemoryError e)
			{
				System.gc();
				showToast(e.getMessage());
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void v)
		{
			// Closes the saving dialog, or does nothing more if showToast has already cancelled
			// it.
			dialog.dismiss();
		}
	}

}
