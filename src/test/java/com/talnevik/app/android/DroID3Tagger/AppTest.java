package com.talnevik.app.android.DroID3Tagger;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.TabActivity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.talnevik.app.android.DroID3Tagger.gui.activity.MainActivity;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.audio.mp3.MP3File;
import org.jaudiotagger.tag.FieldKey;
import org.jaudiotagger.tag.id3.ID3v24Tag;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

import lastfm.LastFmStandIn;

/**
 * Runs the app as its host would: external storage in target/sdcard (one folder for the whole run,
 * as the app keeps its path in a static), the launcher activity from the manifest, and a tab's
 * activity started from its TabHost intent.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

	protected File sdcard;

	@Before
	public void emptyStorage() throws Exception {
		sdcard = new File("target/sdcard").getAbsoluteFile();
		// Storage is wiped before each test, so files from earlier tests never appear in the list.
		delete(sdcard);
		sdcard.mkdirs();
		ShadowEnvironment.setExternalStorageDirectory(sdcard.toPath());
	}

	private LastFmStandIn lastFm;

	/** Starts the Last.fm stand-in with these catalogue lines and routes the app's HTTP to it. */
	protected void lastFm(String... catalogue) throws Exception {
		File file = new File("target/catalogue.tsv");
		Files.write(file.toPath(), Arrays.asList(catalogue));
		lastFm = LastFmStandIn.start(file);
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(lastFm.getPort()));
	}

	@After
	public void stopLastFm() {
		if (lastFm != null) {
			lastFm.stop();
		}
	}

	/** The id the fingerprint library gives the file. */
	protected int fingerprint(File f) {
		return new QueueThread(app().getQueueManager()).getID(f.getPath(), " ", " ", " ", 0, 0);
	}

	private static void delete(File f) {
		// listFiles gives null for a plain file or a missing path, which ends the recursion.
		File[] children = f.listFiles();
		if (children != null) {
			for (File c : children) {
				delete(c);
			}
		}
		// Children are deleted first, because File.delete removes only an empty folder.
		f.delete();
	}

	protected DroID3Tagger app() {
		return (DroID3Tagger) RuntimeEnvironment.getApplication();
	}

	/** A sample MP3 of stubs/samples copied to path (relative to the storage root), tagged. */
	protected File mp3(String sample, String path, String artist, String title, String album) throws Exception {
		File f = new File(sdcard, path);
		f.getParentFile().mkdirs();
		// Files.copy fails if the target exists, so each path can be used only once per test.
		Files.copy(new File("stubs/samples/" + sample).toPath(), f.toPath());
		MP3File mp3 = (MP3File) AudioFileIO.read(f);
		ID3v24Tag tag = new ID3v24Tag();
		// A null value leaves that field out of the tag, for tests of missing data.
		if (artist != null) tag.setField(FieldKey.ARTIST, artist);
		if (title != null) tag.setField(FieldKey.TITLE, title);
		if (album != null) tag.setField(FieldKey.ALBUM, album);
		// Every sample gets year 2001 and track 3, and the tests expect these values back.
		tag.setField(FieldKey.YEAR, "2001");
		tag.setField(FieldKey.TRACK, "3");
		mp3.setID3v2Tag(tag);
		mp3.commit();
		return f;
	}

	/** Writes one field into the file's tag. */
	protected static void setField(File f, FieldKey key, String value) throws Exception {
		MP3File mp3 = (MP3File) AudioFileIO.read(f);
		ID3v24Tag tag = mp3.getID3v2TagAsv24();
		tag.setField(key, value);
		mp3.setID3v2Tag(tag);
		mp3.commit();
	}

	protected static ID3v24Tag tagOf(File f) throws Exception {
		return ((MP3File) AudioFileIO.read(f)).getID3v2TagAsv24();
	}

	protected MainActivity startApp(boolean tabstatus) {
		Intent launch = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
		if (tabstatus) {
			// Only added when asked for. Otherwise the intent carries no tabstatus extra at all.
			launch.putExtra("tabstatus", true);
		}
		return Robolectric.buildActivity(MainActivity.class, launch).setup().get();
	}

	/** The activity of the tab with the given tag, started from the tab's intent. */
	protected static <T extends Activity> T startTab(TabActivity host, String tag, Class<T> type) {
		Intent intent = shadowOf(shadowOf(host.getTabHost()).getSpecByTag(tag)).getContentAsIntent();
		return start(intent, type);
	}

	protected static <T extends Activity> T start(Intent intent, Class<T> type) {
		// Fails at once when the intent names a different activity from the one the test expects.
		assertTrue(intent.getComponent().getClassName(), intent.getComponent().getClassName().equals(type.getName()));
		T activity = Robolectric.buildActivity(type, intent).setup().get();
		// Idles so that work the activity posted during setup has run before the test looks.
		idle();
		return activity;
	}

	protected static Intent nextStarted(Activity activity) {
		return shadowOf(activity).getNextStartedActivity();
	}

	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main looper until the condition holds; the app's own threads run meanwhile. */
	protected static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
		// The limit is 30 s. After that the assert fails and names what never happened.
		long end = System.currentTimeMillis() + 30000;
		while (true) {
			idle();
			if (condition.getAsBoolean()) {
				return;
			}
			assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
			// A short sleep lets the app's background threads progress between looper runs.
			Thread.sleep(20);
		}
	}

	protected static void click(Activity activity, int id) {
		activity.findViewById(id).performClick();
		idle();
	}

	/** Taps the row of a list as a user would. */
	protected static void tapRow(ListView list, int position) {
		// Child views count from the first visible row, so the position is shifted to a child
		// index.
		list.getChildAt(position - list.getFirstVisiblePosition()).performClick();
		idle();
	}

	/** Picks an item of the dialog on screen. */
	protected static void choose(int item) {
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
		idle();
	}

	protected static View row(ListView list, int position) {
		// Binds a new row with no recycled view, so rows off screen can be read too.
		return list.getAdapter().getView(position, null, list);
	}
}
