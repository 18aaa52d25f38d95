package com.talnevik.app.android.DroID3Tagger;

import java.io.File;

/**
 * Renames a file inside a folder for the queue threads.
 */
public class FileRenamer {

	/**
	 * Gives file the name newName in folder. A file that already has that name counts as renamed;
	 * another file holding the name is never replaced.
	 *
	 * @param callingThread the queue thread doing the rename
	 * @return false when the rename does not happen
	 */
	public static boolean rename(File folder, String newName, File file, Thread callingThread) {
		File target = new File(folder, newName);
		// Renaming a file to its own name succeeds without touching the disk.
		if (target.getAbsolutePath().equals(file.getAbsolutePath())) {
			return true;
		}
		// A different file already holding the name is refused, never overwritten.
		if (target.exists()) {
			return false;
		}
		return file.renameTo(target);
	}
}
