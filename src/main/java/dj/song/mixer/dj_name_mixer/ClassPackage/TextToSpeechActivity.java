/*
 * Two menu actions drive the screen, and both share the flags speakOnly and echoEnabled. "Next"
 * clears speakOnly, and "speak" sets it. With echo on, either action synthesizes the text to
 * SpeechAudio.mp3. The utterance listener's onDone then starts EchoAudioTask, which builds the
 * filter from the MixerSettings values the spinners write and runs ffmpeg.
 * FFmpegExecutionListener.onFinish then either plays the echoed file as a preview or finishes the
 * screen. With echo off, "speak" plays through the engine without a file, and "next" returns the
 * raw file from onDone. The back button and the up arrow both reset MixerSettings to
 * 0.6/0.6/110/0.5 and shut the engine down. A native banner ad loads on its own and appears only
 * when it arrives.
 */
package dj.song.mixer.dj_name_mixer.ClassPackage;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;
import androidx.cardview.widget.CardView;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdIconView;
import com.facebook.ads.AdOptionsView;
import com.facebook.ads.NativeAdLayout;
import com.facebook.ads.NativeAdListener;
import com.facebook.ads.NativeBannerAd;
import com.jaredrummler.materialspinner.MaterialSpinner;

import dj.song.mixer.dj_name_mixer.FFMPEG_Application;
import dj.song.mixer.dj_name_mixer.LoadingDialog;
import dj.song.mixer.dj_name_mixer.MixerSettings;
import dj.song.mixer.dj_name_mixer.R;

import errors.CommandException;
import ffmpeg.ExecuteHandler;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Screen that turns typed text into speech. With echo on, the speech goes to a file and then
 * through ffmpeg's aecho filter. The resulting path is published in MainActivity.secondAudioPath /
 * secondAudioName before finishing with RESULT_OK.
 */
public class TextToSpeechActivity extends AppCompatActivity {

    /**
     * Created in onCreate. Its setup finishes asynchronously, and the UK language is applied only
     * when onInit reports a status other than ERROR.
     */
    TextToSpeech tts;
    String speechInput;
    EditText speechText;
    SeekBar speechRateBar, pitchBar;
    /**
     * These are static, so the last rate and pitch carry over to the next instance of this screen
     * in the same process. The seek bars are restored from them as value times ten, so 1.0 gives
     * progress 10.
     */
    public static float speechRate = 1.0f,speechPitch = 1.0f;
    /**
     * Written by synthesizeToFile and then read as the ffmpeg input. Its fixed name means each
     * synthesis overwrites the last one.
     */
    File speechAudioFile;

    MaterialSpinner inGainSpinner, outGainSpinner, delaySpinner, decaySpinner;
    /**
     * Loaded from a resource array and shared by the in-gain, out-gain and decay spinners. A
     * selected position indexes straight back into this array.
     */
    String[] gainLevels;
    SwitchCompat echoSwitch;
    MediaPlayer mediaPlayer;
    /**
     * Assigned in EchoAudioTask.onPreExecute and read by onDone and by the ffmpeg listener's
     * onFinish.
     */
    String echoOutputPath;
    LinearLayout echoParamsLayout;
    /**
     * echoEnabled starts true, which matches the switch being checked in onCreate. speakOnly tells
     * the ffmpeg listener whether to play the result or finish the screen.
     */
    boolean echoEnabled = true, speakOnly = false;
    /**
     * setupSpinners fills this with "100" to "1900" in steps of 10, giving 181 entries. Index 1 is
     * "110".
     */
    List<String> delayValues = new ArrayList<>();
    private LinearLayout nativeBannerAdView;
    private NativeBannerAd nativeBannerAd;
    private NativeAdLayout nativeAdLayout;
    // ffmpeg echo filter: in_gain:out_gain:delays:decays
    String audioFilter = "aecho=" + MixerSettings.inGain + ":" + MixerSettings.outGain + ":" + MixerSettings.delays + ":" + MixerSettings.decays;

