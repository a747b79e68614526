/*
 * Sends one request per call over a fresh HttpURLConnection: post sends a UTF-8 JSON body and get
 * sends none. Both read the whole answer as UTF-8 text and parse it as a JSON object. Any failure
 * is caught and becomes null: a bad URL, a timeout, an error status that makes getInputStream
 * throw, or text that does not parse. The connection is disconnected on every path.
 */
package com.netease.mobsecurity.token;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * The SDK's HTTP client over HttpURLConnection: posts the packed token requests as JSON and gets the
 * configuration. Every answer is read as a JSON object; a failed request or a body that is no JSON
 * gives null. The custom URL, when set by watchman.init, replaces the configured ones.
 */
public class TokenHttpClient extends AbstractNetClient {

    /**
     * This is a static field, so it is shared by all instances and is null until setCustomUrl is
     * called.
     */
    private static String customUrl = null;

    public static String getCustomUrl() {
        return customUrl;
    }

    public static void setCustomUrl(String url) {
        customUrl = url;
    }

    @Override
    public JSONObject post(String url, String body, int timeoutMs) {
        return request("POST", url, body, timeoutMs);
    }

    public static JSONObject get(String url, int timeoutMs) {
        return request("GET", url, null, timeoutMs);
    }

    private static JSONObject request(String method, String url, String body, int timeoutMs) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod(method);
            // The same limit applies to connecting and to each single read, so a slow answer can
            // take longer than timeoutMs in total. A value of 0 means no limit.
            connection.setConnectTimeout(timeoutMs);
            connection.setReadTimeout(timeoutMs);
            // GET passes a null body, so only POST opens an output stream. setDoOutput must be
            // called before getOutputStream.
            if (body != null) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                OutputStream out = connection.getOutputStream();
                out.write(body.getBytes("utf-8"));
                out.close();
            }
            // For a status of 400 or above this throws IOException, which the catch turns into
            // null.
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream answer = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int count;
            // Reads in 4096-byte chunks until the end of the stream, so the answer is complete
            // before decoding. Decoding the whole answer once avoids splitting a multi-byte UTF-8
            // character across two chunks.
            while ((count = in.read(buffer)) != -1) {
                answer.write(buffer, 0, count);
            }
            in.close();
            // An answer that is a JSON array or plain text throws JSONException here and gives
            // null.
            return new JSONObject(answer.toString("utf-8"));
        } catch (Exception e) {
            return null;
        } finally {
            // This runs on success and on failure alike. connection is null only when building the
            // URL or opening the connection failed.
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
