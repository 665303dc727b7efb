/*
 * Shows a paged, pull-to-refresh list of discussion posts for either a lesson or a challenge, and
 * lets the user write, reply to, edit, vote on and delete posts. The scope key and id come from
 * the arguments set by forLesson or forChallenge and are handed to ForumAdapter, which loads pages
 * and reports back through the Listener callbacks that drive the loading view and the empty-list
 * text. Writing and editing go through WritePostFragment: the editor instance is kept in
 * currentEditor before navigating to it, and onResume reads its item, mode and index to patch the
 * adapter locally. Deletion removes the post from the list at once and puts it back if the server
 * reports failure.
 */
package com.zenradex.app.fragments;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.android.volley.Response;
import com.zenradex.app.App;
import com.zenradex.app.R;
import com.zenradex.app.adapters.ForumAdapter;
import com.zenradex.app.dialogs.MessageDialog;
import com.zenradex.app.views.DividerItemDecoration;
import com.zenradex.app.views.LoadingView;
import com.zenradex.core.models.ConversationItem;
import com.zenradex.core.models.Lesson;
import com.zenradex.core.util.BundleBuilder;
import com.zenradex.core.web.ParamMap;
import com.zenradex.core.web.ServiceResult;

public class ForumFragment extends AppFragment implements ForumAdapter.Listener {

    /**
     * These argument keys double as request parameter names: scope holds one of them and is sent,
     * paired with id, in RemoveDiscussionPost and passed on to WritePostFragment for new posts and
     * replies.
     */
    private static final String SCOPE_LESSON = "lessonId";
    private static final String SCOPE_CHALLENGE = "challengeId";

    private String scope;
    private int id;
    private ForumAdapter adapter;
    private Handler handler;

    /**
     * Set just before navigating to an editor and cleared in onResume once its result is applied;
     * currentEdit is the list object whose text an edit overwrites in place.
     */
    private WritePostFragment currentEditor = null;
    private ConversationItem currentEdit = null;

    private SwipeRefreshLayout swipeRefreshLayout;
    private LoadingView loadingView;
    private TextView noPostsTextview;
    private RecyclerView recyclerView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        int currentUserId = getApp().getUserManager().getId();

