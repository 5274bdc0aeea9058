/*
 * Starts the app as a launcher would, under Robolectric. It checks that the manifest's application
 * class built its ffmpeg engine and grants the three permissions MainActivity asks for. It then
 * resolves the launcher activity from the package manager's launch intent and sets it up. Finally
 * it prints the title and every visible text view of the main screen and expects the Mix button
 * among them.
 */
package dj.song.mixer.dj_name_mixer.ClassPackage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import dj.song.mixer.dj_name_mixer.FFMPEG_Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Job 1, and README's start command: the app starts through its manifest's application class and
 * launcher activity, with the permissions granted, and prints what the main screen holds.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void startsThroughManifestAndShowsMainScreen() throws Exception {
        Application application = RuntimeEnvironment.getApplication();
        assertTrue(application instanceof FFMPEG_Application);
        assertNotNull(FFMPEG_Application.ffmpegEngine);
        // Granted before the launch, or MainActivity would hand off to RequestPermissionsActivity
        // and finish.
        shadowOf(application).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO);

        Intent launch = application.getPackageManager().getLaunchIntentForPackage(application.getPackageName());
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();

        assertEquals(MainActivity.class, launcher);
        // Not finishing shows the permission check passed; a non-empty silence file shows
        // prepareSilence copied the raw clip.
        assertTrue(!activity.isFinishing());
        assertTrue(new java.io.File(MainActivity.silencePath).length() > 0);
        StringBuilder screen = new StringBuilder(activity.getTitle() + "\n");
        describe(activity.findViewById(android.R.id.content), screen);
        System.out.print(screen);
        assertTrue(screen.toString(), screen.indexOf("Button btnMix: Mix") >= 0);
    }

    /**
     * Walks the tree depth first and writes one line per visible TextView, Buttons and EditTexts
     * included: class, id entry name, text, and the hint in brackets. A hidden view hides its
     * whole subtree.
     */
    private static void describe(View view, StringBuilder screen) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            String id = view.getId() == View.NO_ID ? "" : " " + view.getResources().getResourceEntryName(view.getId());
            screen.append("  ").append(view.getClass().getSimpleName()).append(id).append(": ").append(text.getText())
                    .append(text.getHint() == null ? "" : "[" + text.getHint() + "]").append('\n');
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                describe(((ViewGroup) view).getChildAt(i), screen);
            }
        }
    }
}
