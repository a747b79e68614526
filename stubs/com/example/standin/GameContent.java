package com.example.standin;

import com.google.gson.Gson;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stands in for the game content servers the engine calls through avgHttpHandler, for each game
 * StandInServer seeds: its config (GET /avg-portal-api/game/{id}/config, naming its scenes and
 * files), its total config (GET .../config/total, what the pre-download fetches: its files by kind
 * and its scene ids, sent as JSON text in "data"), its scenes (GET .../config/scene/{n}), its files
 * on the file platform
 * (GET /fp/file/{id}/{name}, answered as a Raw: the bytes and their content type) and the player's
 * data the engine keeps per game (GET, POST, PUT, DELETE /avg-portal-api/game/{id}/data/{key}; POST
 * and PUT keep the body's "value", kept in StandInServer's state under "gameData": game id -> key ->
 * value). StandInServer.answer hands on every route it does not know; null means not ours.
 */
public class GameContent {

    /**
     * A file's bytes and content type, which StandInServer sends as they are.
     */
    public static class Raw {
        public final byte[] bytes;
        public final String type;

        Raw(byte[] bytes, String type) {
            this.bytes = bytes;
            this.type = type;
        }
    }

    /**
     * Each game's files and their content types: an image, one with no extension, music, a video.
     */
    private static final String[][] FILES = {{"bg.png", "image/png"}, {"cg01", "image/png"},
            {"bgm.mp3", "audio/mpeg"}, {"op.mp4", "video/mp4"}};

    private static final int SCENES = 2;

    private static final Pattern CONFIG = Pattern.compile("GET /avg-portal-api/game/(\\d+)/config");
    private static final Pattern TOTAL = Pattern.compile("GET /avg-portal-api/game/(\\d+)/config/total");
    private static final Pattern SCENE = Pattern.compile("GET /avg-portal-api/game/(\\d+)/config/scene/(\\d+)");
    private static final Pattern FILE = Pattern.compile("GET /fp/file/(\\d+)/([^/]+)");
    private static final Pattern DATA = Pattern.compile("(GET|POST|PUT|DELETE) /avg-portal-api/game/(\\d+)/data/([^/]+)");

    @SuppressWarnings("unchecked")
    public static Object answer(String route, String host, Map<String, String> query, String body) {
        Matcher m;
        if ((m = CONFIG.matcher(route)).matches()) {
            Map<?, ?> game = game(m.group(1));
            if (game == null) {
                return StandInServer.reply(null, 404000, "no game " + m.group(1));
            }
            List<Object> scenes = new ArrayList<>();
            for (int n = 1; n <= SCENES; n++) {
                Map<String, Object> scene = new LinkedHashMap<>();
                scene.put("sceneId", n);
                scene.put("url", "https://portal.example/avg-portal-api/game/" + m.group(1) + "/config/scene/" + n);
                scenes.add(scene);
            }
            Map<String, Object> config = new LinkedHashMap<>();
            config.put("gameId", game.get("id"));
            config.put("gameName", game.get("gameName"));
            config.put("scenes", scenes);
            config.put("files", files(m.group(1)));
            return StandInServer.reply(config, 200000, "ok");
        } else if ((m = TOTAL.matcher(route)).matches()) {
            if (game(m.group(1)) == null) {
                return StandInServer.reply(null, 404000, "no game " + m.group(1));
            }
            // Each file goes under its kind (image, audio, video: its content type's first word);
            // size is the bytes of them all.
            Map<String, Object> resource = new LinkedHashMap<>();
            long size = 0;
            for (String[] file : FILES) {
                String kind = file[1].substring(0, file[1].indexOf('/'));
                if (!resource.containsKey(kind)) {
                    resource.put(kind, new ArrayList<String>());
                }
                ((List<String>) resource.get(kind)).add("https://portal.example/fp/file/" + m.group(1) + "/" + file[0]);
                size += content(m.group(1), file[0]).length;
            }
            resource.put("size", size);
            List<Integer> scenes = new ArrayList<>();
            for (int n = 1; n <= SCENES; n++) {
                scenes.add(n);
            }
            Map<String, Object> total = new LinkedHashMap<>();
            total.put("resource", resource);
            total.put("scene", scenes);
            return StandInServer.reply(new Gson().toJson(total), 200000, "ok");
        } else if ((m = SCENE.matcher(route)).matches()) {
            Map<?, ?> game = game(m.group(1));
            int n = Integer.parseInt(m.group(2));
            if (game == null || n < 1 || n > SCENES) {
                return StandInServer.reply(null, 404000, "no scene " + m.group(2) + " in game " + m.group(1));
            }
            Map<String, Object> scene = new LinkedHashMap<>();
            scene.put("sceneId", n);
            scene.put("sceneName", game.get("gameName") + " 第" + n + "幕");
            scene.put("lines", new String[]{String.valueOf(game.get("description")), "（第" + n + "幕完）"});
            scene.put("files", files(m.group(1)));
            return StandInServer.reply(scene, 200000, "ok");
        } else if ((m = FILE.matcher(route)).matches() && game(m.group(1)) != null) {
            for (String[] file : FILES) {
                if (file[0].equals(m.group(2))) {
                    return new Raw(content(m.group(1), file[0]), file[1]);
                }
            }
        } else if ((m = DATA.matcher(route)).matches()) {
            return data(m.group(1), m.group(2), m.group(3), body);
        }
        return null;
    }

    /**
     * The key's value after the request: POST and PUT keep the body's "value", DELETE forgets it;
     * a key with no value answers 404000.
     */
    @SuppressWarnings("unchecked")
    private static Object data(String method, String gameId, String key, String body) {
        if (game(gameId) == null) {
            return StandInServer.reply(null, 404000, "no game " + gameId);
        }
        Map<String, Object> games = (Map<String, Object>) StandInServer.state().get("gameData");
        Map<String, Object> data = (Map<String, Object>) games.get(gameId);
        if (data == null) {
            data = new LinkedHashMap<>();
            games.put(gameId, data);
        }
        if (method.equals("POST") || method.equals("PUT")) {
            Map<String, Object> param = new Gson().fromJson(body, Map.class);
            data.put(key, param == null ? null : param.get("value"));
        } else if (method.equals("DELETE")) {
            data.remove(key);
        }
        Object value = data.get(key);
        return value == null ? StandInServer.reply(null, 404000, "no value " + key) : StandInServer.reply(value, 200000, "ok");
    }

    private static byte[] content(String gameId, String name) {
        String text = "game " + gameId + " file " + name + " " + game(gameId).get("gameName");
        return text.getBytes(StandardCharsets.UTF_8);
    }

    private static List<String> files(String gameId) {
        List<String> urls = new ArrayList<>();
        for (String[] file : FILES) {
            urls.add("https://portal.example/fp/file/" + gameId + "/" + file[0]);
        }
        return urls;
    }

    /**
     * The seeded game with this id, or null.
     */
    private static Map<?, ?> game(String id) {
        for (Object game : (List<?>) StandInServer.state().get("games")) {
            if (id.equals(String.valueOf(((Map<?, ?>) game).get("id")))) {
                return (Map<?, ?>) game;
            }
        }
        return null;
    }}
