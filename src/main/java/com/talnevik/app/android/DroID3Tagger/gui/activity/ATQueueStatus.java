package com.talnevik.app.android.DroID3Tagger.gui.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.talnevik.R;
import com.talnevik.app.android.DroID3Tagger.DroID3Tagger;
import com.talnevik.app.android.DroID3Tagger.autotag.ATQueueManager;
import com.talnevik.app.android.DroID3Tagger.gui.QueueActivity;
import com.talnevik.app.android.DroID3Tagger.gui.adapter.ATQueueCursorAdapter;
import com.talnevik.app.android.DroID3Tagger.gui.helper.GUITaskQueue;
import com.talnevik.app.android.DroID3Tagger.gui.task.UpdateStatus;

import java.util.ArrayList;

/**
 * The Activity for viewing Queue Status.
 *
 * It gives the status of the Current File followed by the list of waiting files
 * under this queue. User can Move File Up/Down and Delete files
 */
public class ATQueueStatus extends Activity implements View.OnClickListener, QueueActivity {

	/**
	 * my queue manager
	 */
	private static ATQueueManager qm = null;

	/**
	 * cursor environment
	 */
	private Cursor cursor;

	/**
	 * Button clicks for the Start toggle button and the Remove button
	 */
	private final ButtonClickListener bcl = new ButtonClickListener();
	/**
	 * Shared through getCheckboxListener() so every row checkbox writes its state into
	 * checkBoxState.
	 */
	private final CheckboxListener cbl = new CheckboxListener();

	/**
	 * stores the previous state of check boxes, inorder to persist their
	 * checked state.
	 */
	private boolean[] checkBoxState;

	/**
	 * byte used in synchronize block (in setStatusText(..))
	 */
	public static final byte[] statusTextLock = new byte[0];

	/**
	 * ListView based queue
	 */
	private ListView listOfFiles;
	/**
	 * for on click on individual list item
	 */
	private int clickedFilePosition;

