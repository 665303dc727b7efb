/*
 * Part of the server replacement (see Server.java): the challenges feed.
 */
package com.zenradex.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

class Challenges {

    static void register(Server server) {
        server.calls.put("Challenge/GetChallengeFeed", (me, params) -> {
            if (me == null)
                return null;
            boolean completed = params.get("completed").getAsBoolean();
            boolean failed = params.get("notCompleted").getAsBoolean();
            List<Map<String, Object>> feed = new ArrayList<>();
            for (JsonElement e : server.seed.getAsJsonArray("challenges")) {
                JsonObject c = e.getAsJsonObject();
                boolean done = has(c, "completed", me), lost = has(c, "failed", me);
                if (completed ? done : failed ? lost : !done && !lost)
                    feed.add(Map.of("name", c.get("name").getAsString(),
                            "user", server.findUser(c.get("userId").getAsInt()).profile(),
                            "rewardXp", c.get("rewardXp").getAsInt()));
            }
            return Map.of("feed", feed);
        });
    }

    private static boolean has(JsonObject challenge, String list, Server.Account me) {
        for (JsonElement id : challenge.getAsJsonArray(list))
            if (id.getAsInt() == me.id)
                return true;
        return false;
    }
}
