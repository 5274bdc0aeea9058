/*
 * Tests the two ways of making the name track from MainActivity: a text-to-speech screen and a
 * recording screen, both optionally echoed through the ffmpeg engine. Each screen finishes with
 * RESULT_OK after writing its output path into the static MainActivity.secondAudioPath. Main then
 * reads that path when the result is delivered through the saved started intent and shows the file
 * name in txtNameTrack. Static state such as secondAudioPath and MixerSettings.inGain carries over
 * between screens, so one test checks that Up resets it. waitFor polls while ffmpeg runs on
 * another thread.
 */
package dj.song.mixer.dj_name_mixer.ClassPackage;

import static dj.song.mixer.dj_name_mixer.ClassPackage.Fixtures.appFolder;
import static dj.song.mixer.dj_name_mixer.ClassPackage.Fixtures.make;
import static dj.song.mixer.dj_name_mixer.ClassPackage.Fixtures.seconds;
import static dj.song.mixer.dj_name_mixer.ClassPackage.Fixtures.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.widget.TextView;

import com.jaredrummler.materialspinner.MaterialSpinner;

import dj.song.mixer.dj_name_mixer.MixerSettings;
import dj.song.mixer.dj_name_mixer.R;

import java.io.File;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowTextToSpeech;

/**
 * Jobs 4 and 5: the name track by text to speech and by recording, started from the main screen.
 * The speech engine and the microphone write no audio here, so the test leaves real audio where
 * they would have written it; the rest is the app's own code with Debian's ffmpeg.
 */
@RunWith(RobolectricTestRunner.class)
public class NameTrackTest {

    /**
     * Rebuilt before each test by the Fixtures helper.
     */
    MainActivity main;
    /**
     * The intent main last started. receiveResult needs it to route a screen's result back to
     * main.
     */
    Intent started;

    /**
     * Runs before each test. The property keeps the shadow speech engine from writing the
     * synthesis file itself, so speak() provides it. Every media source reports a 1000 ms duration
     * with no preparation delay, so the screens' players can prepare any file.
     */
    @Before
    public void openMainScreen() {
        System.setProperty("robolectric.enableShadowTtsSynthesisToFileWriteToFileSuppression", "true");
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        main = Fixtures.mainScreen();
    }

    /**
     * Init is completed with SUCCESS and later synthesizeToFile calls are set to report SUCCESS
     * before the text is entered. A test can switch that result afterwards, as the failure test
     * does.
     */
    private TextToSpeechActivity openTextToSpeech(String text) {
        main.findViewById(R.id.btnTextToSpeech).performClick();
        started = shadowOf(main).getNextStartedActivity();
        TextToSpeechActivity screen = Robolectric.buildActivity(TextToSpeechActivity.class, started).setup().get();
        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        shadowOf(tts).simulateSynthesizeToFileResult(TextToSpeech.SUCCESS);
        screen.speechText.setText(text);
        return screen;
    }

    /** The speech engine's part: the synthesized speech. */
    private String speak(double seconds) throws Exception {
        return make(appFolder() + "/.TextToSpeech/SpeechAudio.mp3", seconds);
    }

    /** The main screen takes the screen's result and shows the name track. */
    private void handBack(Activity screen, String expectedPath) {
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertEquals(expectedPath, MainActivity.secondAudioPath);
        shadowOf(main).receiveResult(started, Activity.RESULT_OK, null);
        assertEquals(new File(expectedPath).getName(), ((TextView) main.findViewById(R.id.txtNameTrack)).getText().toString());
    }

    /** Picks the item at the popup list's position, as a tap would; returns the chosen value. */
    private static String choose(MaterialSpinner spinner, int position) {
        spinner.getListView().performItemClick(null, position, position);
        return spinner.getItems().get(spinner.getSelectedIndex()).toString();
    }

    @Test
    public void textToSpeechWithEchoHandsBackFfmpegOutput() throws Exception {
        TextToSpeechActivity screen = openTextToSpeech("DJ Test");
        // The chosen item is parsed as a delay in milliseconds.
        int delay = Integer.parseInt(choose(screen.delaySpinner, 90));
        speak(2);

        shadowOf(screen).clickMenuItem(R.id.action_speak);
        // Speak runs the echo first and plays its output, so playback starting means ffmpeg has
        // finished.
        waitFor(() -> screen.mediaPlayer.isPlaying());

        // Next shows a progress dialog while the echo is redone. The screen finishes once it is
        // done, and the dialog is closed by then.
        shadowOf(screen).clickMenuItem(R.id.action_next);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        waitFor(screen::isFinishing);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        String echo = appFolder() + "/.TextToSpeech/EchoTextToSpeech.mp3";
        // aecho lengthens the speech by the chosen delay
        assertEquals(2 + delay / 1000.0, seconds(echo), 0.1);
        handBack(screen, echo);
    }

