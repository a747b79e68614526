/*
 * Builds each endpoint's full URL from the shared baseUrl plus its path, so reassigning baseUrl
 * changes every URL except LOG's fixed override. DEVICE_INFO_MAP holds one entry built once at
 * class load.
 */
package com.netease.nis.quick_pass_libary.utils.urs;

import android.os.Build;

import java.util.HashMap;
import java.util.Map;

public enum ApiEndpoint {
    //行为日志上报
    LOG("") {
        @Override
        public String getUrl() {
            return "https://access-log.example/customers/access";
        }
    },

    PRE_DATA("yd/login/client/preCheck.do");


    ApiEndpoint(String path) {
        this.path = path;
    }

    public String getUrl() {
        // A path without a leading slash gets one, so PRE_DATA becomes baseUrl +
        // "/yd/login/client/preCheck.do".
        return baseUrl + (path.startsWith("/") ? path : "/" + path);
    }

    String path = "";
    public static String baseUrl = "https://login.example";

    public static final Map<String, Object> DEVICE_INFO_MAP = new HashMap<>(1);
    static {
        DEVICE_INFO_MAP.put("DeviceInfo", String.format("model=%s;platform=android;osVersion=%s", Build.MODEL, Build.VERSION.SDK_INT));
    }

    @Override
    public String toString() {
        return getUrl();
    }
}
