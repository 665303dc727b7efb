/*
 * Runs the same course list screen as CoursesFragment under the play title, loading its courses
 * from the play-courses endpoint; all other behavior is inherited.
 */
package com.zenradex.app.fragments.profile;

import android.os.Bundle;

import com.android.volley.Response;
import com.zenradex.app.R;
import com.zenradex.core.web.GetProfileCoursesResult;

public class PlayCoursesFragment extends CoursesFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setName(R.string.page_title_play);
    }

    @Override
    protected void requestCourses(Response.Listener<GetProfileCoursesResult> listener) {
        // Same result type as the parent request, so the inherited splitting applies unchanged.
        getApp().getWebService().request(
                GetProfileCoursesResult.class, "Profile/GetPlayCourses", null, listener);
    }

}