    /**
     * Runs from onAdLoaded. It drops any earlier view binding, shows the card, inflates the banner
     * layout into the ad container, fills in the ad's text, and registers the views for clicks.
     */
    private void showNativeBannerAd(NativeBannerAd nativeBannerAd) {
        nativeBannerAd.unregisterView();

        CardView cardView = findViewById(R.id.native_ad_container);
        cardView.setVisibility(View.VISIBLE);
        nativeAdLayout = findViewById(R.id.native_banner_ad_container);
        LayoutInflater inflater = LayoutInflater.from(TextToSpeechActivity.this);

        // Inflate the Ad view.
        nativeBannerAdView = (LinearLayout) inflater.inflate(R.layout.native_banner_ad_layout, nativeAdLayout, false);
        nativeAdLayout.addView(nativeBannerAdView);

        // Add the AdChoices icon
        RelativeLayout adChoicesContainer = nativeBannerAdView.findViewById(R.id.ad_choices_container);
        AdOptionsView adOptionsView = new AdOptionsView(TextToSpeechActivity.this, nativeBannerAd, nativeAdLayout);
        adOptionsView.setIconColor(Color.WHITE);
        // The container is emptied first so that it holds only the one AdOptionsView just created.
        adChoicesContainer.removeAllViews();
        adChoicesContainer.addView(adOptionsView, 0);

        // Create native UI using the ad metadata.
        TextView nativeAdTitle = nativeBannerAdView.findViewById(R.id.native_ad_title);
        TextView nativeAdSocialContext = nativeBannerAdView.findViewById(R.id.native_ad_social_context);
        TextView sponsoredLabel = nativeBannerAdView.findViewById(R.id.native_ad_sponsored_label);
        AdIconView nativeAdIconView = nativeBannerAdView.findViewById(R.id.native_icon_view);
        Button nativeAdCallToAction = nativeBannerAdView.findViewById(R.id.native_ad_call_to_action);

        // Set the Text.
        nativeAdCallToAction.setText(nativeBannerAd.getAdCallToAction());
        // INVISIBLE rather than GONE keeps the button's space, so the banner layout does not shift
        // when an ad has no call to action.
        nativeAdCallToAction.setVisibility(nativeBannerAd.hasCallToAction() ? View.VISIBLE : View.INVISIBLE);
        nativeAdTitle.setText(nativeBannerAd.getAdvertiserName());
        nativeAdSocialContext.setText(nativeBannerAd.getAdSocialContext());
        sponsoredLabel.setText(nativeBannerAd.getSponsoredTranslation());

        // Register the Title and CTA button to listen for clicks.
        List<View> clickableViews = new ArrayList<>();
        clickableViews.add(nativeAdTitle);
        clickableViews.add(nativeAdCallToAction);

        // The icon view is passed on its own, and only the title and the call-to-action button are
        // registered as clickable.
        nativeBannerAd.registerViewForInteraction(
                nativeBannerAdView, nativeAdIconView, clickableViews);
    }

    /**
     * Asks the system media scanner to index the given path. MediaScanListener has an empty body,
     * so the scan result is ignored.
     */
    private void scanFileForMedia(File file) {
        MediaScanListener listener = new MediaScanListener();
        MediaScannerConnection.scanFile(getApplicationContext(), new String[]{file.toString()}, null, listener);
    }

    /**
     * Helper used before ffmpeg runs, so an old echo output can be deleted first.
     */
    private boolean fileExists(String path) {
        File file = new File(path);
        return file.exists();
    }

    /**
     * Must run after setContentView. It also creates the MediaPlayer that onResume stops, so
     * onCreate has to call it before the first onResume.
     */
    private void bindViews() {
        speechText = findViewById(R.id.speech_text);
        speechRateBar = findViewById(R.id.speechRateSB);
        pitchBar = findViewById(R.id.pitchSB);
        echoSwitch = findViewById(R.id.echoswitch);
        echoParamsLayout = findViewById(R.id.echoParams);
        mediaPlayer = new MediaPlayer();
    }

