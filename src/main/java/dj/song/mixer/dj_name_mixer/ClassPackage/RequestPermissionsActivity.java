/*
 * Asks for five permissions as soon as it opens, and when all are granted it relaunches the Intent
 * passed in the "previous_intent" extra, then closes without animation. Any refusal asks again, so
 * it keeps asking until either all are granted or the user has blocked the prompt for a refused
 * permission; in that case the screen closes without relaunching.
 */
package dj.song.mixer.dj_name_mixer.ClassPackage;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Trace;

public class RequestPermissionsActivity extends Activity {

    private static String[] permissions = {
            android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
            android.Manifest.permission.READ_EXTERNAL_STORAGE,
            android.Manifest.permission.RECORD_AUDIO,
            android.Manifest.permission.WAKE_LOCK,
            android.Manifest.permission.INTERNET
    };
    private Intent previousIntent;

    @TargetApi(Build.VERSION_CODES.M)
    private void requestAppPermissions() {
        // Brackets the request in a named trace section so it shows up in system traces.
        Trace.beginSection("requestPermissions");
        // The request code is not checked in onRequestPermissionsResult, which treats every result
        // the same way.
        requestPermissions(permissions,
                999);
        Trace.endSection();
    }

    private boolean allGranted(int[] grantResults) {
        for (int result : grantResults) {
            // Any result but granted fails, and so does an empty array from an interrupted request.
            if (result != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return grantResults.length > 0;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The "previous_intent" extra must be present; without extras, getExtras() is null and
        // this line throws.
        this.previousIntent = (Intent) getIntent().getExtras().get("previous_intent");
        requestAppPermissions();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (allGranted(grantResults)) {
            // setFlags replaces the intent's existing flags; together with the zero transition
            // below, the relaunch runs without animation.
            this.previousIntent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            startActivity(this.previousIntent);
            finish();
            overridePendingTransition(0, 0);
            return;
        }
        // A denial asks again, unless the user chose not to be asked again; then this screen closes.
        for (int i = 0; i < grantResults.length; i++) {
            // permissions here is the callback's array, aligned index by index with grantResults,
            // not the static field.
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED && !shouldShowRequestPermissionRationale(permissions[i])) {
                finish();
                return;
            }
        }
        requestAppPermissions();
    }
}
