/*
 * UI and service tests of a lesson's forum. They cover listing ten at a time with indented
 * replies, retry after a failed load, writing comments and replies, voting, sign-in prompts,
 * editing and deleting one's own posts with their replies, opening an author's profile, a
 * challenge's comments, and avatars on reused rows. Test data is posted straight through the web
 * service as Grace. fetch reads the server's list again to compare with the screen. list lays the
 * recycler out on a 9000-pixel square before each use so rows can be looked up by position.
 */
package com.zenradex.app;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.BitmapDrawable;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.zenradex.app.adapters.ForumAdapter;
import com.zenradex.app.fragments.ForumFragment;
import com.zenradex.app.fragments.LoginFragment;
import com.zenradex.app.fragments.ProfileFragment;
import com.zenradex.core.models.ConversationItem;
import com.zenradex.core.web.AuthenticationResult;
import com.zenradex.core.web.GetDiscussionResult;
import com.zenradex.core.web.ParamMap;
import com.zenradex.core.web.ServiceResult;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.robolectric.shadows.ShadowPopupMenu;

public class ForumTest extends ServerTest {

    /**
     * Sends a request through the app's web service and blocks until its listener has stored a
     * result.
     */
    private <T extends ServiceResult> T call(Class<T> type, String action, ParamMap params) throws Exception {
        AtomicReference<T> result = new AtomicReference<>();
        App.getInstance().getWebService().request(type, action, params, result::set);
        waitFor(() -> result.get() != null);
        return result.get();
    }

    /** The app stays signed out. */
    private void asGrace() throws Exception {
        // Logs in with a direct call and sets only the session id on the web service, so later
        // calls through it carry Grace's session.
        App.getInstance().getWebService().setSession(call(AuthenticationResult.class, "Login",
                ParamMap.create().add("email", "grace@zenradex.com").add("password", "x")).getSessionId());
    }

    private int add(int parentId, String text) throws Exception {
        ParamMap params = ParamMap.create().add("lessonId", 1).add("text", text);
        // A parentId of 0 posts a top-level comment, and any other value makes a reply. add(add(0,
        // "c1"), "r1") posts c1, then r1 under c1's returned id.
        return call(GetDiscussionResult.class, "AddDiscussionPost", parentId == 0 ? params : params.add("parentId", parentId)).getId();
    }

    private List<ConversationItem> fetch() throws Exception {
        Thread.sleep(300); // the app's call first
        // Lesson 1, from index 0, up to 99 items: all of the lesson's posts in the server's order.
        return call(GetDiscussionResult.class, "GetDiscussion", ParamMap.create().add("lessonId", 1).add("index", 0).add("count", 99)).getPosts();
    }

    private void openForum() throws Exception {
        launch();
        open(ForumFragment.forLesson(1));
        // The progress view is gone once the first load has finished.
        waitFor(() -> find(R.id.loading_progress).getVisibility() == View.GONE);
    }

    private View find(int id) {
        return page().getView().findViewById(id);
    }

    private RecyclerView list() {
        RecyclerView list = (RecyclerView) find(R.id.forum_list);
        // Laid out again on every call, so rows added since the last call are bound.
        int size = View.MeasureSpec.makeMeasureSpec(9000, View.MeasureSpec.EXACTLY);
        list.measure(size, size);
        list.layout(0, 0, 9000, 9000);
        return list;
    }

    private int count() {
        return list().getAdapter().getItemCount();
    }

