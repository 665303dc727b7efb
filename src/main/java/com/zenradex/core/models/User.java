/*
 * A user record with an id, a name and an avatar flag, read through getters only.
 */
package com.zenradex.core.models;

public class User {
    private int id;
    private String name;
    private boolean hasAvatar;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public boolean hasAvatar() {
        return hasAvatar;
    }
}
