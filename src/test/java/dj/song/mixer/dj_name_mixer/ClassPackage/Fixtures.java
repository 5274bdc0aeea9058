/*
 * Shared setup for the activity tests. Tone files are made with ffmpeg, measured with ffprobe and
 * registered with Robolectric's metadata retriever shadow, so MainActivity.duration reads a real
 * length. The engine can be kept busy with a real-time command. waitFor turns the main looper
 * while ffmpeg threads post back to it.
 */
package dj.song.mixer.dj_name_mixer.ClassPackage;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.media.MediaMetadataRetriever;
import android.os.Environment;
import android.os.Looper;

import dj.song.mixer.dj_name_mixer.FFMPEG_Application;

import ffmpeg.ExecuteHandler;

import java.io.File;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

/**
 * Test helpers: real audio made and measured by ffmpeg, its duration registered as a device would
 * report it, and waiting on the main looper for ffmpeg runs.
 */
final class Fixtures {

    static File appFolder() {
        // Expected to equal the folder MainActivity builds from the app_name string.
        return new File(Environment.getExternalStorageDirectory(), "DJ Name Mixer");
    }

    static MainActivity mainScreen() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The silence clip needs a registered duration too, since mix measures it for each name
        // copy.
        register(MainActivity.silencePath);
        return main;
    }

    /** A sine tone of the given length at path, its duration registered. */
    static String make(String path, double seconds) throws Exception {
        new File(path).getParentFile().mkdirs();
        run("ffmpeg", "-v", "error", "-y", "-f", "lavfi", "-i", "sine=frequency=440:duration=" + seconds, path);
        register(path);
        return path;
    }

    static void register(String path) {
        // Seconds from ffprobe become rounded milliseconds, e.g. 1.5 s becomes 1500.
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION,
                String.valueOf(Math.round(seconds(path) * 1000)));
    }

    static double seconds(String path) {
        try {
            return Double.parseDouble(run("ffprobe", "-v", "error", "-show_entries", "format=duration", "-of", "csv=p=0", path).trim());
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Keeps the engine on a command that plays seconds of tone in real time; true once it ends. */
    static AtomicBoolean occupyEngine(int seconds) throws Exception {
        AtomicBoolean done = new AtomicBoolean();
        // -re reads the generated tone at its native rate, so the command lasts about the given
        // seconds, and -f null - discards the output; while it runs the engine refuses any other
        // command.
        FFMPEG_Application.ffmpegEngine.execute(new String[]{"-v", "error", "-re", "-f", "lavfi", "-i",
                "sine=duration=" + seconds, "-f", "null", "-"}, new ExecuteHandler() {
            public void onStart() {
            }

            public void onProgress(String message) {
            }

            public void onSuccess(String message) {
            }

            public void onFailure(String message) {
            }

            public void onFinish() {
                done.set(true);
            }
        });
        return done;
    }

    static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Up to 600 rounds of 50 ms, about 30 s; each round idles the main looper so callbacks the
        // engine posted run before done is checked again.
        for (int i = 0; i < 600 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertTrue("timed out", done.getAsBoolean());
    }

    private static String run(String... command) throws Exception {
        Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
        String output = new String(process.getInputStream().readAllBytes());
        // The process output doubles as the failure message when the exit code is not 0.
        assertTrue(output, process.waitFor() == 0);
        return output;
    }
}