        // -1 marks a missing lesson key, and any such fragment is treated as a challenge forum; if
        // neither key is present, id stays -1 under challenge scope.
        id = args.getInt(SCOPE_LESSON, -1);
        if (id != -1) {
            scope = SCOPE_LESSON;
            // The lesson lookup is used only to set the page title.
            Lesson lesson = getApp().getCourseManager().getLessonById(id);
            setName(lesson.getName());
        } else {
            scope = SCOPE_CHALLENGE;
            id = args.getInt(SCOPE_CHALLENGE, -1);
        }
        handler = new Handler();
        adapter = new ForumAdapter(getContext(), scope, id, currentUserId);
        adapter.setListener(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_forum, container, false);
        swipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.forum_refresh_layout);
        noPostsTextview = (TextView) rootView.findViewById(R.id.write_post_empty);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.forum_list);
        loadingView = (LoadingView) rootView.findViewById(R.id.loading_view);
        FloatingActionButton floatingActionButton = (FloatingActionButton) rootView.findViewById(R.id.fab);

        swipeRefreshLayout.setColorSchemeResources(R.color.app_primary_color_700, R.color.app_primary_color, R.color.app_accent_color, R.color.app_accent_color_700);

        loadingView.setErrorRes(R.string.internet_connection_failed);
        loadingView.setLoadingRes(R.string.loading);
        // Retry from the error state reloads the adapter from the start rather than fetching
        // another page.
        loadingView.setOnRetryListener(new Runnable() {
            @Override
            public void run() {
                adapter.reload();
            }
        });

        floatingActionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                addPost(null);
            }
        });

        recyclerView.setHasFixedSize(true);

        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

        recyclerView.addItemDecoration(new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL));

        // Kept in a final local so the scroll listener can read item counts and the last visible
        // position from the same manager the list uses.
        final LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                int totalItemCount = layoutManager.getItemCount();
                int lastVisibleItem = layoutManager.findLastVisibleItemPosition();
                // Starts loading when the last visible row is within five of the end, e.g. 40
                // items with row 35 visible gives 35 + 5 >= 40; this runs on every scroll event
                // near the end, so loadMore can be called many times in a row.
                boolean endHasBeenReached = lastVisibleItem + 5 >= totalItemCount;
                if (endHasBeenReached) {
                    adapter.loadMore();
                }
            }
        });

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                adapter.reload();
            }
        });

        // Requests the first page each time the view is created, including when returning to this
        // fragment from the back stack.
        adapter.loadMore();

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The editor's item is non-null only after its post request succeeded, so backing out
        // without posting changes nothing here.
        if (currentEditor != null) {
            final ConversationItem item = currentEditor.getItem();
            if (item != null) {
                final int mode = currentEditor.getMode();
                final int index = currentEditor.getIndex();
                // An edit copies the new text into the existing object, so the post keeps its
                // position and only its row is redrawn.
                if (mode == WritePostFragment.MODE_EDIT) {
                    currentEdit.setText(item.getText());
                    adapter.notifyItemChanged(currentEdit);
                } else {
                    // New posts and replies are inserted after a 500 ms delay posted on
                    // loadingView; index is 0 for a new post or one past the parent for a reply,
                    // and only new posts scroll to the top where they were inserted.
                    loadingView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            adapter.insert(index, item);
                            if (mode == WritePostFragment.MODE_NEW)
                                recyclerView.smoothScrollToPosition(0);
                            syncNoPosts(true);
                        }
                    }, 500);
                }
            }

            // Cleared so that later resumes, such as returning from a profile, don't apply the
            // same result again.
            currentEditor = null;
        }
    }

    /**
     * The index is taken before removal so a failed request can reinsert the post at the same
     * position; isAlive guards against touching the adapter and views after the fragment is gone.
     */
    public void removeDiscussion(final ConversationItem item) {
        final int deleteIndex = adapter.indexOf(item);
        adapter.remove(item);
        syncNoPosts(true);
        App.getInstance().getWebService().request(ServiceResult.class, "RemoveDiscussionPost", ParamMap.create().add(scope, id).add("postId", item.getId()), new Response.Listener<ServiceResult>() {
            @Override
            public void onResponse(ServiceResult response) {
                if (isAlive() && !response.isSuccessful()) {
                    adapter.insert(deleteIndex, item);
                    syncNoPosts(true);
                }
            }
        });
    }

    @Override
    public void onAvatarClick(ConversationItem item) {
        navigate(ProfileFragment.forUser(item));
    }

    @Override
    public void onReplyClick(ConversationItem item) {
        addPost(item);
    }

    @Override
    public void onMoreClick(View view, final ConversationItem item) {
        PopupMenu popupMenu = new PopupMenu(getContext(), view);
        popupMenu.getMenuInflater().inflate(R.menu.forum_post, popupMenu.getMenu());
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                switch (menuItem.getItemId()) {
                    case R.id.action_edit:
                        onEditClick(item);
                        break;
                    case R.id.action_delete:
                        onDeleteClick(item);
                        break;
                }
                // Returns true for any menu item, so the click is always consumed even if it
                // matches neither action.
                return true;
            }
        });
        popupMenu.show();
    }

    /**
     * The clicked object is remembered so onResume can write the edited text into the same
     * instance the adapter holds.
     */
    public void onEditClick(ConversationItem item) {
        currentEdit = item;
        currentEditor = WritePostFragment.editPost(item);
        navigate(currentEditor);
    }

    public void onDeleteClick(final ConversationItem feedItem) {
        MessageDialog.create(getContext(),
                R.string.forum_delete_prompt_title, R.string.forum_delete_prompt_text,
                R.string.action_delete, R.string.action_cancel, new MessageDialog.Listener() {
            @Override
            public void onResult(int result) {
                if (result == DialogInterface.BUTTON_POSITIVE) {
                    removeDiscussion(feedItem);
                }
            }
        }).show(getChildFragmentManager(), null);
    }

    @Override
    public void onStartedLoading() {
        // When the adapter already shows its own loading row or the swipe spinner is active, the
        // full loading view is left alone and the empty text stays as it is.
        if (adapter.isLoadingVisible() || swipeRefreshLayout.isRefreshing()) {
            return;
        }
        loadingView.setMode(1);
        noPostsTextview.setVisibility(View.GONE);
    }

    @Override
    public void onFinishedLoading(boolean successful) {
        swipeRefreshLayout.setRefreshing(false);
        syncNoPosts(successful);
        if (successful) {
            loadingView.setMode(0);
        } else {
            // On failure the error state is shown only when there are no posts; otherwise the
            // posts already loaded stay visible.
            if (adapter.getItemCount() == 0) {
                loadingView.setMode(2);
            } else {
                loadingView.setMode(0);
            }
        }
    }

    @Override
    public void onVoteClick(ConversationItem item, final int vote) {
        // The vote is sent to the server and the response is ignored, so nothing in the list is
        // updated or rolled back here.
        getApp().getWebService().
                request(ServiceResult.class, "VoteDiscussionPost",
                        ParamMap.create().
                                add("postId", item.getId()).
                                add("vote", vote),
                        new Response.Listener<ServiceResult>() {
                            @Override
                            public void onResponse(ServiceResult result) {
                            }
                        });
    }

    @Override
    public void showSignInPopup() {
        MessageDialog.create(getContext(),
                R.string.forum_login_hint_title, R.string.forum_not_signed_in_to_vote,
                R.string.action_login, R.string.action_cancel,
                new MessageDialog.Listener() {
                    @Override
                    public void onResult(int result) {
                        if (result == DialogInterface.BUTTON_POSITIVE) {
                            // Navigation to the login screen is posted 10 ms later on the handler
                            // instead of running inside the dialog callback.
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    navigate(LoginFragment.createBackStackAware());
                                }
                            }, 10);
                        }
                    }
                }).show(getChildFragmentManager());
    }

    private void syncNoPosts(boolean success) {
        // The empty-list text appears only after a successful load that left the adapter empty;
        // after a failed load it is hidden.
        noPostsTextview.setVisibility(success && adapter.getItemCount() == 0 ? View.VISIBLE : View.GONE);
    }

    /**
     * A null item means a new top-level post at position 0; a reply goes one past its parent, e.g.
     * parent at 3 gives 4. Unauthenticated users get a login prompt instead of the editor.
     */
    private void addPost(final ConversationItem item) {
        if (getApp().getUserManager().isAuthenticated()) {
            int pos = 0;
            if (item != null)
                pos = adapter.indexOf(item) + 1;
            currentEditor = WritePostFragment.replyTo(scope, this.id, pos, item);
            navigate(currentEditor);
        } else {
            MessageDialog.create(getContext(),
                    R.string.quiz_login_hint_title, R.string.forum_not_signed_in,
                    R.string.action_login, R.string.action_not_now, new MessageDialog.Listener() {
                @Override
                public void onResult(int result) {
                    if (result == DialogInterface.BUTTON_POSITIVE) {
                        navigate(new LoginFragment());
                    }
                }
            }).show(getChildFragmentManager(), null);
        }
    }

    /**
     * forLesson and forChallenge each set exactly one scope key, which onCreate uses to choose the
     * scope.
     */
    public static ForumFragment forLesson(int lessonId) {
        ForumFragment forumFragment = new ForumFragment();
        forumFragment.setArguments(new BundleBuilder()
                .putInt(SCOPE_LESSON, lessonId)
                .toBundle());
        return forumFragment;
    }

    public static ForumFragment forChallenge(int challengeId) {
        ForumFragment forumFragment = new ForumFragment();
        forumFragment.setArguments(new BundleBuilder()
                .putInt(SCOPE_CHALLENGE, challengeId)
                .toBundle());
        return forumFragment;
    }
}
