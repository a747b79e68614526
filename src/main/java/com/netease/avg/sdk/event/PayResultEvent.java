/*
 * Carries the host's reported pay status as one final flag, set once.
 */
package com.netease.avg.sdk.event;

/**
 * The host's pay ended (NTAvg.setPayStatus).
 */
public class PayResultEvent {
    public final boolean status;

    public PayResultEvent(boolean status) {
        this.status = status;
    }
}
