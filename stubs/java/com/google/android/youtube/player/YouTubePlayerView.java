// Stand-in for the YouTube Android Player API's YouTubePlayerView: an empty view that initialises at once; its player keeps the video id it is asked to load and plays nothing.
package com.google.android.youtube.player;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class YouTubePlayerView extends FrameLayout implements YouTubePlayer.Provider {
    private String videoId;
    private boolean fullscreen;

    private final YouTubePlayer player = new YouTubePlayer() {
        @Override
        public void setFullscreen(boolean value) {
            fullscreen = value;
        }

        @Override
        public void loadVideo(String id) {
            videoId = id;
        }
    };

    public YouTubePlayerView(Context context) {
        super(context);
    }

    public YouTubePlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void initialize(String developerKey, YouTubePlayer.OnInitializedListener listener) {
        // Succeeds at once and ignores the key, where the API connects to a player service and may
        // report failure.
        listener.onInitializationSuccess(this, player, false);
    }

    /** The id of the video the player was last asked to load, or null. */
    public String getVideoId() {
        return videoId;
    }

    public boolean isFullscreen() {
        return fullscreen;
    }
}
