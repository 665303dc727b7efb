/*
 * A service reply carrying one post and a list of tag strings, on top of whatever ServiceResult
 * holds.
 */
package com.zenradex.core.web;

import com.zenradex.core.models.Post;

import java.util.List;

public class DiscussionPostResult extends ServiceResult {
    private Post post;
    private List<String> tags;

    public Post getPost() {
        return post;
    }

    public List<String> getTags() {
        return tags;
    }
}
