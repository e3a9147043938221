// Stand-in for the YouTube Android Player API's player view: it plays nothing. initialize hands the
// listener a player on the main thread; loading a video reports loading, loaded, started and ended
// in turn, and the view shows the loaded video id as text.
package com.google.android.youtube.player;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.TextView;

public class YouTubePlayerView extends TextView implements YouTubePlayer.Provider {
    public YouTubePlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * This stub ignores apiKey and always reports success.
     */
    public void initialize(String apiKey, final YouTubePlayer.OnInitializedListener listener) {
        final YouTubePlayer player = new YouTubePlayer() {
            private PlayerStateChangeListener stateListener;

            @Override
            public void setPlayerStateChangeListener(PlayerStateChangeListener listener) {
                stateListener = listener;
            }

            @Override
            public void loadVideo(String videoId) {
                // This stub throws unless a state listener was set first.
                stateListener.onLoading();
                setText(videoId);
                stateListener.onLoaded(videoId);
                stateListener.onVideoStarted();
                stateListener.onVideoEnded();
            }
        };
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onInitializationSuccess(YouTubePlayerView.this, player, false);
            }
        });
    }
}
