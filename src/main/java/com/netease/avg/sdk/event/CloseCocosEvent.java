package com.netease.avg.sdk.event;

/**
 * The engine has closed; the game screen can finish.
 */
public class CloseCocosEvent {
}