    /**
     * Loading is asynchronous, and nothing is shown unless onAdLoaded fires for this same ad
     * object. Failures are only received and not acted on.
     */
    private void loadNativeBannerAd()
    {

        // Instantiate a NativeBannerAd object.
        nativeBannerAd = new NativeBannerAd(TextToSpeechActivity.this,
                getString(R.string.fb_native_banner2));
        nativeBannerAd.setAdListener(new NativeAdListener() {
            @Override
            public void onMediaDownloaded(Ad ad) {
                // Native ad finished downloading all assets
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                // Native ad failed to load
            }

            @Override
            public void onAdLoaded(Ad ad) {
                // Native ad is loaded and ready to be displayed
                if (nativeBannerAd == null || nativeBannerAd != ad) {
                    return;
                }
                showNativeBannerAd(nativeBannerAd);
            }

            @Override
            public void onAdClicked(Ad ad) {
                // Native ad clicked
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                // Native ad impression
            }
        });

        // Request an ad
        nativeBannerAd.loadAd();

    }
    private void synthesizeSpeech() {
        // Text made only of whitespace counts as empty: an error is shown on the field and nothing
        // is synthesized.
        if (speechText.getText().toString().trim().isEmpty()) {
            speechText.setError(getString(R.string.error_text));
        } else {
            speechInput = speechText.getText().toString();
            // Builds the hidden ".TextToSpeech" folder under the app-named directory at the
            // external storage root, and creates it if it is absent. The next line builds the same
            // path again as a string.
            File file = new File(Environment.getExternalStorageDirectory(), "/" + getResources().getString(R.string.app_name) + "/.TextToSpeech");
            if (!file.exists()) {
                file.mkdirs();
            }
            String dir = Environment.getExternalStorageDirectory().getAbsolutePath()+"/" + getResources().getString(R.string.app_name) + "/.TextToSpeech";
            speechAudioFile = new File(dir + "/", "SpeechAudio.mp3");
            // The loading dialog is closed by onDone when echo is off, by onError, or by the
            // ffmpeg listener's onFinish or onFailure when echo is on.
            LoadingDialog.show(TextToSpeechActivity.this);
            // The listener is replaced on every call, and it ignores the utterance id, so any
            // callback from the engine is treated as belonging to this request.
            tts.setOnUtteranceProgressListener(new UtteranceProgressListener() {
                @Override
                public void onStart(String id) {
                    Log.d("speechTest", "started");
                }

                @Override
                public void onDone(String id) {
                    // With echo on, the published result is the ffmpeg output path and not the raw
                    // speech file. Finishing the screen is left to the ffmpeg listener.
                    if (echoEnabled) {
                        new EchoAudioTask().execute();
                        MainActivity.secondAudioPath = echoOutputPath;
                        // The name is the text after the last '/'. For example,
                        // ".../.TextToSpeech/EchoTextToSpeech.mp3" gives "EchoTextToSpeech.mp3".
                        MainActivity.secondAudioName = MainActivity.secondAudioPath.substring(MainActivity.secondAudioPath.lastIndexOf("/")+1);
                        System.out.println("TTS=="+MainActivity.secondAudioPath);
                    } else if (!speakOnly) {
                        // Reached for "next" with echo off: the raw synthesized file is the
                        // result, so the dialog closes and the screen finishes at once.
                        MainActivity.secondAudioPath = speechAudioFile.getAbsolutePath();
                        MainActivity.secondAudioName = MainActivity.secondAudioPath.substring(MainActivity.secondAudioPath.lastIndexOf("/")+1);
                        System.out.println("TTS=="+MainActivity.secondAudioPath);
                        LoadingDialog.hide();
                        setResult(RESULT_OK);
                        finish();
                    }
                    Log.d("speechTest", "done");
                }

                @Override
                public void onError(String id) {
                    LoadingDialog.hide();
                    Log.d("speechTest", "error");
                }
            });
            // This is the four-argument synthesizeToFile overload, taking a File and an utterance
            // id, with no extra parameters bundle.
            tts.synthesizeToFile(speechInput, null, speechAudioFile, "utteranceId");
        }
    }

