/*
 * Static helpers: a connectivity check, plus the wiki domain and HTTPS host that the request URLs
 * are built from.
 */
package com.dratetro.playben10gamesandvideos;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class Utils {

    public static boolean online(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm != null ) {
            NetworkInfo netInfo = cm.getActiveNetworkInfo();
            // A network that is still connecting counts as online; the result is false with no
            // active network or no ConnectivityManager.
            return netInfo != null && netInfo.isConnectedOrConnecting();
        }
        return false;
    }

    /* Fandom */
    public static String app() {
        return "ben10.wikia.com";
    }

    public static String host() {
        return "https://ben10.wikia.com";
    }

}
