/*
 * Plays the stretch of a lesson's YouTube video that belongs to the current quiz, from its start
 * to its end second, with its own seek bar, time label, play/pause and skip controls. The YouTube
 * player fragment is added to the activity's fragment manager when this fragment becomes visible.
 * It is removed on skip, on initialization failure, or after the destroy animation. One
 * YoutubeListener receives player events, button clicks and seek bar changes. Playback starts a
 * 100 ms handler loop that polls the player, moves the seek bar and label, pulls playback back to
 * the start when it drifts well before it, and skips ahead at the end.
 */
package com.zenradex.app.fragments;

import android.content.res.Configuration;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerFragment;
import com.zenradex.app.LessonManager;
import com.zenradex.app.R;
import com.zenradex.app.dialogs.MessageDialog;
import com.zenradex.app.views.SquareRelativeLayout;
import com.zenradex.core.models.Quiz;
import com.zenradex.core.util.DateTimeUtils;

public class VideoFragment extends LessonFragmentBase {
    /**
     * Poll interval of the timer loop in milliseconds, also used to scale the seek-correction
     * thresholds.
     */
    private static final int HANDLER_DELAY = 100;

    private View rootView;
    private View videoLayout;
    private SquareRelativeLayout videoContainer;
    private Button quizCommentsButton;

    private View videoDetails;
    private SeekBar seekBar;
    private TextView videoTitle;
    private TextView videoTime;
    private ImageButton playButton;
    private View videoOverlay;
    private View videoOverlayPlay;

    private YouTubePlayerFragment youtubeFragment;
    private YouTubePlayer player;
    private YoutubeListener listener;

    private Handler handler;
    private boolean isVideoLayoutCreated = false;
    private String videoId;
    private int startMillis;
    private int endMillis;
    private int durationMillis;
    private boolean isPlaying;
    private String durationString;
    private String videoTimeFormat;
    private boolean isInMinimalMode;
    /**
     * lastMillis is the last distinct time the player reported; lastMillisShift is the estimated
     * position, advanced by one interval on each tick that sees no new reading.
     */
    private int lastMillis = 0;
    private int lastMillisShift = 0;
    private boolean isPlaybackStarted;
    private boolean isPlayingAd;
    /**
     * Reading and wall-clock time of the last corrective seek, so that correction happens at most
     * once every five seconds.
     */
    private int lastSeekFixMillis;
    private long lastSeekFixSystemMillis;
    private boolean isTimerRunning;

