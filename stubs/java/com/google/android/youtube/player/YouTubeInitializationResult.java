/*
 * Stand-in for the video SDK's initialization outcome: the only failure here is a missing key,
 * which the user cannot fix.
 */
package com.google.android.youtube.player;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;

public enum YouTubeInitializationResult {
    MISSING_KEY;

    public boolean isUserRecoverableError() {
        // Always false here, unlike the SDK, where the answer depends on the error.
        return false;
    }

    public Dialog getErrorDialog(Activity activity, int requestCode) {
        return new AlertDialog.Builder(activity).setMessage(name()).create();
    }
}
