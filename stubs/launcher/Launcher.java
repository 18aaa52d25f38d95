/*
 * The start: the app is hosted code, and its host here is Robolectric. This launcher does the
 * host's part and no more: it puts the sample MP3s of stubs/samples into the emulated external
 * storage, launches the activity that the manifest names as launcher, and prints what the first
 * screen shows. Run it with: mvn -q test -Dtest=Launcher -Dsurefire.failIfNoSpecifiedTests=false
 */
package launcher;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.talnevik.R;
import com.talnevik.app.android.DroID3Tagger.CheckBoxifiedText;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowTabHost.ShadowTabSpec;

@RunWith(RobolectricTestRunner.class)
public class Launcher {

    @Test
    public void start() throws Exception {
        File storage = Environment.getExternalStorageDirectory();
        storage.mkdirs();
        for (File sample : new File("stubs/samples").listFiles()) {
            Files.copy(sample.toPath(), new File(storage, sample.getName()).toPath());
        }
        Context app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> main = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(main, launch).setup().get();
        System.out.println("== " + activity.getClass().getSimpleName());

        // The tabs, and the activity of the tab shown, started as a TabHost would start it.
        TabHost tabs = ((TabActivity) activity).getTabHost();
        Intent shown = null;
        for (String tag : new String[] {"A", "B", "C"}) {
            ShadowTabSpec spec = shadowOf(shadowOf(tabs).getSpecByTag(tag));
            boolean current = tag.equals(tabs.getCurrentTabTag());
            System.out.println("tab: " + spec.getIndicatorLabel() + (current ? "  (shown)" : ""));
            if (current) {
                shown = spec.getContentAsIntent();
            }
        }
        Activity tab = Robolectric.buildActivity(Class.forName(shown.getComponent().getClassName())
                .asSubclass(Activity.class), shown).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("folder: " + ((TextView) tab.findViewById(R.id.filepath)).getText().toString().trim());
        ListAdapter files = ((ListView) tab.findViewById(R.id.MUSICFILES)).getAdapter();
        for (int i = 0; i < files.getCount(); i++) {
            System.out.println("  " + ((CheckBoxifiedText) files.getItem(i)).mText);
        }
    }
}