    private void setupSpinners() {
        gainLevels = getResources().getStringArray(R.array.in_out_gain);
        // Builds the delay choices in milliseconds for ffmpeg's aecho filter: 100, 110, ..., 1900.
        for (int i = 100; i <= 1900; i += 10) {
            delayValues.add(i + "");
        }
        inGainSpinner = findViewById(R.id.spin1);
        outGainSpinner = findViewById(R.id.spin2);
        delaySpinner = findViewById(R.id.spin3);
        decaySpinner = findViewById(R.id.spin4);
        inGainSpinner.setItems(gainLevels);
        outGainSpinner.setItems(gainLevels);
        delaySpinner.setItems(delayValues);
        decaySpinner.setItems(gainLevels);
        // These are the starting selections. Delay index 1 is "110", the same delay that back and
        // up restore into MixerSettings.
        inGainSpinner.setSelectedIndex(5);
        outGainSpinner.setSelectedIndex(5);
        delaySpinner.setSelectedIndex(1);
        decaySpinner.setSelectedIndex(4);

        inGainSpinner.setOnItemSelectedListener(new MaterialSpinner.OnItemSelectedListener() {
            @Override
            public void onItemSelected(MaterialSpinner view, int position, long id, Object item) {
                // Only the shared setting changes here. audioFilter is rebuilt from MixerSettings
                // when the echo task starts.
                MixerSettings.inGain =gainLevels[position];
                System.out.println("S1=="+ MixerSettings.inGain);

            }
        });
        outGainSpinner.setOnItemSelectedListener(new MaterialSpinner.OnItemSelectedListener() {
            @Override
            public void onItemSelected(MaterialSpinner view, int position, long id, Object item) {
                MixerSettings.outGain = gainLevels[position];
                System.out.println("S2=="+MixerSettings.outGain);

            }
        });
        delaySpinner.setOnItemSelectedListener(new MaterialSpinner.OnItemSelectedListener() {
            @Override
            public void onItemSelected(MaterialSpinner view, int position, long id, Object item) {
                // The position indexes delayValues, so position 1 stores "110".
                MixerSettings.delays=delayValues.get(position);
                System.out.println("S3=="+MixerSettings.delays);

            }
        });
        decaySpinner.setOnItemSelectedListener(new MaterialSpinner.OnItemSelectedListener() {
            @Override
            public void onItemSelected(MaterialSpinner view, int position, long id, Object item) {
                MixerSettings.decays =gainLevels[position];
                System.out.println("S4=="+MixerSettings.decays);
            }
        });
    }

    /**
     * Restores the default echo settings so the next visit starts clean. It then stops and shuts
     * down the engine, which cannot be used again after shutdown.
     */
    @Override
    public void onBackPressed() {
        MixerSettings.inGain="0.6";
        MixerSettings.outGain="0.6";
        MixerSettings.delays="110";
        MixerSettings.decays="0.5";
        audioFilter = "aecho=" + MixerSettings.inGain + ":" + MixerSettings.outGain + ":" + MixerSettings.delays + ":" + MixerSettings.decays;
        tts.stop();
        tts.shutdown();
        mediaPlayer.stop();
        super.onBackPressed();
    }

