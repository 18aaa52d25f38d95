package com.talnevik.app.android.DroID3Tagger;

import java.io.File;
import java.io.FileFilter;

/**
 * Lets through folders, so they can be browsed, and files ending in ".mp3".
 */
public class Mp3FileFilter implements FileFilter {

	public boolean accept(File file) {
		// The name is lower-cased first, so "SONG.MP3" also passes.
		return file.isDirectory() || file.getName().toLowerCase().endsWith(".mp3");
	}
}
