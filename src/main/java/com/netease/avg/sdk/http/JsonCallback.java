/*
 * Turns OkHttp call results into typed callbacks. The subclass's type argument is captured once at
 * construction, and a successful body is parsed into it with Gson and passed to onResponse(T).
 * Every failure path reports through both onFailure(String), which logs by default, and
 * onFailureEngine(int, String), which does nothing by default. Sign-in responses also have their
 * Set-Cookie value stored through SessionUtil.
 */
package com.netease.avg.sdk.http;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.internal.$Gson$Types;
import com.netease.avg.sdk.AvgSdkUtils;
import com.netease.avg.sdk.bean.HttpResponseBean;
import com.netease.avg.sdk.util.LogUtils;
import com.netease.avg.sdk.util.SessionUtil;

import java.io.IOException;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * 封装网络请求回调接口
 * @param <T>
 */
public abstract class JsonCallback<T> implements Callback {

    private Gson mGson;
    private Type mType;

    public JsonCallback() {
        mGson = new Gson();
        mType = getSuperclassTypeParameter(getClass());
    }

    /**
     * Needs a direct subclass with a concrete argument: new JsonCallback<GameIdBean>() {} yields
     * GameIdBean, but a raw subclass, or a class extending a non-generic subclass, sees a plain
     * Class here and throws.
     */
    static Type getSuperclassTypeParameter(Class<?> subclass) {
        Type superclass = subclass.getGenericSuperclass();
        if (superclass instanceof Class) {
            throw new RuntimeException("Missing type parameter.");
        }
        ParameterizedType parameterized = (ParameterizedType) superclass;
        return $Gson$Types.canonicalize(parameterized.getActualTypeArguments()[0]);
    }

    @Override
    public void onFailure(Call call, IOException e) {
        if (e != null) {
            onFailure(e.toString());
            // Transport failures have no HTTP status, so onFailureEngine receives -1.
            onFailureEngine(-1, e.toString());
        } else {
            onFailure("");
            onFailureEngine(-1, "unknown");
        }
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        if (response == null || !response.isSuccessful()) {
            fail(response);
        } else {
            // 保存登录时返回的cookie
            try {
                // Only URLs containing the sign-in path are checked, and Headers.get returns just
                // the last Set-Cookie value. Any exception here is swallowed, so parsing still
                // runs.
                if (response.request().url().toString().contains("avg-portal-api/session/signin")) {
                    if (response.headers() != null && !TextUtils.isEmpty(response.headers().get("Set-Cookie"))) {
                        HttpManager.getInstance().setSessionCookie(response.headers().get("Set-Cookie"));
                        SessionUtil.saveSessionCookie(response.headers().get("Set-Cookie"));
                    }
                }
            } catch (Exception e) {
            }

            try {
                // string() reads the whole body and closes it, so the body cannot be read again.
                String string = response.body().string();
                // An empty body makes Gson return null, and that null reaches onResponse.
                T t = mGson.fromJson(string, mType);
                if (t instanceof HttpResponseBean) {
                    ((HttpResponseBean) t).setOriginalData(string);
                    ((HttpResponseBean) t).setCode(response.code());
                    ((HttpResponseBean) t).setMessage(response.message());
                    ((HttpResponseBean) t).setUrl(response.request().url().toString());
                }
                onResponse(t);
            } catch (Exception e) {
               fail(response);
            }
        }
    }

    private void fail(Response response) {
        if (response == null) {
            onFailure("request fail， response is null");
            onFailureEngine(-1, "unknown");
        } else if (response.code() == 503 || response.code() == 502) {
            response.close();
            // 503 502 时检查服务状态
            AvgSdkUtils.checkServiceAvailable();
            onFailureEngine(response.code(), response.message());
            onFailure("request fail on code = " + response.code());
        } else {
            response.close();
            onFailureEngine(response.code(), response.message());
            onFailure("request fail on code = " + response.code());
        }
    }

    /**
     * 请求失败回调
     */
    public void onFailureEngine(int code, String msg) {

    }

    /**
     * 请求失败回调
     */
    public void onFailure(String msg) {
        LogUtils.log(msg);
    }

    /**
     * 请求成功回调
     */
    public abstract void onResponse(T response);
}
