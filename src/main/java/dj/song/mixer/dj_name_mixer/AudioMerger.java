/*
 * Mixes the user's two chosen tracks into one MP3 with the FFmpeg engine while a non-cancelable
 * dialog with a spinner and a native ad is shown. When more than one copy is requested, the
 * constructor first builds a concat command that repeats one source into a temporary file, and
 * FfmpegRunTask runs it. In the other mode each copy of the second source is followed by a silence
 * clip. FfmpegCallback.onFinish then starts AmixTask, which mixes the temporary file with the
 * other source into the Merged folder. The next onFinish clears the selections held in
 * MainActivity's static fields, swaps the dialog cards and triggers a media scan. The OK button
 * then leads to MyAlbumActivity, possibly through an interstitial ad.
 */
package dj.song.mixer.dj_name_mixer;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.MediaMetadataRetriever;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdIconView;
import com.facebook.ads.AdOptionsView;
import com.facebook.ads.AdSettings;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.facebook.ads.MediaView;
import com.facebook.ads.MediaViewListener;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdBase;
import com.facebook.ads.NativeAdLayout;
import com.facebook.ads.NativeAdListener;
import com.tt.whorlviewlibrary.WhorlView;

import dj.song.mixer.dj_name_mixer.ClassPackage.MainActivity;
import dj.song.mixer.dj_name_mixer.ClassPackage.MyAlbumActivity;

import errors.CommandException;
import ffmpeg.ExecuteHandler;

import java.io.File;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

public class AudioMerger{

    /**
     * Concat command built by the constructor and run by FfmpegRunTask; it stays empty when no
     * silence clip is set or the count is 1 or less.
     */
    private ArrayList<String> ffmpegArgs = new ArrayList<>();
    /**
     * Concat output in the hidden .MidFolder; AmixTask reads it as one of its two inputs when
     * filterApplied is true.
     */
    private String tempPath;
    private String outputPath;
    /**
     * Number of copies requested; above 1 means a concat run comes first. FfmpegCallback.onFinish
     * resets it to 1 so that the next finish takes the cleanup branch.
     */
    private int fileCount;
    File midFolder;
    /**
     * When true, the first source is repeated and mixed with the second. When false, the second
     * source is repeated with silence after each copy and mixed with the first.
     */
    private boolean useFirstSource;
    /**
     * Set once the concat command is built; tells AmixTask to read tempPath in place of the
     * repeated source.
     */
    private boolean filterApplied = false;
    /**
     * Static value written in loadNativeAd and read in populateNativeAd to size the call-to-action
     * button.
     */
    static int screenWidth;
    private Context context;
    /**
     * Full-screen dialog from setupViews. card1 holds the spinning WhorlView while work runs,
     * card2 replaces it when the mix is done, and okButton closes the dialog.
     */
    Dialog progressDialog;
    LinearLayout adChoicesContainer;
    LinearLayout okButton;
    WhorlView whorlView;
    CardView card1;
    CardView card2;
    CardView adCard;
    NativeAdLayout nativeAdContainer;
    private InterstitialAd interstitialAd;
    private NativeAd nativeAd;
    private LinearLayout nativeAdUnit;

    /**
     * Prepares the folders and views, then builds and starts the concat run. MainActivity's static
     * firstAudioPath, secondAudioPath and silencePath must be set first. With no silence path
     * nothing is built or run, and with a count of 1 or less the dialog is not shown and no FFmpeg
     * task starts.
     */
    public AudioMerger(Context context, int count, boolean isFirstSource, String outputPathName) {
        this.context = context;
        fileCount = count;
        useFirstSource = isFirstSource;

        // Merged holds the finished mixes; it is created if absent.
        File f = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + context.getString(R.string.app_name) + "/" + "Merged/");
        if (!f.exists()) {
            f.mkdirs();
        }

