/*
 * Stand-in for the ad SDK's banner sizes: there is no ad service here to size a banner for.
 */
package com.google.android.gms.ads;

public class AdSize {

    public static final AdSize BANNER = new AdSize();
    public static final AdSize SMART_BANNER = new AdSize();

    private AdSize() { }
}
