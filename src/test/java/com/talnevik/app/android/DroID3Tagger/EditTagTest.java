/*
 * Tests the single-file editor opened from the file dialog. Its info tab reads and writes tag
 * fields, and its album-art tab fetches art through the catalogue served by lastFm() and embeds it
 * in the file. Cases cover blanked fields, a full date and a bracketed genre that are kept as
 * typed, and an unreadable file. The art cases also cover a cancelled download, a lookup by title
 * and artist when the album is unknown, and a lookup with no tag values.
 */
package com.talnevik.app.android.DroID3Tagger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.talnevik.R;
import com.talnevik.app.android.DroID3Tagger.gui.activity.AlbumArt;
import com.talnevik.app.android.DroID3Tagger.gui.activity.MusicFilesList;
import com.talnevik.app.android.DroID3Tagger.gui.activity.TabCreation;
import com.talnevik.app.android.DroID3Tagger.gui.activity.ViewAndEditInfo;

import java.io.File;
import java.nio.file.Files;

import org.jaudiotagger.tag.FieldKey;
import org.jaudiotagger.tag.id3.ID3v24Tag;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class EditTagTest extends AppTest {

	/** Opens "View and Edit Info" on the only file, as the file dialog does. */
	private TabCreation openEditor() {
		// The editor is opened on row 0, so callers must create exactly one audio file at the top
		// of the listing.
		MusicFilesList files = startTab(startApp(false), "A", MusicFilesList.class);
		tapRow((ListView) files.findViewById(R.id.MUSICFILES), 0);
		choose(0);
		return start(nextStarted(files), TabCreation.class);
	}

	private static Bitmap shown(AlbumArt art) {
		// Returns the bitmap in the art tab's image view; tests compare it by identity with the
		// placeholder.
		return ((BitmapDrawable) ((ImageView) art.findViewById(R.id.image)).getDrawable()).getBitmap();
	}

	private static String text(android.app.Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void viewAndEditInfoShowsAndSavesTheTag() throws Exception {
		File f = mp3("track01.mp3", "one.mp3", "Old Artist", "Old Title", "Old Album");
		ViewAndEditInfo info = startTab(openEditor(), "A", ViewAndEditInfo.class);
		assertEquals("Old Artist", text(info, R.id.Artist));
		assertEquals("Old Title", text(info, R.id.Title));
		assertEquals("Old Album", text(info, R.id.Album));
		assertEquals("2001", text(info, R.id.Year));
		// Year and track come from mp3(), which sets 2001 and 3 on every file it makes.
		assertEquals("3", text(info, R.id.TrackNo));

		((EditText) info.findViewById(R.id.Title)).setText("New Title");
		((EditText) info.findViewById(R.id.Comment)).setText("a note");
		((EditText) info.findViewById(R.id.editGenre)).setText("Jazz");
		((EditText) info.findViewById(R.id.Year)).setText("");
		((EditText) info.findViewById(R.id.TrackNo)).setText("");
		// Year and track were emptied in the form, so the save must clear them rather than keep
		// 2001 and 3.
		click(info, R.id.savebutton);
		waitFor("the save", info::isFinishing);

		ID3v24Tag tag = tagOf(f);
		assertEquals("New Title", tag.getFirst(FieldKey.TITLE));
		// The artist was not edited and must survive the save.
		assertEquals("Old Artist", tag.getFirst(FieldKey.ARTIST));
		assertEquals("a note", tag.getFirst(FieldKey.COMMENT));
		assertEquals("Jazz", tag.getFirst(FieldKey.GENRE));
		assertEquals("", tag.getFirst(FieldKey.YEAR));
		assertEquals("", tag.getFirst(FieldKey.TRACK));
	}

	@Test
	public void aFullDateAndALetterGenreCodeAreShownAndKept() throws Exception {
		File f = mp3("track01.mp3", "one.mp3", "Artist", "Title", "Album");
		// A year with month and day, and a genre written in brackets.
		setField(f, FieldKey.YEAR, "2004-05-12");
		setField(f, FieldKey.GENRE, "(RX)");
		ViewAndEditInfo info = startTab(openEditor(), "A", ViewAndEditInfo.class);
		assertEquals("2004-05-12", text(info, R.id.Year));
		assertEquals("(RX)", text(info, R.id.editGenre));
		click(info, R.id.savebutton);
		waitFor("the save", info::isFinishing);
		// Saving without edits must write both values back exactly as they were read.
		assertEquals("2004-05-12", tagOf(f).getFirst(FieldKey.YEAR));
		assertEquals("(RX)", tagOf(f).getFirst(FieldKey.GENRE));
	}

	@Test
	public void aFileThatCannotBeReadLeavesTheFileOpenedBeforeAlone() throws Exception {
		File f = mp3("track01.mp3", "a.mp3", "Artist", "Kept", "Album");
		// b.mp3 holds plain text, so reading its tag fails.
		Files.write(new File(sdcard, "b.mp3").toPath(), "not audio".getBytes());
		MusicFilesList files = startTab(startApp(false), "A", MusicFilesList.class);
		ListView list = (ListView) files.findViewById(R.id.MUSICFILES);
		tapRow(list, 0);
		choose(0);
		// a.mp3 is opened first, so the editor has already held a readable file.
		start(nextStarted(files), TabCreation.class);
		tapRow(list, 1);
		choose(0);
		TabCreation broken = start(nextStarted(files), TabCreation.class);
		// The toast names the file that could not be read.
		waitFor("the toast", () -> ShadowToast.showedToast("Unable to read file b.mp3"));

		ViewAndEditInfo info = startTab(broken, "A", ViewAndEditInfo.class);
		((EditText) info.findViewById(R.id.Title)).setText("Overwritten");
		click(info, R.id.savebutton);
		waitFor("the save", info::isFinishing);
		// Saving from the broken editor must not write into a.mp3, the file opened before it.
		assertEquals("Kept", tagOf(f).getFirst(FieldKey.TITLE));
	}

	@Test
	public void getArtShowsTheServersImageAndSaveEmbedsIt() throws Exception {
		// The catalogue has The Band with The Album, so the album lookup can succeed.
		lastFm("1\tThe Band\tA Song\tThe Album\t2\tRock");
		// The title differs from the catalogue's, so only artist and album can produce the match.
		File f = mp3("track01.mp3", "one.mp3", "The Band", "Another Song", "The Album");
		AlbumArt art = startTab(openEditor(), "B", AlbumArt.class);
		assertEquals("The Album", text(art, R.id.albumcontent));
		// Before any download, the tab shows the shared placeholder bitmap itself.
		assertSame(TabCreation.getPlaceholder(), shown(art));

		click(art, R.id.getartbutton);
		// The download runs off the GUI thread, so the test polls until the shown bitmap is no
		// longer the placeholder.
		waitFor("the download", () -> shown(art) != TabCreation.getPlaceholder());
		// Save embeds the downloaded image in the file's tag; the test polls until the tag holds
		// it.
		click(art, R.id.artsavebutton);
		waitFor("the art in the file", () -> {
			try {
				return tagOf(f).getFirstArtwork() != null;
			} catch (Exception e) {
				return false;
			}
		});

		// Shown again from the tag, not the placeholder.
		AlbumArt again = startTab(openEditor(), "B", AlbumArt.class);
		// Reopening the editor shows the picture read from the tag.
		assertNotSame(TabCreation.getPlaceholder(), shown(again));
		assertNotNull(GetAlbumArt.fromTag(tagOf(f)));
	}

	@Test
	public void getArtAgainAfterACancelShowsTheImage() throws Exception {
		lastFm("1\tThe Band\tA Song\tThe Album\t2\tRock");
		mp3("track01.mp3", "one.mp3", "The Band", "A Song", "The Album");
		AlbumArt art = startTab(openEditor(), "B", AlbumArt.class);
		click(art, R.id.getartbutton);
		((ProgressDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The progress dialog's positive button cancels the running download.
		idle();
		// A second Get Art after the cancel must still download and show the image.
		click(art, R.id.getartbutton);
		waitFor("the download", () -> shown(art) != TabCreation.getPlaceholder());
	}

	@Test
	public void getArtByTitleAndArtistWhenTheAlbumIsUnknown() throws Exception {
		lastFm("1\tThe Band\tA Song\tThe Album\t2\tRock");
		// The album is not in the catalogue, so the art must come from the track lookup by title
		// and artist.
		mp3("track01.mp3", "one.mp3", "The Band", "A Song", "Not Listed");
		AlbumArt art = startTab(openEditor(), "B", AlbumArt.class);
		click(art, R.id.getartbutton);
		waitFor("the download", () -> shown(art) != TabCreation.getPlaceholder());
	}

	@Test
	public void saveBeforeAnyDownloadSaysThereIsNoArt() throws Exception {
		File f = mp3("track01.mp3", "one.mp3", "The Band", "A Song", "The Album");
		AlbumArt art = startTab(openEditor(), "B", AlbumArt.class);
		// Nothing has been downloaded yet, so Save only shows the toast and leaves the tag without
		// art.
		click(art, R.id.artsavebutton);
		waitFor("the toast", () -> ShadowToast.showedToast("No album art available to save!"));
		assertNull(tagOf(f).getFirstArtwork());
	}

	@Test
	public void getArtWithoutArtistAlbumOrTitleReportsInsufficientData() throws Exception {
		lastFm("1\tThe Band\tA Song\tThe Album\t2\tRock");
		// With no artist, title or album in the tag, neither lookup has values to send.
		mp3("track01.mp3", "one.mp3", null, null, null);
		AlbumArt art = startTab(openEditor(), "B", AlbumArt.class);
		click(art, R.id.getartbutton);
		waitFor("the toasts", () -> ShadowToast.showedToast("Insufficient Data to Retrieve AlbumArt"));
		assertTrue(ShadowToast.showedToast("Error retriving data from server!"));
		// Both toasts are expected, and the placeholder stays on screen.
		assertSame(TabCreation.getPlaceholder(), shown(art));
	}
}
