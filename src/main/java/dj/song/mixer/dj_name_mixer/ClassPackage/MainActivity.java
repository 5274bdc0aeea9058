/*
 * Drives the main screen. On start it checks three permissions and hands off to
 * RequestPermissionsActivity if any is missing; otherwise it copies a silence clip out of the raw
 * resources and wires the buttons. The music comes from the system picker through
 * FilePathResolver. The name track comes from TextToSpeechActivity, or from a microphone recording
 * passed to RecordedAudioActivity. Both end up in public static fields that other classes read and
 * write. Mix checks the output name and both paths, measures the tracks in milliseconds and hands
 * AudioMerger a repeat count.
 */
package dj.song.mixer.dj_name_mixer.ClassPackage;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaMetadataRetriever;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import dj.song.mixer.dj_name_mixer.AudioMerger;
import dj.song.mixer.dj_name_mixer.FilePathResolver;
import dj.song.mixer.dj_name_mixer.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The main screen: picks the music, makes the name track by text to speech or by recording, and
 * mixes them. The chosen tracks live in static fields, which the other screens and AudioMerger
 * read and write.
 */
public class MainActivity extends AppCompatActivity {

    /**
     * Shared as statics: the name screens set secondAudioPath before returning RESULT_OK, mix
     * copies the trimmed output name into selectedName, and silencePath is only assigned once
     * prepareSilence has the clip on disk.
     */
    public static String firstAudioPath, firstAudioName, secondAudioPath, secondAudioName, silencePath, selectedName;
    /**
     * Set first thing in onCreate; ErrorHandler uses it as the context for its failure toast.
     */
    public static MainActivity instance;

    private static final int PICK_MUSIC = 1, TEXT_TO_SPEECH = 2, RECORD = 3;
    private static final String[] PERMISSIONS = {
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.RECORD_AUDIO
    };

