package com.netease.avg.sdk.event;

/**
 * A server answer said the portal session is no longer valid while the user was signed in.
 */
public class LoginInvalidEvent {
}
