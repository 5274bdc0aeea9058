/*
 * Stand-in for the Audience Network ad SDK, which can't be had here: no ads are fetched or shown.
 */
package com.facebook.ads;

import android.content.Context;

public class AudienceNetworkAds {

    public static void initialize(Context context) {
    }
}
