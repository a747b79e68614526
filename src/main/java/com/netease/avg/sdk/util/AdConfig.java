/*
 * Two mutable static fields shared by every caller; sGameId returns to DEFAULT_GAME_ID only when
 * it is set back.
 */
package com.netease.avg.sdk.util;

/**
 * The reward video ad being loaded: its orientation and the game it is shown for.
 */
public class AdConfig {
    /**
     * Game id of ads that are shown for no game in particular.
     */
    public static final int DEFAULT_GAME_ID = 0;
    public static int sOrientation = 1;
    public static int sGameId = DEFAULT_GAME_ID;
}
