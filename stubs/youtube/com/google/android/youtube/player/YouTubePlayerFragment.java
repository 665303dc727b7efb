/* Stand-in for the YouTube Android Player API, which isn't served anywhere (see README). */
package com.google.android.youtube.player;

import android.app.Fragment;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * A player device that shows no video: an empty view, and a player whose position runs
 * on the real clock (SystemClock.uptimeMillis()) while it plays.
 */
public class YouTubePlayerFragment extends Fragment implements YouTubePlayer.Provider {
    private YouTubePlayer.OnInitializedListener listener;

    public static YouTubePlayerFragment newInstance() {
        return new YouTubePlayerFragment();
    }

    /** Reports success with a player once the view exists. */
    @Override
    public void initialize(String developerKey, YouTubePlayer.OnInitializedListener listener) {
        this.listener = listener;
        if (getView() != null)
            listener.onInitializationSuccess(this, new Player(), false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return new FrameLayout(inflater.getContext());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (listener != null)
            listener.onInitializationSuccess(this, new Player(), false);
    }

    /**
     * Calls its listeners synchronously and without null checks, so both listeners must be set
     * before cueVideo or play; onVideoEnded and onError are never called here, as they are in the
     * real player.
     */
    private static class Player implements YouTubePlayer {
        private PlaybackEventListener playback;
        private PlayerStateChangeListener state;
        private int position;
        private long playingSince;
        private boolean playing;
        private boolean started;

        @Override
        public void cueVideo(String videoId, int timeMillis) {
            position = timeMillis;
            state.onLoading();
            state.onLoaded(videoId);
        }

        @Override
        public void play() {
            if (playing)
                return;
            if (!started) {
                started = true;
                state.onVideoStarted();
            }
            playingSince = SystemClock.uptimeMillis();
            playing = true;
            playback.onPlaying();
        }

        @Override
        public void pause() {
            position = getCurrentTimeMillis();
            playing = false;
            playback.onPaused();
        }

        @Override
        public boolean isPlaying() {
            return playing;
        }

        @Override
        public void seekToMillis(int timeMillis) {
            position = timeMillis;
            playingSince = SystemClock.uptimeMillis();
            playback.onSeekTo(timeMillis);
        }

        @Override
        public int getCurrentTimeMillis() {
            return playing ? position + (int) (SystemClock.uptimeMillis() - playingSince) : position;
        }

        @Override
        public void setPlayerStyle(PlayerStyle style) {
        }

        @Override
        public void setPlaybackEventListener(PlaybackEventListener listener) {
            playback = listener;
        }

        @Override
        public void setPlayerStateChangeListener(PlayerStateChangeListener listener) {
            state = listener;
        }

        @Override
        public void release() {
            playing = false;
        }
    }
}
