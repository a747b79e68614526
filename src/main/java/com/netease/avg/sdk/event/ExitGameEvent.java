package com.netease.avg.sdk.event;

/**
 * The engine asks to leave the game.
 */
public class ExitGameEvent {
}
