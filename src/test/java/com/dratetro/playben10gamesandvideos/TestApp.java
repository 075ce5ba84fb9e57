package com.dratetro.playben10gamesandvideos;

import com.facebook.soloader.SoLoader;

/**
 * The app as Robolectric hosts it: SoLoader has no native library folder there, so it runs in
 * test mode before Fresco starts.
 */
public class TestApp extends App {

    @Override
    public void onCreate() {
        // Must come before super.onCreate, which starts Fresco.
        SoLoader.setInTestMode();
        super.onCreate();
    }

}
