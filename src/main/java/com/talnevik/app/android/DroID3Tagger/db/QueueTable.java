package com.talnevik.app.android.DroID3Tagger.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

/**
 * Ordered file queue; position values are unique, so reordering moves rows through a temporary
 * slot.
 */
public abstract class QueueTable {

	public static final String COL_ID = "_id";
	public static final String COL_POSITION = "position";
	public static final String COL_FILENAME = "filename";

	public final String TABLE_NAME; 
	protected final Database dbHelper;

	public QueueTable(
			Database dbhelper, String tableName) {
		dbHelper = dbhelper;
		TABLE_NAME = tableName;
	}
	
	public synchronized void moveFileUp(int id) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();

		//Query for the position of the file we will be moving up
		Cursor c = db.query(TABLE_NAME, new String[]{COL_POSITION}, COL_ID + "=" + id, null, null, null, null);
		c.moveToFirst();
		if (c.getCount() != 0) {
			int currentPosition = c.getInt(0);
			c.close();

			//Query for the position of the next file up
			c = db.query(TABLE_NAME, new String[]{"MAX(" + COL_POSITION + ")"}, COL_POSITION + "<" + currentPosition, null, null, null, null);
			c.moveToFirst();
			// MAX over no rows still yields one row holding NULL, which getInt reads as 0, so the
			// count check below never catches the top of the queue and the file is swapped with
			// position 0.
			int prevPosition = c.getInt(0);
			//Next file up in position not found
			if (c.getCount() == 0) {
				c.close();
			} 
			//Next file up found
			else {	
				swapPositions(currentPosition, prevPosition);
				c.close();
			}
		} else {
			c.close();
		}
	}
	
	public synchronized void moveFileDown(int id) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();

		//Query for the position of the file we will be moving down
		Cursor c = db.query(TABLE_NAME, 
				new String[]{COL_POSITION}, COL_ID + "=" + id, null, null, null, null);
		c.moveToFirst();
		
		if (c.getCount() != 0) {
			int currentPosition = c.getInt(0);
			c.close();

			//Query for the position of the next file down
			c = db.query(TABLE_NAME, 
					new String[]{"MIN(" + COL_POSITION + ")"}, 
					COL_POSITION + ">" + currentPosition, 
					null, null, null, null);
			c.moveToFirst();
			// For the last file MIN returns NULL, read as 0, so the zero check is what stops the
			// move; it relies on positions being above 0 for every row after the first.
			int nextPosition = c.getInt(0);
			
			//No next position found or invalid position
			if (c.getCount() == 0 || nextPosition == 0) {
				c.close();
			}
			//next position found
			else {	
				swapPositions(currentPosition, nextPosition);
				c.close();
			}
		} else {
			c.close();
		}
	}


	/**
	 * Three updates are needed because position is UNIQUE: position2 is parked at 100000 first.
	 * Example: swapping 3 and 5 sets 5 to 100000, 3 to 5, then 100000 to 3. It assumes no real
	 * position equals 100000.
	 */
	private void swapPositions(int position1, int position2) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		ContentValues cv = new ContentValues(1);
		
		//get a temporary position 
		cv.put(COL_POSITION, 100000);
		//update the position in the database
		db.update(TABLE_NAME, cv, COL_POSITION + "="+ position2, null);
		cv.clear();

		//update the first position in the queue to be the prev position in queue
		cv.put(COL_POSITION, position2);
		db.update(TABLE_NAME, cv, COL_POSITION + "=" + position1, null);
		cv.clear();

		//Update the second position in the queue to be the higher position in the queue
		cv.put(COL_POSITION, position1);
		db.update(TABLE_NAME, cv, COL_POSITION + "=100000", null);
	}

	//Builds a query string where for each element in the list, match its id
	private String buildFilesList(ArrayList<Integer> fileID, int start, int end) {
		// The clause starts with the always-false 1=2 so every id can be added with OR, and an
		// empty range still forms a valid clause that matches nothing.
		StringBuilder toReturn = new StringBuilder("(1=2");
		//Loop through each element in the list
		for (int i = start; i < end && i < fileID.size(); ++i) {
			toReturn.append(" OR " + COL_ID + " = " + fileID.get(i));
		}
		//close the parenthesis
		toReturn.append(")");
		return toReturn.toString();
	}

	public synchronized String getFileName(int fileID) {
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		Cursor c = db.query(TABLE_NAME, 
				new String[]{COL_FILENAME},
				COL_ID + "=" + fileID,
				null, null, null, null);
		c.moveToFirst();
		// An unknown id leaves the cursor with no row, and reading from it throws.
		String filename = c.getString(c.getColumnIndex(COL_FILENAME));
		c.close();
		return filename;
	}
	
	public synchronized int remove(int fileID) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		String where = buildWhere(fileID);
		return db.delete(TABLE_NAME, where, null);
	}

	//Takes the ids for all elements to be removed, deleting them in batches of 100.
	public void removeCheckedFilesList(ArrayList<Integer> fileIDs) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		// Each batch covers up to 100 ids. Example: 250 ids give the ranges 0-100, 100-200 and
		// 200-250.
		for (int j = 0; j < fileIDs.size(); j += 100) {
			String where = buildFilesList(fileIDs, j, j + 100);
			db.delete(TABLE_NAME, where, null);
		}
	}
	
	// returns 0 for success
	// -1 for fail, file already in queue
	// -2 for fail, error inserting file into db
	public int addFileToQueue(String filename) {
		// The check and the insert are separate steps and this method is not synchronized, so
		// concurrent adds can race; the UNIQUE filename column then makes the later insert return
		// -2.
		if (isFileInQueue(filename)) {
			return -1;
		}
		// The first file gets position 0, since getMaxPosition returns -1 for an empty table.
		int position = getMaxPosition() + 1;
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		ContentValues cv = createCV(filename, position);
		if (db.insert(TABLE_NAME, "", cv) == -1) {
			return -2;
		}
		return 0; // success!
	}
	
	public boolean isFileInQueue(String filename) {
		Cursor c = getFileCursor(filename);
		c.moveToFirst();
		int count = c.getInt(0);
		c.close();
		return (count != 0);
	}

	private Cursor getFileCursor(String filename) {
		SQLiteDatabase dbRead = dbHelper.getReadableDatabase();
		String where = COL_FILENAME + "=?";
		// COUNT always returns exactly one row, so moveToFirst and getInt in isFileInQueue are
		// valid even when there is no match.
		Cursor c = dbRead.query(TABLE_NAME, new String[]{"COUNT(" + COL_FILENAME + ")"}, where, new String[]{String.valueOf(filename)}, null, null, null);
		return c;
	}

	private ContentValues createCV(String filename, int position) {
		ContentValues cv = new ContentValues(3);
		cv.put(COL_FILENAME, filename);
		cv.put(COL_POSITION, position);
		return cv;
	}
	synchronized int getMaxPosition() {
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		Cursor fileCur = db.query(TABLE_NAME,
				new String[]{"MAX(" + COL_POSITION + ")"},
				null, null, null, null, null);
		fileCur.moveToFirst();
		int maxPosition = fileCur.getInt(0);
		Cursor filesCountCur = db.query(TABLE_NAME,
				new String[]{"COUNT(" + COL_POSITION + ")"},
				null, null, null, null, null);
		filesCountCur.moveToFirst();
		// MAX on an empty table is read as 0, so the row count is used to tell an empty queue
		// apart from a queue whose highest position is 0.
		if (maxPosition == 0 && filesCountCur.getInt(0) == 0) {
			maxPosition = -1;
		}
		fileCur.close();
		filesCountCur.close();
		return maxPosition;
	}
	
	public synchronized Cursor getQueueCursor() {
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		Cursor c = db.query(TABLE_NAME, null, null, null, null, null, COL_POSITION);
		c.moveToFirst();
		return c;
	}

	public synchronized Cursor getFirstFile() {
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		Cursor c = db.query(TABLE_NAME, new String[]{COL_ID, COL_FILENAME, 
				COL_POSITION}, 
				COL_POSITION + "=" + "(select min(" + COL_POSITION + ") from atqueue)", null, null, null, COL_POSITION);
		c.moveToFirst();
		return c;
	}

	public synchronized Cursor getFirstFileInRenameQ() {
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		// The subquery names the arqueue table directly, so this method is only correct when
		// called on the rename queue.
		Cursor c = db.query(TABLE_NAME, new String[]{COL_ID, COL_FILENAME, COL_POSITION}, COL_POSITION + "=" + "(select min(" + COL_POSITION + ") from arqueue)", null, null, null, COL_POSITION);
		c.moveToFirst();
		return c;
	}
	private String buildWhere(int fileID) {
		return COL_ID + "=" + fileID;
	}

}
