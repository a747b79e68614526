/*
 * Each request on either port takes one path through HANDLER. It takes the host from the Host
 * header, with any port removed, and builds "METHOD path" from the request. It decodes the query
 * and cookie pairs and reads the body. Then, holding the STATE lock, it records the request and
 * asks CrashUploads, then LogEndpoints, then the route chain in answer(), then GameContent, and
 * the first non-null answer wins. A null from all of them becomes a 404 answer, and a
 * RuntimeException becomes a 400 answer carrying the exception's text. A GameContent.Raw answer
 * goes out as its own bytes and type, and any other answer goes out as Gson JSON. Because the lock
 * covers every answer, only one request at a time reads or changes the state. Each static method
 * that tests call first looks up the system class loader's copy with shared() and calls that copy
 * by reflection, so all Robolectric sandboxes share one server and one STATE.
 */
package com.example.standin;

import com.google.gson.Gson;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.Provider;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stands in for the servers behind every *.example host the app calls (portal, pay, pay-test, ...):
 * one JDK HttpServer on loopback port 80 and one HttpsServer on port 443 that answer by method and
 * path, whatever the host. The JVM reaches it through -Djdk.net.hosts.file=stubs/hosts and trusts its
 * certificate through -Djavax.net.ssl.trustStore (pom.xml's surefire argLine); that same key store,
 * made by .ci/aapt, holds the server's key. Each answer is JSON shaped like the bean the app reads,
 * {"data": ..., "state": {"code", "message"}} with code 200000 on success (create_order answers
 * {"code": 200, "sn"}), computed from the request and the small state below.
 * <p>
 * Sign-in rule: an empty sdkSessionId (the token) answers 502001, a token named by revokeToken
 * answers 502002, an sdkUid below 1 (no such account) answers 511003. Any other uid and token sign
 * in: the uid's first sign-in opens its account, and each sign-in opens a session named by the
 * cookie AVG_SESSION.
 * <p>
 * Account SDK rule (/a13-sdk-api): a MOBILE sign-in names the account by mobile and md5 password
 * (501003 no such account, 505002 wrong password); NETEASE, WECHAT, QQ and WEIBO sign in the account
 * holding that mail name (the ursToken "urs_token_<name>"), code, qqOpenid (with an accessToken) or
 * weiboUid (with an accessToken), and open it on first use (501001 when the id is missing). SMS codes
 * go only to 11-digit mobiles (else 501003); register, password and bind need the requestId and
 * smsCode of an unused code sent to that mobile (else 501004), register a mobile no account holds and
 * bind one no other account holds (else 501002); bind names the account by the a13_token cookie (else
 * 502001). Captcha: a MOBILE sign-in, SMS or bind without a non-empty validate answers 505001 for a
 * mobile named by requireCaptcha and 505003 after 3 wrong passwords for it in a row; with one it goes
 * on. Each sign-in, register and password answers {id, sessionId, loginMethod, avatar, userName,
 * gender} and opens a session named by that sessionId, also sent as the cookie a13_token.
 * <p>
 * User centre rule: GET /a13-sdk-api/account, bind, unbind and modifyMobile name the account by the
 * a13_token cookie (else 502001). The account answers {registMethod, mobile, neteaseSsn, wechatName,
 * qqNickname, weiboScreenName}, a third party's name being its userName words and the bound user.
 * Bind of NETEASE (ursUsername with an ursPassword), WECHAT (code), QQ or WEIBO (qqOpenid or
 * weiboUid with an accessToken) answers 501001 when the user or its proof is missing and 501007 when
 * another account holds that user. Unbind names the bound user (MOBILE: the mobile with an SMS code,
 * captcha as for SMS) and answers 501007 for the registration method, 501003 for a user not bound
 * there. POST modifyMobile takes the SMS code of the account's own mobile (501003 another mobile,
 * 501004) and lets the account change it once; PUT modifyMobile then sets a mobile no account holds
 * (501005 before the POST, 501002, 501004). DELETE /avg-portal-api/user names the account by sdkUid
 * and sdkSessionId (else 502001), needs a validate (else 505001) and the registration method's proof
 * (else 505002): a mail password (URS checks it), the phone password, or the bound WeChat code, QQ
 * openid or Weibo uid; it removes the account, its sessions and its portal account and sessions.
 * <p>
 * Tests call start() (idempotent), reset() and state(), whose keys are "accounts" (uid -> {uid, id,
 * matrixAid, hostId, token}), "sessions" (cookie value -> {uid, token, host}), "revokedTokens",
 * "games" (the bean's fields plus "prod": false for a game shown only when isProd=0), "adApps"
 * (package name -> {appId, appName, slotList}), "orders" (create_order's JSON fields, numbers as
 * Double, plus sn, host and status "unpaid", which a test may set "paid"; GET
 * /avg-portal-api/charge/order/gas3/{sn}/status answers it as 1 or 0), "requests" ("METHOD host path" in the order received) and for the
 * account SDK "a13Accounts" (id -> {id, registMethod, userName, avatar, gender, mobile, password (md5),
 * netease, wechat, qq, weibo, mobileChecked}), "a13Sessions" (a13_token -> id), "sms" (requestId ->
 * {mobile, code, smsType, used}), "captchaMobiles" and "wrongPasswords" (mobile -> count).
 */
public class StandInServer {

    public static final String COOKIE = "AVG_SESSION";

    public static final String A13_COOKIE = "a13_token";

    /**
     * The third-party sign-ins: loginMethod, the request field naming the user, the account field
     * keeping it, registMethod and the first words of the new account's userName.
     */
    private static final String[][] THIRD_PARTIES = {{"NETEASE", "ursToken", "netease", "1", "网易用户"},
            {"WECHAT", "code", "wechat", "3", "微信用户"}, {"QQ", "qqOpenid", "qq", "4", "QQ用户"},
            {"WEIBO", "weiboUid", "weibo", "5", "微博用户"}};

    private static final int OK = 200000;

    private static final Map<String, Object> STATE = new LinkedHashMap<>();

    private static final Gson GSON = new Gson();

    private static boolean sStarted;

    static {
        seed();
    }

    /**
     * Starts both servers once per JVM; later calls do nothing. Under Robolectric each sandbox loads
     * its own copy of this class, so every copy hands its calls to the copy the system class loader
     * holds, which owns the JVM's one server and state.
     */
    public static synchronized void start() {
        Method shared = shared("start");
        if (shared != null) {
            call(shared);
            return;
        }
        if (sStarted) {
            return;
        }
        try {
            ExecutorService executor = Executors.newCachedThreadPool(new ThreadFactory() {
                @Override
                public Thread newThread(Runnable runnable) {
                    Thread thread = new Thread(runnable, "stand-in server");
                    thread.setDaemon(true);
                    return thread;
                }
            });
            HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 80), 0);
            HttpsServer https = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 443), 0);
            https.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
            for (HttpServer server : new HttpServer[]{http, https}) {
                server.createContext("/", HANDLER);
                server.setExecutor(executor);
                server.start();
            }
            sStarted = true;
        } catch (Exception e) {
            throw new IllegalStateException("stand-in server did not start", e);
        }
    }

    /**
     * The live state; read it after the answer you wait for has arrived.
     */
    @SuppressWarnings("unchecked")
    public static Map<String, Object> state() {
        Method shared = shared("state");
        if (shared != null) {
            return (Map<String, Object>) call(shared);
        }
        return STATE;
    }

    /**
     * Forgets accounts, sessions, revoked tokens, orders, requests, SMS codes and captcha marks, and
     * puts back the first games and ad apps.
     */
    public static void reset() {
        Method shared = shared("reset");
        if (shared != null) {
            call(shared);
            return;
        }
        seed();
    }

    private static void seed() {
        synchronized (STATE) {
            STATE.put("accounts", new LinkedHashMap<String, Object>());
            STATE.put("sessions", new LinkedHashMap<String, Object>());
            STATE.put("revokedTokens", new HashSet<String>());
            STATE.put("orders", new ArrayList<Object>());
            STATE.put("requests", new ArrayList<String>());
            STATE.put("a13Accounts", new LinkedHashMap<String, Object>());
            STATE.put("a13Sessions", new LinkedHashMap<String, Object>());
            STATE.put("sms", new LinkedHashMap<String, Object>());
            STATE.put("captchaMobiles", new HashSet<String>());
            STATE.put("wrongPasswords", new LinkedHashMap<String, Object>());
            STATE.put("gameData", new LinkedHashMap<String, Object>());
            STATE.put("crashUploads", new ArrayList<Object>());
            List<Object> games = new ArrayList<>();
            games.add(game(101, "星夜来信", 12800, "一封迟到十年的信，把她带回海边的小镇。", 1, 0, true));
            games.add(game(102, "雨巷旧事", 9600, "雨停之前，找出旧书店里消失的那本日记。", 0, 1, true));
            games.add(game(103, "测试小屋", 0, "只在测试环境上架的试玩小品。", 1, 0, false));
            STATE.put("games", games);
            List<Object> slots = new ArrayList<>();
            slots.add(slot("901000001", 1, 1, 0));
            slots.add(slot("901000002", 1, 1, 1));
            slots.add(slot("901000003", 1, 2, 0));
            slots.add(slot("901000004", 1, 2, 1));
            Map<String, Object> app = new LinkedHashMap<>();
            app.put("appId", "5000001");
            app.put("appName", "AVG");
            app.put("slotList", slots);
            Map<String, Object> adApps = new LinkedHashMap<>();
            adApps.put("com.netease.avg.qv", app);
            STATE.put("adApps", adApps);
        }
    }

    /**
     * Makes later sign-ins with this token answer 502002.
     */
    @SuppressWarnings("unchecked")
    public static void revokeToken(String token) {
        Method shared = shared("revokeToken", String.class);
        if (shared != null) {
            call(shared, token);
            return;
        }
        synchronized (STATE) {
            ((Set<String>) STATE.get("revokedTokens")).add(token);
        }
    }

    /**
     * Opens an account SDK account for this mobile and (plain) password and answers its id.
     */
    public static int addMobileAccount(String mobile, String password) {
        Method shared = shared("addMobileAccount", String.class, String.class);
        if (shared != null) {
            return (Integer) call(shared, mobile, password);
        }
        synchronized (STATE) {
            return (Integer) mobileAccount(mobile, md5(password)).get("id");
        }
    }

    /**
     * Makes later sign-ins, SMS and binds for this mobile answer 505001 unless they carry a validate.
     */
    @SuppressWarnings("unchecked")
    public static void requireCaptcha(String mobile) {
        Method shared = shared("requireCaptcha", String.class);
        if (shared != null) {
            call(shared, mobile);
            return;
        }
        synchronized (STATE) {
            ((Set<String>) STATE.get("captchaMobiles")).add(mobile);
        }
    }

    /**
     * The code last texted to this mobile, or null.
     */
    public static String smsCode(String mobile) {
        Method shared = shared("smsCode", String.class);
        if (shared != null) {
            return (String) call(shared, mobile);
        }
        String code = null;
        synchronized (STATE) {
            for (Object sms : map("sms").values()) {
                if (mobile.equals(((Map<?, ?>) sms).get("mobile"))) {
                    code = (String) ((Map<?, ?>) sms).get("code");
                }
            }
        }
        return code;
    }

    private static final HttpHandler HANDLER = new HttpHandler() {
        @Override
        public void handle(HttpExchange exchange) throws IOException {
            String host = String.valueOf(exchange.getRequestHeaders().getFirst("Host")).replaceFirst(":\\d+$", "");
            String route = exchange.getRequestMethod() + " " + exchange.getRequestURI().getPath();
            Map<String, String> query = pairs(exchange.getRequestURI().getRawQuery(), "&");
            Map<String, String> cookies = new LinkedHashMap<>();
            List<String> cookieHeaders = exchange.getRequestHeaders().get("Cookie");
            if (cookieHeaders != null) {
                for (String header : cookieHeaders) {
                    cookies.putAll(pairs(header, ";"));
                }
            }
            byte[] raw = exchange.getRequestBody().readAllBytes();
            String body = new String(raw, StandardCharsets.UTF_8);
            Object answer;
            int status = LogEndpoints.status(route);
            try {
                synchronized (STATE) {
                    list("requests").add(exchange.getRequestMethod() + " " + host + exchange.getRequestURI().getPath());
                    answer = CrashUploads.answer(route, host, query, exchange.getRequestHeaders().getFirst("Content-Type"), raw);
                    if (answer == null) {
                        answer = answer(route, host, query, cookies, body, exchange.getResponseHeaders());
                    }
                }
                if (answer == null) {
                    status = 404;
                    answer = reply(null, 404000, "no endpoint " + route);
                }
            } catch (RuntimeException e) {
                status = 400;
                answer = reply(null, 400000, String.valueOf(e));
            }
            byte[] bytes = answer instanceof GameContent.Raw ? ((GameContent.Raw) answer).bytes
                    : GSON.toJson(answer).getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", answer instanceof GameContent.Raw
                    ? ((GameContent.Raw) answer).type : "application/json;charset=utf-8");
            exchange.sendResponseHeaders(status, bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        }
    };

    private static Object answer(String route, String host, Map<String, String> query, Map<String, String> cookies,
                                 String body, Headers responseHeaders) {
        Object logs = LogEndpoints.answer(route, host, query, body);
        if (logs != null) {
            return logs;
        }
        if (route.equals("GET /avg-portal-api/ad/sdk")) {
            return adSdk(query);
        } else if (route.equals("POST /avg-portal-api/session/signin")) {
            return signIn(json(body), host, responseHeaders);
        } else if (route.equals("POST /avg-portal-api/session/signout")) {
            boolean ended = cookies.containsKey(COOKIE) && map("sessions").remove(cookies.get(COOKIE)) != null;
            return ended ? reply(null, OK, "ok") : reply(null, 502001, "not signed in");
        } else if (route.equals("GET /avg-portal-api/third-party/game/recommend")) {
            List<Object> shown = games(query);
            int size = number(query.get("pageSize"), 20);
            int from = Math.max(0, (number(query.get("pageNumber"), 1) - 1) * size);
            return reply(shown.subList(Math.min(from, shown.size()), Math.min(from + size, shown.size())), OK, "ok");
        } else if (route.equals("POST /avg-portal-api/third-party/game")) {
            String name = String.valueOf(json(body).get("gameName"));
            for (Object game : games(query)) {
                if (name.equals(((Map<?, ?>) game).get("gameName"))) {
                    return reply(game, OK, "ok");
                }
            }
            return reply(null, 404000, "no game named " + name);
        } else if (route.equals("POST /a13/sdk/create_order")) {
            return createOrder(json(body), host);
        } else if (route.startsWith("GET /avg-portal-api/charge/order/gas3/") && route.endsWith("/status")) {
            return orderStatus(route.split("/")[5]);
        } else if (route.equals("POST /a13-sdk-api/signin")) {
            return a13SignIn(json(body), responseHeaders);
        } else if (route.equals("POST /a13-sdk-api/mobile/sms")) {
            return sms(json(body));
        } else if (route.equals("POST /a13-sdk-api/account/mobile/register")) {
            return register(json(body), responseHeaders);
        } else if (route.equals("POST /a13-sdk-api/account/mobile/password")) {
            return password(json(body), responseHeaders);
        } else if (route.equals("PUT /a13-sdk-api/account/bind") && "MOBILE".equals(json(body).get("loginMethod"))) {
            return bindMobile(json(body), cookies.get(A13_COOKIE));
        } else if (route.equals("PUT /a13-sdk-api/account/bind")) {
            return bindThirdParty(json(body), signedIn(cookies.get(A13_COOKIE)));
        } else if (route.equals("PUT /a13-sdk-api/account/unbind")) {
            return unbind(json(body), signedIn(cookies.get(A13_COOKIE)));
        } else if (route.equals("GET /a13-sdk-api/account")) {
            return accountInfo(signedIn(cookies.get(A13_COOKIE)));
        } else if (route.equals("POST /a13-sdk-api/account/modifyMobile")) {
            return checkOldMobile(json(body), signedIn(cookies.get(A13_COOKIE)));
        } else if (route.equals("PUT /a13-sdk-api/account/modifyMobile")) {
            return modifyMobile(json(body), signedIn(cookies.get(A13_COOKIE)));
        } else if (route.equals("DELETE /avg-portal-api/user")) {
            return deleteUser(json(body));
        }
        return GameContent.answer(route, host, query, body);
    }

    /**
     * The package's ad app: every slot with needAll=1, else only the location-0 slots. An unknown
     * package gets an empty app and slot list.
     */
    private static Object adSdk(Map<String, String> query) {
        Map<?, ?> app = (Map<?, ?>) map("adApps").get(query.get("packageName"));
        List<Object> slots = new ArrayList<>();
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("appId", app == null ? "" : app.get("appId"));
        data.put("appName", app == null ? "" : app.get("appName"));
        data.put("slotList", slots);
        if (app != null) {
            for (Object slot : (List<?>) app.get("slotList")) {
                if ("1".equals(query.get("needAll")) || Integer.valueOf(0).equals(((Map<?, ?>) slot).get("location"))) {
                    slots.add(slot);
                }
            }
        }
        return reply(data, OK, "ok");
    }

    @SuppressWarnings("unchecked")
    private static Object signIn(Map<String, Object> param, String host, Headers responseHeaders) {
        String token = param.get("sdkSessionId") == null ? "" : String.valueOf(param.get("sdkSessionId"));
        long uid = param.get("sdkUid") instanceof Number ? ((Number) param.get("sdkUid")).longValue() : 0;
        if (token.isEmpty()) {
            return reply(null, 502001, "sdk session missing");
        } else if (((Set<String>) STATE.get("revokedTokens")).contains(token)) {
            return reply(null, 502002, "sdk session expired");
        } else if (uid < 1) {
            return reply(null, 511003, "no such account");
        }
        Map<String, Object> accounts = map("accounts");
        Map<String, Object> account = (Map<String, Object>) accounts.get(String.valueOf(uid));
        if (account == null) {
            int n = accounts.size() + 1;
            account = new LinkedHashMap<>();
            account.put("uid", String.valueOf(uid));
            account.put("id", 100000 + n);
            account.put("matrixAid", 200000 + n);
            account.put("hostId", String.valueOf(300000 + n));
            accounts.put(String.valueOf(uid), account);
        }
        account.put("token", token);
        String sessionId = UUID.randomUUID().toString().replace("-", "");
        Map<String, Object> session = new LinkedHashMap<>();
        session.put("uid", String.valueOf(uid));
        session.put("token", token);
        session.put("host", host);
        map("sessions").put(sessionId, session);
        responseHeaders.add("Set-Cookie", COOKIE + "=" + sessionId + "; Path=/");
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("matrixAid", account.get("matrixAid"));
        data.put("hostId", account.get("hostId"));
        data.put("id", account.get("id"));
        return reply(data, OK, "ok");
    }

    private static Object a13SignIn(Map<String, Object> param, Headers responseHeaders) {
        String method = text(param, "loginMethod");
        if (method.equals("MOBILE")) {
            String mobile = text(param, "mobile");
            Map<String, Object> account = a13Account("mobile", mobile);
            Map<String, Object> wrong = map("wrongPasswords");
            Map<String, Object> captcha = captcha(param);
            if (captcha != null) {
                return captcha;
            } else if (account == null) {
                return reply(null, 501003, "账号不存在");
            } else if (!text(param, "password").equals(account.get("password"))) {
                wrong.put(mobile, wrong.containsKey(mobile) ? (Integer) wrong.get(mobile) + 1 : 1);
                return reply(null, 505002, "账号或密码错误");
            }
            wrong.remove(mobile);
            return a13Session(account, method, responseHeaders);
        }
        for (String[] party : THIRD_PARTIES) {
            if (party[0].equals(method)) {
                // NETEASE keeps the mail name the URS stand-in's token "urs_token_<name>" carries.
                String user = method.equals("NETEASE") ? text(param, party[1]).replaceFirst("^urs_token_", "") : text(param, party[1]);
                if (user.isEmpty() || ((method.equals("QQ") || method.equals("WEIBO")) && text(param, "accessToken").isEmpty())) {
                    return reply(null, 501001, "参数缺失");
                }
                Map<String, Object> account = a13Account(party[2], user);
                if (account == null) {
                    account = newA13Account(Integer.parseInt(party[3]));
                    account.put("userName", party[4] + account.get("id"));
                    account.put(party[2], user);
                }
                return a13Session(account, method, responseHeaders);
            }
        }
        return reply(null, 501001, "参数缺失");
    }

    /**
     * Keeps a new 6-digit code for the mobile and answers its requestId.
     */
    private static Object sms(Map<String, Object> param) {
        String mobile = text(param, "mobile");
        Map<String, Object> captcha = captcha(param);
        if (!mobile.matches("\\d{11}")) {
            return reply(null, 501003, "手机号格式错误");
        } else if (captcha != null) {
            return captcha;
        }
        Map<String, Object> codes = map("sms");
        String requestId = UUID.randomUUID().toString().replace("-", "");
        Map<String, Object> sms = new LinkedHashMap<>();
        sms.put("mobile", mobile);
        sms.put("code", String.valueOf(100000 + (codes.size() + 1) * 7919 % 900000));
        sms.put("smsType", param.get("smsType") instanceof Number ? ((Number) param.get("smsType")).intValue() : 0);
        sms.put("used", false);
        codes.put(requestId, sms);
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("requestId", requestId);
        return reply(data, OK, "ok");
    }

    private static Object register(Map<String, Object> param, Headers responseHeaders) {
        if (a13Account("mobile", text(param, "mobile")) != null) {
            return reply(null, 501002, "该手机号已注册");
        } else if (!smsMatches(param)) {
            return reply(null, 501004, "验证码错误");
        }
        return a13Session(mobileAccount(text(param, "mobile"), text(param, "password")), "MOBILE", responseHeaders);
    }

    private static Object password(Map<String, Object> param, Headers responseHeaders) {
        Map<String, Object> account = a13Account("mobile", text(param, "mobile"));
        if (account == null) {
            return reply(null, 501003, "账号不存在");
        } else if (!smsMatches(param)) {
            return reply(null, 501004, "验证码错误");
        }
        account.put("password", text(param, "password"));
        map("wrongPasswords").remove(text(param, "mobile"));
        return a13Session(account, "MOBILE", responseHeaders);
    }

    @SuppressWarnings("unchecked")
    private static Object bindMobile(Map<String, Object> param, String session) {
        Object id = session == null ? null : map("a13Sessions").get(session);
        Map<String, Object> owner = a13Account("mobile", text(param, "mobile"));
        Map<String, Object> captcha = captcha(param);
        if (id == null) {
            return reply(null, 502001, "未登录");
        } else if (captcha != null) {
            return captcha;
        } else if (owner != null && !owner.get("id").equals(id)) {
            return reply(null, 501002, "该手机号已被绑定");
        } else if (!smsMatches(param)) {
            return reply(null, 501004, "验证码错误");
        }
        Map<String, Object> account = (Map<String, Object>) map("a13Accounts").get(String.valueOf(id));
        account.put("mobile", text(param, "mobile"));
        account.put("password", text(param, "password"));
        return reply(null, OK, "ok");
    }

    /**
     * Binds the NETEASE mail (ursUsername, with an ursPassword), WeChat code, QQ openid or Weibo
     * uid to the signed-in account.
     */
    private static Object bindThirdParty(Map<String, Object> param, Map<String, Object> account) {
        String[] party = party(text(param, "loginMethod"));
        String user = party == null ? "" : partyUser(party, param);
        Map<String, Object> owner = user.isEmpty() ? null : a13Account(party[2], user);
        if (account == null) {
            return reply(null, 502001, "未登录");
        } else if (user.isEmpty()) {
            return reply(null, 501001, "参数缺失");
        } else if (owner != null && owner != account) {
            return reply(null, 501007, "该账号已绑定其他用户");
        }
        account.put(party[2], user);
        return reply(null, OK, "ok");
    }

    /**
     * Unbinds the mobile (with an SMS code sent to it) or a third party from the signed-in account;
     * the request names the user it unbinds, as bind does.
     */
    @SuppressWarnings("unchecked")
    private static Object unbind(Map<String, Object> param, Map<String, Object> account) {
        String method = text(param, "loginMethod");
        String[] party = method.equals("MOBILE") ? new String[]{"MOBILE", "mobile", "mobile", "2"} : party(method);
        String user = party == null ? "" : method.equals("MOBILE") ? text(param, "mobile") : partyUser(party, param);
        Map<String, Object> captcha = captcha(param);
        if (account == null) {
            return reply(null, 502001, "未登录");
        } else if (user.isEmpty()) {
            return reply(null, 501001, "参数缺失");
        } else if (party[3].equals(String.valueOf(account.get("registMethod")))) {
            return reply(null, 501007, "注册方式不能解绑");
        } else if (!user.equals(account.get(party[2]))) {
            return reply(null, 501003, "未绑定该账号");
        } else if (method.equals("MOBILE") && captcha != null) {
            return captcha;
        } else if (method.equals("MOBILE") && !smsMatches(param)) {
            return reply(null, 501004, "验证码错误");
        }
        account.remove(party[2]);
        if (method.equals("MOBILE")) {
            account.remove("password");
        }
        return reply(null, OK, "ok");
    }

    /**
     * The signed-in account as AccountInfoBean reads it; a third party shows as its name's first
     * words and the user bound there.
     */
    private static Object accountInfo(Map<String, Object> account) {
        if (account == null) {
            return reply(null, 502001, "未登录");
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("registMethod", String.valueOf(account.get("registMethod")));
        data.put("mobile", account.get("mobile"));
        data.put("neteaseSsn", account.get("netease"));
        String[] names = {null, "wechatName", "qqNickname", "weiboScreenName"};
        for (int i = 1; i < THIRD_PARTIES.length; i++) {
            Object user = account.get(THIRD_PARTIES[i][2]);
            data.put(names[i], user == null ? null : THIRD_PARTIES[i][4] + user);
        }
        return reply(data, OK, "ok");
    }

    /**
     * The first step of a mobile change: the SMS code sent to the account's own mobile, which lets
     * the account change it once.
     */
    private static Object checkOldMobile(Map<String, Object> param, Map<String, Object> account) {
        if (account == null) {
            return reply(null, 502001, "未登录");
        } else if (!text(param, "mobile").equals(account.get("mobile"))) {
            return reply(null, 501003, "手机号不匹配");
        } else if (!smsMatches(param)) {
            return reply(null, 501004, "验证码错误");
        }
        account.put("mobileChecked", true);
        return reply(null, OK, "ok");
    }

    /**
     * The second step: the new mobile, which no account holds, with the SMS code sent to it.
     */
    private static Object modifyMobile(Map<String, Object> param, Map<String, Object> account) {
        String mobile = text(param, "mobile");
        if (account == null) {
            return reply(null, 502001, "未登录");
        } else if (!Boolean.TRUE.equals(account.get("mobileChecked"))) {
            return reply(null, 501005, "请先验证原手机号");
        } else if (a13Account("mobile", mobile) != null) {
            return reply(null, 501002, "该手机号已被绑定");
        } else if (!smsMatches(param)) {
            return reply(null, 501004, "验证码错误");
        }
        account.put("mobile", mobile);
        account.remove("mobileChecked");
        return reply(null, OK, "ok");
    }

    /**
     * Deletes the account that sdkUid and sdkSessionId name, with its sessions and its portal
     * account, once the request carries a validate and proves the registration method: the mail
     * password (which URS checks) or the phone password, or the WeChat code, QQ openid or Weibo uid
     * bound to the account.
     */
    private static Object deleteUser(Map<String, Object> param) {
        Object id = map("a13Sessions").get(text(param, "sdkSessionId"));
        Object uid = param.get("sdkUid") instanceof Number ? ((Number) param.get("sdkUid")).intValue() : null;
        Map<String, Object> account = id != null && id.equals(uid) ? signedIn(text(param, "sdkSessionId")) : null;
        if (account == null) {
            return reply(null, 502001, "未登录");
        } else if (text(param, "validate").isEmpty()) {
            return reply(null, 505001, "请先完成安全验证");
        }
        String method = String.valueOf(account.get("registMethod"));
        String password = text(param, "password");
        boolean proven = !password.isEmpty() && (method.equals("1") || password.equals(account.get("password")));
        for (String[] party : THIRD_PARTIES) {
            if (party[3].equals(method) && !method.equals("1")) {
                proven = partyUser(party, param).equals(account.get(party[2]));
            }
        }
        if (!proven) {
            return reply(null, 505002, "账号或密码错误");
        }
        map("a13Accounts").remove(String.valueOf(id));
        map("accounts").remove(String.valueOf(id));
        for (Iterator<Object> it = map("a13Sessions").values().iterator(); it.hasNext(); ) {
            if (id.equals(it.next())) {
                it.remove();
            }
        }
        for (Iterator<Object> it = map("sessions").values().iterator(); it.hasNext(); ) {
            if (String.valueOf(id).equals(((Map<?, ?>) it.next()).get("uid"))) {
                it.remove();
            }
        }
        return reply(null, OK, "ok");
    }

    /**
     * The row of THIRD_PARTIES for this loginMethod, or null.
     */
    private static String[] party(String loginMethod) {
        for (String[] party : THIRD_PARTIES) {
            if (party[0].equals(loginMethod)) {
                return party;
            }
        }
        return null;
    }

    /**
     * The third-party user a bind, unbind or delete names: the mail name (ursUsername, with an
     * ursPassword), WeChat code, or QQ openid or Weibo uid (with an accessToken); "" when missing.
     */
    private static String partyUser(String[] party, Map<String, Object> param) {
        String user = text(param, party[0].equals("NETEASE") ? "ursUsername" : party[1]);
        String proof = party[0].equals("NETEASE") ? "ursPassword" : party[0].equals("WECHAT") ? "code" : "accessToken";
        return text(param, proof).isEmpty() ? "" : user;
    }

    /**
     * The account the a13_token cookie's session names, or null.
     */
    @SuppressWarnings("unchecked")
    private static Map<String, Object> signedIn(String session) {
        Object id = session == null ? null : map("a13Sessions").get(session);
        return id == null ? null : (Map<String, Object>) map("a13Accounts").get(String.valueOf(id));
    }

    /**
     * The captcha answer the rule asks for this request's mobile, or null to go on.
     */
    @SuppressWarnings("unchecked")
    private static Map<String, Object> captcha(Map<String, Object> param) {
        String mobile = text(param, "mobile");
        Object wrong = map("wrongPasswords").get(mobile);
        if (!text(param, "validate").isEmpty()) {
            return null;
        } else if (((Set<String>) STATE.get("captchaMobiles")).contains(mobile)) {
            return reply(null, 505001, "请先完成安全验证");
        } else if (wrong != null && (Integer) wrong >= 3) {
            return reply(null, 505003, "密码错误次数过多，请先完成安全验证");
        }
        return null;
    }

    /**
     * Whether requestId names an unused code sent to the request's mobile that equals its smsCode;
     * a match uses the code up.
     */
    @SuppressWarnings("unchecked")
    private static boolean smsMatches(Map<String, Object> param) {
        Map<String, Object> sms = (Map<String, Object>) map("sms").get(text(param, "requestId"));
        if (sms == null || Boolean.TRUE.equals(sms.get("used")) || !sms.get("mobile").equals(text(param, "mobile"))
                || !sms.get("code").equals(text(param, "smsCode"))) {
            return false;
        }
        sms.put("used", true);
        return true;
    }

    /**
     * The account SDK account whose field holds this (non-empty) value, or null.
     */
    @SuppressWarnings("unchecked")
    private static Map<String, Object> a13Account(String field, String value) {
        for (Object account : map("a13Accounts").values()) {
            if (!value.isEmpty() && value.equals(((Map<?, ?>) account).get(field))) {
                return (Map<String, Object>) account;
            }
        }
        return null;
    }

    private static Map<String, Object> newA13Account(int registMethod) {
        Map<String, Object> accounts = map("a13Accounts");
        int id = 10000001 + accounts.size();
        while (accounts.containsKey(String.valueOf(id))) {
            id++;
        }
        Map<String, Object> account = new LinkedHashMap<>();
        account.put("id", id);
        account.put("registMethod", registMethod);
        account.put("avatar", "https://sdk.example/avatar/" + id + ".png");
        account.put("gender", 0);
        accounts.put(String.valueOf(id), account);
        return account;
    }

    /**
     * A new phone account, named by the mobile shown as 138****0000.
     */
    private static Map<String, Object> mobileAccount(String mobile, String md5Password) {
        Map<String, Object> account = newA13Account(2);
        account.put("userName", mobile.replaceFirst("^(\\d{3})\\d{4}(\\d{4})$", "$1****$2"));
        account.put("mobile", mobile);
        account.put("password", md5Password);
        return account;
    }

    /**
     * Opens a session for the account, sent as the a13_token cookie, and answers the signed-in user.
     */
    private static Object a13Session(Map<String, Object> account, String loginMethod, Headers responseHeaders) {
        String sessionId = UUID.randomUUID().toString().replace("-", "");
        map("a13Sessions").put(sessionId, account.get("id"));
        responseHeaders.add("Set-Cookie", A13_COOKIE + "=" + sessionId + "; Path=/");
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("id", account.get("id"));
        data.put("sessionId", sessionId);
        data.put("loginMethod", loginMethod);
        data.put("avatar", account.get("avatar"));
        data.put("userName", account.get("userName"));
        data.put("gender", account.get("gender"));
        return reply(data, OK, "ok");
    }

    /**
     * Keeps the order (unpaid) and answers code 200 with its new sn, P... on pay.example and T... on
     * pay-test.example; without goodsid or with goodscount below 1 it answers code 400 and keeps
     * nothing.
     */
    private static Object createOrder(Map<String, Object> param, String host) {
        Map<String, Object> answer = new LinkedHashMap<>();
        Object count = param.get("goodscount");
        if (param.get("goodsid") == null || String.valueOf(param.get("goodsid")).isEmpty()
                || !(count instanceof Number) || ((Number) count).intValue() < 1) {
            answer.put("code", 400);
            return answer;
        }
        List<Object> orders = list("orders");
        String sn = (host.startsWith("pay-test.") ? "T" : "P") + (10000000 + orders.size() + 1);
        Map<String, Object> order = new LinkedHashMap<>(param);
        order.put("sn", sn);
        order.put("host", host);
        order.put("status", "unpaid");
        orders.add(order);
        answer.put("code", 200);
        answer.put("sn", sn);
        return answer;
    }

    /**
     * The order's pay status: 1 once paid (a test sets its status "paid", as the pay provider's notice
     * would), else 0; an unknown sn answers 404000.
     */
    private static Object orderStatus(String sn) {
        for (Object order : list("orders")) {
            if (sn.equals(((Map<?, ?>) order).get("sn"))) {
                Map<String, Object> data = new LinkedHashMap<>();
                data.put("status", "paid".equals(((Map<?, ?>) order).get("status")) ? 1 : 0);
                return reply(data, OK, "ok");
            }
        }
        return reply(null, 404000, "no order " + sn);
    }

    /**
     * The games a request may see, as beans: all of them with isProd=0, else the released ones.
     */
    private static List<Object> games(Map<String, String> query) {
        List<Object> shown = new ArrayList<>();
        for (Object game : list("games")) {
            if ("0".equals(query.get("isProd")) || Boolean.TRUE.equals(((Map<?, ?>) game).get("prod"))) {
                Map<Object, Object> bean = new LinkedHashMap<>((Map<?, ?>) game);
                bean.remove("prod");
                shown.add(bean);
            }
        }
        return shown;
    }

    private static Map<String, Object> game(int id, String name, int popularity, String description,
                                            int isNew, int isUpdated, boolean prod) {
        Map<String, Object> game = new LinkedHashMap<>();
        game.put("id", id);
        game.put("gameName", name);
        game.put("cover", "https://portal.example/cover/" + id + ".png");
        game.put("popularity", popularity);
        game.put("description", description);
        game.put("isNew", isNew);
        game.put("isUpdated", isUpdated);
        game.put("prod", prod);
        return game;
    }

    private static Map<String, Object> slot(String slotId, int type, int orientation, int location) {
        Map<String, Object> slot = new LinkedHashMap<>();
        slot.put("slotId", slotId);
        slot.put("type", type);
        slot.put("orientation", orientation);
        slot.put("location", location);
        return slot;
    }

    static Map<String, Object> reply(Object data, int code, String message) {
        Map<String, Object> state = new LinkedHashMap<>();
        state.put("code", code);
        state.put("message", message);
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("data", data);
        reply.put("state", state);
        return reply;
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> json(String body) {
        Map<String, Object> map = GSON.fromJson(body, Map.class);
        return map == null ? new LinkedHashMap<String, Object>() : map;
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> map(String key) {
        return (Map<String, Object>) STATE.get(key);
    }

    @SuppressWarnings("unchecked")
    private static <T> List<T> list(String key) {
        return (List<T>) STATE.get(key);
    }

    /**
     * "a=1&b=x+y" split on "&" (a query) or "a=1; b=2" split on ";" (a cookie header), values decoded.
     */
    private static Map<String, String> pairs(String text, String separator) {
        Map<String, String> pairs = new LinkedHashMap<>();
        if (text != null) {
            for (String pair : text.split(separator)) {
                int equals = pair.indexOf('=');
                if (equals > 0) {
                    pairs.put(pair.substring(0, equals).trim(), URLDecoder.decode(pair.substring(equals + 1).trim(), StandardCharsets.UTF_8));
                }
            }
        }
        return pairs;
    }

    private static String text(Map<String, Object> param, String key) {
        return param.get(key) == null ? "" : String.valueOf(param.get(key));
    }

    /**
     * Lower-case hex md5 of the UTF-8 text, as CommomUtil.md5 sends passwords.
     */
    private static String md5(String text) {
        try {
            return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static int number(String text, int fallback) {
        try {
            return Integer.parseInt(text);
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    /**
     * The server's key: the key store that the JVM trusts (javax.net.ssl.trustStore, its password
     * and type), made by .ci/aapt with a certificate for every host in stubs/hosts.
     */
    private static SSLContext sslContext() throws Exception {
        String path = System.getProperty("javax.net.ssl.trustStore");
        if (path == null) {
            throw new IllegalStateException("javax.net.ssl.trustStore is not set (see pom.xml's surefire argLine)");
        }
        char[] password = System.getProperty("javax.net.ssl.trustStorePassword", "").toCharArray();
        KeyStore store = KeyStore.getInstance(System.getProperty("javax.net.ssl.trustStoreType", KeyStore.getDefaultType()));
        InputStream in = new FileInputStream(path);
        try {
            store.load(in, password);
        } finally {
            in.close();
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(store, password);
        SSLContext context;
        try {
            // Robolectric puts Conscrypt first among the JVM's providers, after which the JDK's
            // own TLS cannot start a handshake; so the server takes Conscrypt whenever it is on the
            // class path, whichever comes first, and the JDK's TLS elsewhere.
            Provider conscrypt = (Provider) Class.forName("org.conscrypt.OpenSSLProvider").getDeclaredConstructor().newInstance();
            context = SSLContext.getInstance("TLS", conscrypt);
        } catch (ClassNotFoundException e) {
            context = SSLContext.getInstance("TLS");
        }
        context.init(keys.getKeyManagers(), null, null);
        return context;
    }

    private static Method shared(String name, Class<?>... types) {
        return shared(StandInServer.class, name, types);
    }

    /**
     * The system class loader's copy of the class's method, or null when this is that copy (or it
     * cannot load one).
     */
    static Method shared(Class<?> type, String name, Class<?>... types) {
        try {
            Class<?> owner = Class.forName(type.getName(), true, ClassLoader.getSystemClassLoader());
            return owner == type ? null : owner.getMethod(name, types);
        } catch (ReflectiveOperationException e) {
            return null;
        }
    }

    static Object call(Method method, Object... args) {
        try {
            return method.invoke(null, args);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
