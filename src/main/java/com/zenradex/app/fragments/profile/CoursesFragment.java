/*
 * Shows the user's enabled courses in a list and offers the others through a floating button that
 * opens AddCourseFragment. Each view creation, swipe or retry runs update, which hides the button
 * and fetches courses through requestCourses. The response splits them into selectedCourses for
 * the adapter and availableCourses for the button, replacing the previous results. Subclasses
 * change the source by overriding requestCourses.
 */
package com.zenradex.app.fragments.profile;

import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.volley.Response;
import com.zenradex.app.R;
import com.zenradex.app.adapters.CoursesAdapter;
import com.zenradex.app.fragments.AppFragment;
import com.zenradex.app.views.LoadingView;
import com.zenradex.core.models.UserCourse;
import com.zenradex.core.web.GetProfileCoursesResult;

import java.util.ArrayList;
import java.util.List;

public class CoursesFragment extends AppFragment {

    private CoursesAdapter adapter;
    private LoadingView loadingView;
    private SwipeRefreshLayout swipeRefreshLayout;
    private RecyclerView recyclerView;
    private StaggeredGridLayoutManager layoutManager;
    private View noCodesView;
    FloatingActionButton floatingActionButton;
    private List<UserCourse> selectedCourses;
    private List<UserCourse> availableCourses;
    /**
     * True until the first view is built; later rebuilds of the view, such as returning to this
     * fragment, skip the list's layout animation.
     */
    private boolean isForwardNavigation = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setName(R.string.page_title_my_courses);
        // Created once per fragment rather than per view, so a rebuilt view reattaches the same
        // adapter and its loaded courses.
        adapter = new CoursesAdapter(getContext());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_courses, container, false);

        loadingView = (LoadingView) rootView.findViewById(R.id.loading_view);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_view);
        noCodesView = rootView.findViewById(R.id.no_codes);
        recyclerView.setHasFixedSize(true);
        swipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.refresh_layout);
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    // Passing true leaves the loading view alone, since the swipe spinner already
                    // shows progress.
                    update(true);
                }
            });
        }

        loadingView.setErrorRes(R.string.internet_connection_failed);
        loadingView.setLoadingRes(R.string.loading);
        loadingView.setOnRetryListener(new Runnable() {
            @Override
            public void run() {
                update(false);
            }
        });

        floatingActionButton = (FloatingActionButton) rootView.findViewById(R.id.fab);
        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // availableCourses is null until the first successful response; the button stays
                // hidden until then.
                navigate(AddCourseFragment.forCourses(availableCourses));
            }
        };
        floatingActionButton.setOnClickListener(clickListener);

        // One column at first; onOrientationChange later sets the count from lesson_items_per_row.
        layoutManager = new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        if (!isForwardNavigation) {
            recyclerView.setLayoutAnimation(null);
        }

        // Later rebuilds of the view count as backward navigation.
        isForwardNavigation = false;
        // Every view creation reloads the courses, even when the adapter already holds them.
        update(false);
        return rootView;
    }

    @Override
    public void onOrientationChange(int orientation) {
        super.onOrientationChange(orientation);
        if (layoutManager != null) layoutManager.setSpanCount(getResources().getInteger(R.integer.lesson_items_per_row));
    }

    /**
     * Overridable hook; update only depends on it calling the listener with a
     * GetProfileCoursesResult.
     */
    protected void requestCourses(Response.Listener<GetProfileCoursesResult> listener) {
        getApp().getWebService().request(
                GetProfileCoursesResult.class, "Profile/GetCourses", null, listener);
    }

    private void update(boolean swipe) {
        if (!swipe) {
            loadingView.setMode(1);
        }
        // Hidden while loading so a tap cannot open AddCourseFragment with an outdated or null
        // list.
        floatingActionButton.hide();
        requestCourses(new Response.Listener<GetProfileCoursesResult>() {
            @Override
            public void onResponse(GetProfileCoursesResult response) {
                // The reply may arrive after the fragment is gone, when its views must not be
                // touched.
                if (!isAlive()) return;

                if (response.isSuccessful()) {
                    loadingView.setMode(0);
                    // Fresh lists on every reply, so a refresh replaces the earlier split instead
                    // of appending to it.
                    selectedCourses = new ArrayList<>();
                    availableCourses = new ArrayList<>();
                    // Enabled courses are listed; the others can be added through the FAB
                    for (UserCourse c : response.getCourses()) {
                        if (c.isEnabled()) {
                            selectedCourses.add(c);
                        } else {
                            availableCourses.add(c);
                        }
                    }
                    // For example, 5 courses with 3 enabled give the adapter 3 and the button 2 to
                    // offer; with all 5 enabled, the button stays hidden.
                    if (availableCourses.size() > 0)
                        floatingActionButton.show();
                    adapter.setCourses(selectedCourses);
                } else {
                    loadingView.setMode(2);
                }
                // Runs on success and failure alike, so the swipe spinner always stops.
                swipeRefreshLayout.setRefreshing(false);
            }
        });
    }

}
