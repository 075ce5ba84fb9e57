/*
 * Loads native library "fandom" at class init; signed is implemented there.
 */
package com.dratetro.playben10gamesandvideos;

import android.content.Context;

public class Fandom {
    static {
        System.loadLibrary("fandom");
    }
    public static native boolean signed(Context context);
}
