/*
 * Sends the SDK's HTTP calls through one shared OkHttpClient held by a lazily created singleton.
 * The client is built once, on the first getInstance call, from the base client passed to
 * setBaseClient if one was set by then. Every request passes through CookieInterceptor, which adds
 * the cookie and client-info headers. get2, post2, put2 and delete2 resolve the path with
 * UrlUtils.buildUrl, add csrf_token from SessionUtil to the query when one is stored, and enqueue
 * the call so the JsonCallback runs later on an OkHttp thread. postWithHeaders sends a header set
 * built by the caller, with a raw or image body and no token.
 */
package com.netease.avg.sdk.http;

import android.text.TextUtils;
import android.util.Base64;

import com.netease.avg.sdk.manager.ClientInfoManager;
import com.netease.avg.sdk.util.SessionUtil;
import com.netease.avg.sdk.util.UrlUtils;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.FormBody;
import okhttp3.Headers;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * 网络请求工具类
 */
public class HttpManager {

    private static HttpManager instance;

    private OkHttpClient client;

    private static OkHttpClient baseClient;

    /**
     * A null argument is ignored. The value counts only if it is set before the first getInstance
     * call, because the client is derived from it once.
     */
    public static void setBaseClient(OkHttpClient baseClient) {
        if(baseClient != null) {
            HttpManager.baseClient = baseClient;
        }
    }

    /**
     * Returns the base client given to setBaseClient, not the client that carries the interceptor
     * and timeouts; it is null if none was set.
     */
    public OkHttpClient getClient() {
        return baseClient;
    }

    private static String userCookie = "";
    private static String sessionCookie = "";
    private static String spareCookie = "";

    public static void setSessionCookie(String cookie) {
        sessionCookie = cookie;
    }

    /**
     * 20 * 1000 ms gives 20-second connect, read and write timeouts. With a base client,
     * newBuilder keeps that client's settings and interceptors and appends CookieInterceptor after
     * them, so those interceptors run first.
     */
    private HttpManager() {
        if(baseClient == null) {
            client = new OkHttpClient.Builder()
                    .connectTimeout(20 * 1000, TimeUnit.MILLISECONDS)
                    .readTimeout(20 * 1000, TimeUnit.MILLISECONDS)
                    .writeTimeout(20 * 1000, TimeUnit.MILLISECONDS)
                    .addInterceptor(new CookieInterceptor())
                    .build();
        } else {
            client = baseClient.newBuilder()
                    .connectTimeout(20 * 1000, TimeUnit.MILLISECONDS)
                    .readTimeout(20 * 1000, TimeUnit.MILLISECONDS)
                    .writeTimeout(20 * 1000, TimeUnit.MILLISECONDS)
                    .addInterceptor(new CookieInterceptor())
                    .build();
        }
    }

    /**
     * Whichever thread first finds instance null creates it under the class lock; the second null
     * check stops a thread that was waiting on the lock from building another one.
     */
    public static HttpManager getInstance() {
        if (instance == null) {
            synchronized (HttpManager.class) {
                if (instance == null) {
                    instance = new HttpManager();
                }
            }
        }
        return instance;
    }

    class CookieInterceptor implements Interceptor {

        @Override
        public Response intercept(Chain chain) throws IOException {
            // The header is rebuilt from SessionUtil on every request, so values set earlier
            // through setSessionCookie are replaced here. Each request builds its own.
            String cookieHeader = "";
            userCookie = SessionUtil.getUserCookie();
            sessionCookie = SessionUtil.getSessionCookie();
            // The session cookie is appended only after a non-empty user cookie. A user cookie a=1
            // and session cookie b=2 give a=1;b=2, while an empty user cookie gives an empty
            // header even when the session cookie is set.
            if (!TextUtils.isEmpty(userCookie)) {
                cookieHeader += userCookie;
            }
            if (!TextUtils.isEmpty(cookieHeader) && !TextUtils.isEmpty(sessionCookie)) {
                cookieHeader = cookieHeader + ";" + sessionCookie;
            }
            // The cookie header is added even when empty, and addHeader appends rather than
            // replaces, so a cookie header already on the request is kept beside it.
            return chain.proceed(chain.request().newBuilder()
                    .addHeader("cookie", cookieHeader)
                    // 添加client-info
                    .addHeader("client-info", ClientInfoManager.getClientInfo())
                    .build());
        }
    }

    /**
     * 封装的GET请求
     *
     * @param url          接口路径
     * @param params       请求参数
     * @param jsonCallback 回调接口
     */
    public void get2(String url, HashMap<String, String> params, final JsonCallback jsonCallback) {
        url = UrlUtils.buildUrl(url);

        // 添加入参
        if (params == null) {
            // When params is supplied, csrf_token is written into the caller's own map.
            params = new HashMap<>();
        }
        // 添加csrf_token
        if (!TextUtils.isEmpty(SessionUtil.getCsrfToken())) {
            params.put("csrf_token", SessionUtil.getCsrfToken());
        }
        // For a built URL u and params {a=1 2}, the result is u?a=1+2, because URLEncoder turns
        // the space into a plus.
        String requestUrl = appendParams(url, params);

        Request request = new Request.Builder()
                .url(requestUrl)
                .get()
                .build();

        // enqueue returns at once; jsonCallback is invoked later on an OkHttp worker thread, not
        // the calling thread.
        instance.client.newCall(request).enqueue(jsonCallback);
    }

