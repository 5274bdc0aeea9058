/*
 * Application subclass that creates the shared FfmpegEngine in onCreate and loads its binary
 * before the two ad SDKs start. AudioMerger runs its commands through the static ffmpegEngine
 * field.
 */
package dj.song.mixer.dj_name_mixer;

import android.app.Application;

import com.facebook.ads.AudienceNetworkAds;
import com.google.android.gms.ads.MobileAds;

import errors.NotSupportedException;
import ffmpeg.FfmpegEngine;
import ffmpeg.LoadBinaryHandler;

public class FFMPEG_Application extends Application {
    public static FfmpegEngine ffmpegEngine;

    @Override
    public void onCreate() {
        super.onCreate();
        ffmpegEngine = FfmpegEngine.getInstance(this);
        initFfmpeg();
        AudienceNetworkAds.initialize(this);
        MobileAds.initialize(FFMPEG_Application.this, getString(R.string.admob_app_id));
    }

    private void initFfmpeg() {
        try {
            // Both a load failure and NotSupportedException are ignored; ffmpegEngine stays
            // assigned either way.
            ffmpegEngine.loadBinary(new LoadBinaryHandler() {
                @Override
                public void onFailure() {
                }
            });
        } catch (NotSupportedException e) {
            //do nothing
        }
    }


}
