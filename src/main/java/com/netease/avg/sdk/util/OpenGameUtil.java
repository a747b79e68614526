/*
 * Records in one static field how far opening a game has got, so any code can read it without an
 * instance: prepare sets 1, and open starts the play activity and sets 2.
 */
package com.netease.avg.sdk.util;

import android.app.Activity;
import android.content.Intent;

import com.netease.avg.sdk.NativePlayGameActivity;

/**
 * Opens a game's play screen for NTAvg.playGame.
 */
public class OpenGameUtil {

    /**
     * 0: no game open (NTAvg.playFinish resets it); 1: a game is being prepared; 2: its screen has
     * been started.
     */
    public static int sOpenGameState = 0;

    public void prepare() {
        sOpenGameState = 1;
    }

    /**
     * Starts NativePlayGameActivity with the game id in the int extra "gameId".
     */
    public void open(Activity activity, int gameId) {
        Intent intent = new Intent(activity, NativePlayGameActivity.class);
        intent.putExtra("gameId", gameId);
        activity.startActivity(intent);
        // 2 means the launch was requested, not that the screen is showing yet.
        sOpenGameState = 2;
    }
}