    private View row(int position) {
        // Works only for rows bound by the layout that list() does.
        return list().findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    private String message(int position) {
        return text(row(position).findViewById(R.id.forum_item_message_text));
    }

    private int indent(int position) {
        // Depth level: item_depth's width divided by the width of one level, so twice the dimen
        // reads as 2.
        return row(position).findViewById(R.id.item_depth).getLayoutParams().width / activity.getResources().getDimensionPixelSize(R.dimen.forum_post_depth);
    }

    private void post(String text) throws Exception {
        ((EditText) find(R.id.input_post)).setText(text);
        click(page().getView(), R.id.write_page_post_btn);
        waitFor(() -> page() instanceof ForumFragment);
        // Moves the main looper's clock 500 ms on so that delayed work queued after the return
        // runs.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    private void confirm() {
        List<Fragment> dialogs = page().getChildFragmentManager().getFragments();
        ((AlertDialog) ((DialogFragment) dialogs.get(dialogs.size() - 1)).getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    private void more(int itemId) {
        click(row(0), R.id.btn_more);
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        // Calls the popup's item listener directly with the chosen menu item.
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(itemId));
        idle();
    }

    @Test
    public void listsTenAtATimeWithRepliesIndentedRefreshesAndRetries() throws Exception {
        // Stopping the server first makes the initial load fail and show retry.
        server.stop();
        openForum();
        assertEquals("Hello, World", activity.getTitle().toString());
        assertEquals(View.VISIBLE, find(R.id.loading_retry).getVisibility());
        startServer();
        click(page().getView(), R.id.loading_retry);
        // After the retry, a lesson with no posts shows the empty view.
        waitFor(() -> find(R.id.write_post_empty).getVisibility() == View.VISIBLE);

        asGrace();
        // c1 with reply r1, then c2 to c11: eleven comments plus one reply, twelve rows in all.
        add(add(0, "c1"), "r1");
        for (int i = 2; i <= 11; i++)
            add(0, "c" + i);
        Field refresh = SwipeRefreshLayout.class.getDeclaredField("mListener");
        refresh.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) refresh.get(find(R.id.forum_refresh_layout))).onRefresh();
        waitFor(() -> count() >= 10);
        // With ten rows loaded, position 10 is the loading row, whose view type is 2.
        assertEquals(2, list().getAdapter().getItemViewType(10)); // the loading row
        waitFor(() -> count() == 12);
        // Newest first: c11 to c2 fill positions 0 to 9, c1 is at 10, and r1 sits under it at 11
        // with one level of indent.
        assertEquals("c11", message(0));
        assertEquals("Grace", text(row(0).findViewById(R.id.forum_item_user_name)));
        assertTrue(text(row(0).findViewById(R.id.the_elapsed_time_of_message)).length() > 0);
        assertEquals("r1", message(11));
        assertEquals(1, indent(11));
    }

    @Test
    public void writesCommentsAndRepliesAtTheirPlace() throws Exception {
        asGrace();
        add(0, "g1");
        add(0, "g2");
        signIn("ada@zenradex.com");
        openForum();
        click(page().getView(), R.id.fab);
        click(page().getView(), R.id.write_page_post_btn); // empty: refused, nothing sent
        assertNotNull(((TextInputLayout) find(R.id.input_layout_post)).getError());
        // The refused post sent nothing, so the server still holds g1 and g2.
        assertEquals(2, fetch().size());
        post("new");
        assertEquals("new", message(0));

        // After "new", g2 is at 1 and g1 at 2, so this replies to Grace's g1.
        click(row(2), R.id.forum_item_reply);
        assertEquals("Replying to Grace", text(find(R.id.write_to_text)));
        post("re");
        List<ConversationItem> posts = fetch();
        assertEquals(4, count());
        for (int i = 0; i < 4; i++) {
            assertEquals(posts.get(i).getText(), message(i));
            // The reply lands at position 3, under g1, at depth 1.
            assertEquals(i == 3 ? 1 : 0, posts.get(i).getDepth());
            assertEquals(i == 3 ? 1 : 0, indent(i));
        }
    }

