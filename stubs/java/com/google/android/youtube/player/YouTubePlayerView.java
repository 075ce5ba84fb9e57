/*
 * Stand-in for the video SDK's player view: there is no video service here. With a key,
 * initialize hands out a player that keeps the cued video and whether it plays; without one it
 * fails.
 */
package com.google.android.youtube.player;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class YouTubePlayerView extends FrameLayout implements YouTubePlayer.Provider {

    private Player player;

    public YouTubePlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.BLACK);
    }

    public void initialize(String developerKey, YouTubePlayer.OnInitializedListener listener) {
        // Calls the listener before returning, unlike the SDK, which answers later.
        if (developerKey == null || developerKey.isEmpty()) {
            listener.onInitializationFailure(this, YouTubeInitializationResult.MISSING_KEY);
        } else {
            if (player == null) {
                player = new Player();
            }
            listener.onInitializationSuccess(this, player, false);
        }
    }

    /** The player that initialize handed out, or null. */
    public Player getPlayer() {
        return player;
    }

    public static class Player implements YouTubePlayer {

        private final Handler handler = new Handler(Looper.getMainLooper());
        private PlayerStateChangeListener listener;
        private String videoId;
        private boolean playing;
        private boolean released;

        @Override
        public void cueVideo(final String videoId) {
            this.videoId = videoId;
            playing = false;
            // The cued video reports loaded on the main looper, as a real load finishes later.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (!released && listener != null && videoId.equals(Player.this.videoId)) {
                        listener.onLoaded(videoId);
                    }
                }
            });
        }

        @Override
        public void play() {
            // Only sets a flag and tells the listener nothing, unlike the SDK, which reports
            // onVideoStarted.
            playing = !released && videoId != null;
        }

        @Override
        public void release() {
            released = true;
            playing = false;
        }

        @Override
        public void setPlayerStateChangeListener(PlayerStateChangeListener listener) {
            this.listener = listener;
        }

        public String getVideoId() {
            return videoId;
        }

        public boolean isPlaying() {
            return playing;
        }

        public boolean isReleased() {
            return released;
        }
    }
}
