package com.google.android.gms.ads;

import android.content.Context;

/**
 * Stand-in for the ad SDK's entry point: there is no ad service here to start.
 */
public class MobileAds {

    private MobileAds() { }

    public static void initialize(Context context, String applicationId) { }
}
