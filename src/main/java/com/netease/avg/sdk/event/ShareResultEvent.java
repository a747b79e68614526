/*
 * A final reply holding the requestId of the share it answers and an integer result code.
 */
package com.netease.avg.sdk.event;

/**
 * A share ended: its request id and result.
 */
public class ShareResultEvent {
    public final String requestId;
    public final int result;

    public ShareResultEvent(String requestId, int result) {
        this.requestId = requestId;
        this.result = result;
    }
}
