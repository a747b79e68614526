/*
 * Both fields are final and set once; requestId and the numeric type pass through exactly as
 * given.
 */
package com.netease.avg.sdk.event;

/**
 * The engine asks for a reward video ad.
 */
public class AdStartEvent {
    public final String requestId;
    public final int type;

    public AdStartEvent(String requestId, int type) {
        this.requestId = requestId;
        this.type = type;
    }
}
