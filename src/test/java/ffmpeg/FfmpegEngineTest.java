/*
 * Checks that FfmpegEngine runs one command at a time. The first command renders one second of
 * generated silence into the null muxer, and a second execute issued meanwhile throws
 * CommandException. The loop polls for at most 200 × 50 ms = 10 s, idling the main looper each
 * time so that the engine's posted callbacks run. Only the first command's start, success and
 * finish may then appear, in that order.
 */
package ffmpeg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import errors.CommandException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The engine takes one command at a time and reports each in order on the main thread.
 */
@RunWith(RobolectricTestRunner.class)
public class FfmpegEngineTest {

    @Test
    public void refusesASecondCommandWhileOneRuns() throws Exception {
        FfmpegEngine engine = FfmpegEngine.getInstance(RuntimeEnvironment.getApplication());
        StringBuilder events = new StringBuilder();
        ExecuteHandler handler = new ExecuteHandler() {
            public void onStart() { events.append("start "); }
            public void onProgress(String message) { }
            public void onSuccess(String message) { events.append("success "); }
            public void onFailure(String message) { events.append("failure "); }
            public void onFinish() { events.append("finish"); }
        };
        engine.execute(new String[]{"-v", "error", "-f", "lavfi", "-i", "anullsrc", "-t", "1", "-f", "null", "-"}, handler);
        assertThrows(CommandException.class, () -> engine.execute(new String[]{"-version"}, handler));
        for (int i = 0; i < 200 && !events.toString().endsWith("finish"); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("start success finish", events.toString());
    }
}
