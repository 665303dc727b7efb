/*
 * A service reply for forum calls: the conversation items and an id. ForumTest reads the id after
 * AddDiscussionPost as the new post's id.
 */
package com.zenradex.core.web;

import com.zenradex.core.models.ConversationItem;

import java.util.ArrayList;

public class GetDiscussionResult extends ServiceResult {
    private ArrayList<ConversationItem> posts;
    private int id;

    public ArrayList<ConversationItem> getPosts() {
        return posts;
    }

    public int getId() {
        return id;
    }
}
