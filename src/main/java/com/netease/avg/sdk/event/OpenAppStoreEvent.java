/*
 * Carries the store url in one final field, exactly as given.
 */
package com.netease.avg.sdk.event;

/**
 * The engine asks to open the app store at a url.
 */
public class OpenAppStoreEvent {
    public final String url;

    public OpenAppStoreEvent(String url) {
        this.url = url;
    }
}
