/*
 * Both strings are final and kept as given; requestId ties a later ShareResultEvent to this
 * request.
 */
package com.netease.avg.sdk.event;

/**
 * The engine asks to share a game picture.
 */
public class ShareRequestEvent {
    public final String img;
    public final String requestId;

    public ShareRequestEvent(String img, String requestId) {
        this.img = img;
        this.requestId = requestId;
    }
}
