/*
 * Exposes a list of UrlsBean, each wrapping one src String; the list is null when absent, and an
 * entry's src may be null.
 */
package com.netease.avg.sdk.bean;

import java.util.List;

/**
 * Files the engine asks to preload.
 */
public class NativePreloadBean {
    private List<UrlsBean> urls;

    public List<UrlsBean> getUrls() {
        return urls;
    }

    public static class UrlsBean {
        private String src;

        public String getSrc() {
            return src;
        }
    }
}
