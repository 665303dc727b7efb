/*
 * Part of the server replacement (see Server.java): the user's courses, the courses to play
 * (those that have challenges) and adding a course.
 */
package com.zenradex.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

class Courses {

    static void register(final Server server) {
        server.calls.put("Profile/GetCourses", (me, params) -> courses(server, me, false));
        server.calls.put("Profile/GetPlayCourses", (me, params) -> courses(server, me, true));
        server.calls.put("Profile/AddCourse", (me, params) -> {
            for (JsonElement e : server.seed.getAsJsonArray("courses")) {
                JsonObject course = e.getAsJsonObject();
                if (me != null && course.get("id").equals(params.get("courseId"))) {
                    if (!course.getAsJsonArray("users").contains(new JsonPrimitive(me.id)))
                        course.getAsJsonArray("users").add(me.id);
                    return Map.of();
                }
            }
            return null;
        });
    }

    private static Object courses(Server server, Server.Account me, boolean play) {
        if (me == null)
            return null;
        List<Map<String, Object>> courses = new ArrayList<>();
        for (JsonElement e : server.seed.getAsJsonArray("courses")) {
            JsonObject course = e.getAsJsonObject();
            boolean hasChallenges = false;
            for (JsonElement c : server.seed.getAsJsonArray("challenges"))
                hasChallenges |= c.getAsJsonObject().get("courseId").equals(course.get("id"));
            if (!play || hasChallenges)
                courses.add(Map.of("id", course.get("id").getAsInt(), "name", course.get("name").getAsString(),
                        "enabled", course.getAsJsonArray("users").contains(new JsonPrimitive(me.id))));
        }
        return Map.of("courses", courses);
    }
}
