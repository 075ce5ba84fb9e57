package com.google.android.youtube.player;

import android.app.Activity;

/**
 * Stand-in for the video SDK's base activity: a plain Activity, since the stand-in player needs no
 * host service.
 */
public class YouTubeBaseActivity extends Activity { }
