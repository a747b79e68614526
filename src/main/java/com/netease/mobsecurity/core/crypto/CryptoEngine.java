/*
 * Turns a positional array of strings into a JSON object string by pairing each slot with a fixed
 * list of keys, one list per kind of request.
 */
package com.netease.mobsecurity.core.crypto;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Packs the parameters of a token request into the JSON body that TokenHttpClient posts, each value
 * under the name TokenManager gives it.
 */
public class CryptoEngine {

    /**
     * The order of these keys is the order in which callers must fill their params array. The two
     * lists hold the same names except data and payload, but in a different order.
     */
    private static final String[] DATA_KEYS = {"appId", "channel", "data", "deviceId", "seq", "timestamp",
            "id", "token", "storedToken", "appTag"};
    private static final String[] TOKEN_KEYS = {"appId", "channel", "payload", "token", "id", "timestamp",
            "seq", "deviceId", "storedToken", "appTag"};

    /**
     * {appId, channel, data, deviceId, seq, timestamp, id, token, storedToken, appTag}: a data report.
     */
    public String packDataParams(String[] params) throws JSONException {
        return pack(DATA_KEYS, params);
    }

    /**
     * {appId, channel, payload, token, id, timestamp, seq, deviceId, storedToken, appTag}: a token request.
     */
    public String packTokenParams(String[] params) throws JSONException {
        return pack(TOKEN_KEYS, params);
    }

    private String pack(String[] keys, String[] params) throws JSONException {
        JSONObject json = new JSONObject();
        // Reads params[i] for every key, so params needs at least ten entries or an
        // ArrayIndexOutOfBoundsException is thrown. Extra entries are ignored, and a null value
        // leaves its key out, as JSONObject.put removes a name given null.
        for (int i = 0; i < keys.length; i++) {
            json.put(keys[i], params[i]);
        }
        return json.toString();
    }
}
