/*
 * Runs the main screen end to end with real files. Tracks are chosen through the picker result and
 * a name screen's hand-back, and Mix runs AudioMerger on the system's ffmpeg. The results are
 * checked by length with ffprobe. Further tests cover a failing ffmpeg run, a busy engine, the Uri
 * forms FilePathResolver accepts from a test media store provider, and the checks Mix makes before
 * it starts.
 */
package dj.song.mixer.dj_name_mixer.ClassPackage;

import static dj.song.mixer.dj_name_mixer.ClassPackage.Fixtures.appFolder;
import static dj.song.mixer.dj_name_mixer.ClassPackage.Fixtures.make;
import static dj.song.mixer.dj_name_mixer.ClassPackage.Fixtures.seconds;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import dj.song.mixer.dj_name_mixer.R;

import java.io.File;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Jobs 2 and 6: the mix from the main screen, through AudioMerger and Debian's ffmpeg.
 */
@RunWith(RobolectricTestRunner.class)
public class MixTest {

    MainActivity main;

    @Before
    public void openMainScreen() {
        // The track paths are statics, so they are reset before each test; otherwise an earlier
        // test's choice could pass mix's null check.
        MainActivity.firstAudioPath = null;
        MainActivity.secondAudioPath = null;
        main = Fixtures.mainScreen();
    }