	/**
	 * These values match the item order of R.array.queueoptions, since the dialog passes the
	 * chosen item index as the option.
	 */
	private static final int MOVEUP = 0;
	private static final int MOVEDOWN = 1;
	private static final int REMOVE = 2;

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.autotagqueue);

		listOfFiles = (ListView) findViewById(R.id.QUEUEDFILES);

		// Order matters: the manager must be set before load(), which reads qm.isRunning() and the
		// queued files.
		getQueueManager();
		setButtonListeners();
		load();

		setButtonActions();
	}

	/**
	 * called when key is pressed and released
	 *
	 * @return boolean - true if key was handled, false if not
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = false; // key has been handled or not
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish(); // end this activity
			handled = true;
		} else {
			handled = super.onKeyDown(keyCode, event);
		}
		return handled;
	}

	/**
	 * Get associated instance of the queue manager
	 */
	private void getQueueManager() {
		qm = ((DroID3Tagger) getApplication()).getQueueManager();
		qm.setQueueActivity(this);
	}

	/**
	 * set the button click listener on the start and remove buttons
	 */
	private void setButtonListeners() {
		findViewById(R.id.start).setOnClickListener(bcl);
		findViewById(R.id.remove).setOnClickListener(bcl);
	}

	@Override
	protected void onStart() {
		qm.setQueueActivity(this);
		super.onStart();
	}

	@Override
	protected void onRestart() {
		qm.setQueueActivity(this);
		super.onRestart();
	}

	@Override
	protected void onPause() {
		qm.resetQueueActivity();
		super.onPause();
	}

	@Override
	protected void onResume() {
		qm.setQueueActivity(this);
		super.onResume();
	}

	@Override
	protected void onStop() {
		qm.resetQueueActivity();
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		qm.resetQueueActivity();
		closeCursor();
		super.onDestroy();
	}

	/**
	 * close the cursor
	 */
	private void closeCursor() {
		if (cursor != null) {
			cursor.close();
			cursor = null;
		}
	}

	/**
	 * Position 0 is the file being worked on while the queue runs, so it may not be moved down or
	 * removed, and position 1 may not be moved up above it.
	 */
	private void startAction(final int option, final int id, final int position) {

		switch (option) {
		case MOVEUP:
			if (position == 1 && qm.isRunning()) {
				Toast msg = Toast.makeText(this, "First File under Progress",
						Toast.LENGTH_LONG);
				msg.show();
			} else {
				qm.moveFileUp(id);
				load();
			}
			break;
		case MOVEDOWN:
			if (position == 0 && qm.isRunning()) {
				Toast msg = Toast.makeText(this, "Current File under Progress",
						Toast.LENGTH_LONG);
				msg.show();
			} else {
				qm.moveFileDown(id);
				load();
			}
			break;
		case REMOVE:
			if (position == 0 && qm.isRunning()) {
				Toast msg = Toast.makeText(this, "Current File under Progress",
						Toast.LENGTH_LONG);
				msg.show();
			} else {
				qm.remove(id);
				load();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Loads the list to be displayed for Queue Activity
	 */
	public synchronized void load() {
		// The toggle is brought in line with the real queue state on every load.
		ToggleButton toggleButton = (ToggleButton) findViewById(R.id.start);
		toggleButton.setChecked(qm.isRunning());

		if (cursor != null) {
			cursor.requery();

		} else {
			cursor = qm.getQueuedFiles();
		}

		// Rebuilt on every load, so all checkbox selections are cleared after each move, removal or
		// reload, and an emptied queue keeps no stale selection.
		checkBoxState = new boolean[cursor.getCount()];
		if (cursor.getCount() != 0) {

			cursor.moveToFirst();
			ATQueueCursorAdapter dca = new ATQueueCursorAdapter(this, cursor);

			listOfFiles.setAdapter(dca);

		}
	}

	/**
	 * this is the function used to access the checkbox value inorder to
	 * persists its checked state
	 * 
	 * @param tag
	 *            position of checkbox in the listview
	 * @return return the associated value of checkbox with that position. True
	 *         if selected otherwise false.
	 */
	public boolean getCheckboxState(int tag) {
		// tag is a list position and must be below the row count of the last load.
		return checkBoxState[tag];
	}

	/**
	 * removes the checked files from the queue
	 */
	private void removeSelectedFiles() {

		// Walks the cursor in step with checkBoxState, so index i must match row i of the cursor.
		cursor.moveToFirst();

		ArrayList<Integer> fileIDs = new ArrayList<Integer>();

		int i = 0;
		while (checkBoxState != null && i < checkBoxState.length) {
			// While the queue runs the first file is never removed, even if checked; a toast is
			// shown instead.
			if (i == 0 && checkBoxState[i] && qm.isRunning()) {
				Toast toast = Toast.makeText(this,
						"First file under progress!", Toast.LENGTH_LONG);
				toast.show();
			} else {
				if (checkBoxState[i]) {
					fileIDs.add(cursor.getInt(cursor.getColumnIndex("_id")));
				}
			}
			i++;
			cursor.moveToNext();
		}

		// Called even when no files were checked, with an empty list.
		qm.removeSelectedFiles(fileIDs);

		cursor.requery();
	}

	/**
	 * This function changes the status text of the current position. Updates
	 * are synchronized on statusTextLock.
	 * 
	 * @param statusText
	 *            The new status of the file that has been updated
	 */
	public void setStatusText(final String statusText) {
		synchronized (statusTextLock) {

			// Only the first row shows progress, and only when it is visible.
			if (listOfFiles.getFirstVisiblePosition() == 0) {

				View v = listOfFiles.getChildAt(0);

				if (v != null) {
					TextView st = (TextView) v.findViewById(R.id.statusText);

					if (st != null) {
						// Queued through GUITaskQueue because queue threads call this method.
						UpdateStatus us = new UpdateStatus(st, statusText);
						GUITaskQueue.getInstance().addTask(us);
					}
				}
			}
		}

	}

	/**
	 * Get the last status text displayed on screen
	 * 
	 * @return - the current status text
	 */
	public String getLastStatus() {
		return ATQueueStatus.qm.getLastStatusText();
	}

	/**
	 * This class handles click events on the checkboxes.
	 */
	private class CheckboxListener implements View.OnClickListener {

		public void onClick(final View v) {
			// remember the checked state by the checkbox position
			if (v instanceof CheckBox) {
				CheckBox checkBox = (CheckBox) v;

				// The checkbox tag must hold its list position as an Integer.
				checkBoxState[(Integer) checkBox.getTag()] = checkBox
						.isChecked();
			}
		}
	}

	public View.OnClickListener getCheckboxListener() {
		return cbl;
	}

	/**
	 * This class handles click events on the buttons.
	 */
	private class ButtonClickListener implements View.OnClickListener {

		/**
		 * handle button click events. If the 'Start' button was clicked, we
		 * should start or stop the queue thread; if 'Remove files' button is
		 * clicked, remove the checked items from the queue.
		 */
		public void onClick(final View v) {
			switch (v.getId()) {
			case R.id.start:
				// check if the Toggle button is clicked and
				// execute the queue accordingly
				ToggleButton toggleButton = (ToggleButton) findViewById(R.id.start);

				// isChecked() already holds the new state when the click arrives, so checked means
				// the user asked to start.
				if (toggleButton.isChecked()) {
					qm.startQueueThread();
				} else {
					qm.stopQueueThread();
				}
				break;
			case R.id.remove:
				// remove the checked entries
				removeSelectedFiles();
				load();
				break;
			default:
				break;
			}
		}
	}

	@Override
	public void onClick(View v) {

		// Called for clicks on list rows; the position is saved in a field for use when the dialog
		// item is chosen.
		clickedFilePosition = listOfFiles.getPositionForView(v);

		Cursor c = (Cursor) listOfFiles.getAdapter().getItem(
				clickedFilePosition);

		// The column index is taken from the activity cursor, which is the same cursor the adapter
		// holds.
		final int id = c.getInt(cursor.getColumnIndex("_id"));

		AlertDialog.Builder adb = new AlertDialog.Builder(this);
		adb.setTitle("OPTIONS");

		adb.setItems(R.array.queueoptions,
				new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialogInterface,
							int which) {
						startAction(which, id, clickedFilePosition);
					}
				});

		adb.show();

	}

	/**
	 * adds the 'select all' and 'deselect all' buttons actions
	 */
	private void setButtonActions() {

		ImageButton selectAllObj = (ImageButton) findViewById(R.id.QUEUESELECTALL);
		selectAllObj.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				changeCheckBoxStatus(true);
			}
		});

		ImageButton deselectAllObj = (ImageButton) findViewById(R.id.QUEUEDESELECTALL);
		deselectAllObj.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				changeCheckBoxStatus(false);
			}
		});

	}

	/**
	 * changes the status of the check boxes
	 * 
	 * @param checkedState
	 *            - true if all check boxes should be checked
	 */
	private void changeCheckBoxStatus(boolean checkedState) {

		// Updates the stored states of every row, then the checkboxes of the rows on screen,
		// because off-screen rows read their state when drawn.
		int i = 0;
		while (checkBoxState != null && i < checkBoxState.length) {
			checkBoxState[i] = checkedState;
			i++;
		}

		i = 0;
		while (i < listOfFiles.getChildCount()) {
			View v = listOfFiles.getChildAt(i);
			CheckBox c = (CheckBox) v.findViewById(R.id.checkbox);
			c.setChecked(checkedState);
			i++;
		}
	}
}
