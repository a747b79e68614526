package com.netease.avg.sdk.event;

/**
 * The engine has loaded the game.
 */
public class GameLoadedEvent {
}
