/*
 * A reply holding the user's course list; the list is null when WebService reports a failure.
 */
package com.zenradex.core.web;

import com.zenradex.core.models.UserCourse;

import java.util.List;

public class GetProfileCoursesResult extends ServiceResult {
    private List<UserCourse> courses;

    public List<UserCourse> getCourses() {
        return courses;
    }
}
