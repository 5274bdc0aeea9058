/*
 * Previews a recorded clip with an ffmpeg aecho echo and hands the chosen audio back to the
 * calling screen, showing a native banner ad when one loads. Four spinners write their picks into
 * the static MixerSettings strings, and FfmpegTask rebuilds echoFilter from them right before
 * encoding, so the latest picks apply. The speak item encodes and then plays the output. The next
 * item stores a path in MainActivity.secondAudioPath and finishes, straight away for the raw clip
 * or after FfmpegCallback.onFinish for the echo output. playAfterEncode tells onFinish which of
 * the two started the run, and home and back restore the default settings and clear the
 * second-audio fields.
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
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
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

public class RecordedAudioActivity extends AppCompatActivity {

    TextView audioNameText;
    MediaPlayer mediaPlayer;
    /**
     * Parent view for the inflated banner layout; it is looked up only once an ad has loaded.
     */
    private NativeAdLayout adContainer;
    private LinearLayout adBannerView;
    /**
     * Loaded from the in_out_gain array and shared by the in gain, out gain and decay spinners, so
     * a position maps to the same string in all three.
     */
    String[] gainValues;
    /**
     * Filled with "100" to "1900" in steps of 10, which gives 181 entries used as the aecho delay
     * in milliseconds.
     */
    List<String> delayValues = new ArrayList<>();
    MaterialSpinner inGainSpinner;
    MaterialSpinner outGainSpinner;
    MaterialSpinner delaySpinner;
    MaterialSpinner decaySpinner;
    /**
     * A fixed file name, so every encode overwrites the previous output.
     */
    String echoOutputPath;
    /**
     * When false, speak plays recordedPath directly and next returns it without encoding.
     */
    boolean applyEffect = true;
    String recordedPath;
    /**
     * With the defaults this is "aecho=0.6:0.6:110:0.5". It is rebuilt from MixerSettings when the
     * ffmpeg task starts, in onResume and in the two reset paths.
     */
    String echoFilter = ("aecho=" + MixerSettings.inGain + ":" + MixerSettings.outGain + ":" + MixerSettings.delays + ":" + MixerSettings.decays);
    /**
     * Set only by speak; onFinish reads it to choose between playing the output and finishing with
     * RESULT_OK.
     */
    boolean playAfterEncode = false;

    private NativeBannerAd nativeBannerAd;

    private void displayNativeBannerAd(NativeBannerAd ad) {

        // Clears any earlier view registration so this ad can be registered against the fresh
        // layout below.
        ad.unregisterView();

        CardView nativeContainer = findViewById(R.id.native_ad_container);
        nativeContainer.setVisibility(View.VISIBLE);

        adContainer = findViewById(R.id.native_banner_ad_container);
        LayoutInflater inflater = LayoutInflater.from(this);

        // Inflated with attachToRoot false to get the LinearLayout itself, then added to the
        // container explicitly.
        adBannerView = (LinearLayout) inflater.inflate(R.layout.native_banner_ad_layout, adContainer, false);
        adContainer.addView(adBannerView);

// Create native UI using the ad metadata.
        RelativeLayout adChoicesContainer = adBannerView.findViewById(R.id.ad_choices_container);
        // Provides the ad-choices icon, tinted white and placed first in its container after any
        // old one is removed.
        AdOptionsView adOptionsView = new AdOptionsView(this, ad, adContainer);
        adOptionsView.setIconColor(Color.WHITE);
        adChoicesContainer.removeAllViews();
        adChoicesContainer.addView(adOptionsView, 0);

        TextView nativeAdTitle = adBannerView.findViewById(R.id.native_ad_title);
        TextView nativeAdSocialContext = adBannerView.findViewById(R.id.native_ad_social_context);
        TextView sponsoredLabel = adBannerView.findViewById(R.id.native_ad_sponsored_label);
        AdIconView nativeAdIcon = adBannerView.findViewById(R.id.native_icon_view);
        Button nativeAdCallToAction = adBannerView.findViewById(R.id.native_ad_call_to_action);

// Set the Text
        nativeAdCallToAction.setText(ad.getAdCallToAction());
        // INVISIBLE rather than GONE keeps the button's space in the layout when there is no call
        // to action.
        nativeAdCallToAction.setVisibility(ad.hasCallToAction() ? View.VISIBLE : View.INVISIBLE);
        nativeAdTitle.setText(ad.getAdvertiserName());
        nativeAdSocialContext.setText(ad.getAdSocialContext());
        sponsoredLabel.setText(ad.getSponsoredTranslation());

// The title and the call-to-action button are the clickable areas.
        List<View> clickableViews = new ArrayList<>();
        clickableViews.add(nativeAdTitle);
        clickableViews.add(nativeAdCallToAction);
        ad.registerViewForInteraction(
                adBannerView,
                nativeAdIcon,
                clickableViews);
    }

    private class ScanCompletedListener implements MediaScannerConnection.OnScanCompletedListener {
        @Override
        public void onScanCompleted(String path, Uri uri) {
        }
    }

    private void scanFile(File file) {

        MediaScannerConnection.scanFile(getApplicationContext(),
                new String[]{file.toString()}, null, new ScanCompletedListener());
    }

    private void initViews() {
        this.audioNameText = findViewById(R.id.audioName);
        this.mediaPlayer = new MediaPlayer();
        this.echoOutputPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + getResources().getString(R.string.app_name) + "/.Recordings/EchoAudio.mp3";
    }

    private void loadNativeAd() {
        nativeBannerAd = new NativeBannerAd(this, getString(R.string.fb_native_banner1));
        NativeAdListener nativeAdListener = new NativeAdListener() {
            @Override
            public void onMediaDownloaded(Ad ad) {
            }

            @Override
            public void onError(Ad ad, AdError adError) {
            }

            @Override
            public void onAdLoaded(Ad ad) {
                // Ignores callbacks for any ad other than the current nativeBannerAd instance;
                // only a successful load shows the card.
                if (nativeBannerAd == null || nativeBannerAd != ad) {
                    return;
                }

                displayNativeBannerAd(nativeBannerAd);

            }

            @Override
            public void onAdClicked(Ad ad) {}

            @Override
            public void onLoggingImpression(Ad ad) {
            }
        };

        nativeBannerAd.setAdListener(nativeAdListener);
        // Loads asynchronously; onError is empty, so a failed load leaves the ad views untouched.
        nativeBannerAd.loadAd();

    }

    private void initSpinners() {
        this.gainValues = getResources().getStringArray(R.array.in_out_gain);
        // Runs in onCreate only, since a second call would append the 181 values again.
        for (int i = 100; i <= 1900; i += 10) {
            delayValues.add(i + "");
        }

        this.inGainSpinner = findViewById(R.id.spin1);
        this.outGainSpinner = findViewById(R.id.spin2);
        this.delaySpinner = findViewById(R.id.spin3);
        this.decaySpinner = findViewById(R.id.spin4);

        this.inGainSpinner.setItems(this.gainValues);
        this.outGainSpinner.setItems(this.gainValues);
        this.delaySpinner.setItems(this.delayValues);
        this.decaySpinner.setItems(this.gainValues);

        // Initial picks only; delay index 1 is "110", matching the default in MixerSettings.
        this.inGainSpinner.setSelectedIndex(5);
        this.outGainSpinner.setSelectedIndex(5);
        this.delaySpinner.setSelectedIndex(1);
        this.decaySpinner.setSelectedIndex(4);

        // The listeners only write MixerSettings; the new values reach the filter string when
        // FfmpegTask, onResume or a reset rebuilds it.
        this.inGainSpinner.setOnItemSelectedListener(new MaterialSpinner.OnItemSelectedListener() {
            @Override
            public void onItemSelected(MaterialSpinner materialSpinner, int position, long id, Object item) {
                MixerSettings.inGain = gainValues[position];
                System.out.println("S1==" + MixerSettings.inGain);
            }
        });

        this.outGainSpinner.setOnItemSelectedListener(new MaterialSpinner.OnItemSelectedListener() {
            @Override
            public void onItemSelected(MaterialSpinner materialSpinner, int position, long id, Object item) {
                MixerSettings.outGain = gainValues[position];
                System.out.println("S2==" + MixerSettings.outGain);
            }
        });

        this.delaySpinner.setOnItemSelectedListener(new MaterialSpinner.OnItemSelectedListener() {
            @Override
            public void onItemSelected(MaterialSpinner materialSpinner, int position, long id, Object item) {
                MixerSettings.delays = delayValues.get(position);
                System.out.println("S3==" + MixerSettings.delays);
            }
        });
        this.decaySpinner.setOnItemSelectedListener(new MaterialSpinner.OnItemSelectedListener() {
            @Override
            public void onItemSelected(MaterialSpinner materialSpinner, int position, long id, Object item) {
                MixerSettings.decays = gainValues[position];
                System.out.println("S4==" + MixerSettings.decays);
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Restores the same four defaults that MixerSettings starts with, so the next visit opens
        // unchanged.
        MixerSettings.inGain = "0.6";
        MixerSettings.outGain = "0.6";
        MixerSettings.delays = "110";
        MixerSettings.decays = "0.5";

        this.echoFilter = "aecho=" + MixerSettings.inGain + ":" + MixerSettings.outGain + ":" + MixerSettings.delays + ":" + MixerSettings.decays;
        this.mediaPlayer.stop();
        // Clearing these tells the calling screen that no second track was chosen.
        MainActivity.secondAudioPath = null;
        MainActivity.secondAudioName = null;
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_recorded_audio);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        initViews();
        initSpinners();
        this.recordedPath = getIntent().getStringExtra("path");
        // Shows the text after the last '/', e.g. "/x/Recordings/rec1.mp3" shows "rec1.mp3"; the
        // "path" extra is required, and a value without '/' is shown whole.
        this.audioNameText.setText(this.recordedPath.substring(this.recordedPath.lastIndexOf("/") + 1));

        // Ad loading starts only after the views and spinners are set up.
        loadNativeAd();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.tts_next, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The checks run inside out: any id but home enters here, next is handled further down,
        // and every other id, speak included, ends with the superclass call.
        if (id != android.R.id.home) {
            if (id != R.id.action_next) {
                if (id == R.id.action_speak) {
                    // Stopping and resetting first means a preview still playing is cut off before
                    // a new run starts.
                    if (this.mediaPlayer != null) {
                        this.mediaPlayer.stop();
                        this.mediaPlayer.reset();
                    }
                    Log.d("recordedPath", "" + this.recordedPath);
                    if (this.applyEffect) {
                        LoadingDialog.show(this);
                        // Raised before the task starts so the callback plays the output instead
                        // of finishing.
                        this.playAfterEncode = true;
                        new FfmpegTask().execute();
                    } else {
                        Log.d("recordedPath", "IN ELSE:>>" + this.recordedPath);
                        // A new player replaces the released one for the raw recording.
                        this.mediaPlayer.release();
                        this.mediaPlayer = new MediaPlayer();
                        try {
                            this.mediaPlayer.setDataSource(this.recordedPath);
                            this.mediaPlayer.prepare();
                            this.mediaPlayer.start();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
                return super.onOptionsItemSelected(item);
            }
            if (this.mediaPlayer != null) {
                this.mediaPlayer.stop();
                this.mediaPlayer.reset();
            }
            if (this.applyEffect) {
                LoadingDialog.show(this);
                // The echo output is what the calling screen receives as the second track once
                // encoding ends.
                MainActivity.secondAudioPath = this.echoOutputPath;
                new FfmpegTask().execute();
            } else {
                // The raw recording goes back as is, with no encode, so the screen closes at once.
                MainActivity.secondAudioPath = this.recordedPath;
                finish();
            }
            return true;
        }
        // Home: like back, stop playback, restore defaults and drop any chosen second track before
        // closing.
        if (this.mediaPlayer != null) {
            this.mediaPlayer.stop();
            this.mediaPlayer.reset();
        }
        MixerSettings.inGain = "0.6";
        MixerSettings.outGain = "0.6";
        MixerSettings.delays = "110";
        MixerSettings.decays = "0.5";
        this.echoFilter = "aecho=" + MixerSettings.inGain + ":" + MixerSettings.outGain + ":" + MixerSettings.delays + ":" + MixerSettings.decays;
        MainActivity.secondAudioPath = null;
        MainActivity.secondAudioName = null;
        finish();
        return true;
    }

    @Override
    protected void onResume() {
        // Rebuilt on every resume so settings changed while the screen was away are reflected.
        this.echoFilter = "aecho=" + MixerSettings.inGain + ":" + MixerSettings.outGain + ":" + MixerSettings.delays + ":" + MixerSettings.decays;
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // Frees the player that the preview paths keep swapping in.
        this.mediaPlayer.release();
        super.onDestroy();
    }

    @SuppressLint("StaticFieldLeak")
    private class FfmpegTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            // Rebuilt here so the command uses the spinner values as they stand when the task
            // starts.
            echoFilter = "aecho=" + MixerSettings.inGain + ":" + MixerSettings.outGain + ":" + MixerSettings.delays + ":" + MixerSettings.decays;
            Log.d("ffmpegTesting", "" + echoFilter);
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            try {
                // "-y" overwrites the output, "-map 0" keeps all input streams, "-c:v copy" passes
                // any video through, and the audio chain adds the echo and then multiplies the
                // volume by 6.5.
                FFMPEG_Application.ffmpegEngine.execute(new String[]{"-y", "-i", recordedPath, "-map", "0", "-c:v", "copy", "-af", echoFilter + ",volume=6.5", echoOutputPath}, new FfmpegCallback());
            } catch (CommandException e) {
                e.printStackTrace();
                // A refused command closes the dialog through onFailure; the screen stays open.
                new FfmpegCallback().onFailure(e.getMessage());
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
        }
    }

    /**
     * Both onFinish() and onFailure(String) hide the loading dialog, so it closes on either outcome.
     */
    private class FfmpegCallback extends ExecuteHandler {

        /**
         * Previewing plays the new output. Otherwise it sets RESULT_OK and finishes. Either way,
         * the app folder is rescanned afterwards.
         */
        @Override
        public void onFinish() {
            Log.d("ffmpegExecuting", "finished");
            LoadingDialog.hide();
            // Only a speak run plays the result; a next run instead reports RESULT_OK and closes.
            if (playAfterEncode) {
                try {
                    // A new player each time; the old one, reset before encoding began, is released.
                    mediaPlayer.release();
                    mediaPlayer = new MediaPlayer();
                    mediaPlayer.setDataSource(echoOutputPath);
                    Log.d("ffmpegExecuting", "finished>>" + echoOutputPath);
                    mediaPlayer.prepare();
                    mediaPlayer.start();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // Cleared so a later next run finishes instead of playing.
                playAfterEncode = false;
            } else {
                setResult(RESULT_OK);
                finish();
            }

            // Rescans the app's top folder on external storage so the media store sees the new
            // file.
            scanFile(new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + getString(R.string.app_name)));
        }

        @Override
        public void onSuccess(String output) {
            // Success only logs; all follow-up work happens in onFinish.
            Log.d("ffmpegExecuting", "Succeed :>> " + output);
        }

        @Override
        public void onFailure(String output) {
            LoadingDialog.hide();
            Log.d("ffmpegExecuting", "Failed :>> " + output);
        }

        @Override
        public void onProgress(String output) {
            Log.d("ffmpegExecuting", "onProgress :>> " + output);
        }

        @Override
        public void onStart() {
            Log.d("ffmpegExecuting", "started");
        }
    }
}
