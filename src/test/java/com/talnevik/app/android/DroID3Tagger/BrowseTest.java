/*
 * Tests the file browser tab. Covered are the listing and its order, the tick buttons, entering a
 * folder and going back, and the per-file dialog that opens the editor or sends the file to the
 * auto-tag or auto-rename queue. The bulk editor is tested for checked files, including files
 * inside checked folders. Those tests check which suggestions it offers, that only ticked fields
 * are written, and that a value the tag cannot hold is skipped while the rest are saved.
 */
package com.talnevik.app.android.DroID3Tagger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.talnevik.R;
import com.talnevik.app.android.DroID3Tagger.gui.activity.MusicFilesList;
import com.talnevik.app.android.DroID3Tagger.gui.activity.TabCreation;
import com.talnevik.app.android.DroID3Tagger.gui.activity.TaggingFiles;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.jaudiotagger.tag.FieldKey;
import org.jaudiotagger.tag.id3.ID3v24Tag;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class BrowseTest extends AppTest {

	/**
	 * Names are read from the adapter items, not from the row views.
	 */
	private static List<String> names(ListView list) {
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			names.add(((CheckBoxifiedText) list.getAdapter().getItem(i)).mText);
		}
		return names;
	}

	/**
	 * Walks only the rows on screen and asserts that each checkbox agrees with its item, so a row
	 * left undrawn after a button press fails here.
	 */
	private static List<Boolean> checks(ListView list) {
		List<Boolean> checks = new ArrayList<Boolean>();
		for (int i = 0; i < list.getChildCount(); i++) {
			CheckBox cb = (CheckBox) list.getChildAt(i).findViewById(R.id.mycheckbox);
			assertEquals(((CheckBoxifiedText) list.getAdapter().getItem(i)).getChecked(), cb.isChecked());
			checks.add(cb.isChecked());
		}
		return checks;
	}

	/**
	 * Reads the suggestion list of an AutoCompleteTextView through its adapter.
	 */
	private static String[] suggestions(TaggingFiles screen, int id) {
		ListAdapter adapter = ((AutoCompleteTextView) screen.findViewById(id)).getAdapter();
		String[] items = new String[adapter.getCount()];
		for (int i = 0; i < items.length; i++) {
			items[i] = (String) adapter.getItem(i);
		}
		return items;
	}

	@Test
	public void browseFoldersCheckRowsAndOpenTheFileDialog() throws Exception {
		File inner = mp3("track01.mp3", "Rock/inner.mp3", "A", "B", "C");
		File song = mp3("track02.mp3", "song.mp3", "A", "B", "C");
		mp3("track03.mp3", "Alpha/x.mp3", "A", "B", "C");
		// Not an .mp3, so Mp3FileFilter keeps it out of the listing.
		new File(sdcard, "notes.txt").createNewFile();
		MusicFilesList files = startTab(startApp(false), "A", MusicFilesList.class);
		ListView list = (ListView) files.findViewById(R.id.MUSICFILES);
		// Folders come first and then files, each group by name ignoring case; notes.txt is
		// absent.
		assertEquals(Arrays.asList("Alpha", "Rock", "song.mp3"), names(list));

		click(files, R.id.SELECTALL);
		assertEquals(Arrays.asList(true, true, true), checks(list));
		((CheckBox) list.getChildAt(1).findViewById(R.id.mycheckbox)).performClick();
		// Row 1 (Rock) was unticked by the click just above, so inverting gives [false, true,
		// false].
		click(files, R.id.INVERTALL);
		assertEquals(Arrays.asList(false, true, false), checks(list));
		click(files, R.id.DESELECTALL);
		assertEquals(Arrays.asList(false, false, false), checks(list));

		// Tapping a folder row opens that folder, which lists only inner.mp3.
		tapRow(list, 1);
		assertEquals(Arrays.asList("inner.mp3"), names(list));
		// Back returns true because it is handled by going up one folder, not by closing the
		// screen.
		assertTrue(files.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		idle();
		assertEquals(Arrays.asList("Alpha", "Rock", "song.mp3"), names(list));

		tapRow(list, 2);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Tapping a file row, rather than a folder, opens this three-item dialog.
		assertEquals("[View and Edit Info, Auto Tag, Auto Rename]", Arrays.toString(shadowOf(dialog).getItems()));
		shadowOf(dialog).clickOnItem(0);
		Intent edit = nextStarted(files);
		assertEquals(TabCreation.class.getName(), edit.getComponent().getClassName());
		// The editor receives the file's path in the extra "com.boolean.file".
		assertEquals(song.getPath(), edit.getStringExtra("com.boolean.file"));

		tapRow(list, 2);
		choose(1);
		// Polled because the file may enter the queue after the tap returns.
		waitFor("auto-tag queue", () -> app().getQueueManager().isFileInQueue(song.getPath()));

		tapRow(list, 1);
		// Inside Rock, row 0 is inner.mp3, and item 2 is Auto Rename.
		tapRow(list, 0);
		choose(2);
		waitFor("auto-rename queue", () -> app().getArQueueManager().isRenameFileInQueue(inner.getPath()));
	}

	@Test
	public void bulkEditWritesTickedFieldsToEveryCheckedFile() throws Exception {
		File a = mp3("track01.mp3", "Live/a.mp3", "Alpha", "Song A", "First");
		File b = mp3("track02.mp3", "Live/deeper/b.mp3", "Beta", "Song B", "Second");
		// c sits outside Live, so it must not be touched.
		File c = mp3("track03.mp3", "c.mp3", "Gamma", "Song C", "Third");
		MusicFilesList files = startTab(startApp(false), "A", MusicFilesList.class);
		ListView list = (ListView) files.findViewById(R.id.MUSICFILES);
		((CheckBox) list.getChildAt(0).findViewById(R.id.mycheckbox)).performClick();
		// With only the Live folder ticked, a and b are collected, including b from the nested
		// folder.
		click(files, R.id.EDITTAGGING);
		// The editor starts only after the checked files have been gathered, so the test polls for
		// it.
		waitFor("the bulk editor", () -> shadowOf(files).peekNextStartedActivity() != null);

		TaggingFiles screen = start(nextStarted(files), TaggingFiles.class);
		// Artist suggestions come only from the collected files, so Gamma is absent.
		assertEquals(new HashSet<String>(Arrays.asList("Alpha", "Beta")),
				new HashSet<String>(Arrays.asList(suggestions(screen, R.id.Artist))));
		// Both files hold 2001, and it is listed once.
		assertEquals(Arrays.asList("2001"), Arrays.asList(suggestions(screen, R.id.Year)));
		List<String> genres = Arrays.asList(suggestions(screen, R.id.completeGenre));
		assertTrue(genres.contains("Rock"));
		assertFalse(genres.contains("2001"));
		// Equal sizes prove the genre list has no duplicates.
		assertEquals(genres.size(), new HashSet<String>(genres).size());

		// Only fields whose checkbox is ticked are written; Title gets text below, but its box
		// stays unticked.
		click(screen, R.id.albumcheckbox);
		((EditText) screen.findViewById(R.id.Album)).setText("Together");
		((EditText) screen.findViewById(R.id.Title)).setText("ignored, not ticked");
		click(screen, R.id.savebutton);
		waitFor("the save", screen::isFinishing);

		for (File f : new File[] {a, b}) {
			ID3v24Tag tag = tagOf(f);
			assertEquals("Together", tag.getFirst(FieldKey.ALBUM));
			// The track was not edited, so the 3 from mp3() is kept.
			assertEquals("3", tag.getFirst(FieldKey.TRACK));
		}
		// The unticked Title and the unedited Artist keep each file's own values.
		assertEquals("Song A", tagOf(a).getFirst(FieldKey.TITLE));
		assertEquals("Beta", tagOf(b).getFirst(FieldKey.ARTIST));
		// c was not collected, so its album stays.
		assertEquals("Third", tagOf(c).getFirst(FieldKey.ALBUM));
	}

	@Test
	public void aTrackTheTagCannotHoldIsSkippedAndTheRestSaved() throws Exception {
		File a = mp3("track01.mp3", "a.mp3", "Alpha", "Song A", "First");
		MusicFilesList files = startTab(startApp(false), "A", MusicFilesList.class);
		click(files, R.id.SELECTALL);
		click(files, R.id.EDITTAGGING);
		waitFor("the bulk editor", () -> shadowOf(files).peekNextStartedActivity() != null);
		TaggingFiles screen = start(nextStarted(files), TaggingFiles.class);
		click(screen, R.id.trackcheckbox);
		click(screen, R.id.commentcheckbox);
		((EditText) screen.findViewById(R.id.TrackNo)).setText("3/12");
		((EditText) screen.findViewById(R.id.Comment)).setText("a note");
		click(screen, R.id.savebutton);
		waitFor("the save", screen::isFinishing);
		// The track stays at the 3 from mp3() because "3/12" is not stored, while the comment from
		// the same save is written.
		assertEquals("3", tagOf(a).getFirst(FieldKey.TRACK));
		assertEquals("a note", tagOf(a).getFirst(FieldKey.COMMENT));
	}

	@Test
	public void editTaggingWithNothingCheckedAsksForFiles() throws Exception {
		mp3("track01.mp3", "a.mp3", "Alpha", "Song A", "First");
		MusicFilesList files = startTab(startApp(false), "A", MusicFilesList.class);
		// With no box ticked, Edit only shows a toast and starts no activity.
		click(files, R.id.EDITTAGGING);
		assertEquals("Please Select Files to Tag", ShadowToast.getTextOfLatestToast());
		assertEquals(null, nextStarted(files));
	}
}
