package com.netease.avg.sdk.event;

/**
 * The engine asks for the platform menu.
 */
public class PlatformMenuEvent {
}
