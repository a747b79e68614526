/*
 * Both fields are final and set once; requestId passes through unchanged so the result can be
 * matched to its request.
 */
package com.netease.avg.sdk.event;

/**
 * A reward video ad ended: its request id and result.
 */
public class AdShowResultEvent {
    public final String requestId;
    public final int result;

    public AdShowResultEvent(String requestId, int result) {
        this.requestId = requestId;
        this.result = result;
    }
}
