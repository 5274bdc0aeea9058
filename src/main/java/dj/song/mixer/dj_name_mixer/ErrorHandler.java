package dj.song.mixer.dj_name_mixer;

import android.widget.Toast;

import dj.song.mixer.dj_name_mixer.ClassPackage.MainActivity;

/**
 * Tells the user that an ffmpeg run of a mix failed.
 */
public class ErrorHandler {

    public static void onFailure() {
        Toast.makeText(MainActivity.instance, R.string.mix_failed, Toast.LENGTH_SHORT).show();
    }
}
