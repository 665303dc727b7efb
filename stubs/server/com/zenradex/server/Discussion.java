/*
 * Part of the server replacement (see Server.java): the questions of the Discussion pages,
 * from the seed's "questions", in memory.
 */
package com.zenradex.server;

import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.time.Instant;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

class Discussion {
    static class Question {
        int id;
        String title;
        String message;
        List<String> tags;
        int userId;
        String userName;
        boolean hasAvatar;
        String date;
        int votes;
    }

    static void register(Server server) {
        List<Question> questions = server.gson.fromJson(server.seed.get("questions"), new TypeToken<List<Question>>() {}.getType());
        for (Question q : questions)
            author(server.findUser(q.userId), q);

        // every word of the query in the title, the message or the tags; orderby 1: most recent, 2: most votes
        server.calls.put("Discussion/Search", (me, p) -> {
            List<Question> found = new ArrayList<>();
            for (Question q : questions) {
                String text = (q.title + " " + q.message + " " + String.join(" ", q.tags)).toLowerCase();
                boolean all = true;
                for (String word : p.get("query").getAsString().toLowerCase().split("\\s+"))
                    all &= text.contains(word);
                if (all)
                    found.add(q);
            }
            found.sort(p.get("orderby").getAsInt() == 2 ? Comparator.comparingInt((Question q) -> -q.votes)
                    : Comparator.comparing((Question q) -> q.date).reversed());
            return Map.of("posts", Server.page(found, p));
        });
        server.calls.put("Discussion/CreatePost", (me, p) -> {
            Question q = new Question();
            if (me == null || !fill(server, q, p))
                return null;
            q.id = questions.stream().mapToInt(o -> o.id).max().orElse(0) + 1;
            q.date = Instant.now().toString();
            author(me, q);
            questions.add(q);
            me.written++;
            return Map.of("post", q);
        });
        server.calls.put("Discussion/EditPost", (me, p) -> {
            for (Question q : questions)
                if (me != null && q.id == p.get("id").getAsInt() && q.userId == me.id && fill(server, q, p))
                    return Map.of("post", q);
            return null;
        });
        server.calls.put("Discussion/GetTags", (me, p) -> {
            TreeSet<String> tags = new TreeSet<>();
            for (Question q : questions)
                for (String tag : q.tags)
                    if (tag.startsWith(p.get("query").getAsString().toLowerCase()))
                        tags.add(tag);
            return Map.of("tags", tags);
        });
    }

    private static void author(Server.Account user, Question q) {
        q.userId = user.id;
        q.userName = user.name;
        q.hasAvatar = user.hasAvatar;
    }

    /** Title, message and tags from the params; false (nothing changed) when one is empty. */
    private static boolean fill(Server server, Question q, JsonObject p) {
        List<String> tags = server.gson.fromJson(p.get("tags"), new TypeToken<List<String>>() {}.getType());
        tags.removeIf(String::isEmpty);
        String title = p.get("title").getAsString().trim(), message = p.get("message").getAsString().trim();
        if (title.isEmpty() || message.isEmpty() || tags.isEmpty())
            return false;
        q.title = title;
        q.message = message;
        q.tags = tags;
        return true;
    }
}
