/*
 * Runs auto-tagging end to end. Files are made with mp3(), the fingerprint catalogue is served
 * through lastFm(), and the queue thread is started from the queue tab or the manager. The test
 * then polls the completed-files cursor and the notification before reading tags back from disk.
 * One test moves and removes queue rows through the row dialog, where the head of a running queue
 * cannot be moved or removed. Each test that starts the queue thread stops it before it ends.
 */
package com.talnevik.app.android.DroID3Tagger;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.database.Cursor;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.talnevik.R;
import com.talnevik.app.android.DroID3Tagger.autotag.ATQueueManager;
import com.talnevik.app.android.DroID3Tagger.gui.activity.ATCompleted;
import com.talnevik.app.android.DroID3Tagger.gui.activity.ATQueueStatus;
import com.talnevik.app.android.DroID3Tagger.gui.activity.CompletionView;
import com.talnevik.app.android.DroID3Tagger.gui.activity.MainActivity;
import com.talnevik.app.android.DroID3Tagger.gui.activity.MusicFilesList;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.jaudiotagger.tag.FieldKey;
import org.jaudiotagger.tag.id3.ID3v24Tag;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class AutoTagTest extends AppTest {

	/**
	 * found has a catalogue line and unknown has none, so unknown must come through untouched.
	 */
	private File found, unknown;

	/** Two files, only the first in the stand-in's catalogue. */
	private void twoFiles() throws Exception {
		// Artist and album are left null, so the artist, album, track and genre read back later
		// can only come from the catalogue match.
		found = mp3("track01.mp3", "found.mp3", null, "old", null);
		// A full date is set before tagging, and the test expects it unchanged afterwards.
		setField(found, FieldKey.YEAR, "2004-05-12");
		unknown = mp3("track02.mp3", "unknown.mp3", "Nobody", "Nothing", null);
		// The line is keyed by found's fingerprint id and is followed by artist, title, album,
		// track and genre, separated by tabs.
		lastFm(fingerprint(found) + "\tNova Lines\tGlass River\tNight Atlas\t7\tAmbient");
	}

	/**
	 * Each row is built through row(), which is getView with no recycled view, so rows off screen
	 * are read too.
	 */
	private static List<String> column(ListView list, int id) {
		List<String> texts = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			texts.add(((TextView) row(list, i).findViewById(id)).getText().toString());
		}
		return texts;
	}

	/**
	 * The cursor is closed at once because waitFor calls this every 20 ms until the count is
	 * reached.
	 */
	private int completed() {
		Cursor c = app().getQueueManager().getCompletedFiles();
		int n = c.getCount();
		c.close();
		return n;
	}

	/**
	 * Returns null until the notification is posted; otherwise its custom content view is inflated
	 * into a throwaway FrameLayout to read the text it shows.
	 */
	private String notification() {
		NotificationManager nm = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
		if (shadowOf(nm).getNotification(10010) == null) {
			return null;
		}
		View v = shadowOf(nm).getNotification(10010).contentView.apply(app(), new FrameLayout(app()));
		return ((TextView) v.findViewById(R.id.text)).getText().toString();
	}

	@Test
	public void queuedFilesAreTaggedRenamedAndListed() throws Exception {
		twoFiles();
		// Kept to prove later that the unmatched file is left byte for byte as it was.
		byte[] unknownBytes = Files.readAllBytes(unknown.toPath());
		MainActivity main = startApp(false);
		ATQueueStatus queue = startTab(main, "B", ATQueueStatus.class);
		// The thread is started from the queue tab before any file is sent, so files queued from
		// the list are picked up.
		click(queue, R.id.start);
		assertTrue(app().getQueueManager().isRunning());

		MusicFilesList files = startTab(main, "A", MusicFilesList.class);
		click(files, R.id.SELECTALL);
		click(files, R.id.AUTOTAGGING);
		// The unmatched file also counts as completed, with an error status, so a count of 2
		// covers both outcomes.
		waitFor("both files done", () -> completed() == 2);
		waitFor("the notification", () -> "Auto-Tagging complete!".equals(notification()));

		// The new name is "artist - title.mp3" built from the catalogue values, and the old name
		// no longer exists.
		File renamed = new File(sdcard, "Nova Lines - Glass River.mp3");
		assertFalse(found.exists());
		ID3v24Tag tag = tagOf(renamed);
		assertEquals("Nova Lines", tag.getFirst(FieldKey.ARTIST));
		assertEquals("Glass River", tag.getFirst(FieldKey.TITLE));
		assertEquals("Night Atlas", tag.getFirst(FieldKey.ALBUM));
		assertEquals("7", tag.getFirst(FieldKey.TRACK));
		assertEquals("Ambient", tag.getFirst(FieldKey.GENRE));
		assertEquals("2004-05-12", tag.getFirst(FieldKey.YEAR));
		// No listPref value is set in this test, and art is still expected to be embedded.
		assertNotNull(GetAlbumArt.fromTag(tag));
		assertArrayEquals(unknownBytes, Files.readAllBytes(unknown.toPath()));

		CompletionView view = Robolectric.buildActivity(CompletionView.class).setup().get();
		ATCompleted done = startTab(view, "A", ATCompleted.class);
		ListView list = (ListView) done.findViewById(R.id.COMPLETIONSTATUS);
		// Completed rows show the names the files had when they were queued, not the new names.
		assertEquals("[found.mp3, unknown.mp3]", column(list, R.id.FILENAME).toString());
		// The error status ends in a space, and the comparison is exact.
		assertEquals("[Success, Error - Unable To Recognize Track ]", column(list, R.id.STATUS_INFO).toString());
		app().getQueueManager().stopQueueThread();
	}

	@Test
	public void queueRowsMoveAndRemoveButTheFirstStaysWhileRunning() throws Exception {
		ATQueueManager qm = app().getQueueManager();
		ATQueueStatus queue = startTab(startApp(false), "B", ATQueueStatus.class);
		// Running and waiting for work; files added without waking it stay queued.
		qm.startQueueThread();
		// Scans every live thread for a running QueueThread whose state is WAITING.
		waitFor("the queue thread to wait", () -> Thread.getAllStackTraces().keySet().stream().anyMatch(
				t -> t instanceof QueueThread && ((QueueThread) t).isRunning() && t.getState() == Thread.State.WAITING));
		for (String name : new String[] {"a.mp3", "b.mp3", "c.mp3", "d.mp3"}) {
			// No real files are needed here, because only the queue entries are examined.
			qm.addFileToQueue(new File(sdcard, name).getPath());
		}
		// The tab is reloaded from the queue before its rows are read.
		queue.load();
		idle();
		ListView list = (ListView) queue.findViewById(R.id.QUEUEDFILES);
		assertEquals("[a.mp3, b.mp3, c.mp3, d.mp3]", column(list, R.id.FILENAME).toString());

		tapRow(list, 2);
		// Dialog item 0 moves the tapped row up one place: c goes from position 2 to 1.
		choose(0);
		assertEquals("[a.mp3, c.mp3, b.mp3, d.mp3]", column(list, R.id.FILENAME).toString());
		tapRow(list, 2);
		// Item 1 moves the row down one place: b goes from position 2 to 3.
		choose(1);
		assertEquals("[a.mp3, c.mp3, d.mp3, b.mp3]", column(list, R.id.FILENAME).toString());
		tapRow(list, 1);
		// Item 2 removes the row: c is dropped from position 1.
		choose(2);
		assertEquals("[a.mp3, d.mp3, b.mp3]", column(list, R.id.FILENAME).toString());

		tapRow(list, 0);
		// Removing row 0 is refused while running, because that file is the one in progress.
		choose(2);
		assertEquals("Current File under Progress", ShadowToast.getTextOfLatestToast());
		tapRow(list, 1);
		// Moving row 1 up is refused too, because it would push the file in progress out of first
		// place.
		choose(0);
		assertEquals("First File under Progress", ShadowToast.getTextOfLatestToast());
		click(queue, R.id.QUEUESELECTALL);
		// With every row ticked, Remove drops all rows except the first, leaving only a.mp3.
		click(queue, R.id.remove);
		assertEquals("First file under progress!", ShadowToast.getTextOfLatestToast());
		assertEquals("[a.mp3]", column(list, R.id.FILENAME).toString());
		qm.stopQueueThread();

		// Stopped, the last file goes too; Remove on the empty queue then does nothing.
		click(queue, R.id.QUEUESELECTALL);
		// With the thread stopped, the head row is no longer protected.
		click(queue, R.id.remove);
		click(queue, R.id.remove);
		assertEquals("[]", column(list, R.id.FILENAME).toString());
	}

	@Test
	public void withoutAlbumArtSettingNoArtIsFetched() throws Exception {
		twoFiles();
		// "0" in listPref selects auto-tagging without album art, the setting the WithAlbumArt
		// screen edits.
		PreferenceManager.getDefaultSharedPreferences(app()).edit().putString("listPref", "0").commit();
		// The file is queued before the thread starts, so the thread finds it without any tab
		// being involved.
		app().getQueueManager().addFileToQueue(found.getPath());
		app().getQueueManager().startQueueThread();
		waitFor("the file done", () -> completed() == 1);
		ID3v24Tag tag = tagOf(new File(sdcard, "Nova Lines - Glass River.mp3"));
		assertEquals("Night Atlas", tag.getFirst(FieldKey.ALBUM));
		// The album still comes from the catalogue; only the artwork is left out.
		assertNull(tag.getFirstArtwork());
		app().getQueueManager().stopQueueThread();
	}

	@Test
	public void aFileInTheRenameQueueIsRefused() throws Exception {
		File f = mp3("track01.mp3", "one.mp3", "A", "B", "C");
		// The file is placed in the rename queue first, then offered to auto-tag through row
		// dialog item 1.
		app().getArQueueManager().addFileToRename(f.getPath());
		MusicFilesList files = startTab(startApp(false), "A", MusicFilesList.class);
		tapRow((ListView) files.findViewById(R.id.MUSICFILES), 0);
		choose(1);
		// The refusal appears as a toast naming the path; the test polls because it may not appear
		// on the tap itself.
		waitFor("the toast", () -> ShadowToast.showedToast(f.getPath() + " is already in AutoRenaming Queue!"));
		// The refused file must not end up in the auto-tag queue either.
		assertFalse(app().getQueueManager().isFileInQueue(f.getPath()));
	}
}
