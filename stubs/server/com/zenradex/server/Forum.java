/*
 * Part of the server replacement (see Server.java): the comments of lessons and challenges.
 * The seed holds none; they are written through the calls below.
 */
package com.zenradex.server;

import com.google.gson.JsonObject;
import com.zenradex.server.Server.Account;

import java.time.Instant;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class Forum {
    static class Comment {
        int id;
        int parentId;
        String scope;
        int userId;
        String text;
        String date = Instant.ofEpochSecond(System.currentTimeMillis() / 1000).toString();
        Map<Integer, Integer> votes = new HashMap<>();

        int total() {
            return votes.values().stream().mapToInt(Integer::intValue).sum();
        }
    }

    private final Server server;
    private final List<Comment> comments = new ArrayList<>();

    private Forum(Server server) {
        this.server = server;
    }

    static void register(Server server) {
        Forum forum = new Forum(server);
        server.calls.put("GetDiscussion", forum::get);
        server.calls.put("AddDiscussionPost", forum::add);
        server.calls.put("EditDiscussionPost", forum::edit);
        server.calls.put("RemoveDiscussionPost", forum::remove);
        server.calls.put("VoteDiscussionPost", forum::vote);
    }

    /** "lessonId:1" or "challengeId:4", from whichever key the app sent. */
    private static String scope(JsonObject params) {
        for (String key : new String[]{"lessonId", "challengeId"})
            if (params.has(key))
                return key + ":" + params.get(key).getAsInt();
        return null;
    }

    private Comment find(JsonObject params, String key) {
        if (params.has(key))
            for (Comment comment : comments)
                if (comment.id == params.get(key).getAsInt())
                    return comment;
        return null;
    }

    private static String text(JsonObject params) {
        String text = params.has("text") ? params.get("text").getAsString() : "";
        return text.trim().isEmpty() ? null : text;
    }

    /** The scope's thread: newest first, each reply right after its parent at depth parent + 1. */
    private void thread(String scope, int parentId, int depth, Account me, List<Map<String, Object>> out) {
        for (int i = comments.size() - 1; i >= 0; i--) {
            Comment comment = comments.get(i);
            if (!comment.scope.equals(scope) || comment.parentId != parentId)
                continue;
            Account author = server.findUser(comment.userId);
            Map<String, Object> post = new LinkedHashMap<>();
            post.put("id", comment.id);
            post.put("userId", author.id);
            post.put("userName", author.name);
            post.put("hasAvatar", author.hasAvatar);
            post.put("text", comment.text);
            post.put("date", comment.date);
            post.put("depth", depth);
            post.put("votes", comment.total());
            post.put("vote", me == null ? 0 : comment.votes.getOrDefault(me.id, 0));
            out.add(post);
            thread(scope, comment.id, depth + 1, me, out);
        }
    }

    private Object get(Account me, JsonObject params) {
        String scope = scope(params);
        if (scope == null)
            return null;
        List<Map<String, Object>> posts = new ArrayList<>();
        thread(scope, 0, 0, me, posts);
        return Map.of("posts", Server.page(posts, params));
    }

    private Object add(Account me, JsonObject params) {
        String scope = scope(params);
        Comment parent = find(params, "parentId");
        if (me == null || scope == null || text(params) == null || params.has("parentId") && (parent == null || !parent.scope.equals(scope)))
            return null;
        Comment comment = new Comment();
        comment.id = comments.isEmpty() ? 1 : comments.get(comments.size() - 1).id + 1;
        comment.parentId = parent == null ? 0 : parent.id;
        comment.scope = scope;
        comment.userId = me.id;
        comment.text = text(params);
        comments.add(comment);
        me.written++;
        return Map.of("id", comment.id);
    }

    private Object edit(Account me, JsonObject params) {
        Comment comment = find(params, "postId");
        if (me == null || comment == null || comment.userId != me.id || text(params) == null)
            return null;
        comment.text = text(params);
        return Map.of();
    }

    /** Removes one's own comment and every reply below it. */
    private Object remove(Account me, JsonObject params) {
        Comment comment = find(params, "postId");
        if (me == null || comment == null || comment.userId != me.id || !comment.scope.equals(scope(params)))
            return null;
        List<Integer> gone = new ArrayList<>(List.of(comment.id));
        for (Comment other : comments)
            if (gone.contains(other.parentId))
                gone.add(other.id);
        comments.removeIf(c -> gone.contains(c.id));
        return Map.of();
    }

    /** One vote per user: -1, 0 (none) or 1; the total follows. */
    private Object vote(Account me, JsonObject params) {
        Comment comment = find(params, "postId");
        int vote = params.has("vote") ? params.get("vote").getAsInt() : 2;
        if (me == null || comment == null || Math.abs(vote) > 1)
            return null;
        comment.votes.put(me.id, vote);
        return Map.of("votes", comment.total());
    }
}
