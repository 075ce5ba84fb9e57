/*
 * Stand-in for the video SDK's player interface, with the calls that the app makes.
 */
package com.google.android.youtube.player;

/**
 * Only four player calls; the SDK's YouTubePlayer also offers loadVideo, pause and seekTo.
 */
public interface YouTubePlayer {

    void cueVideo(String videoId);

    void play();

    void release();

    void setPlayerStateChangeListener(PlayerStateChangeListener listener);

    interface Provider { }

    interface OnInitializedListener {
        void onInitializationSuccess(Provider provider, YouTubePlayer player, boolean wasRestored);

        void onInitializationFailure(Provider provider, YouTubeInitializationResult result);
    }

    interface PlayerStateChangeListener {
        void onLoading();

        void onLoaded(String videoId);

        void onAdStarted();

        void onVideoStarted();

        void onVideoEnded();

        void onError(ErrorReason reason);
    }

    enum ErrorReason {
        NOT_PLAYABLE
    }
}
