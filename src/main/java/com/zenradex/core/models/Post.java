/*
 * A post with a title, a message, tags and author fields. Id, title and message have only getters,
 * while tags and the author fields have setters. userId and hasAvatar can be set but are not read
 * here, and getTags returns the stored list itself, not a copy.
 */
package com.zenradex.core.models;

import java.util.List;

public class Post {
    private int id;
    private String title;
    private String message;
    private List<String> tags;
    private int userId;
    private String userName;
    private boolean hasAvatar;

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getMessage() {
        return message;
    }

    public List<String> getTags() {
        return tags;
    }

    public void setTags(List<String> tags) {
        this.tags = tags;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setHasAvatar(boolean hasAvatar) {
        this.hasAvatar = hasAvatar;
    }
}
