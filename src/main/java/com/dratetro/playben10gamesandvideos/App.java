package com.dratetro.playben10gamesandvideos;

import android.app.Application;

import com.facebook.drawee.backends.pipeline.Fresco;

/**
 * Starts Fresco once for the app, because the tile layouts hold SimpleDraweeView.
 */
public class App extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        // Must run before any layout holding a SimpleDraweeView is inflated.
        Fresco.initialize( this );
    }

}
