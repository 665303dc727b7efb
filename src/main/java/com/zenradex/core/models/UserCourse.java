package com.zenradex.core.models;

public class UserCourse {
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
