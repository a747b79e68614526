package com.netease.avg.sdk.event;

/**
 * The order's status polling ended.
 */
public class PayFinishEvent {
}