    /**
     * 封装的Post请求,以body方式传递参数
     *
     * @param url          接口路径
     * @param json         json参数
     * @param jsonCallback 回调接口
     */
    public void post2(String url, String json, final JsonCallback jsonCallback) {
        url = UrlUtils.buildUrl(url);
        String requestUrl = url;
        // post接口都要加csrf_token
        if (!TextUtils.isEmpty(SessionUtil.getCsrfToken())) {
            // The token starts the query, or joins a query the URL already has.
            requestUrl = requestUrl + (requestUrl.contains("?") ? "&" : "?") + "csrf_token=" + SessionUtil.getCsrfToken();
        }

        RequestBody body = FormBody.create(MediaType.parse("application/json"), json);
        Request request = new Request.Builder()
                .url(requestUrl)
                .addHeader("content-type", "application/json;charset:utf-8")
                .post(body)
                .build();

        instance.client.newCall(request).enqueue(jsonCallback);
    }

    private Headers buildHeaders(Map<String, String> headers) {

        Headers.Builder builder = new Headers.Builder();

        // A null map yields an empty header set; a null value for any key makes
        // Headers.Builder.add throw.
        if (headers != null) {

            for (Object key : headers.keySet()) {
                String k = key.toString();
                builder.add(k, headers.get(k));
            }

        }
        return builder.build();
    }

    public void postWithHeaders(String url, int imgType, HashMap<String, String> headers, String content, final JsonCallback jsonCallback) {
        url = UrlUtils.buildUrl(url);
        // For any imgType other than 1, the content is sent as-is with no media type.
        RequestBody body = FormBody.create(null, content);
        if (imgType == 1) {
            // Base64.decode throws IllegalArgumentException if content is not valid Base64, and
            // that exception leaves this method before any call is made.
            byte[] photo = Base64.decode(content, Base64.DEFAULT);
            body = RequestBody.create(MediaType.parse("image/png"), photo);
        }
        // headers() replaces the builder's header set with the caller's, and no csrf_token is
        // added here; CookieInterceptor still adds cookie and client-info.
        Request request = new Request.Builder()
                .url(url)
                .headers(buildHeaders(headers))
                .post(body)
                .build();

        instance.client.newCall(request).enqueue(jsonCallback);
    }

    public void delete2(String url, String json, final JsonCallback jsonCallback) {
        url = UrlUtils.buildUrl(url);

        String requestUrl = url;
        // 添加csrf_token
        if (!TextUtils.isEmpty(SessionUtil.getCsrfToken())) {
            // Same rule as post2.
            requestUrl = requestUrl + (requestUrl.contains("?") ? "&" : "?") + "csrf_token=" + SessionUtil.getCsrfToken();
        }

        RequestBody body = FormBody.create(MediaType.parse("application/json"), json);

        Request request = new Request.Builder()
                .url(requestUrl)
                .addHeader("content-type", "application/json;charset:utf-8")
                .delete(body)
                .build();

        instance.client.newCall(request).enqueue(jsonCallback);
    }

    public void put2(String url, String json, final JsonCallback jsonCallback) {
        url = UrlUtils.buildUrl(url);

        String requestUrl = url;
        // 添加csrf_token
        if (!TextUtils.isEmpty(SessionUtil.getCsrfToken())) {
            // Same rule as post2.
            requestUrl = requestUrl + (requestUrl.contains("?") ? "&" : "?") + "csrf_token=" + SessionUtil.getCsrfToken();
        }

        RequestBody body = FormBody.create(MediaType.parse("application/json"), json);

        Request request = new Request.Builder()
                .url(requestUrl)
                .addHeader("content-type", "application/json;charset:utf-8")
                .put(body)
                .build();

        instance.client.newCall(request).enqueue(jsonCallback);
    }

    private static String appendParams(String url, HashMap<String, String> params) {
        // Keys go in unencoded and values go through URLEncoder. HashMap order is unspecified, so
        // the order of pairs can vary. A null value makes URLEncoder.encode throw
        // NullPointerException, which is not caught here.
        if (params != null) {

            StringBuilder s = new StringBuilder();
            int i = 0;
            for (Object key : params.keySet()) {
                if (i > 0) {
                    s.append("&");
                }

                try {
                    s.append(String.format("%s=%s", key, URLEncoder.encode(params.get(key), "utf-8")));
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                i++;
            }
            // An empty map still adds the separator, so u becomes u?, or u& if u already has a
            // query.
            if (url.contains("?")) {
                url = String.format("%s&%s", url, s.toString());
            } else {
                url = String.format("%s?%s", url, s.toString());
            }
        }
        return url;
    }
}
