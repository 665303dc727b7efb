/*
 * Lists the courses it is given as tappable text rows in a scroll view. A tap sends a
 * Profile/AddCourse request with that course's id and goes back if the request succeeds. The list
 * is kept in the fragment's arguments as a Serializable ArrayList and read again in onCreate. That
 * is why the screen survives the activity being recreated in CoursesTest.
 */
package com.zenradex.app.fragments.profile;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.volley.Response;
import com.zenradex.app.dialogs.MessageDialog;
import com.zenradex.app.fragments.AppFragment;
import com.zenradex.core.models.UserCourse;
import com.zenradex.core.web.ParamMap;
import com.zenradex.core.web.ServiceResult;

import java.util.ArrayList;
import java.util.List;

public class AddCourseFragment extends AppFragment {
    private List<UserCourse> courses;

    public static AddCourseFragment forCourses(List<UserCourse> courses) {
        AddCourseFragment fragment = new AddCourseFragment();
        Bundle args = new Bundle();
        // The copy gives Bundle a Serializable list even if the caller's List is not one. Later
        // changes to the caller's list don't reach this one.
        args.putSerializable("courses", new ArrayList<>(courses));
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read in onCreate, before onCreateView builds a row for each course.
        courses = (List<UserCourse>) getArguments().getSerializable("courses");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Built in code: a ScrollView whose only child is the vertical LinearLayout of rows.
        // CoursesTest reaches the rows through getChildAt(0).
        ScrollView scrollView = new ScrollView(getContext());
        LinearLayout list = new LinearLayout(getContext());
        list.setOrientation(LinearLayout.VERTICAL);
        scrollView.addView(list);
        for (final UserCourse course : courses) {
            // The platform's simple_list_item_1 has a TextView as its root, so the cast holds.
            TextView row = (TextView) inflater.inflate(android.R.layout.simple_list_item_1, list, false);
            row.setText(course.getName());
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    addCourse(course);
                }
            });
            list.addView(row);
        }
        return scrollView;
    }

    private void addCourse(UserCourse course) {
        getApp().getWebService().request(ServiceResult.class, "Profile/AddCourse",
                ParamMap.create().add("courseId", course.getId()), new Response.Listener<ServiceResult>() {
                    @Override
                    public void onResponse(ServiceResult response) {
                        // The reply can arrive after the fragment has left the screen. In that
                        // case isAlive, from AppFragment, is false and the reply is dropped.
                        if (!isAlive()) return;
                        // Any unsuccessful result shows the no-connection dialog, whatever the
                        // server's reason.
                        if (response.isSuccessful())
                            navigateBack();
                        else
                            MessageDialog.showNoConnectionDialog(getContext(), getChildFragmentManager());
                    }
                });
    }
}