    private Runnable timerCallback = new Runnable() {
        @Override
        public void run() {
            if (player != null) {
                int millis = player.getCurrentTimeMillis();
                // A repeated reading while playing, past the first interval of the segment, is
                // treated as stale and the estimate is advanced instead. With start 60000 and a
                // reading stuck at 61000 for three ticks, the estimate goes 61100, 61200, 61300.
                // The label only refreshes on new readings.
                if (millis == lastMillis && isPlaying && millis > startMillis + HANDLER_DELAY)
                    lastMillisShift += HANDLER_DELAY;
                else {
                    lastMillis = millis;
                    lastMillisShift = millis;
                    updateVideoTime();
                }

                // The thresholds are 2000 ms and 5000 ms. With start 60000, a new reading of 57000
                // seeks back to 60000, but only if the last correction was more than five seconds
                // ago.
                if (millis != lastSeekFixMillis && millis < startMillis - 2 * HANDLER_DELAY * 10 && lastSeekFixSystemMillis < System.currentTimeMillis() - 5 * HANDLER_DELAY * 10) {
                    lastSeekFixMillis = millis;
                    lastSeekFixSystemMillis = System.currentTimeMillis();
                    player.seekToMillis(startMillis);
                }

                // Progress is the offset from the segment start, matching the seek bar range set
                // from durationMillis.
                seekBar.setProgress((lastMillisShift - startMillis));
                // skipVideo releases the player and sets it to null, so the check below and later
                // ticks skip the player work.
                if (millis >= endMillis) {
                    skipVideo();
                }

                // Once playback has moved past the start, the chromeless style is applied again
                // while the fragment still counts as being in minimal mode.
                if (isPlaybackStarted && isInMinimalMode && lastMillis > startMillis && player != null) {
                    player.setPlayerStyle(YouTubePlayer.PlayerStyle.CHROMELESS);
                }
            }
            // Reposts only while the loop is switched on; toggleTimer(false) also removes any
            // pending post.
            if (isTimerRunning)
                handler.postDelayed(timerCallback, HANDLER_DELAY);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        listener = new YoutubeListener();
        handler = new Handler();
        videoTimeFormat = getString(R.string.video_time_format);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Must run first, because the seek bar max and updateVideoTime below use durationMillis
        // and durationString.
        loadVideoInfo();
        rootView = inflater.inflate(R.layout.fragment_video, container, false);

        videoLayout = rootView.findViewById(R.id.video_layout);
        videoContainer = (SquareRelativeLayout) rootView.findViewById(R.id.video_container);
        videoContainer.setAspectRatio(16f / 9f);
        quizCommentsButton = (Button) rootView.findViewById(R.id.quiz_comments_button);

        playButton = (ImageButton) rootView.findViewById(R.id.video_play_button);
        rootView.findViewById(R.id.video_skip_button).setOnClickListener(listener);
        View maximizeButton = rootView.findViewById(R.id.video_maximize_button);
        maximizeButton.setOnClickListener(listener);
        videoOverlay = rootView.findViewById(R.id.video_overlay);
        videoOverlayPlay = rootView.findViewById(R.id.video_play_icon);
        videoOverlayPlay.setOnClickListener(listener);
        playButton.setOnClickListener(listener);
        videoDetails = rootView.findViewById(R.id.video_details);
        videoTime = (TextView) rootView.findViewById(R.id.video_time);

        LessonManager lessonManager = getLessonManager();
        videoTitle = (TextView) rootView.findViewById(R.id.video_title);
        // The quiz index is zero-based, so it is shown plus one, for example "3 of 5".
        videoTitle.setText(getString(R.string.video_title_format,
                lessonManager.getQuizIndex() + 1,
                lessonManager.getQuizCount(),
                lessonManager.getLesson().getName()));

        seekBar = (SeekBar) rootView.findViewById(R.id.video_seekbar);
        // The seek bar covers only the segment, so progress 0 is startMillis and max is the
        // segment length in ms.
        seekBar.setMax(durationMillis);
        seekBar.setOnSeekBarChangeListener(listener);

        if (!getApp().getActivity().isPortraitOnly()) {
            maximizeButton.setVisibility(View.GONE);
        }

        // With both at zero, the label shows zero elapsed: 0 minus startMillis is clamped up to 0.
        lastMillis = 0;
        lastMillisShift = 0;
        updateVideoTime();
        //Limit layout
        if (getResources().getBoolean(R.bool.small)) {
            videoTitle.setVisibility(View.GONE);
        }
        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Without a parent fragment, creating the view counts as becoming visible. Nested
        // instances rely on setUserVisibleHint instead.
        if (getParentFragment() == null) handleUserVisible(true);
        seekBar.setProgress(0);
    }

    @Override
    public void onDestroyView() {
        if (getParentFragment() == null) handleUserVisible(false);
        enableFullscreen(false);
        super.onDestroyView();
    }

    @Override
    protected void onDestroyViewAfterAnimation() {
        super.onDestroyViewAfterAnimation();
        // The player is torn down only after the exit animation, so the video stays in place while
        // the view animates out.
        removeYoutubeFragment();
        toggleTimer(false);
    }

    /**
     * Guarded by isVideoLayoutCreated, so repeated calls do nothing. The player is released before
     * its fragment is removed. commitAllowingStateLoss lets removal go through even after the
     * activity saved its state.
     */
    private void removeYoutubeFragment() {
        if (isVideoLayoutCreated) {
            if (player != null) {
                player.release();
                player = null;
            }
            getApp().getActivity().getFragmentManager().beginTransaction().remove(youtubeFragment).commitAllowingStateLoss();
            isVideoLayoutCreated = false;
            youtubeFragment = null;
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        handleUserVisible(isVisibleToUser);
    }

    /**
     * Hiding pauses through playPause, so the play icon and overlay match the paused state.
     */
    private void handleUserVisible(boolean isVisibleToUser) {
        if (isVisibleToUser) initializePlayer();
        else if (player != null && player.isPlaying()) playPause();
        enableFullscreen(isVisibleToUser);
    }

    /**
     * The flag is set before the asynchronous initialization, so repeated visibility calls never
     * add a second player fragment. The overlays stay hidden until onLoaded shows them.
     */
    private void initializePlayer() {
        if (isVideoLayoutCreated) return;
        youtubeFragment = YouTubePlayerFragment.newInstance();
        getApp().getActivity().getFragmentManager().beginTransaction().add(R.id.video_container, youtubeFragment).commit();
        isVideoLayoutCreated = true;

        videoOverlay.setVisibility(View.GONE);
        videoOverlayPlay.setVisibility(View.GONE);

        String apiKey = getResources().getString(R.string.youtube_developer_key);
        youtubeFragment.initialize(apiKey, new YouTubePlayer.OnInitializedListener() {
            @Override
            public void onInitializationSuccess(YouTubePlayer.Provider provider, YouTubePlayer player, boolean wasRestored) {
                // The callback can arrive after this fragment is gone, in which case the player is
                // not kept.
                if (!isAlive()) return;
                VideoFragment.this.player = player;

                VideoFragment.this.player.setPlayerStateChangeListener(listener);
                VideoFragment.this.player.setPlaybackEventListener(listener);
                // Starts in minimal style; onPlaying switches to chromeless.
                VideoFragment.this.player.setPlayerStyle(YouTubePlayer.PlayerStyle.MINIMAL);
                isInMinimalMode = true;

                View view = youtubeFragment.getView();
                if (view != null) {
                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            playPause();
                        }
                    });
                }

                // Cueing loads the video at startMillis without playing it; a restored player
                // keeps its own position.
                if (!wasRestored) {
                    seekBar.setProgress(0);
                    VideoFragment.this.player.cueVideo(videoId, startMillis);
                }
            }

            @Override
            public void onInitializationFailure(YouTubePlayer.Provider provider, YouTubeInitializationResult youTubeInitializationResult) {
                if (!isAlive()) return;
                removeYoutubeFragment(); // the next time the video is shown it tries again
                MessageDialog.showUnknownErrorDialog(getContext(), getChildFragmentManager());
            }
        });
    }

    private void loadVideoInfo() {
        LessonManager lessonManager = getLessonManager();
        videoId = lessonManager.getLesson().getVideoId();
        Quiz quiz = lessonManager.getQuiz();
        // Quiz times are in seconds. Start 90 and end 150 give 90000 and 150000, a duration of
        // 60000, and a duration string built from 60 seconds.
        startMillis = quiz.getVideoStart() * 1000;
        endMillis = quiz.getVideoEnd() * 1000;
        durationMillis = endMillis - startMillis;
        durationString = DateTimeUtils.getDurationString(durationMillis / 1000);
    }

    private void updateVideoTime() {
        // Elapsed time is clamped to the range from zero to the duration, in whole seconds. An
        // estimate of 61500 with start 60000 gives 1500 ms, which shows as 1 s.
        int shiftedTime = (Math.max(0, Math.min(lastMillisShift - startMillis, durationMillis)) / 1000);
        videoTime.setText(String.format(videoTimeFormat, DateTimeUtils.getDurationString(shiftedTime), durationString));
    }

    /**
     * Does nothing until the player is initialized. The large overlay is hidden on both play and
     * pause.
     */
    private void playPause() {
        if (player == null) return;
        videoOverlay.setVisibility(View.GONE);
        if (player.isPlaying()) {
            player.pause();
            videoOverlayPlay.setVisibility(View.VISIBLE);
            playButton.setImageResource(R.drawable.video_play_button);
        } else {
            playButton.setImageResource(R.drawable.video_pause_button);
            videoOverlayPlay.setVisibility(View.GONE);
            player.play();
        }
    }

    /**
     * Leaves fullscreen and frees the player before navigating to the fragment LessonManager
     * returns for this lesson and quiz.
     */
    private void skipVideo() {
        enableFullscreen(false);
        removeYoutubeFragment();
        navigate(LessonManager.getFragment(getLessonManager().getLesson(), getLessonManager().getQuizId(), true));
    }

    /**
     * Repeated calls with the same state do nothing, which keeps more than one callback chain from
     * posting. Starting runs one tick right away; each tick then reposts itself.
     */
    private void toggleTimer(boolean isTimerRunning) {
        if (this.isTimerRunning == isTimerRunning) return;
        this.isTimerRunning = isTimerRunning;
        if (this.isTimerRunning) timerCallback.run();
        else handler.removeCallbacks(timerCallback);
    }

    @Override
    public void onOrientationChange(int orientation) {
        super.onOrientationChange(orientation);
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) videoTime.getLayoutParams();
        CoordinatorLayout.LayoutParams buttonParams = (CoordinatorLayout.LayoutParams) quizCommentsButton.getLayoutParams();

        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // In landscape the comments button moves to the end side; portrait moves it back to
            // the start side.
            buttonParams.gravity &= ~Gravity.START;
            buttonParams.gravity |= Gravity.END;
            Display display = getActivity().getWindowManager().getDefaultDisplay();
            Point size = new Point();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
                display.getSize(size);
            } else {
                size.set(display.getWidth(), display.getHeight());
            }
            // The smaller screen side is taken as the landscape height available to the video.
            int maxHeight = Math.min(size.x, size.y);
            if (!getApp().getActivity().isPortraitOnly()) {
                videoTitle.setVisibility(View.GONE);
                // Measuring with zero specs gives natural sizes. The margins centre the time label
                // on the play button and give it no net height. For a 48 px button and a 20 px
                // label, top is 14 and bottom is -34, so 14 + 20 - 34 = 0.
                videoDetails.measure(0, 0);
                layoutParams.gravity = Gravity.END;
                layoutParams.topMargin = (playButton.getMeasuredHeight() - videoTime.getMeasuredHeight()) / 2;
                layoutParams.bottomMargin = -layoutParams.topMargin - videoTime.getMeasuredHeight();
                videoDetails.measure(0, 0);
                seekBar.measure(0, 0);

                Fragment parent = getParentFragment();
                // The header offset comes from the parent when it is a PagerFragment, otherwise
                // from this fragment.
                int headerOffset = parent instanceof PagerFragment ? ((PagerFragment) parent).getHeaderOffset() : getHeaderOffset();

                // What is left after the toolbar, header, seek bar and details row becomes the
                // video's height limit.
                maxHeight -= getApp().getActivity().getToolbarHeight() + headerOffset + seekBar.getMeasuredHeight() + videoDetails.getMeasuredHeight();
            } else {
                // A portrait-only activity shown in landscape hides the comments button and
                // removes the header shift.
                quizCommentsButton.setVisibility(View.GONE);
                setHeaderShift(0);
            }
            videoContainer.setMaximumHeight(maxHeight);
        } else {
            buttonParams.gravity |= Gravity.START;
            buttonParams.gravity &= ~Gravity.END;
            // Portrait undoes the landscape label margins and the video height limit.
            layoutParams.gravity = Gravity.START;
            layoutParams.topMargin = 0;
            layoutParams.bottomMargin = 0;
            videoContainer.setMaximumHeight(0);

            if (!getApp().getActivity().isPortraitOnly()) {
                videoTitle.setVisibility( View.VISIBLE);
                videoTime.setVisibility(View.VISIBLE);
            } else {
                setHeaderShift(getHeaderOffset());
            }
            quizCommentsButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public boolean onBackPressed() {
        // Back while landscape is locked only releases the lock, and the press is reported as
        // handled.
        if (getApp().getActivity().isLandscapeLocked()) {
            getApp().getActivity().setIsLandscapeLocked(false);
            return true;
        }
        return super.onBackPressed();
    }

    @Override
    protected View getShiftView() {
        return videoLayout;
    }

    @Override
    protected int getCommentType() {
        return 2;
    }

    /**
     * One instance serves as player, playback, click and seek bar listener for the whole fragment.
     */
    private class YoutubeListener implements YouTubePlayer.PlaybackEventListener, YouTubePlayer.PlayerStateChangeListener, View.OnClickListener, SeekBar.OnSeekBarChangeListener {

        @Override
        public void onPlaying() {
            Log.i("Youtube", "onPlaying");
            // Ads do not start the timer: isPlayingAd is set in onAdStarted and cleared in
            // onVideoStarted.
            if (!isPlayingAd && player != null) {
                isPlaybackStarted = true;
                isPlaying = true;
                player.setPlayerStyle(YouTubePlayer.PlayerStyle.CHROMELESS);
                toggleTimer(true);
            }
        }

        @Override
        public void onPaused() {
            toggleTimer(false);
            Log.i("Youtube", "onPaused");
        }

        @Override
        public void onStopped() {
            toggleTimer(false);
            Log.i("Youtube", "onStopped");
        }

        @Override
        public void onBuffering(boolean isBuffering) {
            // While buffering, isPlaying is false, so repeated readings are not pushed forward by
            // the timer.
            isPlaying = isPlaybackStarted && !isBuffering;
            Log.i("Youtube", "onBuffering");
        }

        @Override
        public void onSeekTo(int i) {
            Log.i("Youtube", "onSeekTo");
        }

        @Override
        public void onLoading() {
            Log.i("Youtube", "onLoading");
        }

        @Override
        public void onLoaded(String s) {
            Log.i("Youtube", "onLoaded");
            // After cueing, the overlay and play icon invite the user to start playback.
            videoOverlay.setVisibility(View.VISIBLE);
            videoOverlayPlay.setVisibility(View.VISIBLE);
        }

        @Override
        public void onAdStarted() {
            Log.i("Youtube", "onAdStarted");
            isPlayingAd = true;
        }

        @Override
        public void onVideoStarted() {
            Log.i("Youtube", "onVideoStarted");
            isPlayingAd = false;
        }

        @Override
        public void onVideoEnded() {
            Log.i("Youtube", "onVideoEnded");
        }

        @Override
        public void onError(YouTubePlayer.ErrorReason errorReason) {
            Log.i("Youtube", "onError");
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.video_skip_button:
                    skipVideo();
                    break;
                case R.id.video_play_button:
                case R.id.video_play_icon:
                case R.id.video_container:
                    playPause();
                    break;
                case R.id.video_maximize_button:
                    // Locks landscape; onBackPressed releases the lock.
                    getApp().getActivity().setIsLandscapeLocked(true);
                    break;
            }
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Only user drags seek. The timer's own setProgress calls report fromUser as false, so
            // they never cause a seek back into the player.
            if (fromUser && player != null) {
                player.seekToMillis(startMillis + progress);
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {

        }
    }
}
