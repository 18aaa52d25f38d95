/*
 * Browses folders under external storage in a checkable list of the entries the file filter
 * accepts, and lets the user queue files for auto tagging or auto renaming, or open them for tag
 * editing. moveTo sets currentDirectory and rebuilds the list through fill. clickAction either
 * descends into a folder, saving its list position in lastPositions, or opens a dialog whose
 * choice goes to startAction. The back key climbs one level through upOneLevel, which pops that
 * position. The background tasks share filesToUpdate, filesToBeRenamed, clickedFile, fromMenu and
 * progressDialog with the activity, so fromMenu must be set before execute() is called.
 */
package com.talnevik.app.android.DroID3Tagger.gui.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.talnevik.R;
import com.talnevik.app.android.DroID3Tagger.CheckBoxifiedText;
import com.talnevik.app.android.DroID3Tagger.CheckBoxifiedTextListAdapter;
import com.talnevik.app.android.DroID3Tagger.DroID3Tagger;
import com.talnevik.app.android.DroID3Tagger.FileFolderComparator;
import com.talnevik.app.android.DroID3Tagger.Mp3FileFilter;
import com.talnevik.app.android.DroID3Tagger.ReadTagToEdit;
import com.talnevik.app.android.DroID3Tagger.autoraname.ARQueueManager;
import com.talnevik.app.android.DroID3Tagger.autotag.ATQueueManager;
import com.talnevik.app.android.DroID3Tagger.gui.helper.DroID3Handler;
import com.talnevik.app.android.DroID3Tagger.gui.helper.GUITaskQueue;
import com.talnevik.app.android.DroID3Tagger.gui.task.ShowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

public class MusicFilesList extends Activity {

	/**
	 * Indexes of the items in the R.array.setting dialog; startAction switches on the index the
	 * dialog reports, so their order must match that array.
	 */
	private static final int VIEWANDEDITINFO = 0;
	private static final int SERVERINFO = 1;
	private static final int AUTORENAME = 2;

	/**
	 * Static, filled from the application object in onCreate; each queueing task checks both
	 * queues so that no file sits in both.
	 */
	private static ATQueueManager qManager = null;
	private static ARQueueManager rQManager = null;

	/**
	 * Browsing root; upOneLevel and onKeyDown compare path strings against it to stop climbing
	 * here.
	 */
	private final static String EXTERNAL_STORAGE = Environment
			.getExternalStorageDirectory().toString();
	/**
	 * Static, so it is shared by every instance of the activity; onRestart rebuilds the listing
	 * from it.
	 */
	private static File currentDirectory = new File("");

	private final Mp3FileFilter fileFilter = new Mp3FileFilter();
	/**
	 * Stack of list positions with the newest at index 0. Entering A from row 5 and then B from
	 * row 2 gives [2, 5], and the first back press restores row 2.
	 */
	private final ArrayList<Integer> lastPositions = new ArrayList<Integer>();

	private ArrayList<File> filesToUpdate;
	private ArrayList<File> filesToBeRenamed;
	private ListView musicFilesList;
	private File clickedFile;

	private ProgressDialog progressDialog;

	/**
	 * True when a toolbar button starts a task, which then uses the checked entries; false when
	 * the file dialog starts it, which then uses only clickedFile.
	 */
	private boolean fromMenu = false;
	