    /**
     * bindViews runs before setupSpinners and the listener setup because those steps use the views
     * it finds.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_text_to_speech);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        bindViews();

        setupSpinners();

        Log.d("ffmpegTesting", audioFilter + "");

        // The engine starts asynchronously, but rate and pitch are set right after construction.
        // Only the language waits for onInit.
        tts = new TextToSpeech(getApplicationContext(), new TextToSpeech.OnInitListener() {
            @Override
            public void onInit(int status) {
                Log.d("ttsStatus", status + "");
                if (status != TextToSpeech.ERROR) {
                    tts.setLanguage(Locale.UK);
                }
            }
        });
        tts.setSpeechRate(speechRate);
        tts.setPitch(speechPitch);
        // The seek bar range 0 to 20 maps to rate progress/10, which is 0.0 to 2.0. For example,
        // progress 15 gives a rate of 1.5.
        speechRateBar.setMax(20);
        speechRateBar.setProgress((int) (speechRate*10));
        speechRateBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                speechRate = progress / 10f;
                tts.setSpeechRate(speechRate);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        // Uses the same mapping for pitch: progress/10, so progress 8 gives a pitch of 0.8.
        pitchBar.setMax(20);
        pitchBar.setProgress((int) (speechPitch*10));
        pitchBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                speechPitch = progress / 10f;
                tts.setPitch(speechPitch);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        // The switch is checked before its listener is attached, so this initial state does not
        // trigger the callback.
        echoSwitch.setChecked(true);
        echoSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                // Stops any preview that is playing before the mode changes. The echo parameter
                // row is shown only while echo is on.
                if (mediaPlayer != null) {
                    mediaPlayer.stop();
                    mediaPlayer.reset();
                }
                echoEnabled = isChecked;
                echoParamsLayout.setVisibility(echoEnabled ? View.VISIBLE : View.GONE);
            }
        });

        loadNativeBannerAd();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.tts_next, menu);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * The up arrow does the same reset as back and also releases the player. "Next" produces the
     * result the screen returns, and "speak" only previews it.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                MixerSettings.inGain="0.6";
                MixerSettings.outGain="0.6";
                MixerSettings.delays="110";
                MixerSettings.decays="0.5";
                audioFilter = "aecho=" + MixerSettings.inGain + ":" + MixerSettings.outGain + ":" + MixerSettings.delays + ":" + MixerSettings.decays;

                tts.stop();
                tts.shutdown();
                if (mediaPlayer != null) {
                    mediaPlayer.stop();
                    mediaPlayer.reset();
                    mediaPlayer.release();
                }
                finish();
                return true;
            // Stops any speech in progress, then checks the text. Clearing speakOnly makes the
            // echo path finish the screen instead of playing the file.
            case R.id.action_next:
                if (tts.isSpeaking()) {
                    tts.stop();
                }
                if (speechText.getText().toString().trim().isEmpty()) {
                    speechText.setError(getString(R.string.error_text));
                } else {
                    if (mediaPlayer != null) {
                        mediaPlayer.stop();
                        mediaPlayer.reset();
                    }
                    speakOnly = false;
                    synthesizeSpeech();
                }
                return true;

            // Stops any playing preview and any speech first. speakOnly is set to true even when
            // the text is empty, and the next "next" clears it again.
            case R.id.action_speak:
                if (mediaPlayer != null) {
                    mediaPlayer.stop();
                    mediaPlayer.reset();
                }
                if (tts.isSpeaking()) {
                    tts.stop();
                }
                speakOnly = true;
                if (speechText.getText().toString().trim().isEmpty()) {
                    speechText.setError(getString(R.string.error_text));
                } else {
                    // An echo preview needs a file for ffmpeg to process. Without echo the text is
                    // spoken directly; QUEUE_FLUSH drops anything queued.
                    if (echoEnabled) {
                        synthesizeSpeech();
                    } else {
                        speechInput = speechText.getText().toString();
                        tts.speak(speechInput, TextToSpeech.QUEUE_FLUSH, null, "utteranceId");
                    }
                }
                break;
        }
        // The speak case leaves the switch through break and returns the superclass result, while
        // the other cases return true directly.
        return super.onOptionsItemSelected(item);

    }

    /**
     * Rebuilds the filter string from MixerSettings so values changed while the screen was away
     * are used, and stops any preview on return.
     */
    @Override
    protected void onResume() {
        audioFilter = "aecho=" + MixerSettings.inGain + ":" + MixerSettings.outGain + ":" + MixerSettings.delays + ":" + MixerSettings.decays;
        mediaPlayer.stop();
        super.onResume();
    }

    /**
     * Releases the player this screen created.
     */
    @Override
    protected void onDestroy() {
        mediaPlayer.release();
        super.onDestroy();
    }

