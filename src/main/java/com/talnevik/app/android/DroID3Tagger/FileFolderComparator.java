package com.talnevik.app.android.DroID3Tagger;

import java.io.File;
import java.util.Comparator;

/**
 * Orders folders before files, and each group by name, ignoring case.
 */
public class FileFolderComparator implements Comparator<File> {

	public int compare(File a, File b) {
		// For a folder paired with a file, the folder sorts first whichever side it is on.
		if (a.isDirectory() != b.isDirectory()) {
			return a.isDirectory() ? -1 : 1;
		}
		// Within the same kind, names compare without case, so "alpha" comes before "Beta".
		return a.getName().compareToIgnoreCase(b.getName());
	}
}
