/*
 * Runs MyAlbumActivity under Robolectric against a Merged folder that holds two audio files from
 * Fixtures.make, a 1024-byte mp3 written only with setLength, and a jpg. It expects the album to
 * list just the two made files. Every row check goes through row, which idles the main looper
 * first, and each delete goes through a tap on a row's button followed by answer on the
 * confirmation dialog. The steps run in order: play, share, cancel one delete, then delete both
 * files until the empty layout shows.
 */
package dj.song.mixer.dj_name_mixer.ClassPackage;

import static dj.song.mixer.dj_name_mixer.ClassPackage.Fixtures.appFolder;
import static dj.song.mixer.dj_name_mixer.ClassPackage.Fixtures.make;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import dj.song.mixer.dj_name_mixer.R;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.Arrays;
import java.util.HashSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * Job 7: My Album lists the mixes and plays, shares and deletes them.
 */
@RunWith(RobolectricTestRunner.class)
public class MyAlbumTest {

    /**
     * Assigned in the test before any helper runs; row and tap read the list through it.
     */
    MyAlbumActivity album;

    /**
     * Idling first lets pending adapter updates, such as those after a delete, lay out child views
     * before one is read. The position counts shown children.
     */
    private View row(int position) {
        shadowOf(Looper.getMainLooper()).idle();
        return album.albumList.getChildAt(position);
    }

    private void tap(int position, int id) {
        row(position).findViewById(id).performClick();
    }

    /**
     * Clicks a button of the most recent dialog and then idles, so work posted by that click is
     * done before the next assert.
     */
    private static void answer(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Creates or resizes the file to exactly the given byte count, so its length is known but it
     * holds nothing that make produced.
     */
    private static void file(String path, int bytes) throws Exception {
        try (RandomAccessFile file = new RandomAccessFile(path, "rw")) {
            file.setLength(bytes);
        }
    }

    @Test
    public void listsPlaysSharesAndDeletesMixes() throws Exception {
        String merged = appFolder() + "/Merged/";
        String first = make(merged + "first.mp3", 1);
        String second = make(merged + "second.aac", 1);
        // Neither file is made by make, and the set compared below holds only first and second, so
        // the album must leave both out.
        file(merged + "tiny.mp3", 1024);
        file(merged + "cover.jpg", 4096);
        // setup() takes the activity through create, start and resume, so the list is filled
        // before the asserts.
        album = Robolectric.buildActivity(MyAlbumActivity.class).setup().get();

        // The paths are compared as sets because the listing order is not fixed, which is why
        // shown is read from albumPaths rather than assumed.
        assertEquals(new HashSet<>(Arrays.asList(first, second)), new HashSet<>(album.albumPaths));
        assertEquals(View.GONE, album.emptyLayout.getVisibility());
        String shown = album.albumPaths.get(0);
        assertEquals(new File(shown).getName(), ((TextView) row(0).findViewById(R.id.txtName)).getText().toString());

        tap(0, R.id.imgLogo);
        Intent play = shadowOf(album).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, play.getAction());
        assertEquals("audio/*", play.getType());
        assertEquals("dj.song.mixer.dj_name_mixer.provider", play.getData().getAuthority());
        assertTrue(play.getData().getPath().endsWith(new File(shown).getName()));
        // Playing hands the file over as a content URI from the app's provider with a read grant,
        // rather than as a file path.
        assertTrue((play.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);

        tap(0, R.id.imgShare);
        Intent chooser = shadowOf(album).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The shared stream must be the same URI that the play intent used.
        assertEquals(play.getData(), send.<Uri>getParcelableExtra(Intent.EXTRA_STREAM));

        tap(0, R.id.imgDelete);
        // Cancelling the delete keeps both the file on disk and the adapter count at 2.
        answer(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(new File(shown).exists());
        assertEquals(2, album.albumList.getAdapter().getItemCount());

        // left is the count expected after each delete, 1 and then 0. Row 0 is always the one
        // deleted, and its path is read beforehand because the list shifts up after each removal.
        for (int left = 1; left >= 0; left--) {
            String path = album.albumPaths.get(0);
            tap(0, R.id.imgDelete);
            answer(DialogInterface.BUTTON_POSITIVE);
            assertFalse(new File(path).exists());
            assertEquals(left, album.albumList.getAdapter().getItemCount());
        }
        // With no mixes left, the empty layout replaces the top layout.
        assertEquals(View.VISIBLE, album.emptyLayout.getVisibility());
        assertEquals(View.GONE, album.topLayout.getVisibility());

        // Up in the toolbar finishes the album.
        shadowOf(album).clickMenuItem(android.R.id.home);
        assertTrue(album.isFinishing());
    }
}