    /** Picks the music in the picker and hands the name track back as a name screen does. */
    private void chooseTracks(String music, String name) {
        main.findViewById(R.id.btnChooseMusic).performClick();
        Intent picker = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());
        assertEquals("audio/*", picker.getType());
        shadowOf(main).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(new File(music))));
        main.findViewById(R.id.btnTextToSpeech).performClick();
        // Name screens return their track through this static rather than the result Intent, so
        // null data is enough for RESULT_OK.
        MainActivity.secondAudioPath = name;
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivity(), Activity.RESULT_OK, null);
        assertEquals(new File(music).getName(), ((TextView) main.findViewById(R.id.txtMusicName)).getText().toString());
        assertEquals(new File(name).getName(), ((TextView) main.findViewById(R.id.txtNameTrack)).getText().toString());
    }

    /** Types the output name, taps Mix and waits for the done card. */
    private Dialog mix(String outputName) throws InterruptedException {
        ((EditText) main.findViewById(R.id.edtOutputName)).setText(outputName);
        main.findViewById(R.id.btnMix).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Polled through Fixtures.waitFor, which runs the engine's posted callbacks on the main
        // looper.
        Fixtures.waitFor(() -> dialog.findViewById(R.id.card2).getVisibility() == View.VISIBLE);
        return dialog;
    }

    private double concatSeconds() {
        // Exactly one intermediate file is expected in .MidFolder, the concatenation of the
        // repeated copies.
        File[] mid = new File(appFolder(), ".MidFolder").listFiles();
        assertEquals(1, mid.length);
        return seconds(mid[0].getPath());
    }

    @Test
    public void mixesNameOverMusicAndOpensAlbum() throws Exception {
        chooseTracks(make(appFolder() + "/in/music.mp3", 6), make(appFolder() + "/in/name.mp3", 1.5));
        Dialog dialog = mix("myMix");

        // 3 copies of the name, each followed by 1 s of silence, cover the 6 s of music
        assertEquals(7.5, concatSeconds(), 0.4);
        File output = new File(appFolder(), "Merged/myMix.mp3");
        // The final output is cut to the 6 s music, and after the run both track statics are
        // cleared.
        assertEquals(6, seconds(output.getPath()), 0.3);
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.cardAd).getVisibility());
        assertNull(MainActivity.firstAudioPath);
        assertNull(MainActivity.secondAudioPath);

        // OK finishes the main screen and opens the album, which should list just this output.
        dialog.findViewById(R.id.btnOK).performClick();
        assertTrue(main.isFinishing());
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(MyAlbumActivity.class.getName(), next.getComponent().getClassName());
        MyAlbumActivity album = Robolectric.buildActivity(MyAlbumActivity.class, next).setup().get();
        assertEquals(1, ((RecyclerView) album.findViewById(R.id.rcAlbum)).getAdapter().getItemCount());
        assertEquals(output.getPath(), album.findAudioFiles().get(0));
    }

    @Test
    public void repeatsTheMusicWhenItIsTheShorter() throws Exception {
        chooseTracks(make(appFolder() + "/in/music.mp3", 1), make(appFolder() + "/in/name.mp3", 2.5));
        mix("short");

        // The 1 s music is the shorter, so it repeats without silence: 3 copies give 3 s, and the
        // output follows the 2.5 s name.
        assertEquals(3, concatSeconds(), 0.3);
        assertEquals(2.5, seconds(appFolder() + "/Merged/short.mp3"), 0.3);
    }

    @Test
    public void failedFfmpegRunReachesErrorHandler() throws Exception {
        chooseTracks(make(appFolder() + "/in/music.mp3", 3), make(appFolder() + "/in/name.mp3", 1));
        // the mix passes no -y, so ffmpeg refuses to overwrite an existing output
        String taken = make(appFolder() + "/Merged/taken.mp3", 1);
        mix("taken");

        assertEquals("Mixing failed", ShadowToast.getTextOfLatestToast());
        // The existing 1 s file is left as it was.
        assertEquals(1, seconds(taken), 0.2);
    }

    @Test
    public void commandRefusedByBusyEngineEndsAsFailedRun() throws Exception {
        chooseTracks(make(appFolder() + "/in/music.mp3", 3), make(appFolder() + "/in/name.mp3", 1));
        // With the engine busy for about 3 s, execute throws CommandException, which must surface
        // as the same failure toast with no output file. The test then waits for the tone command
        // so the shared engine is free for later tests.
        AtomicBoolean engineFree = Fixtures.occupyEngine(3);
        mix("refused");

        assertEquals("Mixing failed", ShadowToast.getTextOfLatestToast());
        assertFalse(new File(appFolder(), "Merged/refused.mp3").exists());
        Fixtures.waitFor(engineFree::get);
    }

    /** The device's media store: audio row n is the file audio<n>.mp3. */
    public static class MediaStoreProvider extends ContentProvider {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            MatrixCursor cursor = new MatrixCursor(projection);
            // Answers only the id lookup FilePathResolver makes for media documents; any other
            // query gets an empty cursor and so no path.
            if (uri.equals(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI) && "_id=?".equals(selection)) {
                cursor.addRow(new Object[]{appFolder() + "/in/audio" + selectionArgs[0] + ".mp3"});
            }
            return cursor;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }

    @Test
    public void pickerDocumentsGiveTheirFileAndOtherUrisAMessage() {
        // Registered under the MediaStore authority so the EXTERNAL_CONTENT_URI query reaches it.
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
        TextView musicName = main.findViewById(R.id.txtMusicName);
        main.findViewById(R.id.btnChooseMusic).performClick();
        Intent picker = shadowOf(main).getNextStartedActivity();

        // Document id audio:42 is looked up as audio row 42, giving audio42.mp3.
        shadowOf(main).receiveResult(picker, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://com.android.providers.media.documents/document/audio%3A42")));
        assertEquals(appFolder() + "/in/audio42.mp3", MainActivity.firstAudioPath);
        assertEquals("audio42.mp3", musicName.getText().toString());

        // primary:Music/club.mp3 maps straight to that path under external storage, with no query.
        shadowOf(main).receiveResult(picker, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://com.android.externalstorage.documents/document/primary%3AMusic%2Fclub.mp3")));
        String club = new File(Environment.getExternalStorageDirectory(), "Music/club.mp3").getPath();
        assertEquals(club, MainActivity.firstAudioPath);

        // An unknown authority resolves to null, so the toast shows and the previous choice and
        // label remain.
        shadowOf(main).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://com.example.cloud/file/7")));
        assertEquals(main.getString(R.string.no_file), ShadowToast.getTextOfLatestToast());
        assertEquals(club, MainActivity.firstAudioPath);
        assertEquals("club.mp3", musicName.getText().toString());
    }

    @Test
    public void mixNeedsAnOutputNameAndBothTracks() throws Exception {
        EditText outputName = main.findViewById(R.id.edtOutputName);
        // With no output name the field error comes first; with a name but no tracks only a toast
        // appears and no mix dialog opens.
        main.findViewById(R.id.btnMix).performClick();
        assertEquals(main.getString(R.string.error_text), outputName.getError().toString());

        outputName.setText("name");
        main.findViewById(R.id.btnMix).performClick();
        assertEquals(main.getString(R.string.select_tracks), ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());
    }
}
