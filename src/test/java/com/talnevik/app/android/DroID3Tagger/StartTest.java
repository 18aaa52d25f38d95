package com.talnevik.app.android.DroID3Tagger;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TabHost;

import com.talnevik.app.android.DroID3Tagger.gui.activity.MainActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class StartTest extends AppTest {

	private static List<String> labels(TabHost tabs) {
		List<String> labels = new ArrayList<String>();
		for (String tag : new String[] {"A", "B", "C"}) {
			labels.add(shadowOf(shadowOf(tabs).getSpecByTag(tag)).getIndicatorLabel());
		}
		return labels;
	}

	@Test
	public void launcherShowsThreeTabsAndTheNotificationOpensAutoTagQ() {
		MainActivity main = startApp(false);
		assertEquals(Arrays.asList("MusicFiles", "AutoTag Q", "AutoRename Q"), labels(main.getTabHost()));
		assertEquals("A", main.getTabHost().getCurrentTabTag());

		MainActivity fromNotification = startApp(true);
		assertEquals("B", fromNotification.getTabHost().getCurrentTabTag());
	}
}
