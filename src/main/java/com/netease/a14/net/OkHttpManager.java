/*
 * Routes the app's HTTP calls through one shared OkHttp client. Callers pass a URL plus either
 * query parameters or a JSON string; the matching method builds a request, and the shared client
 * runs it and hands the outcome to a ResultCallback. Every request on that client passes the
 * header interceptor, which rereads the stored tokens on each call and attaches them as a cookie
 * header along with a client-info header. Most methods first pass the URL through AVG.checkUrl,
 * while getAsyn1 and getSyn send the URL as given.
 */
package com.netease.a14.net;

import android.text.TextUtils;

import com.netease.a14.AVG;
import com.netease.a14.util.TextInfoUtil;
import com.netease.avg.sdk.NTAvg;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class OkHttpManager {
    /**
     * Volatile so that the double-checked lock in getInstance publishes a fully built manager to
     * other threads.
     */
    private static volatile OkHttpManager sInstance;
    private OkHttpClient mOkHttpClient;

    /**
     * Both start empty and are overwritten by the interceptor with the stored tokens before every
     * request, so a value set through the setters lasts only until the next request is sent.
     */
    private static String mA13Cookie = "";
    private static String mMainCookie = "";

    public static void setA13Cookie(String a13Cookie) {
        mA13Cookie = a13Cookie;
    }

    public static void setMainCookie(String mainCookie) {
        mMainCookie = mainCookie;
    }

    /**
     * Each timeout is 10 * 1000 ms, that is 10 s each for connect, read and write. The interceptor
     * is an application interceptor, so it runs once per call before any network work.
     */
    private OkHttpManager() {
        mOkHttpClient = new OkHttpClient.Builder()
                .connectTimeout(10 * 1000, TimeUnit.MILLISECONDS)
                .readTimeout(10 * 1000, TimeUnit.MILLISECONDS)
                .writeTimeout(10 * 1000, TimeUnit.MILLISECONDS)
                .addInterceptor(new HeaderInterceptor())
                .build();
    }

    /**
     * The lock is taken only while the instance is still null. The second null check stops two
     * threads that both passed the first check from building two clients.
     */
    public static OkHttpManager getInstance() {
        if (sInstance == null) {
            synchronized (OkHttpManager.class) {
                if (sInstance == null) {
                    sInstance = new OkHttpManager();
                }
            }
        }
        return sInstance;
    }

    /**
     * get请求
     * @param url      请求url
     * @param params   请求参数
     * @param callback 获取返回值的callback
     */
    public void getAsyn(String url, HashMap<String, String> params, ResultCallback callback) {
        url = AVG.checkUrl(url);
        String getUrl = buildGetUrl(url, params);
        final Request request = new Request.Builder()
                .url(getUrl)
                .get()
                .build();
        // Uses the singleton's client rather than this; the constructor is private, so both are
        // the same object once getInstance has run. enqueue returns at once, and the callback
        // later runs on an OkHttp worker thread.
        sInstance.mOkHttpClient.newCall(request).enqueue(callback);
    }

    /**
     * Same as getAsyn, except the URL is used without AVG.checkUrl.
     */
    public void getAsyn1(String url, HashMap<String, String> params, ResultCallback callback) {
        String getUrl = buildGetUrl(url, params);
        final Request request = new Request.Builder()
                .url(getUrl)
                .get()
                .build();
        sInstance.mOkHttpClient.newCall(request).enqueue(callback);
    }

    public void postAsyn(String url, String json, ResultCallback callback) {
        url = AVG.checkUrl(url);
        MediaType mediaType = MediaType.parse("application/json");
        // FormBody.create is the static RequestBody.create it inherits, so the body is the raw
        // JSON string with the application/json type, not form-encoded pairs.
        RequestBody requestBody = FormBody.create(mediaType, json);
        Request request = new Request.Builder()
                .url(url)
                .addHeader("content-type", "application/json;charset:utf-8")
                .post(requestBody)
                .build();
        sInstance.mOkHttpClient.newCall(request).enqueue(callback);
    }

    public void putAsyn(String url, String json, ResultCallback callback) {
        url = AVG.checkUrl(url);
        MediaType mediaType = MediaType.parse("application/json");
        RequestBody requestBody = FormBody.create(mediaType, json);
        Request request = new Request.Builder()
                .url(url)
                .addHeader("content-type", "application/json;charset:utf-8")
                .put(requestBody)
                .build();
        sInstance.mOkHttpClient.newCall(request).enqueue(callback);
    }

    /**
     * Uses a fresh client with none of the shared timeouts or the header interceptor, and blocks
     * the calling thread until the whole body is read and printed.
     */
    public void postSyn() {
        OkHttpClient client = new OkHttpClient();
        FormBody body = new FormBody.Builder().add("键", "值").add("键", "值").build();
        Request request = new Request.Builder()
                .url("https://www.baidu.com/")
                .post(body)
                .addHeader("content-type", "application/json;charset:utf-8")
                .build();
        Call call = client.newCall(request);
        try {
            Response response = call.execute();//执行同步网络请求
            System.out.println(response.body().string());
        } catch (IOException e1) {
            e1.printStackTrace();
        }
    }

    /**
     * 拼接get请求url
     */
    public static String buildGetUrl(String url, HashMap<String, String> params) {
        if (params != null) {
            StringBuilder sb = new StringBuilder();
            int index = 0;
            for (String key : params.keySet()) {
                // The separator goes before every pair except the first, tracked by index because
                // the key set has no positions.
                if (index > 0) {
                    sb.append("&");
                }
                try {
                    sb.append(String.format("%s=%s", key, URLEncoder.encode(params.get(key), "utf-8")));
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }

                index++;
            }
            url = String.format("%s?%s", url, sb.toString());
        }
        return url;
    }

    /**
     * get请求同步方式
     */
    public void getSyn(String url, HashMap<String, String> params, ResultCallback callback) {
        // Blocks the calling thread and runs the callback on it, so this must not be called on
        // Android's main thread, where network access throws. Timeouts and headers still come from
        // the shared client.
        String getUrl = buildGetUrl(url, params);
        final Request request = new Request.Builder()
                .url(getUrl)
                .get()
                .build();
        Call call = sInstance.mOkHttpClient.newCall(request);
        try {
            callback.onResponse(call, call.execute());//执行同步网络请求
        } catch (IOException e1) {
            callback.onFailure(call, e1);
        }
    }

    /**
     * delete请求
     * @param url      请求url
     * @param callback 获取返回值的callback
     */
    public void deleteAsyn(String url, String json, ResultCallback callback) {
        url = AVG.checkUrl(url);
        RequestBody requestBody = FormBody.create(MediaType.parse("application/json"), json);
        final Request request = new Request.Builder()
                .url(url)
                .addHeader("content-type", "application/json;charset:utf-8")
                .delete(requestBody)
                .build();
        sInstance.mOkHttpClient.newCall(request).enqueue(callback);
    }

    /**
     * Rebuilds the cookie from storage on every request. With an A13 token "a=1" and a main token
     * "b=2" the header is "a=1;b=2"; with only one token it is that token alone; with neither, an
     * empty cookie header is still added.
     */
    class HeaderInterceptor implements Interceptor {

        @Override
        public Response intercept(Chain chain) throws IOException {
            Request originalRequest = chain.request();
            String cookie = "";
            // Reads from TextInfoUtil rather than from what the setters stored, so the persisted
            // tokens win on every call.
            mA13Cookie = TextInfoUtil.getA13Token();
            mMainCookie = TextInfoUtil.getToken();
            if (!TextUtils.isEmpty(mA13Cookie)) {
                cookie += mA13Cookie;
            }
            if (!TextUtils.isEmpty(mMainCookie)) {
                cookie += (TextUtils.isEmpty(cookie) ? "" : ";") + mMainCookie;
            }

            StringBuilder clientInfoStr = new StringBuilder();
            // For sGameId 42 the header is "indie_game_id=42;". A zero or negative id gives an
            // empty client-info header.
            if(NTAvg.sGameId > 0) {
                clientInfoStr.append("indie_game_id=").append(NTAvg.sGameId).append(";");
            }
            // addHeader appends rather than replaces, so a cookie or client-info header set by the
            // caller would be sent alongside these.
            Request request = originalRequest.newBuilder()
                    .addHeader("cookie", cookie)
                    .addHeader("client-info", clientInfoStr.toString())
                    .build();
            return chain.proceed(request);
        }
    }
}