    /**
     * onPreExecute runs on the thread that calls execute, and doInBackground runs on a worker
     * thread. Completion is handled by FFmpegExecutionListener, because onPostExecute adds
     * nothing.
     */
    @SuppressLint("StaticFieldLeak")
    private class EchoAudioTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            audioFilter = "aecho=" + MixerSettings.inGain + ":" + MixerSettings.outGain + ":" + MixerSettings.delays + ":" + MixerSettings.decays;
            Log.d("ffmpegTesting", audioFilter + "");
            // The output uses a fixed name in the same hidden folder as the speech file, so a new
            // run replaces the previous echo.
            echoOutputPath = Environment.getExternalStorageDirectory().getAbsolutePath()+"/" + getResources().getString(R.string.app_name) + "/.TextToSpeech/EchoTextToSpeech.mp3";
            // ffmpeg is given no -y option, so an existing file with this name would stop it from
            // writing the new output.
            if (fileExists(echoOutputPath)) {
                File filedelete = new File(echoOutputPath);
                filedelete.delete();
            }
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // The command maps every stream of the input, copies any video stream unchanged, and
            // runs aecho followed by a gain of 6.5. With the defaults, the filter is
            // "aecho=0.6:0.6:110:0.5,volume=6.5".
            String cmd[] = new String[]{"-i", speechAudioFile.getAbsolutePath(),
                    "-map", "0", "-c:v", "copy",
                    "-af", audioFilter + ",volume=6.5", echoOutputPath};
            try {
                FFMPEG_Application.ffmpegEngine.execute(cmd, new FFmpegExecutionListener());
            } catch (CommandException e) {
                e.printStackTrace();
                // A refused command closes the dialog through onFailure; the screen stays open.
                new FFmpegExecutionListener().onFailure(e.getMessage());
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void avoid) {
            super.onPostExecute(avoid);
        }
    }

    /**
     * The same handler type receives the engine's callbacks. onFinish decides what happens next
     * based on speakOnly.
     */
    private class FFmpegExecutionListener extends ExecuteHandler {
        @Override
        public void onStart() {
            Log.d("ffmpegExecuting", "started");
        }

        /**
         * Closes the loading dialog, then either plays the echo preview or ends the screen, and
         * finally asks the media scanner to index the app folder.
         */
        @Override
        public void onFinish() {
            Log.d("ffmpegExecuting", "finished");
            LoadingDialog.hide();
            // For a preview, the old player is released and a new one is prepared synchronously
            // from the echo file. An IOException is only printed.
            if (speakOnly) {
                try {
                    mediaPlayer.release();
                    mediaPlayer = new MediaPlayer();
                    mediaPlayer.setDataSource(echoOutputPath);
                    mediaPlayer.prepare();
                    mediaPlayer.start();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // Cleared so that a later echo run finishes the screen unless "speak" sets the
                // flag again.
                speakOnly = false;
            } else {
                // The result path was already published in onDone, so here the engine is shut down
                // and the screen returns RESULT_OK.
                tts.shutdown();
                setResult(RESULT_OK);
                finish();
            }
            // Scans the whole app-named folder rather than just the new file, so newly written
            // files can appear in the media library.
            scanFileForMedia(new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/" +
                    getString(R.string.app_name)));
        }

        /**
         * Only closes the dialog and logs the message. The screen stays open and no result is set.
         */
        @Override
        public void onFailure(String s) {
            LoadingDialog.hide();
            Log.d("ffmpegExecuting", "Failed :>> " + s);
        }

        @Override
        public void onSuccess(String s) {
            Log.d("ffmpegExecuting", "Succeed :>> " + s);
        }

        @Override
        public void onProgress(String s) {
            Log.d("ffmpegExecuting", "onProgress :>> " + s);
        }
    }

    /**
     * Receives the completion callback from scanFileForMedia and does nothing with the path or
     * URI.
     */
    private class MediaScanListener implements MediaScannerConnection.OnScanCompletedListener {
        @Override
        public void onScanCompleted(String path, Uri uri) {
        }
    }
}
