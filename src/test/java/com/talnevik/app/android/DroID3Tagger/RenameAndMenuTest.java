package com.talnevik.app.android.DroID3Tagger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.preference.ListPreference;
import android.preference.PreferenceManager;
import android.widget.ListView;
import android.widget.TextView;

import com.talnevik.R;
import com.talnevik.app.android.DroID3Tagger.autoraname.AutoRenameResult;
import com.talnevik.app.android.DroID3Tagger.autotag.AutoTagResult;
import com.talnevik.app.android.DroID3Tagger.gui.activity.ARCompleted;
import com.talnevik.app.android.DroID3Tagger.gui.activity.ARQueueStatus;
import com.talnevik.app.android.DroID3Tagger.gui.activity.ATCompleted;
import com.talnevik.app.android.DroID3Tagger.gui.activity.AboutPreference;
import com.talnevik.app.android.DroID3Tagger.gui.activity.CompletionView;
import com.talnevik.app.android.DroID3Tagger.gui.activity.MainActivity;
import com.talnevik.app.android.DroID3Tagger.gui.activity.MusicFilesList;
import com.talnevik.app.android.DroID3Tagger.gui.activity.WithAlbumArt;

import java.io.File;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class RenameAndMenuTest extends AppTest {

	private int renamed() {
		Cursor c = app().getArQueueManager().getRenameCompletedFiles();
		int n = c.getCount();
		c.close();
		return n;
	}

	private static String status(ListView list, int position) {
		return ((TextView) row(list, position).findViewById(R.id.atStatus)).getText().toString();
	}

	private ListView renameResults(MainActivity main) {
		assertTrue(shadowOf(main).clickMenuItem(R.id.completionview));
		CompletionView view = start(nextStarted(main), CompletionView.class);
		return (ListView) startTab(view, "B", ARCompleted.class).findViewById(R.id.autorenamestatus);
	}

	@Test
	public void queuedFilesAreRenamedFromTheirTags() throws Exception {
		File good = mp3("track01.mp3", "x.mp3", "AC/DC", "Thunder", null);
		File noArtist = mp3("track02.mp3", "y.mp3", null, "Lonely", null);
		MainActivity main = startApp(false);
		startTab(main, "C", ARQueueStatus.class);
		MusicFilesList files = startTab(main, "A", MusicFilesList.class);
		click(files, R.id.SELECTALL);
		click(files, R.id.RENAMING);
		waitFor("both files done", () -> renamed() == 2);
		waitFor("the toast", () -> ShadowToast.showedToast("Rename Process Completed Please View Completed list"));

		assertTrue(new File(sdcard, "AC_DC - Thunder.mp3").exists());
		assertFalse(good.exists());
		assertTrue(noArtist.exists());
		ListView list = renameResults(main);
		assertEquals("Success - Renamed Successfully", status(list, 0));
		assertEquals("Error - Insufficient data to rename!", status(list, 1));
	}

	@Test
	public void aRenameOntoATakenNameIsAFailure() throws Exception {
		File f = mp3("track01.mp3", "x.mp3", "Band", "Song", null);
		File taken = mp3("track02.mp3", "Band - Song.mp3", "Other", "Tune", null);
		long takenSize = taken.length();
		MainActivity main = startApp(false);
		startTab(main, "C", ARQueueStatus.class);
		app().getArQueueManager().addFileToRename(f.getPath());
		app().getArQueueManager().interruptQT();
		waitFor("the file done", () -> renamed() == 1);
		assertTrue(f.exists());
		assertEquals(takenSize, taken.length());
		assertEquals("Error - File could not be renamed!", status(renameResults(main), 0));
	}

	@Test
	public void clearAllEmptiesEachCompletedList() throws Exception {
		app().getQueueManager().addFileToQueue("/music/a.mp3");
		app().getQueueManager().autoTagComplete(new AutoTagResult(1, "/music/a.mp3", true, ""));
		app().getArQueueManager().addFileToRename("/music/b.mp3");
		app().getArQueueManager().autoRenameComplete(new AutoRenameResult(1, "/music/b.mp3", false, "x"));
		CompletionView view = start(new Intent(app(), CompletionView.class), CompletionView.class);
		ATCompleted tagged = startTab(view, "A", ATCompleted.class);
		ARCompleted renamed = startTab(view, "B", ARCompleted.class);
		ListView tagList = (ListView) tagged.findViewById(R.id.COMPLETIONSTATUS);
		ListView renameList = (ListView) renamed.findViewById(R.id.autorenamestatus);
		assertEquals(1, tagList.getAdapter().getCount());
		assertEquals(1, renameList.getAdapter().getCount());

		click(tagged, R.id.clearall);
		assertEquals(0, tagList.getAdapter().getCount());
		assertEquals(1, renameList.getAdapter().getCount());
		click(renamed, R.id.autorenameclearall);
		assertEquals(0, renameList.getAdapter().getCount());
	}

	@Test
	public void menuOpensAboutAndSettingsAndRefreshesTheLibrary() throws Exception {
		MainActivity main = startApp(false);
		assertTrue(shadowOf(main).clickMenuItem(R.id.aboutDisplay));
		AboutPreference about = start(nextStarted(main), AboutPreference.class);
		assertTrue(((TextView) about.findViewById(R.id.displaytext)).getText().toString().contains("last.fm and its APIs"));
		assertEquals(" v1.0", ((TextView) about.findViewById(R.id.appVersion)).getText().toString());

		assertTrue(shadowOf(main).clickMenuItem(R.id.settings));
		WithAlbumArt settings = start(nextStarted(main), WithAlbumArt.class);
		ListPreference art = (ListPreference) settings.findPreference("listPref");
		art.setValue("0");
		assertEquals("0", PreferenceManager.getDefaultSharedPreferences(app()).getString("listPref", "-1"));

		shadowOf(main).clickMenuItem(R.id.refreshlib);
		assertEquals(Intent.ACTION_MEDIA_MOUNTED, shadowOf(app()).getBroadcastIntents().get(0).getAction());
	}
}
