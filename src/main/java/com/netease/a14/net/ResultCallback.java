/*
 * Turns OkHttp callbacks into typed results. The subclass's type argument is captured once at
 * construction, a successful body is parsed with Gson into that type and passed to onResponse(T),
 * and transport errors and non-2xx replies are reduced to a message for onFailure(String). Along
 * the way it stores the Set-Cookie header of the sign-in and account responses, so OkHttpManager's
 * interceptor picks it up on later requests. It also posts a LoginInvalidEvent when a logged-in
 * reply carries one of two state codes.
 */
package com.netease.a14.net;

import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.internal.$Gson$Types;
import com.netease.a14.util.TextInfoUtil;
import com.netease.a14.util.ToastUtil;
import com.netease.avg.sdk.bean.BaseBean;
import com.netease.avg.sdk.event.LoginInvalidEvent;
import com.netease.avg.sdk.util.SessionUtil;

import java.io.IOException;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;

/**
 * 网络结果回调类
 */
public abstract class ResultCallback<T> implements Callback {

    /**
     * One Gson per callback instance, built in the constructor.
     */
    private Gson mGson;
    private Type mType;

    public ResultCallback() {
        this.mGson = new Gson();
        // Callers must subclass with a concrete argument, usually anonymously: new
        // ResultCallback<UserBean>() {} gives mType UserBean, while a raw subclass fails here.
        mType = getSuperclassTypeParameter(getClass());
    }

    static Type getSuperclassTypeParameter(Class<?> subclass) {
        Type superclass = subclass.getGenericSuperclass();
        // A plain Class superclass means the subclass gave no type argument, so there is nothing
        // to parse into. Failing in the constructor reports this before any request is sent.
        if (superclass instanceof Class) {
            throw new RuntimeException("Missing type parameter.");
        }
        ParameterizedType parameterized = (ParameterizedType) superclass;
        // canonicalize turns the reflective type into Gson's own form, so nested generics such as
        // List<Item> parse as the full type.
        return $Gson$Types.canonicalize(parameterized.getActualTypeArguments()[0]);
    }

    @Override
    public void onFailure(Call call, IOException e) {
        // A null exception still reaches onFailure(String), with an empty message that never
        // triggers the toast.
        if (e != null){
            onFailure(e.toString());
        }else {
            onFailure("");
        }
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {

        if (response != null && response.isSuccessful()) {
            try {
                // Sign-in responses are matched by URL substring. The token goes both into the
                // static field and into TextInfoUtil, and only the TextInfoUtil copy matters
                // later, because the interceptor reloads from it before each request.
                if (response.request().url().toString().contains("avg-portal-api/session/signin")) {
                    if (response.headers() != null && !TextUtils.isEmpty(response.headers().get("Set-Cookie"))) {
                        OkHttpManager.getInstance().setMainCookie(response.headers().get("Set-Cookie"));
                        TextInfoUtil.setToken(response.headers().get("Set-Cookie"));
                    }
                } else if (response.request().url().toString().contains("a13-sdk-api/signin")) {
                    if (response.headers() != null && !TextUtils.isEmpty(response.headers().get("Set-Cookie"))) {
                        OkHttpManager.getInstance().setA13Cookie(response.headers().get("Set-Cookie"));
                        TextInfoUtil.setA13Token(response.headers().get("Set-Cookie"));
                    }
                } else if (response.request().url().toString().contains("a13-sdk-api/account/mobile/register")) {
                    if (response.headers() != null && !TextUtils.isEmpty(response.headers().get("Set-Cookie"))) {
                        OkHttpManager.getInstance().setA13Cookie(response.headers().get("Set-Cookie"));
                        TextInfoUtil.setA13Token(response.headers().get("Set-Cookie"));
                    }
                } else if (response.request().url().toString().contains("a13-sdk-api/account/mobile/password")) {
                    if (response.headers() != null && !TextUtils.isEmpty(response.headers().get("Set-Cookie"))) {
                        OkHttpManager.getInstance().setA13Cookie(response.headers().get("Set-Cookie"));
                        TextInfoUtil.setA13Token(response.headers().get("Set-Cookie"));
                    }
                }
            } catch (Exception e) {

            }
            T result = null;
            try {
                // string() reads and closes the body, so it can be read only once. A parse error
                // goes to onFailure, and onResponse(T) is skipped.
                result = mGson.fromJson(response.body().string(), mType);//统一解析json数据顺便转化
            } catch (Exception e) {
                onFailure(e.toString());
                return;
            }

            try {
                // A result that is not a BaseBean throws ClassCastException here, and the empty
                // catch turns that into a skipped check. Only codes 502001 and 502106 while logged
                // in post the event, and the result is still delivered afterwards.
                if (!response.request().url().toString().contains("/avg-portal-api/session/signin")) {
                    BaseBean baseBean = (BaseBean) result;
                    if (SessionUtil.isLogin() && baseBean != null && baseBean.getState() != null && (baseBean.getState().getCode() == 502001 || baseBean.getState().getCode() == 502106)) {
                        Log.e("login_2:", "5");
                        EventBus.getDefault().post(new LoginInvalidEvent());
                    }
                }
            } catch (Exception e) {

            }


            onResponse(result);
        } else {
            if (response == null) {
                onFailure("request fail，"
                        + " response is null");
            } else {
                // The body is closed here because this path never reads it. A 404 reply reports
                // "request fail on code = 404".
                response.close();
                onFailure("request fail on"
                        + " code = " + response.code());
            }
        }
    }

    /**
     * 返回成功时回调
     */
    public abstract void onResponse(T response);

    /**
     * 请求失败时回调
     */
    public void onFailure(String error) {
        // The message is usually an exception's toString, which starts with its class name, so
        // java.net.UnknownHostException matches and shows a toast. All other failures are silent
        // unless a subclass overrides this.
        if (!TextUtils.isEmpty(error) && error.contains("UnknownHostException")) {
            ToastUtil.getInstance().toast("网络异常");
        }

    }

}
