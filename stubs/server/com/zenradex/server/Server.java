/*
 * Stand-in for the app's server, which can't be had here: a small in-memory replacement
 * (JDK HttpServer + Gson) that does the real work of each call the app makes. It starts
 * from a seed JSON file (stubs/server/seed.json, or another one the caller names).
 * Sign-in is a plain stand-in: any non-empty email and password, one user per email.
 */
package com.zenradex.server;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import javax.imageio.ImageIO;

public class Server {
    public static final String SEED = "stubs/server/seed.json";

    /** One call of the API: its reply object, or null when it is refused. */
    interface Call {
        Object handle(Account me, JsonObject params);
    }

    public static class Account {
        int id;
        String name;
        String email;
        boolean hasAvatar;
        int written;
        Set<Integer> achieved = new HashSet<>();

        /** What the app is told of a user. */
        Map<String, Object> profile() {
            Map<String, Object> profile = new LinkedHashMap<>();
            profile.put("id", id);
            profile.put("name", name);
            profile.put("hasAvatar", hasAvatar);
            return profile;
        }
    }

    static class Achievement {
        int id;
        String title;
        int count;
    }

    final Gson gson = new Gson();
    final JsonObject seed;
    final List<Account> users;
    final Map<String, Call> calls = new HashMap<>();
    private final List<Achievement> achievements;
    private final Map<String, Account> sessions = new HashMap<>();
    private final HttpServer http;

    public Server(int port, String seedFile) throws IOException {
        seed = JsonParser.parseString(new String(Files.readAllBytes(Paths.get(seedFile)), StandardCharsets.UTF_8)).getAsJsonObject();
        users = gson.fromJson(seed.get("users"), new TypeToken<List<Account>>() {}.getType());
        achievements = gson.fromJson(seed.get("achievements"), new TypeToken<List<Achievement>>() {}.getType());
        calls.put("Login", this::login);
        calls.put("CheckAchievements", this::checkAchievements);
        Discussion.register(this);
        Challenges.register(this);
        Courses.register(this);
        Forum.register(this);

        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::handle);
        http.start();
    }

    public void stop() {
        http.stop(0);
    }

    /** The page of the list that the params' index and count ask for. */
    static <T> List<T> page(List<T> items, JsonObject params) {
        int index = Math.min(params.get("index").getAsInt(), items.size());
        return items.subList(index, Math.min(index + params.get("count").getAsInt(), items.size()));
    }

    Account findUser(int id) {
        for (Account user : users)
            if (user.id == id)
                return user;
        return null;
    }

    private void handle(HttpExchange exchange) throws IOException {
        String action = exchange.getRequestURI().getPath().substring(1);
        int status = 200;
        String type = "application/json; charset=utf-8";
        byte[] reply = new byte[0];
        Call call = calls.get(action);
        if (action.startsWith("Avatar/")) {
            reply = avatar(action.substring("Avatar/".length()));
            status = reply == null ? 404 : 200;
            type = "image/png";
        } else if (call == null) {
            status = 404;
        } else {
            JsonObject params = JsonParser.parseReader(new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8)).getAsJsonObject();
            JsonObject result;
            synchronized (this) {
                Object answer = call.handle(sessions.get(exchange.getRequestHeaders().getFirst("Session")), params);
                result = answer == null ? new JsonObject() : gson.toJsonTree(answer).getAsJsonObject();
                result.addProperty("success", answer != null);
            }
            reply = result.toString().getBytes(StandardCharsets.UTF_8);
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, reply == null || reply.length == 0 ? -1 : reply.length);
        try (OutputStream body = exchange.getResponseBody()) {
            if (reply != null)
                body.write(reply);
        }
    }

    private Object login(Account me, JsonObject params) {
        String email = params.has("email") ? params.get("email").getAsString().trim() : "";
        String password = params.has("password") ? params.get("password").getAsString() : "";
        if (email.isEmpty() || password.isEmpty())
            return null;
        Account user = null;
        for (Account account : users)
            if (email.equalsIgnoreCase(account.email))
                user = account;
        if (user == null) {
            user = new Account();
            user.id = users.stream().mapToInt(a -> a.id).max().orElse(0) + 1;
            user.name = email.split("@")[0];
            user.email = email;
            users.add(user);
        }
        String session = UUID.randomUUID().toString();
        sessions.put(session, user);
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("user", user.profile());
        reply.put("sessionId", session);
        return reply;
    }

    /** The achievements that the user's posts and comments have newly reached, each reported once. */
    private Object checkAchievements(Account me, JsonObject params) {
        if (me == null)
            return null;
        List<Map<String, Object>> reached = new ArrayList<>();
        for (Achievement achievement : achievements)
            if (me.written >= achievement.count && me.achieved.add(achievement.id))
                reached.add(Map.of("title", achievement.title));
        return Map.of("achievements", reached);
    }

    /** A plain generated picture for each user who has an avatar. */
    private byte[] avatar(String userId) throws IOException {
        Account user = findUser(Integer.parseInt(userId));
        if (user == null || !user.hasAvatar)
            return null;
        BufferedImage image = new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB);
        Color color = Color.getHSBColor(user.id * 0.17f, 0.6f, 0.9f);
        for (int x = 0; x < 16; x++)
            for (int y = 0; y < 16; y++)
                image.setRGB(x, y, color.getRGB());
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        return png.toByteArray();
    }
}
