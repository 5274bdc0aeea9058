/*
 * Stand-in for the Audience Network ad SDK, which can't be had here: no ads are fetched or shown.
 */
package com.facebook.ads;

public class AdSettings {

    public static void addTestDevice(String deviceHash) {
    }
}
