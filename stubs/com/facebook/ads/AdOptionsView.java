/*
 * Stand-in for the Audience Network ad SDK, which can't be had here: no ads are fetched or shown.
 */
package com.facebook.ads;

import android.content.Context;
import android.widget.ImageView;

public class AdOptionsView extends ImageView {

    public AdOptionsView(Context context, NativeAdBase ad, NativeAdLayout adLayout) {
        super(context);
    }

    public void setIconColor(int color) {
        setColorFilter(color);
    }
}
