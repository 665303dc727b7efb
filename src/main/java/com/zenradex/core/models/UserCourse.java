/*
 * A course with id, name and enabled flag. It is Serializable so that AddCourseFragment can keep a
 * list of them in its arguments.
 */
package com.zenradex.core.models;

import java.io.Serializable;

public class UserCourse implements Serializable {
    private int id;
    private String name;
    private boolean enabled;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
