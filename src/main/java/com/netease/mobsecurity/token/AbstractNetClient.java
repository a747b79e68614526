package com.netease.mobsecurity.token;

import org.json.JSONObject;

/**
 * A network client for the token requests. watchman.init takes one from a host that sends them its
 * own way; TokenHttpClient is the SDK's own.
 */
public abstract class AbstractNetClient {

    /**
     * Posts the packed body to url and gives the JSON answer, or null when the request fails.
     */
    public abstract JSONObject post(String url, String body, int timeoutMs);
}