    @Test
    public void votesOncePerUserAndASecondTapClears() throws Exception {
        asGrace();
        call(ServiceResult.class, "VoteDiscussionPost", ParamMap.create().add("postId", add(0, "g1")).add("vote", 1));
        signIn("ada@zenradex.com");
        openForum();
        // Each tap is {button, expected total, expected own vote}. Starting from Grace's +1: up
        // gives 2 and own 1, down gives 0 and own -1, and down again clears the vote, giving 1 and
        // own 0.
        for (int[] tap : new int[][]{{R.id.vote_up, 2, 1}, {R.id.vote_down, 0, -1}, {R.id.vote_down, 1, 0}}) {
            click(row(0), tap[0]);
            // Positive totals show a "+", while 0 and negatives show as the plain number.
            assertEquals((tap[1] > 0 ? "+" : "") + tap[1], text(row(0).findViewById(R.id.vote_number)));
            assertEquals(tap[2] == 1, row(0).findViewById(R.id.vote_up).isSelected());
            assertEquals(tap[2] == -1, row(0).findViewById(R.id.vote_down).isSelected());
            ConversationItem post = fetch().get(0);
            assertEquals(tap[1], post.getVotes());
            assertEquals(tap[2], post.getVote());
        }
    }

    @Test
    public void signedOutWritingAndVotingAskToSignIn() throws Exception {
        asGrace();
        add(0, "g1");
        openForum();
        click(page().getView(), R.id.fab);
        click(row(0), R.id.forum_item_reply);
        // Signed out, the add button and the reply link each leave a sign-in prompt.
        assertEquals(2, page().getChildFragmentManager().getFragments().size());
        click(row(0), R.id.vote_up);
        // Confirming the vote prompt must open LoginFragment with backStackAware set.
        confirm();
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(20));
        assertTrue(page() instanceof LoginFragment);
        assertTrue(page().getArguments().getBoolean("backStackAware"));
    }

    @Test
    public void editsAndDeletesOwnCommentsWithTheirReplies() throws Exception {
        asGrace();
        add(0, "g1");
        signIn("ada@zenradex.com");
        add(0, "m2");
        add(add(0, "m1"), "r1");
        openForum();
        // Order is m1, r1, m2, g1. Grace's g1 at 3 has no menu, because only one's own posts get
        // one.
        assertEquals(View.GONE, row(3).findViewById(R.id.btn_more).getVisibility());
        more(R.id.action_edit);
        assertEquals("m1", text(find(R.id.input_post)));
        post("m1 edited");
        assertEquals("m1 edited", message(0));
        assertEquals("m1 edited", fetch().get(0).getText());

        more(R.id.action_delete);
        confirm();
        // Deleting m1 also removes its reply, leaving two rows out of four.
        assertEquals(2, count()); // m1 and its reply went
        assertEquals(2, fetch().size());

        server.stop(); // refused: it comes back
        more(R.id.action_delete);
        confirm();
        // The row returns only once the failed call's reply is handled, so the count is waited on.
        waitFor(() -> count() == 2);
        assertEquals("m2", message(0));
    }

    @Test
    public void anAvatarOpensTheAuthorsProfile() throws Exception {
        asGrace();
        add(0, "g1");
        openForum();
        click(row(0), R.id.forum_item_avatar);
        assertTrue(page() instanceof ProfileFragment);
        assertEquals("Grace", text(find(R.id.profile_name)));
    }

    @Test
    public void aChallengesPageListsThatChallengesComments() throws Exception {
        asGrace();
        add(0, "lesson");
        // A comment posted under challenge 2 instead of lesson 1.
        call(GetDiscussionResult.class, "AddDiscussionPost", ParamMap.create().add("challengeId", 2).add("text", "challenge"));
        launch();
        open(ForumFragment.forChallenge(2));
        // Only the challenge's comment is listed, not the lesson's.
        waitFor(() -> count() == 1);
        assertEquals("challenge", message(0));
    }

    @Test
    public void aRecycledRowDoesNotTakeTheLateAvatar() throws Exception {
        signIn("linus@zenradex.com");
        add(0, "l1");
        openForum(); // Linus has no avatar: none loads
        asGrace();
        add(0, "g1");
        RecyclerView list = (RecyclerView) find(R.id.forum_list);
        list.setLayoutFrozen(true); // it binds no row of its own
        ((ForumAdapter) list.getAdapter()).reload();
        waitFor(() -> list.getAdapter().getItemCount() == 2);
        // The row checked must not end up with a bitmap drawable from an avatar that loaded late.
        assertFalse(recycledAvatar(list, 0, 1, R.id.forum_item_avatar, 3) instanceof BitmapDrawable);
    }
}
