/*
 * Stand-in for the ad SDK's interstitial: there is no ad service here, so a load never finishes,
 * unless a test's own call to fill() has made one ad ready for the next load.
 */
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {

    private static int fills;

    private boolean loaded;

    public InterstitialAd(Context context) { }

    /** For tests only: the next load finishes with an ad. */
    public static void fill() {
        fills++;
    }

    public void setAdUnitId(String adUnitId) { }

    public void loadAd(AdRequest adRequest) {
        if (!loaded && fills > 0) {
            fills--;
            loaded = true;
        }
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void show() {
        // Only clears the loaded flag, unlike the SDK, which shows the ad full screen.
        loaded = false;
    }
}
