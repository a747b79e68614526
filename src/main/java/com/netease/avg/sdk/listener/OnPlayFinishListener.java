package com.netease.avg.sdk.listener;

/**
 * Handed to NTAvg.playGame by the host for the end of a game.
 */
public interface OnPlayFinishListener {
}
