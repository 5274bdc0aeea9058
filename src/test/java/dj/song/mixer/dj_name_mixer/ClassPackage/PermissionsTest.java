package dj.song.mixer.dj_name_mixer.ClassPackage;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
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
 * until all five are granted and then starts the main screen again, or closes once the user chose not
 * to be asked again.
 */
@RunWith(RobolectricTestRunner.class)
public class PermissionsTest {

    static final String ASK = "android.content.pm.action.REQUEST_PERMISSIONS";
    static final String[] FIVE = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.RECORD_AUDIO, Manifest.permission.WAKE_LOCK, Manifest.permission.INTERNET};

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
        assertArrayEquals(FIVE, asked.requestedPermissions);
        assertEquals(ASK, shadowOf(request).getNextStartedActivity().getAction());

        // a plain denial leaves the system a reason to show, and the screen asks again
        shadowOf(request.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.RECORD_AUDIO, true);
        answer(request, FIVE, 0, 0, -1, 0, 0);
        assertFalse(request.isFinishing());
        assertEquals(ASK, shadowOf(request).getNextStartedActivity().getAction());

        answer(request, FIVE, 0, 0, 0, 0, 0);
        assertTrue(request.isFinishing());
        assertEquals(MainActivity.class.getName(), shadowOf(request).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void interruptedRequestAsksAgainAndDenialForGoodCloses() {
        RequestPermissionsActivity request = Robolectric.buildActivity(RequestPermissionsActivity.class,
                new Intent().putExtra("previous_intent", new Intent(Intent.ACTION_MAIN))).setup().get();
        shadowOf(request).getNextStartedActivity();

        answer(request, new String[0]);
        assertFalse(request.isFinishing());
        assertEquals(ASK, shadowOf(request).getNextStartedActivity().getAction());

        // denied with "don't ask again": the system has no reason left to show
        answer(request, FIVE, 0, 0, -1, 0, 0);
        assertTrue(request.isFinishing());
        assertNull(shadowOf(request).getNextStartedActivity());
    }
}
