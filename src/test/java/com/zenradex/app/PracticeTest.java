/*
 * Tests the challenges page against the server replacement. The first test signs in, opens the
 * page from the drawer and expects each of the spinner's first three positions to show its own
 * list of challenges. The second test checks that a row bound to one challenge, then rebound to
 * another before the first author's avatar arrives, does not end up showing that avatar. Replies
 * come asynchronously, so every check polls through waitFor rather than asserting at once.
 */
package com.zenradex.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.graphics.drawable.BitmapDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import com.zenradex.app.fragments.challenge.PracticeFragment;

import org.junit.Test;

public class PracticeTest extends ServerTest {

    @Test
    public void theFiltersListRecommendedCompletedAndFailedChallenges() throws Exception {
        launch();
        signIn("ada@zenradex.com");
        openFromDrawer(R.id.navigation_action_challenges);
        View view = page().getView();
        assertEquals("Ada", ((TextView) view.findViewById(R.id.profile_name)).getText().toString());
        Spinner spinner = (Spinner) view.findViewById(R.id.spinner);
        // Rows are read as name, author and XP joined by spaces, each closed with "|". Until the
        // reply sets the adapter, rows gives "", so this keeps polling instead of failing.
        waitFor(() -> rows(view).equals("Prime sieve Grace 30 XP|Word count Linus 15 XP|"));
        spinner.setSelection(1);
        waitFor(() -> rows(view).equals("FizzBuzz Linus 10 XP|"));
        spinner.setSelection(2);
        waitFor(() -> rows(view).equals("Palindromes Grace 20 XP|"));
    }

    @Test
    public void aRecycledRowDoesNotTakeTheLateAvatar() throws Exception {
        launch();
        openFromDrawer(R.id.navigation_action_challenges); // signed out: no list
        RecyclerView list = (RecyclerView) page().getView().findViewById(R.id.recyclerView);
        list.setVisibility(View.GONE); // it binds no row of its own
        signIn("ada@zenradex.com");
        ((PracticeFragment) page()).sendRequest(false, false);
        // recycledAvatar binds position 0 and then position 1 to the same holder, and waits until
        // user 3's avatar (the first row's author) is in the cache. A BitmapDrawable would mean
        // that late bitmap landed on the row now showing a challenge whose author has no avatar.
        waitFor(() -> list.getAdapter() != null);
        // Prime sieve is Grace's, Word count Linus's, who has no avatar
        assertFalse(recycledAvatar(list, 0, 1, R.id.practice_user_picture, 3) instanceof BitmapDrawable);
    }

    /**
     * Gives "" before the adapter is set, so callers can keep comparing while they wait.
     */
    private static String rows(View view) {
        RecyclerView list = (RecyclerView) view.findViewById(R.id.recyclerView);
        if (list.getAdapter() == null)
            return "";
        // Without an exact measure and layout, the RecyclerView creates no child views here and
        // getChildCount stays 0. Only the rows that fit in 2000 px are read.
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 2000);
        StringBuilder rows = new StringBuilder();
        for (int i = 0; i < list.getChildCount(); i++)
            for (int id : new int[] {R.id.practice_question_name, R.id.practice_user_name, R.id.practice_reward_xp})
                rows.append(((TextView) list.getChildAt(i).findViewById(id)).getText()).append(id == R.id.practice_reward_xp ? "|" : " ");
        return rows.toString();
    }
}
