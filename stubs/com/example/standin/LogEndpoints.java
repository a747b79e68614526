/*
 * Routes reach answer() only from StandInServer's request handler, which already holds that
 * class's lock, and answer() then takes this class's own lock for the state it reads and changes.
 * The HTTP status comes from status(), which the handler reads first. For a failing route, the
 * JSON code is that status times 1000, so 503 gives 503000. A failing route is still listed in
 * StandInServer's "requests" but is not kept in "logs". The test calls go through shared() and
 * call() by reflection to the system class loader's copy.
 */
package com.example.standin;

import com.google.gson.Gson;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stands in for the log server (app.example/avg-log-api) and the server-pause switch
 * (/avg-node-api/config/server-pause) behind StandInServer, which hands each request here first.
 * Every POST under /avg-log-api/ is kept by its path ("logs": path -> bodies as JSON maps, oldest
 * first) and answered {"state": {"code": 200000}}; /avg-log-api/ad/sdk also answers the reward
 * chances left and the credit earned: a completed view (type 2) at location 1 spends one of the
 * 5 chances and earns 10 credit while chances remain; GET /avg-portal-api/ad/sdk/credit/chance answers
 * them as they stand. The server-pause answers isStop 1 and the
 * notice set by pause(notice), else isStop 0. A route named by fail(route, status) answers that
 * status (502 or 503) and does nothing else, until reset.
 * <p>
 * Tests call reset(), logs(path), pause(notice) and fail(route, status); like StandInServer's,
 * each Robolectric sandbox's copy hands these calls to the system class loader's copy, which the
 * server calls and which owns the state.
 */
public class LogEndpoints {

    private static final int OK = 200000;

    private static final int AD_CHANCES = 5;

    private static final int AD_CREDIT = 10;

    private static final Map<String, Object> STATE = new LinkedHashMap<>();

    private static final Gson GSON = new Gson();

    static {
        seed();
    }

    /**
     * The answer to this request, or null when the route is not one of these endpoints.
     */
    @SuppressWarnings("unchecked")
    public static Object answer(String route, String host, Map<String, String> query, String body) {
        synchronized (STATE) {
            Integer failing = (Integer) map("failing").get(route);
            if (failing != null) {
                return StandInServer.reply(null, failing * 1000, failing == 502 ? "Bad Gateway" : "Service Unavailable");
            } else if (route.equals("GET /avg-node-api/config/server-pause")) {
                Map<String, Object> data = new LinkedHashMap<>();
                data.put("isStop", STATE.get("notice") == null ? 0 : 1);
                data.put("notice", STATE.get("notice"));
                return StandInServer.reply(data, OK, "ok");
            } else if (route.equals("GET /avg-portal-api/ad/sdk/credit/chance")) {
                return adCredit(null);
            } else if (!route.startsWith("POST /avg-log-api/")) {
                return null;
            }
            String path = route.substring("POST ".length());
            Map<String, Object> log = GSON.fromJson(body, Map.class);
            List<Object> kept = (List<Object>) map("logs").get(path);
            if (kept == null) {
                kept = new ArrayList<>();
                map("logs").put(path, kept);
            }
            kept.add(log == null ? new LinkedHashMap<String, Object>() : log);
            if (path.equals("/avg-log-api/ad/sdk")) {
                return adCredit(log);
            }
            return StandInServer.reply(null, OK, "ok");
        }
    }

    /**
     * Spends a chance for a completed view at location 1 and answers the chances and credit; with no
     * log (the credit/chance query) it only answers them.
     */
    private static Object adCredit(Map<String, Object> log) {
        int chance = (Integer) STATE.get("adChance");
        if (log != null && number(log.get("type")) == 2 && number(log.get("location")) == 1 && chance > 0) {
            STATE.put("adChance", chance - 1);
            STATE.put("adCredit", (Integer) STATE.get("adCredit") + AD_CREDIT);
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("chance", STATE.get("adChance"));
        data.put("credit", STATE.get("adCredit"));
        return StandInServer.reply(data, OK, "ok");
    }

    /**
     * The status the server answers this route with: the one fail() set, else 200.
     */
    public static int status(String route) {
        synchronized (STATE) {
            Integer failing = (Integer) map("failing").get(route);
            return failing == null ? 200 : failing;
        }
    }

    /**
     * Forgets the logs, the pause and the failing routes, and gives back the ad chances.
     */
    public static void reset() {
        Method shared = StandInServer.shared(LogEndpoints.class, "reset");
        if (shared != null) {
            StandInServer.call(shared);
            return;
        }
        seed();
    }

    private static void seed() {
        synchronized (STATE) {
            STATE.put("logs", new LinkedHashMap<String, Object>());
            STATE.put("failing", new LinkedHashMap<String, Object>());
            STATE.put("notice", null);
            STATE.put("adChance", AD_CHANCES);
            STATE.put("adCredit", 0);
        }
    }

    /**
     * A copy of the bodies received on this path ("/avg-log-api/page/click"), oldest first.
     */
    @SuppressWarnings("unchecked")
    public static List<Map<String, Object>> logs(String path) {
        Method shared = StandInServer.shared(LogEndpoints.class, "logs", String.class);
        if (shared != null) {
            return (List<Map<String, Object>>) StandInServer.call(shared, path);
        }
        synchronized (STATE) {
            List<Map<String, Object>> kept = (List<Map<String, Object>>) map("logs").get(path);
            return kept == null ? new ArrayList<Map<String, Object>>() : new ArrayList<>(kept);
        }
    }

    /**
     * Makes the server say it is paused, with this notice; null says it runs.
     */
    public static void pause(String notice) {
        Method shared = StandInServer.shared(LogEndpoints.class, "pause", String.class);
        if (shared != null) {
            StandInServer.call(shared, notice);
            return;
        }
        synchronized (STATE) {
            STATE.put("notice", notice);
        }
    }

    /**
     * Makes this route ("GET /avg-portal-api/ad/sdk") answer this status (502 or 503).
     */
    public static void fail(String route, int status) {
        Method shared = StandInServer.shared(LogEndpoints.class, "fail", String.class, int.class);
        if (shared != null) {
            StandInServer.call(shared, route, status);
            return;
        }
        synchronized (STATE) {
            map("failing").put(route, status);
        }
    }


    @SuppressWarnings("unchecked")
    private static Map<String, Object> map(String key) {
        return (Map<String, Object>) STATE.get(key);
    }

    private static int number(Object value) {
        return value instanceof Number ? ((Number) value).intValue() : -1;
    }}
