/*
 * Runs paged loading for discussion lists: subclasses supply the adapter and the request, and this
 * class decides when to fetch, shows progress, appends results and tracks whether more pages
 * remain. A load starts when the view is created, when scrolling comes within five items of the
 * end, and on pull-to-refresh or reload. isLoading stops requests from overlapping, hasReachedEnd
 * stops fetching after a short page, and loadingId lets reset discard responses to requests made
 * before it.
 */
package com.zenradex.app.fragments;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.android.volley.Response;
import com.zenradex.app.R;
import com.zenradex.app.adapters.DiscussionAdapter;
import com.zenradex.app.dialogs.MessageDialog;
import com.zenradex.app.views.DividerItemDecoration;
import com.zenradex.app.views.LoadingView;
import com.zenradex.core.web.SearchDiscussionResult;

public abstract class DiscussionFragmentBase extends AppFragment {

    /**
     * Page size; a page with fewer posts than this marks the end of the results.
     */
    protected static final int LOAD_COUNT = 10;

    private SwipeRefreshLayout swipeRefreshLayout;
    protected LoadingView loadingView;
    protected RecyclerView recyclerView;

    private boolean isLoading;
    private boolean hasReachedEnd;
    /**
     * Incremented on every request and every reset; a response is applied only if the id is
     * unchanged since its request began.
     */
    private int loadingId = 1;

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        loadingView = (LoadingView) view.findViewById(R.id.loading_view);
        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        recyclerView.setHasFixedSize(true);
        recyclerView.addItemDecoration(new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL));
        final LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(getAdapter());
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                int totalItemCount = layoutManager.getItemCount();
                int lastVisibleItem = layoutManager.findLastVisibleItemPosition();

                // With 30 items and item 25 as the last one visible, 30 <= 30 triggers a load.
                // onScrolled fires often, so loadMore's isLoading check keeps this from sending
                // duplicate requests.
                if (totalItemCount <= (lastVisibleItem + 5))
                    loadMore();
            }
        });

        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.forum_refresh_layout);

        // The refresh layout is optional in the layout, so it is null-checked here and in
        // hideAllLoadings.
        if (swipeRefreshLayout != null)
            swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    reload();
                }
            });

        // Loads the first page as soon as the view exists.
        loadMore();
    }

    /**
     * reset must run first: it clears isLoading and hasReachedEnd, otherwise loadMore would return
     * without loading anything.
     */
    protected void reload() {
        reset();
        loadMore();
    }

    protected void loadMore() {
        if (isLoading)
            return;

        // Once the end is reached, no request is made and any spinners are cleared.
        if (hasReachedEnd) {
            hideAllLoadings(true);
            return;
        }

        isLoading = true;
        final int currentLoadingId = ++loadingId;

        final DiscussionAdapter adapter = getAdapter();
        final int loadedCount = adapter.getRealCount();
        // If posts are already shown, progress appears as a row inside the list; on an empty list
        // the full loading view uses mode 1 instead.
        if (loadedCount > 0)
            adapter.showLoading();
        else
            loadingView.setMode(1);
        loadItems(loadedCount, new Response.Listener<SearchDiscussionResult>() {
            @Override
            public void onResponse(SearchDiscussionResult response) {
                // Ignore responses of requests superseded by a reset
                if (currentLoadingId != loadingId) return;
                // A failed response leaves hasReachedEnd unchanged, so a later scroll or refresh
                // can try again.
                isLoading = false;
                if (response.isSuccessful()) {
                    adapter.addAll(response.getPosts());
                    // For example, 7 posts means the end; exactly 10 allows one more request,
                    // which may come back empty.
                    hasReachedEnd = (response.getPosts().size() < LOAD_COUNT);
                }
                hideAllLoadings(response.isSuccessful());
            }
        });
    }

    private void hideAllLoadings(boolean transitionToNormal) {
        if (swipeRefreshLayout != null)
            swipeRefreshLayout.setRefreshing(false);
        getAdapter().hideLoading();
        // Mode 0 is used after a successful response and mode 2 after a failed one.
        loadingView.setMode(transitionToNormal ? 0 : 2);
    }

    protected void reset() {
        hasReachedEnd = false;
        isLoading = false;
        loadingView.setMode(0);
        getAdapter().hideLoading();
        // Bumping the id makes any request still in flight stale, which is why isLoading can be
        // cleared here without two loads being applied.
        loadingId++;
        getAdapter().reset();
    }

    /**
     * Only the positive button leads to the login page; any other result just closes the dialog.
     */
    protected void showSignInToPostDialog() {
        MessageDialog d = MessageDialog.create(getContext(), R.string.quiz_login_hint_title, R.string.forum_not_signed_in,
                R.string.action_login, R.string.action_not_now, new MessageDialog.Listener() {
                    @Override
                    public void onResult(int value) {
                        if (value == DialogInterface.BUTTON_POSITIVE)
                            navigate(new LoginFragment());
                    }
                });
        d.show(getChildFragmentManager(), null);
    }

    protected abstract DiscussionAdapter getAdapter();

    /**
     * Implementations must fetch posts starting at loadedCount and pass the result to the
     * listener, which applies it only if no reset happened in between.
     */
    protected abstract void loadItems(int loadedCount, final Response.Listener<SearchDiscussionResult> listener);
}
