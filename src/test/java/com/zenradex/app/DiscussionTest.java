/*
 * UI tests of the discussion home page against the test server. They cover paging ten at a time,
 * pull to refresh, search suggestions, a search that needs every word and follows the filter
 * spinner's order, opening a question, writing, validating and editing posts, a tag reply that
 * arrives late, and the error state when the server is down. Helpers read from the current page's
 * views. titles lays the list out on a large square so every loaded row is bound, and reaching the
 * end this way makes the list load more.
 */
package com.zenradex.app;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.DialogFragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.Spinner;
import android.widget.TextView;

import com.zenradex.app.fragments.DiscussionFragment;
import com.zenradex.app.fragments.DiscussionPostFragment;
import com.zenradex.app.fragments.DiscussionThreadFragment;
import com.google.gson.Gson;
import com.zenradex.core.models.Post;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class DiscussionTest extends ServerTest {
    /**
     * Titles the server returns, used to check the order of results.
     */
    private static final String Q12 = "Python recursion limit", Q7 = "Python list comprehension with if",
            Q4 = "Python dictionary ordering", Q1 = "How do I reverse a list in Python?";

    private void home() throws Exception {
        launch();
        // The first page holds ten questions.
        waitFor(() -> count() == 10);
    }

    private View view(int id) {
        return page().getView().findViewById(id);
    }

    private String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    private void type(int id, String text) {
        ((TextView) view(id)).setText(text);
    }

    private RecyclerView list() {
        return (RecyclerView) view(R.id.recycler_view);
    }

    private int count() {
        return list().getAdapter().getItemCount();
    }

    /** Lays the list out (it then loads more, as scrolled) and reads its titles. */
    private List<String> titles() {
        RecyclerView rv = list();
        // A 5000-pixel exact square is large enough to bind every loaded row.
        int size = View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY);
        rv.measure(size, size);
        rv.layout(0, 0, 5000, 5000);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < rv.getChildCount(); i++)
            titles.add(((TextView) rv.getChildAt(i).findViewById(R.id.post_title)).getText().toString());
        return titles;
    }

    private SearchView search() {
        return (SearchView) view(R.id.search_view);
    }

    private void submit(String query) throws Exception {
        search().setQuery(query, true);
        waitFor(() -> count() > 0);
    }

    /** Pull to refresh: the page's own listener. */
    private void refresh() throws Exception {
        // The listener is a private field of SwipeRefreshLayout, read by reflection to avoid
        // faking a touch gesture. A different field name in the support library would make
        // getDeclaredField throw NoSuchFieldException.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(view(R.id.forum_refresh_layout))).onRefresh();
        // A refresh goes back to the first page of ten.
        waitFor(() -> count() == 10);
    }

    @Test
    public void homePageListsTenAtATimeRefreshesSuggestsAndSearches() throws Exception {
        home();
        // Binding all ten rows reaches the list's end, so it loads the next page, and the count
        // settles at 12.
        titles();
        waitFor(() -> count() == 12);
        refresh();
        // false only types the query without submitting it, which brings up suggestions.
        search().setQuery("python li", false);
        // The SearchView's own text box, from appcompat, which holds the suggestion adapter.
        AutoCompleteTextView box = (AutoCompleteTextView) search().findViewById(android.support.v7.appcompat.R.id.search_src_text);
        waitFor(() -> box.getAdapter().getCount() == 1);
        // Picking the only suggestion must put "python lists" in the box.
        box.getOnItemClickListener().onItemClick(null, null, 0, 0);
        assertEquals("python lists", search().getQuery().toString());
        submit("python lists");
        assertEquals(Arrays.asList(Q7, Q1), titles()); // every word: not Q12 nor Q4
        // Clearing the query must bring back the unfiltered first page.
        search().setQuery("", false);
        waitFor(() -> count() == 10);
    }

    @Test
    public void searchNeedsEveryWordAndOrdersByTheFilter() throws Exception {
        home();
        // Upper case still matches, and the default filter orders Q12, Q7, Q4, Q1.
        submit("PYTHON");
        assertEquals(Arrays.asList(Q12, Q7, Q4, Q1), titles());
        ((Spinner) view(R.id.filter_spinner)).setSelection(1, false);
        idle();
        waitFor(() -> count() > 0);
        assertEquals(Arrays.asList(Q7, Q1, Q4, Q12), titles());
    }

    @Test
    public void aTapOpensTheQuestion() throws Exception {
        home();
        titles();
        // The first row is Q12. The opened page shows its message, its tags joined by a space, and
        // its author.
        list().getChildAt(0).performClick();
        idle();
        assertEquals(Arrays.asList(Q12, "Why does deep recursion crash?", "python recursion", "Ada"),
                Arrays.asList(text(R.id.post_title), text(R.id.post_message), text(R.id.post_tags), text(R.id.post_user)));
    }

    @Test
    public void plusAsksToSignInThenPostsAQuestion() throws Exception {
        home();
        click(page().getView(), R.id.fab);
        ((AlertDialog) ((DialogFragment) page().getChildFragmentManager().getFragments().get(0)).getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        type(R.id.login_email, "new@zenradex.com");
        type(R.id.login_password, "secret");
        click(page().getView(), R.id.login_button);
        // After sign-in the app returns to the home page, where the add button now opens the
        // writing form.
        waitFor(() -> page() instanceof DiscussionFragment);
        click(page().getView(), R.id.fab);
        type(R.id.input_title, "Java records");
        type(R.id.input_post, "When should I use one?");
        AutoCompleteTextView tags = (AutoCompleteTextView) view(R.id.input_tags);
        tags.setText("java");
        waitFor(() -> tags.getAdapter() != null && tags.getAdapter().getCount() == 2); // and javascript
        click(page().getView(), R.id.write_page_post_btn);
        waitFor(() -> page() instanceof DiscussionThreadFragment);
        // The new question's page shows the title and the new user's name.
        assertEquals("Java records new", text(R.id.post_title) + " " + text(R.id.post_user));
        waitFor(() -> "First words".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void aTagReplyThatComesAfterTheFormClosedIsDropped() throws Exception {
        home();
        open(new DiscussionPostFragment());
        type(R.id.input_tags, "ja");
        // Polls for up to 1000 × 10 ms until the main looper has work queued, meaning the tag
        // reply has come in.
        for (int i = 0; i < 1000 && shadowOf(getMainLooper()).isIdle(); i++)
            Thread.sleep(10); // the suggestions' reply waits on the main thread
        // Leaving the form before that reply runs must still end on the home page.
        activity.onBackPressed();
        idle();
        assertTrue(page() instanceof DiscussionFragment);
    }

    private List<CharSequence> errors() {
        List<CharSequence> errors = new ArrayList<>();
        // Errors are read in the order title, post, tags.
        for (int id : new int[]{R.id.input_layout_title, R.id.input_layout_post, R.id.input_layout_tags})
            errors.add(((TextInputLayout) view(id)).getError());
        return errors;
    }

    @Test
    public void emptyFieldsEachShowTheirErrorAndSendNothing() throws Exception {
        launch();
        DiscussionPostFragment post = (DiscussionPostFragment) open(new DiscussionPostFragment());
        // A title of only spaces gets the same error as an empty one, and the other two empty
        // fields get theirs too.
        type(R.id.input_title, "  ");
        click(post.getView(), R.id.write_page_post_btn);
        assertEquals(Arrays.asList(activity.getString(R.string.write_post_invalid_title),
                activity.getString(R.string.write_post_invalid_post), activity.getString(R.string.write_post_invalid_tags)), errors());
        assertTrue(post.getChildFragmentManager().getFragments().isEmpty()); // no LoadingDialog: nothing sent
    }

    @Test
    public void editSavesAndTheListShowsItAfterARefresh() throws Exception {
        signIn("ada@zenradex.com");
        home();
        // Gson reads this unquoted, single-quoted JSON into a Post, and edit fills the form from
        // it.
        open(DiscussionPostFragment.edit(new Gson().fromJson("{id:12,title:'" + Q12 + "',message:m,tags:[python,recursion]}", Post.class)));
        assertEquals(Q12, text(R.id.input_title));
        // Tags show joined by a space.
        assertEquals("python recursion", text(R.id.input_tags));
        type(R.id.input_title, "Python recursion depth");
        click(page().getView(), R.id.write_page_post_btn);
        waitFor(() -> page() instanceof DiscussionFragment);
        // The list shows the new title only after a refresh.
        refresh();
        assertEquals("Python recursion depth", titles().get(0));
    }

    @Test
    public void withTheServerDownThePageShowsTheErrorState() throws Exception {
        server.stop();
        launch();
        // With no server, the first load fails and the retry view must appear.
        waitFor(() -> view(R.id.loading_retry).getVisibility() == View.VISIBLE);
    }
}