        midFolder = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + context.getString(R.string.app_name) + "/" + ".MidFolder");
        if (!midFolder.exists()) {
            midFolder.mkdirs();
        }

        // Intermediate files from earlier runs are deleted each time a merger is created, before
        // this run's tempPath is named.
        if (midFolder != null && midFolder.exists()) {
            clearDirectory(midFolder);
        }
        System.out.println("DHJ==1");

        // The dialog views must exist before the ad load and the dialog show further down use
        // them.
        setupViews();

        outputPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + context.getString(R.string.app_name) + "/" + "Merged/" + outputPathName + ".mp3";
        // The timestamp gives each run its own temporary file name.
        tempPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + context.getString(R.string.app_name) + "/" + ".MidFolder/" + "silenceMerged" + System.currentTimeMillis() + ".mp3";

        String silence = MainActivity.silencePath;
        if (silence != null) {

            ArrayList<String> audio = new ArrayList<>();

            System.out.println("DHJ==2");


            audio.add("-i");


            String inputLabels = "";

            // In first-source mode input 0 is the first track on its own. The other branch makes
            // input 0 the second track and input 1 the silence clip, so that silence follows each
            // copy.
            if (isFirstSource) {
                audio.add(MainActivity.firstAudioPath);
                inputLabels = "[0:0]";


                MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                retriever.setDataSource(context, Uri.parse(MainActivity.secondAudioPath));
                String durationText = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                int audioDuration = Integer.parseInt(durationText);
                try {
                    retriever.release();
                } catch (IOException e) {
                    e.printStackTrace();
                }


                System.out.println("DHJ==3");

            } else {
                audio.add(MainActivity.secondAudioPath);
                audio.add("-i");
                audio.add(silence);


                inputLabels = "[0:0][1:0]";

                MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                retriever.setDataSource(context, Uri.parse(MainActivity.firstAudioPath));
                String durationText = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                int audioDuration = Integer.parseInt(durationText);
                try {
                    retriever.release();
                } catch (IOException e) {
                    e.printStackTrace();
                }


                System.out.println("DHJ==4");
            }

            // copiesAdded counts copies already added (input 0 is the first). In the silence case
            // nextInput is the next input index; it starts at 2 because 0 and 1 are taken.
            int copiesAdded = 1;
            int nextInput = 2;
            int trackInput;


            if (count > 1) {
                System.out.println("DHJ==5");
                // Adds the remaining count - 1 copies. For example, in first-source mode with
                // count 3 the inputs are the first track three times and the labels are
                // [0:0][1:0][2:0], since each copy adds one input.
                while (copiesAdded < count) {
                    audio.add("-i");
                    if (isFirstSource) {
                        audio.add(MainActivity.firstAudioPath);
                        System.out.println("DHJ==6");

                        inputLabels += "[" + copiesAdded + ":0]";
                    } else {
                        audio.add(MainActivity.secondAudioPath);
                        audio.add("-i");
                        audio.add(silence);
                        // trackInput takes the index before the increment and the second label the
                        // one after. Then nextInput moves past the pair, for example from 2 to 4
                        // with labels [2:0][3:0].
                        trackInput = nextInput++;
                        inputLabels += "[" + trackInput + ":0][" + nextInput + ":0]";
                        nextInput++;
                        System.out.println("DHJ==7");
                    }

                    copiesAdded++;

                }
                System.out.println("DHJ==8");


                // concat's n must match the number of labelled segments: count in first-source
                // mode, and count * 2 otherwise because each copy brings a silence segment. For
                // count 2 that gives n=4 over [0:0][1:0][2:0][3:0]. v=0:a=1 keeps audio only, and
                // -map selects the [out] label as the output stream.
                if (isFirstSource) {

                    ffmpegArgs.addAll(audio);

                    ffmpegArgs.add("-filter_complex");
                    ffmpegArgs.add(inputLabels + "concat=n=" + count + ":v=0:a=1[out]");
                    ffmpegArgs.add("-map");
                    ffmpegArgs.add("[out]");
                    ffmpegArgs.add(tempPath);
                    Log.d("ffmpegCommand", "" + ffmpegArgs);
                    filterApplied = true;
                    System.out.println("DHJ==9");
                } else {

                    ffmpegArgs.addAll(audio);

                    ffmpegArgs.add("-filter_complex");
                    ffmpegArgs.add(inputLabels + "concat=n=" + count * 2 + ":v=0:a=1[out]");
                    ffmpegArgs.add("-map");
                    ffmpegArgs.add("[out]");
                    ffmpegArgs.add(tempPath);
                    Log.d("ffmpegCommand", "" + ffmpegArgs);
                    filterApplied = true;
                    System.out.println("DHJ==10");
                }
                // The non-cancelable dialog and its spinner are up before the engine starts, so
                // the screen stays covered for the whole run.
                progressDialog.show();
                whorlView.start();

                System.out.println("DHJ==11");

                loadNativeAd();
                runFfmpeg();

            }


        }


    }

    /**
     * A fileCount above 1 runs the concat command first; otherwise AmixTask mixes the sources
     * directly. The constructor calls this only when count exceeds 1.
     */
    private void runFfmpeg() {

        if (fileCount > 1) {
            System.out.println("STEP==1");
            new FfmpegRunTask().execute("");
        } else {
            System.out.println("STEP==2");
            new AmixTask().execute("");
        }

    }

    /**
     * A new instance is passed to each engine call. Its onFinish moves the work to the next step
     * by reading fileCount.
     */
    private class FfmpegCallback extends ExecuteHandler {

        @Override
        public void onSuccess(String message) {
            Log.d("ffmpegExecuting", "Succeed :>> " + message);
        }

        @Override
        public void onStart() {
            Log.d("ffmpegExecuting", "started");
        }

        @Override
        public void onFinish() {
            Log.d("ffmpegExecuting", "finished");
            // After the concat run, this starts the mix and lowers fileCount, so that the mix's
            // own onFinish reaches the cleanup branch.
            if (fileCount > 1) {
                new AmixTask().execute("");
                fileCount = 1;
            } else {
                // Clearing MainActivity's shared selections means a new merger needs fresh paths
                // set before it is constructed.
                MainActivity.firstAudioPath = null;
                MainActivity.secondAudioPath = null;
                MainActivity.firstAudioName = null;
                MainActivity.secondAudioName = null;
                MainActivity.silencePath = null;
                MainActivity.selectedName = null;
                whorlView.stop();
                card1.setVisibility(View.GONE);
                card2.setVisibility(View.VISIBLE);

                // Scans the whole app folder so that the new file in Merged reaches the media
                // store.
                scanFile(new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + context.getResources().getString(R.string.app_name)));
            }
        }

        @Override
        public void onFailure(String message) {
            ErrorHandler.onFailure();
            Log.d("ffmpegExecuting", "Failed :>> " + message);
        }

        @Override
        public void onProgress(String str) {
            System.out.println("STR==" + str);
            String hms = "";
            // Progress lines contain text such as "time=00:01:30.00 bitrate=". The +5 skips
            // "time=", and the text up to " bitrate" is parsed as a UTC time on the epoch date.
            // For example, 00:01:30.00 gives 90000 ms and a value of 300, which is only logged.
            int fromIndex = str.indexOf("time=");
            int endIndex = str.indexOf(" bitrate");

            if (fromIndex != -1 && endIndex != -1) {
                fromIndex = fromIndex + 5;
                hms = str.substring(fromIndex, endIndex);
                if (hms != "") {
                    try {
                        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd' 'HH:mm:ss.SSS");
                        simpleDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
                        Date date = simpleDateFormat.parse("1970-01-01" + " " + hms);

                        //elapsed time in milliseconds, divided by 300
                        int duration = (int) date.getTime() / 300;
                        Log.d("ffmpegExecutingprogress", "=======PROGRESS======== " + duration);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                }
            }

        }
    }

    /**
     * The scan result is not used; the listener exists only to satisfy scanFile.
     */
    private class ScanCompletedListener implements MediaScannerConnection.OnScanCompletedListener {

        @Override
        public void onScanCompleted(String path, Uri uri) {

        }

    }

    /**
     * With a null MIME type array the scanner infers each type from the file path.
     */
    private void scanFile(File location) {
        MediaScannerConnection.scanFile(context, new String[]{location.toString()}, null, new ScanCompletedListener());
    }

    /**
     * Inflates native_ad_unit into the dialog's container and requests an ad, so setupViews must
     * have run first. Load errors are ignored and leave adCard as it was.
     */
    private void loadNativeAd() {
        screenWidth = context.getResources().getDisplayMetrics().widthPixels;

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        nativeAdUnit = (LinearLayout) inflater.inflate(R.layout.native_ad_unit, nativeAdContainer, false);
        nativeAdContainer.addView(nativeAdUnit);
        nativeAd = new NativeAd(context, context.getString(R.string.fb_native1));
        nativeAd.setAdListener(new NativeAdListener() {
            @Override
            public void onMediaDownloaded(Ad ad) {

            }

            @Override
            public void onError(Ad ad, AdError adError) {

            }

            @Override
            public void onAdLoaded(Ad ad) {
                // Ignores callbacks for an ad that is no longer the current one, or when no unit
                // was inflated. unregisterView drops any earlier binding before the views are
                // bound again.
                if (nativeAd == null || nativeAd != ad || nativeAdUnit == null) {
                    return;
                }
                nativeAd.unregisterView();
                adCard.setVisibility(View.VISIBLE);
                populateNativeAd(nativeAd, nativeAdUnit);
            }

            @Override
            public void onAdClicked(Ad ad) {

            }

            @Override
            public void onLoggingImpression(Ad ad) {

            }
        });
        AdSettings.addTestDevice("TEST_DEVICE_HASH");
        nativeAd.loadAd();
    }

    /**
     * Fills the inflated unit with the ad's texts and sizes the button. It registers the icon,
     * media and button as the click targets and tags each view with its ad component.
     */
    public void populateNativeAd(NativeAd nativeAd, final View view) {
        view.setVisibility(View.VISIBLE);

        AdIconView adIcon = view.findViewById(R.id.native_ad_icon);

        final TextView adTitle = view.findViewById(R.id.native_ad_title);

        TextView adBody = view.findViewById(R.id.native_ad_body);

        MediaView adMedia = view.findViewById(R.id.native_ad_media);

        TextView sponsoredLabel = view.findViewById(R.id.native_ad_sponsored_label);

        adChoicesContainer = view.findViewById(R.id.ad_choices_container);

        // Any view already in the container is removed first, so repeated loads do not stack
        // option icons.
        if (adChoicesContainer != null) {
            AdOptionsView adOptionsView = new AdOptionsView(context, nativeAd, nativeAdContainer);
            adOptionsView.setIconColor(Color.WHITE);
            adChoicesContainer.removeAllViews();
            adChoicesContainer.addView(adOptionsView, 0);

        }

        adMedia.setListener(new MediaViewListener() {
            @Override
            public void onVolumeChange(MediaView mediaView, float volume) {

            }

            @Override
            public void onPause(MediaView mediaView) {

            }

            @Override
            public void onPlay(MediaView mediaView) {

            }

            @Override
            public void onFullscreenForeground(MediaView mediaView) {

            }

            @Override
            public void onFullscreenBackground(MediaView mediaView) {

            }

            @Override
            public void onExitFullscreen(MediaView mediaView) {

            }

            @Override
            public void onEnterFullscreen(MediaView mediaView) {

            }

            @Override
            public void onComplete(MediaView mediaView) {

            }
        });

        TextView adSocialContext = view.findViewById(R.id.native_ad_social_context);

        Button adCallToAction = view.findViewById(R.id.native_ad_call_to_action);

        // Sizes scale from a 1080-pixel design width. On a screen 720 px wide the button is
        // 720*850/1080 = 566 by 720*110/1080 = 73 pixels, using integer division.
        adCallToAction.getLayoutParams().width = (screenWidth * 850) / 1080;
        adCallToAction.getLayoutParams().height = (screenWidth * 110) / 1080;

        adSocialContext.setText(nativeAd.getAdSocialContext());

        adCallToAction.setText(nativeAd.getAdCallToAction());
        // INVISIBLE keeps the button's space in the layout, so the other fields do not shift.
        adCallToAction.setVisibility(nativeAd.hasCallToAction() ? View.VISIBLE : View.INVISIBLE);
        adTitle.setText(nativeAd.getAdvertiserName());
        adBody.setText(nativeAd.getAdBodyText());
        sponsoredLabel.setText(nativeAd.getSponsoredTranslation());

        List<View> clickableViews = new ArrayList<>();
        clickableViews.add(adIcon);
        clickableViews.add(adMedia);
        clickableViews.add(adCallToAction);

        nativeAd.registerViewForInteraction(
                view,
                adMedia,
                adIcon,
                clickableViews);
        NativeAdBase.NativeComponentTag.tagView(adIcon, NativeAdBase.NativeComponentTag.AD_ICON);
        NativeAdBase.NativeComponentTag.tagView(adTitle, NativeAdBase.NativeComponentTag.AD_TITLE);
        NativeAdBase.NativeComponentTag.tagView(adBody, NativeAdBase.NativeComponentTag.AD_BODY);
        NativeAdBase.NativeComponentTag.tagView(adSocialContext, NativeAdBase.NativeComponentTag.AD_SOCIAL_CONTEXT);
        NativeAdBase.NativeComponentTag.tagView(adCallToAction, NativeAdBase.NativeComponentTag.AD_CALL_TO_ACTION);
    }

    /**
     * Deletes only the direct entries of dir. File.delete leaves non-empty subfolders in place,
     * and a path that is not a directory is not touched.
     */
    private void clearDirectory(File dir) {
        if (dir.isDirectory()) {
            String[] children = dir.list();
            for (int i = 0; i < children.length; i++) {
                new File(dir, children[i]).delete();
            }
        }
    }

    /**
     * A command that the engine refused gives its message in place of "executed", and ends as a
     * failed run does.
     */
    private void failIfRejected(String result) {
        // A null exception message also counts as rejected. onFinish then takes its usual branch,
        // so while fileCount is above 1 the mix step still starts.
        if (!"executed".equals(result)) {
            FfmpegCallback callback = new FfmpegCallback();
            callback.onFailure(result);
            callback.onFinish();
        }
    }

    /**
     * Hands ffmpegArgs to the engine off the main thread. It returns "executed" once execute
     * returns without a CommandException, and otherwise the exception message; onPostExecute
     * passes the result to failIfRejected on the main thread.
     */
    @SuppressLint("StaticFieldLeak")
    private class FfmpegRunTask extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... strings) {

            try {

                FFMPEG_Application.ffmpegEngine.execute(ffmpegArgs.toArray(new String[ffmpegArgs.size()]), new FfmpegCallback());
            } catch (CommandException e) {
                e.printStackTrace();
                return e.getMessage();
            }
            return "executed";
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            failIfRejected(s);
        }

    }

    /**
     * Chooses the two inputs and runs amix into outputPath. As in FfmpegRunTask, the returned
     * string goes to failIfRejected.
     */
    @SuppressLint("StaticFieldLeak")
    private class AmixTask extends AsyncTask<String, String, String> {


        @Override
        protected String doInBackground(String... strings) {

            String inputAudio1 = "";
            String inputAudio2 = "";

            // With filterApplied, tempPath takes the place of whichever source was repeated: the
            // first in first-source mode, the second otherwise. Without it, the two original
            // tracks are mixed.
            if (useFirstSource && filterApplied) {
                inputAudio1 = tempPath;
                inputAudio2 = MainActivity.secondAudioPath;
            } else if (!useFirstSource && filterApplied) {
                inputAudio1 = MainActivity.firstAudioPath;
                inputAudio2 = tempPath;

            } else {
                inputAudio1 = MainActivity.firstAudioPath;

                inputAudio2 = MainActivity.secondAudioPath;
            }


            try {
                // amix over 2 inputs ends with the shorter one (duration=shortest) and fades out
                // an input that ends over 2 seconds. volume=4 then multiplies the mixed level by
                // four.
                FFMPEG_Application.ffmpegEngine.execute(new String[]{"-i", inputAudio1, "-i", inputAudio2, "-filter_complex", "amix=inputs=2:duration=shortest:dropout_transition=2,volume=4", outputPath}, new FfmpegCallback());
            } catch (CommandException e) {
                e.printStackTrace();
                return e.getMessage();
            }

            System.out.println("COMMAND==" + inputAudio1 + " / " + inputAudio2 + " / " + outputPath);

            return "executed";

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            failIfRejected(s);
        }

    }

    /**
     * Builds the translucent dialog, which cannot be cancelled, and looks up its views. It then
     * starts loading the interstitial that the OK button may show.
     */
    private void setupViews() {
        progressDialog = new Dialog(context, android.R.style.Theme_Translucent_NoTitleBar);
        progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        progressDialog.setCancelable(false);
        progressDialog.setContentView(R.layout.ad_dialog);

        okButton = progressDialog.findViewById(R.id.btnOK);
        whorlView = progressDialog.findViewById(R.id.whorl2);

        card1 = progressDialog.findViewById(R.id.card1);
        card2 = progressDialog.findViewById(R.id.card2);
        adCard = progressDialog.findViewById(R.id.cardAd);

        nativeAdContainer = progressDialog.findViewById(R.id.native_ad_container);

        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                progressDialog.dismiss();
                // Both branches end by finishing MainActivity.instance and opening MyAlbumActivity
                // with CLEAR_TOP. The else branch does this at once; a shown interstitial does it
                // from onInterstitialDismissed. interstitialAd is assigned further down in
                // setupViews, before the dialog can be shown and clicked.
                if (interstitialAd.isAdLoaded()) {
                    interstitialAd.show();
                } else {
                    MainActivity.instance.finish();
                    Intent intent = new Intent(context, MyAlbumActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    context.startActivity(intent);
                }

            }
        });

        interstitialAd = new InterstitialAd(context, context.getString(R.string.fb_interestial_id));

        interstitialAd.loadAd();
        interstitialAd.setAdListener(new InterstitialAdListener() {
            @Override
            public void onInterstitialDisplayed(Ad ad) {

            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
                MainActivity.instance.finish();
                Intent intent = new Intent(context, MyAlbumActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                context.startActivity(intent);


            }

            @Override
            public void onError(Ad ad, AdError adError) {

            }

            @Override
            public void onAdLoaded(Ad ad) {

            }

            @Override
            public void onAdClicked(Ad ad) {

            }

            @Override
            public void onLoggingImpression(Ad ad) {

            }
        });
    }


}
