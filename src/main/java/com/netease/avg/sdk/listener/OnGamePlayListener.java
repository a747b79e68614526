/*
 * Both calls carry the game's int id, one at each end of play.
 */
package com.netease.avg.sdk.listener;

/**
 * Told when a game starts and ends.
 */
public interface OnGamePlayListener {
    void onPlayStart(int gameId);

    void onPlayEnd(int gameId);
}
