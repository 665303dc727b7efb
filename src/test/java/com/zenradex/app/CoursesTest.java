/*
 * Drives the courses screens through the UI against the test server: the list, adding a course
 * through AddCourseFragment, surviving recreation, the play list, and the error state with retry.
 * rows waits for the list's item count, then lays it out at a fixed size so its children exist,
 * and reads their texts. choices reads the rows of AddCourseFragment.
 */
package com.zenradex.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenradex.app.fragments.profile.AddCourseFragment;
import com.zenradex.app.fragments.profile.CoursesFragment;
import com.zenradex.app.fragments.profile.PlayCoursesFragment;

import org.junit.Test;

public class CoursesTest extends ServerTest {

    @Test
    public void addsACourseThroughTheScreens() throws Exception {
        launch();
        signIn("ada@zenradex.com");
        openFromDrawer(R.id.navigation_action_courses);
        // Texts are joined with a trailing space after each, so two rows read "Python C++ ".
        assertEquals("Python C++ ", rows(2));
        click(page().getView(), R.id.fab);
        // The picker offers Java and Web, not the two courses already on the profile.
        assertEquals("Java Web ", choices());
        ((ViewGroup) ((ViewGroup) page().getView()).getChildAt(0)).getChildAt(1).performClick();
        waitFor(() -> page() instanceof CoursesFragment);
        // The new course is added after the existing two.
        assertEquals("Python C++ Web ", rows(3));
    }

    @Test
    public void addCourseOutlivesARotation() throws Exception {
        launch();
        signIn("ada@zenradex.com");
        openFromDrawer(R.id.navigation_action_courses);
        rows(2);
        click(page().getView(), R.id.fab);
        // The activity is rebuilt, and the picker must rebuild its rows from its arguments.
        recreate();
        assertEquals("Java Web ", choices());
    }

    @Test
    public void playListsOnlyCoursesWithChallenges() throws Exception {
        launch();
        signIn("ada@zenradex.com");
        open(new PlayCoursesFragment());
        // Only Python counts here, so the list has one row.
        assertEquals("Python ", rows(1));
        click(page().getView(), R.id.fab);
        assertEquals("Java ", choices());
    }

    @Test
    public void showsTheErrorAndRetryReloads() throws Exception {
        launch();
        server.stop();
        open(new CoursesFragment());
        final View retry = page().getView().findViewById(R.id.loading_retry);
        // The first load fails with the server stopped, which shows the retry view.
        waitFor(() -> retry.isShown());
        startServer();
        signIn("ada@zenradex.com");
        // The retry then runs with the server back and the user signed in, and must fill the list
        // and hide itself.
        retry.performClick();
        assertEquals("Python C++ ", rows(2));
        assertTrue(!retry.isShown());
    }

    private String rows(final int count) throws InterruptedException {
        idle();
        final RecyclerView list = (RecyclerView) page().getView().findViewById(R.id.recycler_view);
        waitFor(() -> list.getAdapter().getItemCount() == count);
        // An exact 1000×2000 measure and layout make RecyclerView create its child views without a
        // window.
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 2000);
        return texts(list);
    }

    private String choices() {
        assertTrue(page() instanceof AddCourseFragment);
        return texts((ViewGroup) ((ViewGroup) page().getView()).getChildAt(0));
    }

    /**
     * Every child must be a TextView. Each text is followed by a space, e.g. "Java Web ".
     */
    private static String texts(ViewGroup group) {
        String texts = "";
        for (int i = 0; i < group.getChildCount(); i++)
            texts += ((TextView) group.getChildAt(i)).getText() + " ";
        return texts;
    }
}
