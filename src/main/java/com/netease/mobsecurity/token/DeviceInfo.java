/*
 * Wraps one private SharedPreferences file as the device's persistent store. The getters read back
 * what the setters and parse methods wrote, and give "" or 0 when nothing has been written. The
 * configuration is kept as raw JSON text and parsed again on every call through config(), so
 * dataUrl, tokenUrl, timeout, enabled and reportIds always reflect the latest 200 configuration
 * answer. clearCache wipes every key at once, the device id included, so the next getDeviceId
 * picks an id again.
 */
package com.netease.mobsecurity.token;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.UUID;

/**
 * The device's side of the security SDK, kept in SharedPreferences: the device id, the stored token
 * and its times, and the cached configuration.
 * <p>
 * A token answer is {code, token, validity (ms)}; a configuration answer is {code, dataUrl, tokenUrl,
 * timeout (ms), enabled, reportIds, expire (s)} and is cached whole. Code 200 is a success. Times
 * named "time" are in seconds, the request timestamp in milliseconds.
 */
public class DeviceInfo {

    /**
     * Every key below lives in this one file. A different name would read a different file, and
     * values stored earlier would no longer be seen.
     */
    private static final String PREFS = "mobsecurity_token";

    private final Context context;
    private final SharedPreferences prefs;

    public DeviceInfo(Context context) {
        this.context = context;
        this.prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /**
     * The stored id, else the device's ANDROID_ID, else a random one; stored on first use.
     */
    public String getDeviceId() {
        // An empty string means no id has been stored yet, which is also the state after
        // clearCache.
        String id = prefs.getString("device_id", "");
        if (id.isEmpty()) {
            // Settings.Secure.getString can give null or an empty string, hence the random UUID
            // fallback. Whichever id is chosen is stored, so later calls return the same one.
            id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            if (TextUtils.isEmpty(id)) {
                id = UUID.randomUUID().toString();
            }
            // apply writes to disk asynchronously but updates the in-memory value at once, so an
            // immediate second call already sees this id.
            prefs.edit().putString("device_id", id).apply();
        }
        return id;
    }

    public long getTimestamp() {
        return System.currentTimeMillis();
    }

    public long getCurrentTime() {
        // Integer division drops the milliseconds, so 123,456 ms becomes 123 s.
        return System.currentTimeMillis() / 1000L;
    }

    public String getStoredToken() {
        return prefs.getString("token", "");
    }

    /**
     * This is the validity as the last 200 token answer gave it, and 0 when no such answer has
     * been stored.
     */
    public long getValidity() {
        return prefs.getLong("validity", 0L);
    }

    /**
     * parseTokenResponse and parseConfigResponse never write this key, so only callers of the
     * setter set it.
     */
    public void setExpireTime(long time) {
        prefs.edit().putLong("expire_time", time).apply();
    }

    public long getExpireTime() {
        return prefs.getLong("expire_time", 0L);
    }

    public void setLastUpdateTime(long time) {
        prefs.edit().putLong("last_update_time", time).apply();
    }

    public long getLastUpdateTime() {
        return prefs.getLong("last_update_time", 0L);
    }

    public String getCachedConfig() {
        return prefs.getString("config", "");
    }

    /**
     * This is whole seconds: the time of caching plus the answer's expire value. It is 0 before
     * any configuration has been cached.
     */
    public long getConfigExpireTime() {
        return prefs.getLong("config_expire_time", 0L);
    }

    public String getDataUrl() {
        // optString gives "" when the key is missing, when no configuration is cached, or when the
        // cache fails to parse.
        return config().optString("dataUrl");
    }

    public String getTokenUrl() {
        return config().optString("tokenUrl");
    }

    /**
     * The URL used when the configuration names none: the host followed by the path.
     */
    public String getDefaultUrl(String host, String path) {
        // The two parts are joined as they are and no separator is added, so host "a" and path "b"
        // give "ab".
        return host + path;
    }

    public long getDefaultTimeout() {
        // Gives 0 when the configuration has no timeout or none is cached.
        return config().optLong("timeout");
    }

    /**
     * Token requests are on unless the configuration turns them off.
     */
    public boolean isEnabled() {
        // This is also true when no configuration is cached or the cache fails to parse, because
        // config() then gives an empty object.
        return config().optBoolean("enabled", true);
    }

    /**
     * Whether a token request for this id also reports its data: the configuration's reportIds name it.
     */
    public boolean shouldReport(String id) {
        // A missing reportIds, or one that is not an array, gives null, and the loop's null check
        // then returns false. Matching is by exact string equality, and optString gives "" for an
        // element that is missing.
        JSONArray ids = config().optJSONArray("reportIds");
        for (int i = 0; ids != null && i < ids.length(); i++) {
            if (ids.optString(i).equals(id)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Stores the token and its validity of a 200 answer; gives the answer's code.
     */
    public int parseTokenResponse(JSONObject response) {
        // optInt gives 0 when code is missing or not a number, so such an answer counts as a
        // failure and stores nothing.
        int code = response.optInt("code");
        if (code == 200) {
            // The token and its validity go into one edit and are applied together, so a reader
            // never sees one updated without the other.
            prefs.edit().putString("token", response.optString("token"))
                    .putLong("validity", response.optLong("validity")).apply();
        }
        return code;
    }

    /**
     * Caches the configuration of a 200 answer until its expire seconds have passed; gives the code.
     */
    public int parseConfigResponse(JSONObject response) {
        int code = response.optInt("code");
        if (code == 200) {
            // The whole answer, code included, is cached as text. For example, expire 3600 cached
            // at 1000 s sets config_expire_time to 4600.
            prefs.edit().putString("config", response.toString())
                    .putLong("config_expire_time", getCurrentTime() + response.optLong("expire")).apply();
        }
        return code;
    }

    public void clearCache() {
        // Removes every key in the file, including device_id, the token, the times and the
        // configuration.
        prefs.edit().clear().apply();
    }

    private JSONObject config() {
        // An empty or corrupt cache throws JSONException here. The fallback empty object makes
        // every opt call give its default.
        try {
            return new JSONObject(getCachedConfig());
        } catch (JSONException e) {
            return new JSONObject();
        }
    }
}