    TextView musicNameText, nameTrackText;
    EditText outputNameText;
    Button recordButton;
    /**
     * Non-null from the tap that starts a recording until the tap that stops it; toggleRecording
     * branches on this.
     */
    MediaRecorder recorder;
    String recordingPath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        // One missing permission is enough to pass the launch intent on as previous_intent and
        // finish before the layout is set, so no views or listeners exist in that case.
        for (String permission : PERMISSIONS) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                Intent intent = new Intent(this, RequestPermissionsActivity.class);
                intent.putExtra("previous_intent", getIntent());
                startActivity(intent);
                finish();
                return;
            }
        }
        setContentView(R.layout.activity_main);
        // Must come before any picker result, since getPath queries through the application
        // context stored here.
        FilePathResolver.init(this);
        prepareSilence();

        musicNameText = findViewById(R.id.txtMusicName);
        nameTrackText = findViewById(R.id.txtNameTrack);
        outputNameText = findViewById(R.id.edtOutputName);
        recordButton = findViewById(R.id.btnRecord);

        findViewById(R.id.btnChooseMusic).setOnClickListener(v -> {
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("audio/*");
            startActivityForResult(intent, PICK_MUSIC);
        });
        findViewById(R.id.btnTextToSpeech).setOnClickListener(v ->
                startActivityForResult(new Intent(this, TextToSpeechActivity.class), TEXT_TO_SPEECH));
        recordButton.setOnClickListener(v -> toggleRecording());
        findViewById(R.id.btnMyAlbum).setOnClickListener(v ->
                startActivity(new Intent(this, MyAlbumActivity.class)));
        findViewById(R.id.btnMix).setOnClickListener(v -> mix());
    }

    private String appFolder() {
        return Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + getString(R.string.app_name);
    }

    /**
     * Copies the raw silence out once, outside .MidFolder, which AudioMerger empties.
     */
    private void prepareSilence() {
        File silence = new File(appFolder() + "/.Silence/silence.mp3");
        // Copied only when absent, so later starts reuse the file; the 8 KB loop streams the raw
        // resource without loading it whole.
        if (!silence.exists()) {
            silence.getParentFile().mkdirs();
            try (InputStream in = getResources().openRawResource(R.raw.silence);
                 OutputStream out = new FileOutputStream(silence)) {
                byte[] buffer = new byte[8192];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                }
            } catch (IOException e) {
                e.printStackTrace();
                // On a failed copy silencePath is not assigned by this call.
                return;
            }
        }
        silencePath = silence.getAbsolutePath();
    }

    /**
     * The first tap records into .Recordings, the second stops and opens the recording's screen.
     */
    private void toggleRecording() {
        // A null recorder means idle: build an AAC-in-MPEG-4 recorder writing to a file named by
        // the current millis, so each take gets its own file.
        if (recorder == null) {
            File folder = new File(appFolder() + "/.Recordings");
            folder.mkdirs();
            recordingPath = new File(folder, "Recording" + System.currentTimeMillis() + ".m4a").getAbsolutePath();
            recorder = new MediaRecorder();
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            recorder.setOutputFile(recordingPath);
            try {
                recorder.prepare();
            } catch (IOException e) {
                e.printStackTrace();
                // Released and cleared so the next tap starts over instead of stopping a recorder
                // that never started.
                recorder.release();
                recorder = null;
                return;
            }
            recorder.start();
            recordButton.setText(R.string.stop);
        } else {
            // The field is nulled so the next tap records again; the finished file goes to
            // RecordedAudioActivity, whose result returns under RECORD.
            recorder.stop();
            recorder.release();
            recorder = null;
            recordButton.setText(R.string.record);
            Intent intent = new Intent(this, RecordedAudioActivity.class);
            intent.putExtra("path", recordingPath);
            startActivityForResult(intent, RECORD);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == PICK_MUSIC) {
            if (resultCode != RESULT_OK) {
                return;
            }
            // Null for Uris FilePathResolver can't map to a file; the earlier choice then stays
            // and only a toast is shown.
            String path = FilePathResolver.getPath(data.getData());
            if (path == null) {
                Toast.makeText(this, R.string.no_file, Toast.LENGTH_SHORT).show();
                return;
            }
            firstAudioPath = path;
            firstAudioName = new File(firstAudioPath).getName();
            musicNameText.setText(firstAudioName);
        } else {
            // The name screens hand the track back in secondAudioPath; Back or Up clears it.
            if (resultCode == RESULT_OK) {
                // The name is recomputed only on RESULT_OK; otherwise the label shows whatever
                // secondAudioName already held.
                secondAudioName = new File(secondAudioPath).getName();
            }
            nameTrackText.setText(secondAudioName);
        }
    }

    /**
     * Gets the length in milliseconds from the platform's duration metadata; the plain path is
     * parsed as a Uri, and release is wrapped because it is declared to throw IOException.
     */
    private long duration(String path) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        retriever.setDataSource(this, Uri.parse(path));
        long duration = Long.parseLong(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
        try {
            retriever.release();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return duration;
    }

    /**
     * Repeats the shorter track, the name with a silence after each copy, as often as it takes to
     * cover the longer one, and at least twice.
     */
    private void mix() {
        String name = outputNameText.getText().toString().trim();
        if (name.isEmpty()) {
            outputNameText.setError(getString(R.string.error_text));
            return;
        }
        if (firstAudioPath == null || secondAudioPath == null) {
            Toast.makeText(this, R.string.select_tracks, Toast.LENGTH_SHORT).show();
            return;
        }
        selectedName = name;
        long music = duration(firstAudioPath);
        long voice = duration(secondAudioPath);
        // The shorter track is the one repeated: true repeats the music under the name, false
        // repeats the name over the music.
        boolean isFirstSource = music < voice;
        // + binds tighter than ?:, so only a name copy adds the silence that follows it.
        long copy = isFirstSource ? music : voice + duration(silencePath);
        long cover = isFirstSource ? voice : music;
        // Ceiling of cover over copy, at least 2. Music 6000 ms, name 1500 ms, silence 1000 ms:
        // copy 2500, (6000+2499)/2500 = 3. Music 1000 ms, name 2500 ms: copy 1000, 3499/1000 = 3.
        int count = (int) Math.max(2, (cover + copy - 1) / copy);
        new AudioMerger(this, count, isFirstSource, name);
    }
}
