package dj.song.mixer.dj_name_mixer.ClassPackage;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/**
 * Job 3: without its permissions the main screen goes through RequestPermissionsActivity, which asks
 * until all five are granted and then starts the main screen again.
 */
@RunWith(RobolectricTestRunner.class)
public class PermissionsTest {

    static final String ASK = "android.content.pm.action.REQUEST_PERMISSIONS";

    /** The user's answer, delivered the way the system's permission screen delivers it. */
    private static void answer(RequestPermissionsActivity request, String[] permissions, int... results) {
        Intent answer = new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", permissions)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", results);
        shadowOf(request).internalCallDispatchActivityResult("@android:requestPermissions:",
                shadowOf(request).getLastRequestedPermission().requestCode, Activity.RESULT_OK, answer);
    }

    @Test
    public void mainScreenWaitsUntilAllPermissionsAreGranted() {
        Intent launch = new Intent(Intent.ACTION_MAIN);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        assertTrue(main.isFinishing());
        Intent gate = shadowOf(main).getNextStartedActivity();
        assertEquals(RequestPermissionsActivity.class.getName(), gate.getComponent().getClassName());
        assertEquals(launch, gate.getParcelableExtra("previous_intent"));

        RequestPermissionsActivity request = Robolectric.buildActivity(RequestPermissionsActivity.class, gate).setup().get();
        ShadowActivity.PermissionsRequest asked = shadowOf(request).getLastRequestedPermission();
        String[] five = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.RECORD_AUDIO, Manifest.permission.WAKE_LOCK, Manifest.permission.INTERNET};
        assertArrayEquals(five, asked.requestedPermissions);
        assertEquals(ASK, shadowOf(request).getNextStartedActivity().getAction());

        answer(request, five, 0, 0, -1, 0, 0);
        assertFalse(request.isFinishing());
        assertEquals(ASK, shadowOf(request).getNextStartedActivity().getAction());

        answer(request, five, 0, 0, 0, 0, 0);
        assertTrue(request.isFinishing());
        assertEquals(MainActivity.class.getName(), shadowOf(request).getNextStartedActivity().getComponent().getClassName());
    }
}
