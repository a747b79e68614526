package com.netease.avg.sdk.event;

/**
 * The portal session was stored or cleared.
 */
public class SessionChangeEvent {
}
