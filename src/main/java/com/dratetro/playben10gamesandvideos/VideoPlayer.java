/*
 * Plays one YouTube video, identified by the "videoId" intent extra, in a full-screen player that
 * keeps the screen on. onCreate initializes the player view with the API key stored in Preference.
 * On success the video is cued and played, provided the player was not restored and Fandom.signed
 * is true, and a state listener calls play again once the video has loaded. A recoverable
 * initialization error shows the library's dialog, whose result triggers another initialization,
 * and Back releases the player before finishing.
 */
package com.dratetro.playben10gamesandvideos;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;

import com.google.android.youtube.player.YouTubeBaseActivity;
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerView;

public class VideoPlayer extends YouTubeBaseActivity implements YouTubePlayer.OnInitializedListener {


    /**
     * Request code shared by the error dialog and onActivityResult.
     */
    private static final int RECOVERY_DIALOG_REQUEST = 1;
    private YouTubePlayerView youTubePlayerView;
    /**
     * Stays null until a successful, non-restored initialization, which onBackPressed checks
     * before releasing.
     */
    private YouTubePlayer youTubePlayer = null;
    private String videoId;
    private Preference preference;

    private View decorView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate( savedInstanceState );
        setContentView( R.layout.video_player );

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        decorView = getWindow().getDecorView();
        decorView.setSystemUiVisibility( flagUi() );

        preference = new Preference( this );

        youTubePlayerView = findViewById( R.id.youTubePlayerView );

        videoId = getIntent().getStringExtra("videoId");
        // preference.appkey() is an empty string until MainActivity has stored a config containing
        // appkey.
        youTubePlayerView.initialize( preference.appkey(), this );
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Initialization is retried whatever result code the recovery dialog returns.
        if (requestCode == RECOVERY_DIALOG_REQUEST) {
            youTubePlayerView.initialize( preference.appkey(), this );
        }
    }

    @Override
    public void onInitializationSuccess(YouTubePlayer.Provider provider, YouTubePlayer youTubePlayer, boolean wasRestored) {
        // A restored player or an unsigned user gets no cued video and no state listener.
        if( !wasRestored && Fandom.signed(this) ) {
            // Stored so init() and onBackPressed work on this player.
            this.youTubePlayer = youTubePlayer;
            youTubePlayer.cueVideo( videoId );
            init();
            // cueVideo only prepares the video; onLoaded in init() calls play again once loading
            // has finished.
            youTubePlayer.play();
        }
    }

    private void init() {
        youTubePlayer.setPlayerStateChangeListener(new YouTubePlayer.PlayerStateChangeListener() {


            @Override
            public void onLoading() {

            }

            @Override
            public void onLoaded(String s) {
                youTubePlayer.play();
            }

            @Override
            public void onAdStarted() {

            }

            @Override
            public void onVideoStarted() {

            }

            @Override
            public void onVideoEnded() {

            }

            @Override
            public void onError(YouTubePlayer.ErrorReason errorReason) {

            }
        });
    }

    @Override
    public void onInitializationFailure(YouTubePlayer.Provider provider, YouTubeInitializationResult youTubeInitializationResult) {
        if (youTubeInitializationResult.isUserRecoverableError()) {
            youTubeInitializationResult.getErrorDialog(this, RECOVERY_DIALOG_REQUEST).show();
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if(hasFocus) {
            decorView.setSystemUiVisibility( flagUi() );
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onBackPressed() {
        if ( youTubePlayer != null ) {
            // The null check covers leaving before initialization succeeded; releasing frees the
            // player before the activity finishes.
            youTubePlayer.release();
        }
        finish();
        overridePendingTransition(R.anim.from_left, R.anim.to_right);
    }

    /**
     * Hides the status and navigation bars in sticky immersive mode, with the layout drawn behind
     * them so it does not shift when they appear.
     */
    private int flagUi() {
        return View.SYSTEM_UI_FLAG_LAYOUT_STABLE| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION| View.SYSTEM_UI_FLAG_FULLSCREEN| View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
    }

}
