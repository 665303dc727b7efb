/*
 * Tests the video page of lesson 1's quizzes on the server replacement: the title and time label,
 * play, pause and seek, what the end of a segment or the skip button opens, the maximize button's
 * landscape lock, and the comments button. Time is not real. play() advances the main looper's
 * clock, so the player's timed updates run as if that many milliseconds had passed. The play
 * button's art is told apart by the drawable resource it was created from.
 */
package com.zenradex.app;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.view.View;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.zenradex.app.fragments.ForumFragment;
import com.zenradex.app.fragments.VideoFragment;

import java.time.Duration;

import org.junit.Test;

public class VideoTest extends ServerTest {

    /**
     * Builds the quiz page for lesson 1 and the given quiz, then navigates to it. open idles the
     * looper, so the page's view exists on return.
     */
    private void openQuiz(int quizId) {
        launch();
        open(LessonManager.getFragment(App.getInstance().getCourseManager().getLessonById(1), quizId, false));
    }

    private View find(int id) {
        return page().getView().findViewById(id);
    }

    private String text(int id) {
        return ((TextView) find(id)).getText().toString();
    }

    /**
     * idleFor runs every task that falls due within the span and moves the looper's clock forward
     * by it.
     */
    private static void play(long millis) {
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private int art() {
        return shadowOf(((ImageButton) find(R.id.video_play_button)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void showsTheTitleAndTheSegmentsTime() {
        openQuiz(12);
        // The label shows the position within the segment over the segment's length, so a fresh
        // page starts at 0:00.
        assertEquals("Video 2 of 2: Hello, World", text(R.id.video_title));
        assertEquals("0:00 / 1:05", text(R.id.video_time));
    }

    @Test
    public void playsPausesAndSeeksOnThePlayersClock() {
        openQuiz(12);
        assertEquals(View.VISIBLE, find(R.id.video_play_icon).getVisibility()); // cued
        find(R.id.video_play_icon).performClick();
        assertEquals(R.drawable.video_pause_button, art());
        assertEquals(View.GONE, find(R.id.video_play_icon).getVisibility());
        // 2500 ms shows as 0:02, so the label drops partial seconds. The seek bar counts
        // milliseconds from the segment's start, checked here to within 100 ms.
        play(2500);
        assertEquals("0:02 / 1:05", text(R.id.video_time)); // from the segment's start, 1:15
        assertEquals(2500, ((SeekBar) find(R.id.video_seekbar)).getProgress(), 100);

        // A second click pauses playback. The following 5000 ms then leave the label unchanged.
        find(R.id.video_play_button).performClick();
        assertEquals(R.drawable.video_play_button, art());
        assertEquals(View.VISIBLE, find(R.id.video_play_icon).getVisibility());
        play(5000);
        assertEquals("0:02 / 1:05", text(R.id.video_time));

        SeekBar seekBar = (SeekBar) find(R.id.video_seekbar);
        // Calls the listener directly with fromUser true, as a drag to 30000 ms would. Resuming
        // and playing 1500 ms reaches 31500 ms, shown as 0:31.
        shadowOf(seekBar).getOnSeekBarChangeListener().onProgressChanged(seekBar, 30000, true);
        find(R.id.video_play_button).performClick();
        play(1500);
        assertEquals("0:31 / 1:05", text(R.id.video_time));
    }

    @Test
    public void theSegmentsEndOrSkipOpensTheNextQuizAndAfterTheLastTheComments() {
        // After 76 seconds of play, the page shows the second video. Skipping on that last video
        // opens the lesson's comments, titled with the lesson's name; idle lets that navigation
        // finish.
        openQuiz(11);
        find(R.id.video_play_button).performClick();
        play(76000);
        assertEquals("Video 2 of 2: Hello, World", text(R.id.video_title));
        find(R.id.video_skip_button).performClick();
        idle();
        assertTrue(page() instanceof ForumFragment);
        assertEquals("Hello, World", activity.getTitle().toString());
    }

    @Test
    public void maximizeLocksLandscapeAndBackUnlocks() {
        openQuiz(11);
        // Requesting landscape does not change the configuration under Robolectric, so the test
        // builds a landscape one and delivers it itself. Back then unlocks the orientation and
        // asks for portrait while staying on the video page.
        find(R.id.video_maximize_button).performClick();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
        Configuration landscape = new Configuration(activity.getResources().getConfiguration());
        landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
        activity.onConfigurationChanged(landscape);
        assertEquals(View.GONE, find(R.id.quiz_comments_button).getVisibility());
        activity.onBackPressed();
        assertFalse(activity.isLandscapeLocked());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
        assertTrue(page() instanceof VideoFragment);
    }

    @Test
    public void theCommentsButtonOpensTheLessonsComments() {
        openQuiz(11);
        // idle runs the fragment transaction, so page() returns the comments page.
        find(R.id.quiz_comments_button).performClick();
        idle();
        assertTrue(page() instanceof ForumFragment);
        assertEquals("Hello, World", activity.getTitle().toString());
    }
}
