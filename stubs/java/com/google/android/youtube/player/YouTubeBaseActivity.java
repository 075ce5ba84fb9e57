/*
 * Stand-in for the video SDK's base activity: a plain Activity, since the stand-in player needs no
 * host service.
 */
package com.google.android.youtube.player;

import android.app.Activity;

public class YouTubeBaseActivity extends Activity { }