    @Test
    public void textToSpeechWithoutEchoSpeaksAndHandsBackSpeech() throws Exception {
        TextToSpeechActivity screen = openTextToSpeech("DJ Test");
        // Turning echo off hides its parameters, and speaking then goes straight to the engine's
        // speak call with the text.
        screen.echoSwitch.setChecked(false);
        assertEquals(View.GONE, screen.echoParamsLayout.getVisibility());

        shadowOf(screen).clickMenuItem(R.id.action_speak);
        assertEquals("DJ Test", shadowOf(screen.tts).getLastSpokenText());

        // The speech file is made only after Speak, and Next hands back that unechoed path as it
        // is.
        String speech = speak(1);
        shadowOf(screen).clickMenuItem(R.id.action_next);
        handBack(screen, speech);
    }

    @Test
    public void emptyTextShowsErrorAndSynthesizesNothing() {
        // Text made only of spaces counts as empty. It sets an error on the field, nothing is
        // synthesized and the screen stays open.
        TextToSpeechActivity screen = openTextToSpeech("  ");
        shadowOf(screen).clickMenuItem(R.id.action_next);
        assertEquals(screen.getString(R.string.error_text), screen.speechText.getError().toString());
        assertNull(shadowOf(screen.tts).getLastSynthesizeToFileText());
        assertFalse(screen.isFinishing());
    }

    @Test
    public void recordingWithEchoHandsBackEchoAudio() throws Exception {
        TextView record = main.findViewById(R.id.btnRecord);
        // The first click starts recording and relabels the button Stop. The second stops it,
        // restores Record and opens the recording screen with a path extra inside .Recordings.
        record.performClick();
        assertEquals(main.getString(R.string.stop), record.getText().toString());
        record.performClick();
        assertEquals(main.getString(R.string.record), record.getText().toString());
        started = shadowOf(main).getNextStartedActivity();
        String recording = started.getStringExtra("path");
        assertEquals(new File(appFolder(), ".Recordings"), new File(recording).getParentFile());
        // The microphone writes nothing here, so two seconds of audio are made at the recording
        // path.
        make(recording, 2);

        RecordedAudioActivity screen = Robolectric.buildActivity(RecordedAudioActivity.class, started).setup().get();
        assertEquals(new File(recording).getName(), screen.audioNameText.getText().toString());
        int delay = Integer.parseInt(choose(screen.delaySpinner, 90));
        shadowOf(screen).clickMenuItem(R.id.action_speak);
        waitFor(() -> screen.mediaPlayer.isPlaying());
        String echo = appFolder() + "/.Recordings/EchoAudio.mp3";
        assertEquals(2 + delay / 1000.0, seconds(echo), 0.1);

        shadowOf(screen).clickMenuItem(R.id.action_next);
        waitFor(screen::isFinishing);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        handBack(screen, echo);

        // Up on the recording's screen clears the name track, and the main screen shows that
        RecordedAudioActivity again = Robolectric.buildActivity(RecordedAudioActivity.class, started).setup().get();
        shadowOf(again).clickMenuItem(android.R.id.home);
        shadowOf(main).receiveResult(started, Activity.RESULT_CANCELED, null);
        assertEquals("", ((TextView) main.findViewById(R.id.txtNameTrack)).getText().toString());
    }

    @Test
    public void failedSynthesisAndRefusedEchoCloseTheDialog() throws Exception {
        TextToSpeechActivity speech = openTextToSpeech("DJ Test");
        // With synthesis failing, Next closes its dialog again without finishing the screen.
        shadowOf(speech.tts).simulateSynthesizeToFileResult(TextToSpeech.ERROR);
        shadowOf(speech).clickMenuItem(R.id.action_next);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // the engine runs another command, so it refuses each echo
        AtomicBoolean engineFree = Fixtures.occupyEngine(3);
        shadowOf(speech.tts).simulateSynthesizeToFileResult(TextToSpeech.SUCCESS);
        shadowOf(speech).clickMenuItem(R.id.action_next);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertFalse(speech.isFinishing());

        // The recording screen is refused in the same way: its dialog closes and it stays open.
        RecordedAudioActivity screen = Robolectric.buildActivity(RecordedAudioActivity.class, new Intent(main,
                RecordedAudioActivity.class).putExtra("path", appFolder() + "/.Recordings/take.m4a")).setup().get();
        shadowOf(screen).clickMenuItem(R.id.action_next);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertFalse(screen.isFinishing());
        waitFor(engineFree::get);
    }

    @Test
    public void failedEchoHidesDialogAndUpRestoresDefaults() throws Exception {
        File notAudio = new File(appFolder(), ".Recordings/broken.m4a");
        notAudio.getParentFile().mkdirs();
        // The file holds plain text, so ffmpeg fails on it and the speak dialog is hidden again.
        java.nio.file.Files.write(notAudio.toPath(), "not audio".getBytes());
        RecordedAudioActivity screen = Robolectric.buildActivity(RecordedAudioActivity.class,
                new Intent(main, RecordedAudioActivity.class).putExtra("path", notAudio.getPath())).setup().get();
        // Moves inGain away from its default so that Up has something to reset.
        choose(screen.inGainSpinner, 0);

        shadowOf(screen).clickMenuItem(R.id.action_speak);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());

        // A non-null value set just before Up shows that Up clears the name track.
        MainActivity.secondAudioPath = "kept";
        shadowOf(screen).clickMenuItem(android.R.id.home);
        assertEquals("0.6", MixerSettings.inGain);
        assertNull(MainActivity.secondAudioPath);
        assertTrue(screen.isFinishing());
    }
}