	private CheckBoxifiedTextListAdapter cbla;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle instanceState) {
		super.onCreate(instanceState);
		setContentView(R.layout.main);
		musicFilesList = (ListView) findViewById(R.id.MUSICFILES);
		// -1 saves no position, since the root has no parent list to return to.
		moveTo(new File(EXTERNAL_STORAGE), -1);
		rQManager = ((DroID3Tagger) getApplication()).getArQueueManager();
		qManager = ((DroID3Tagger) getApplication()).getQueueManager();

		GUITaskQueue.setHandler(new DroID3Handler());
		GUITaskQueue.getInstance().start();
	}

	@Override
	protected void onRestart() {
		// Re-lists the remembered folder so the list shows its current contents.
		moveTo(currentDirectory, -1);
		super.onRestart();
	}

	private void upOneLevel() {
		if (!currentDirectory.getPath().equals(EXTERNAL_STORAGE)) {
			// not in root
			moveTo(currentDirectory.getParentFile(), -1);
			// Each descent through clickAction pushed one position, so this pop restores the
			// scroll row of the parent list.
			musicFilesList.setSelection(lastPositions.remove(0));
		} else {
			finish();
		}
	}

	/**
	 * A path that is not a directory is returned to the caller as the "file" extra with RESULT_OK,
	 * and the activity finishes.
	 */
	private void moveTo(File directory, int position) {
		if (directory.isDirectory()) {
			if (position != -1)
				lastPositions.add(0, position);
			currentDirectory = directory;
			// listFiles returns null when the folder cannot be listed; fill then shows an empty
			// list.
			fill(directory.listFiles(fileFilter));
		} else {
			// if it's a file then return a result to calling activity.
			Intent intentObj = new Intent();
			intentObj.putExtra("file", directory.getPath());
			setResult(RESULT_OK, intentObj);
			finish();
		}

	}

	void fill(File[] files) {
		System.gc();
		TextView path = (TextView) findViewById(R.id.filepath);

		ImageButton renameButton = (ImageButton) findViewById(R.id.RENAMING);

		path.setText("                   " + currentDirectory.getPath()
				+ "                 ");

		// instantiate an ArrayList to hold ListItem objects
		ArrayList<CheckBoxifiedText> list = new ArrayList<CheckBoxifiedText>();

		Resources res = getResources();

		if (files != null) {
			// Entries are sorted before items are built, so adapter indexes follow the sorted
			// order; an entry that is neither a directory nor a file gets no row.
			Arrays.sort(files, new FileFolderComparator());

			Drawable fileIcon = res.getDrawable(R.drawable.icon);
			Drawable folderIcon = res.getDrawable(R.drawable.folder);

			for (File file : files) {
				if (file.isDirectory()) {
					list.add(new CheckBoxifiedText(file.getName(), folderIcon));
				} else if (file.isFile()) {
					list.add(new CheckBoxifiedText(file.getName(), fileIcon));
				}
			}
		}
		// A new adapter is made on every fill, so checks never carry over between folders; the
		// click listeners read cbla when clicked and so always reach the current adapter.
		cbla = new CheckBoxifiedTextListAdapter(this, list);
		musicFilesList.setAdapter(cbla);

		musicFilesList.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);

		ImageButton selectButton = (ImageButton) findViewById(R.id.SELECTALL);

		selectButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The adapter updates its model; the loop then ticks the rows already on screen,
				// where child index j is 0 for the first visible position because getChildAt
				// counts only visible rows.
				cbla.selectAll();
				CheckBox cb = null;
				int j = 0;
				for(int i = musicFilesList.getFirstVisiblePosition(); i <= musicFilesList.getLastVisiblePosition(); i++, j++) {
					cb = (CheckBox) musicFilesList.getChildAt(j).findViewById(R.id.mycheckbox);
					cb.setChecked(true);
				}
			}
		});

		ImageButton deselectButton = (ImageButton) findViewById(R.id.DESELECTALL);

		deselectButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				deselectAll();
			}

		});

		ImageButton invertButton = (ImageButton) findViewById(R.id.INVERTALL);

		invertButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The model is inverted first, then each visible checkbox is flipped from its own
				// current state.
				cbla.invertAll();
				CheckBox cb = null;
				int j = 0;
				for(int i = musicFilesList.getFirstVisiblePosition(); i <= musicFilesList.getLastVisiblePosition(); i++, j++) {
					cb = (CheckBox) musicFilesList.getChildAt(j).findViewById(R.id.mycheckbox);
					cb.setChecked(!cb.isChecked());
				}
			}
		});

		// =====================Edit TAGGING====================

		ImageButton editTagButton = (ImageButton) findViewById(R.id.EDITTAGGING);

		editTagButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A fresh list each click; addFilesToTag fills it from checked entries and expands
				// checked folders recursively.
				filesToUpdate = new ArrayList<File>();
				addFilesToTag();
				if (filesToUpdate.size() == 0) {
					Toast noFileSelectedToast = Toast.makeText(
							MusicFilesList.this, "Please Select Files to Tag",
							Toast.LENGTH_LONG);
					noFileSelectedToast.show();
				} else {
					new DoEditTagBackground().execute();
				}

			}
		});

		// =====================AUTO TAGGING====================

		ImageButton autoTagButton = (ImageButton) findViewById(R.id.AUTOTAGGING);

		autoTagButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Set before execute() because onPreExecute reads it to choose the checked entries
				// over clickedFile.
				fromMenu = true;
				new DoInBackground().execute();
			}
		});

		// =====================AUTO RENAMING ========================
		renameButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				fromMenu = true;
				new RenamingInBackground().execute();
			}
		});

		musicFilesList.setItemsCanFocus(true);
	}

	/**
	 * Clears the model, then unticks visible rows with the same visible-child indexing as select
	 * all.
	 */
	private void deselectAll() {
		cbla.deselectAll();
		CheckBox cb = null;
		int j = 0;
		for(int i = musicFilesList.getFirstVisiblePosition(); i <= musicFilesList.getLastVisiblePosition(); i++, j++) {
			cb = (CheckBox) musicFilesList.getChildAt(j).findViewById(R.id.mycheckbox);
			cb.setChecked(false);
		}
	}

	public void clickAction(String fileName, int position) {
		// The path is rebuilt from currentDirectory and the row's name, and it stays in
		// clickedFile for the dialog's later choice.
		this.clickedFile = new File(currentDirectory.toString()
				+ File.separator + fileName);
		// view the contents
		if (this.clickedFile.isDirectory()) {
			moveTo(this.clickedFile, position);
		} else if (this.clickedFile.isFile()) {
			// open a dialog
			AlertDialog.Builder adb = new AlertDialog.Builder(this);
			adb.setTitle(R.string.main_title);
			adb.setItems(R.array.setting, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialogInterface, int which) {
					startAction(which);
				}
			});
			adb.show();
		}
	}

	private void startAction(int which) {
		switch (which) {
		case VIEWANDEDITINFO:
			// Start the tabbed tag view
			Intent intentObj = new Intent(this, TabCreation.class);
			// TabCreation reads these two extras in its onCreate to open the file and name the tag
			// tab.
			intentObj.putExtra("com.boolean.file", clickedFile.getPath());
			intentObj.putExtra("filename", clickedFile.getName());
			startActivity(intentObj);
			break;
		case SERVERINFO:
			// Add the file to the auto tagging queue
			this.fromMenu = false;
			new DoInBackground().execute();
			break;
		case AUTORENAME:
			// Add the file to the auto renaming queue
			this.fromMenu = false;
			new RenamingInBackground().execute();
			break;
		}
	}

	/**
	 * Collects files on the UI thread in onPreExecute, adds them to the rename queue in
	 * doInBackground, then closes the dialog and wakes the queue in onPostExecute.
	 */
	private class RenamingInBackground extends AsyncTask<Void, Void, Void> {

		private boolean fileAddedToRename = false;

		@Override
		protected void onPreExecute() {

			fileAddedToRename = false;
			filesToBeRenamed = new ArrayList<File>();

			if (fromMenu) {
				createCancelProgressDialog();
				addFilesToBeRenamed();
			} else {
				filesToBeRenamed.add(clickedFile);
				createCancelProgressDialog();
			}

			// With nothing collected the dialog is cancelled here, while doInBackground still runs
			// over the empty list and onPostExecute skips its work.
			if (filesToBeRenamed.size() == 0) {
				Toast toast = Toast.makeText(MusicFilesList.this,
						"Please select files to Rename!", Toast.LENGTH_LONG);
				toast.show();
				progressDialog.cancel();
			}

		}

		@Override
		protected Void doInBackground(Void... params) {

			int count = 0;
			String file = "";
			String filename;
			int result;
			int fileCount = 0;
			String mixedFileName = "";

			for (File fileToRename : filesToBeRenamed) {
				filename = fileToRename.toString();
				// Files already in the auto tagging queue are never added for renaming.
				if (!qManager.isFileInQueue(filename)) {
					result = rQManager.addFileToRename(filename);
					// -1 counts as already queued for renaming, and only the first such name is
					// kept for the message; -2 reports an error, and any other result marks a new
					// addition.
					if (result == -1) {
						if (count == 0) {
							file = filename;
						}
						count++;
					} else if (result == -2) {
						showToast("error occured when adding " + filename
								+ " to queue!");
					} else {
						fileAddedToRename = true;
					}
				}
				// Counts the files found in the auto tagging queue for one combined message
				// instead of a toast per file.
				if (qManager.isFileInQueue(filename)) {
					if (fileCount == 0)
						mixedFileName = filename;
					fileCount++;
				}
			}

			displayAlreadyInAnotherQ(fileCount, mixedFileName);
			displayAlreadyInQToast(count, file);

			return null;
		}

		private void displayAlreadyInQToast(int count, String file) {
			// For example count 5 with file "a.mp3" yields "a.mp3 and 4 other files are already in
			// queue!".
			if (count > 2) {
				showToast(file + " and " + (count - 1)
						+ " other files are already in queue!");
			} else if (count == 2) {
				showToast(file + " and 1 other file are already in queue!");
			} else if (count == 1) {
				showToast(file + " is already in queue!");
			}

		}

		private void displayAlreadyInAnotherQ(int count, String file) {
			if (count > 2) {
				showToast(file + " and " + (count - 1)
						+ " other files are already AutoTagging Queue!");
			} else if (count == 2) {
				showToast(file
						+ " and 1 other file are already AutoTagging Queue!");
			} else if (count == 1) {
				showToast(file + " is already in AutoTagging Queue!");
			}
		}

		@Override
		protected void onPostExecute(Void v) {

			// An empty list means onPreExecute already cancelled the dialog and warned the user.
			if (filesToBeRenamed.size() != 0) {
				if (progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				if (fileAddedToRename) {
					// The rename queue is woken only when at least one file was newly added.
					rQManager.interruptQT();
					showToast("Files added to queue!");
				}
				filesToBeRenamed.clear();

			}
		}

	}

	/**
	 * Builds the dialog in the shared progressDialog field. Back does nothing and the search key
	 * is consumed, so only the tasks close it.
	 */
	private void createCancelProgressDialog() {
		progressDialog = new ProgressDialog(this) {
			@Override
			public void onBackPressed() {
				/* Do nothing */
			}

			@Override
			public boolean onKeyDown(int keyCode, KeyEvent event) {
				return keyCode == KeyEvent.KEYCODE_SEARCH
						|| super.onKeyDown(keyCode, event);
			}
		};
		progressDialog.setIcon(R.drawable.download);
		progressDialog.setTitle("Please wait");
		progressDialog.setMessage("Adding files to queue...");
		progressDialog.show();
	}

	/**
	 * Posts through GUITaskQueue instead of calling Toast directly, so the background tasks can
	 * call it from their worker threads.
	 */
	void showToast(String text) {
		ShowToast task = new ShowToast(this, text);
		GUITaskQueue.getInstance().addTask(task);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result;
		// At the root the back key falls through to the default handling, which leaves the
		// activity.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& !currentDirectory.toString().equals(EXTERNAL_STORAGE)) {
			upOneLevel();
			result = true;
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

	/**
	 * Mirror of RenamingInBackground for the auto tagging queue: it skips files already queued for
	 * renaming.
	 */
	private class DoInBackground extends AsyncTask<Void, Void, Void> {

		private boolean fileAddedToQueue = false;

		@Override
		protected void onPreExecute() {
			fileAddedToQueue = false;
			filesToUpdate = new ArrayList<File>();
			if (!fromMenu) {
				filesToUpdate.add(clickedFile);
				createCancelProgressDialog();
			} else {
				createCancelProgressDialog();
				addFilesToTag();
			}

			if (filesToUpdate.size() == 0) {
				Toast toast = Toast.makeText(MusicFilesList.this,
						"Please select files to Queue!", Toast.LENGTH_LONG);
				toast.show();
				progressDialog.cancel();
			}
		}

		@Override
		protected Void doInBackground(Void... params) {
			int count = 0;
			String file = "";
			String filename;
			String mixedFileName = "";
			int result;
			int fileCount = 0;

			for (File fileToUpdate : filesToUpdate) {
				filename = fileToUpdate.toString();
				// Files already in the rename queue are counted separately and never added for
				// tagging.
				if (!rQManager.isRenameFileInQueue(filename)) {
					result = qManager.addFileToQueue(filename);
					if (result == -1) {
						if (count == 0) {
							file = filename;
						}
						count++;
					} else if (result == -2) {
						showToast("error occured when adding " + filename
								+ " to queue!");
					} else {
						fileAddedToQueue = true;
					}
				} else {
					if (fileCount == 0) {
						mixedFileName = filename;
					}
					fileCount++;
				}
			}
			// Both summaries are sent after the loop, so each duplicate group produces at most one
			// toast.
			displayAlreadyInAnotherQ(fileCount, mixedFileName);
			displayAlreadyInQToast(count, file);
			return null;
		}

		private void displayAlreadyInQToast(int count, String file) {
			if (count > 2) {
				showToast(file + " and " + (count - 1)
						+ " other files are already in queue!");
			} else if (count == 2) {
				showToast(file + " and 1 other file are already in queue!");
			} else if (count == 1) {
				showToast(file + " is already in queue!");
			}
		}

		private void displayAlreadyInAnotherQ(int count, String file) {
			if (count > 2) {
				// For example count 3 with "b.mp3" yields "b.mp3 and 2 other files are already in
				// AutoRenaming Queue!".
				showToast(file + " and " + (count - 1)
						+ " other files are already in AutoRenaming Queue!");
			} else if (count == 2) {
				showToast(file
						+ " and 1 other file are already in AutoRenaming Queue!");
			} else if (count == 1) {
				showToast(file + " is already in AutoRenaming Queue!");
			}
		}

		@Override
		protected void onPostExecute(Void v) {

			if (filesToUpdate.size() != 0) {
				if (progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				if (fileAddedToQueue) {
					// Wakes the auto tagging queue only when at least one file was newly added.
					qManager.interruptQT();
					showToast("Files added to queue!");
				}
				filesToUpdate.clear();
			}
		}

	}

	/**
	 * Runs only after the edit button has filled filesToUpdate with at least one file, and it
	 * reads that list without rebuilding it.
	 */
	private class DoEditTagBackground extends AsyncTask<Void, Void, Void> {
		@Override
		protected void onPreExecute() {
			progressDialog = ProgressDialog.show(MusicFilesList.this,
					"Please Wait", "Adding Files For Tagging", true);
			progressDialog.setIcon(R.drawable.load);
		}

		@Override
		protected Void doInBackground(Void... params) {
			// Clears the static lists in ReadTagToEdit before adding, so files from an earlier
			// edit are not mixed in.
			ReadTagToEdit.resetLists();
			for (File fileToUpdate : filesToUpdate) {
				ReadTagToEdit.addToList(fileToUpdate);
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void v) {
			progressDialog.dismiss();
			Intent taggingIntent = new Intent(MusicFilesList.this,
					TaggingFiles.class);
			// move to editTagActivity
			taggingIntent
					.putExtra("TaggingFiles", filesToUpdate.toArray());
			startActivity(taggingIntent);

		}

	}

	/**
	 * Walks every adapter item by index and rebuilds each path from currentDirectory; checked
	 * folders are expanded through getFilesInDir.
	 */
	private void addFilesToTag() {
		ListAdapter adapter = musicFilesList.getAdapter();
		int count = adapter.getCount();
		for(int i = 0; i < count; i++) {
			CheckBoxifiedText cbt = (CheckBoxifiedText) adapter.getItem(i);
			// name of the new file to queue
			File fileToAdd = new File(currentDirectory + File.separator + cbt.mText);
			// check if it was selected to be queued
			if(cbt.getChecked()) {
				// is it folder ?
				if (fileToAdd.isDirectory()) {
					getFilesInDir(fileToAdd);
				} else {
					// add it
					filesToUpdate.add(fileToAdd);
				}
			}
		}
	}

	private void addFilesToBeRenamed() {
		ListAdapter adapter = musicFilesList.getAdapter();
		int count = adapter.getCount();
		for(int i = 0; i < count; i++) {
			CheckBoxifiedText cbt = (CheckBoxifiedText) adapter.getItem(i);
			// name of the new file to queue
			File fileToAdd = new File(currentDirectory + File.separator + cbt.mText);
			// check if it was selected to be queued
			if(cbt.getChecked()) {
				// is it folder ?
				if (fileToAdd.isDirectory()) {
					rGetFilesInDir(fileToAdd);
				} else {
					// add it
					filesToBeRenamed.add(fileToAdd);
				}
			}
		}
	}

	/**
	 * Depth-first walk that adds each filtered non-directory child and recurses into subfolders. A
	 * folder holding a.mp3 and sub/b.mp3 adds a.mp3, then b.mp3, in the unsorted order listFiles
	 * returns.
	 */
	private void getFilesInDir(File dir) {
		File[] fileList = dir.listFiles(fileFilter);

		if (fileList != null) {
			for (File child : fileList) {
				if (fileList.length == 0) {
					break;
				} else if (!child.isDirectory()) {
					filesToUpdate.add(child);
				}
				if (child.isDirectory()) {
					getFilesInDir(child);
				}
			}
		}
	}

	/**
	 * The same walk as getFilesInDir, but it fills filesToBeRenamed for the rename task.
	 */
	private void rGetFilesInDir(File dir) {
		File[] fileList = dir.listFiles(fileFilter);

		if (fileList != null) {
			for (File child : fileList) {
				if (fileList.length == 0) {
					break;
				} else if (!child.isDirectory()) {
					filesToBeRenamed.add(child);
				}
				if (child.isDirectory()) {
					rGetFilesInDir(child);
				}
			}
		}
	}
}
